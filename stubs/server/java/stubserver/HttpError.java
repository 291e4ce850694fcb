package stubserver;

/**
 * An HTTP error answer of the stand-in server: the router sends its status with its message as a text body
 * (the app reads every error body through getErrorStream()).
 */
public class HttpError extends RuntimeException {

    public final int mStatus;

    public HttpError(int status, String message) {
        super(message);
        mStatus = status;
    }
}
