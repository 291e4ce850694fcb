package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the CRM server the app talks to: HTTPS/JSON under /rest/api/private/, answering from the JSON files
 * of its data folder (stubs/server/data) and keeping every change in memory.
 * Start: {@code StubServer <port> <data folder> [keystore]}; a self-signed key is made with the JDK's keytool when
 * the keystore (default: stubserver.p12 in the build folder) does not exist.
 */
public class StubServer {

    public static final ObjectMapper JSON = new ObjectMapper();

    /** The areas of the server, one line each. */
    private static final Area[] AREAS = {
            new SessionArea(),
            new WorkSpaceArea(),
            new MetaDataArea(),
            new TaskArea(),
            new CommandSearchArea(),
            new EntryArea(),
            new ImageArea(),
    };

    private static final char[] STORE_PASSWORD = "stubserver".toCharArray();

    private static final String ALIAS = "stub";

    /** Servers started in this JVM by {@link #start(int, String)}, by port. */
    private static final Map<Integer, StubServer> sStarted = new HashMap<>();

    public final Map<String, Session> mSessions = new ConcurrentHashMap<>();

    private final Map<String, JsonNode> mData = new HashMap<>();

    private final File mDataDir;

    private final KeyStore mKeyStore;

    public StubServer(InetSocketAddress address, File dataDir, File keyStore) throws Exception {
        mDataDir = dataDir;
        mKeyStore = loadKeyStore(keyStore);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(mKeyStore, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(address, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(context));
        https.setExecutor(Executors.newCachedThreadPool());
        Router router = new Router(this);
        for (Area area : AREAS) {
            // a new instance per server: an area keeps the server it serves
            area.getClass().getDeclaredConstructor().newInstance().register(this, router);
        }
        https.createContext(Router.PREFIX, router);
        https.start();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: StubServer <port> <data folder> [keystore]");
            System.exit(2);
        }
        new StubServer(new InetSocketAddress(Integer.parseInt(args[0])), new File(args[1]),
                args.length > 2 ? new File(args[2]) : null);
        System.out.println("Stand-in CRM server on https://localhost:" + args[0] + Router.PREFIX);
    }

    /**
     * Starts a server on the loopback port once per JVM (tests call this from every class loader through the system
     * class loader); a later call returns the running one.
     */
    public static synchronized StubServer start(int port, String dataDir) throws Exception {
        StubServer server = sStarted.get(port);
        if (server == null) {
            server = new StubServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), new File(dataDir), null);
            sStarted.put(port, server);
        }
        return server;
    }

    /** Drops every change and session: the data files are read anew. */
    public synchronized void reset() {
        mData.clear();
        mSessions.clear();
    }

    /** @return the in-memory content of a JSON file of the data folder, read on first use; changes stay in memory */
    public synchronized JsonNode data(String name) throws IOException {
        JsonNode node = mData.get(name);
        if (node == null) {
            node = JSON.readTree(new File(mDataDir, name));
            mData.put(name, node);
        }
        return node;
    }

    /** @return the in-memory content of a JSON data file as text (for tests in another class loader) */
    public String dataJson(String name) throws IOException {
        return data(name).toString();
    }

    /** @return a file of the data folder (binary data such as images and documents) */
    public File file(String name) {
        return new File(mDataDir, name);
    }

    /** @return a client TLS context that trusts this server's certificate */
    public SSLContext clientContext() throws Exception {
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry(ALIAS, mKeyStore.getCertificate(ALIAS));
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(trusted);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        return context;
    }

    /** @return the server's key store, made with keytool when the file does not exist yet */
    private static KeyStore loadKeyStore(File file) throws Exception {
        if (file == null) {
            File classes = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            file = new File(classes.getParentFile(), "stubserver.p12");
        }
        if (!file.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASSWORD),
                    "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1,dns:demo-app.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed for " + file);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, STORE_PASSWORD);
        }
        return store;
    }
}
