package in.ludo.supreme;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import unnamed.AppSession;
import unnamed.SocketConnectionManager;

/**
 * Starts the game-server stand-in (stubs/server/server.js) with a data file, reads its URL from its
 * first line and points the app's one server setting (ludo.server.url) at it. close() ends it.
 * Every server of one JVM listens on the same port, since the app keeps the address it read first.
 */
public final class GameServer implements AutoCloseable {
    private static final int PORT = freePort();
    public final String url;
    private final Process process;

    public GameServer(String dataFile) throws Exception {
        File dir = new File("stubs/server");
        ProcessBuilder builder = new ProcessBuilder("node", "server.js", "--data", new File(dataFile).getAbsolutePath(),
                "--port", String.valueOf(PORT))
                .directory(dir).redirectError(new File(System.getProperty("java.io.tmpdir"), "game-server.log"));
        process = builder.start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        url = out.readLine();
        if (url == null || !url.startsWith("http")) {
            process.destroy();
            throw new IllegalStateException("the game-server stand-in did not start: " + url);
        }
        System.setProperty("ludo.server.url", url);
    }

    public GameServer() throws Exception {
        this(System.getProperty("start.data", "stubs/server/data.json"));
    }

    /**
     * Closes the app's sockets first, as the splash closes them (reconnect off), then ends the
     * server: a server that went away under an open socket would start the app's reconnect loop,
     * whose dialog lands on the next test's splash.
     */
    @Override
    public void close() {
        AppSession session = AppSession.getInstance();
        for (SocketConnectionManager socket : new SocketConnectionManager[] {session.socketConnection, session.gameplayClient}) {
            if (socket != null) {
                socket.reconnectEnabled = false;
                socket.closeConnection();
            }
        }
        process.destroy();
        try {
            process.waitFor();   // the port is free again for the next server
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.clearProperty("ludo.server.url");
    }

    private static int freePort() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
