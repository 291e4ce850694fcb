package de.velnerex.crm.module.view.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * A handler on the main looper that keeps the messages it gets while paused (e.g. while its screen is paused) and
 * handles them once resumed.
 */
public abstract class PauseHandler extends Handler {

	private final List<Message> mMessageQueue = new ArrayList<>();

	private boolean mPaused;

	public PauseHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * Handles the given message now.
	 */
	protected abstract void processMessage(Message msg);

	/**
	 * @return true if the given message, arriving while paused, is kept for {@link #resume()}; false drops it.
	 */
	protected abstract boolean storeMessage(Message msg);

	@Override
	public final void handleMessage(Message msg) {
		if (!mPaused) {
			processMessage(msg);
		} else if (storeMessage(msg)) {
			mMessageQueue.add(Message.obtain(msg));
		}
	}

	public final void pause() {
		mPaused = true;
	}

	/**
	 * Sends every kept message again, in order.
	 */
	public final void resume() {
		mPaused = false;
		while (!mMessageQueue.isEmpty()) {
			sendMessage(mMessageQueue.remove(0));
		}
	}
}
