package in.ludo.supreme;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The stand-in's data file for the dashboard, CTA and popup tests: read() parses
 * stubs/server/data.json, a test changes what its case needs, and start(data) writes it to a
 * temporary file and starts the game-server stand-in on it (start.data names it, so that
 * AppDriver.loginToDashboard signs in with its phone and OTP). close() ends both.
 */
final class TestData implements AutoCloseable {
    private final GameServer server;

    private TestData(GameServer server) {
        this.server = server;
    }

    static JsonObject read() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    static TestData start(JsonObject data) throws Exception {
        File file = File.createTempFile("ludo-data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("start.data", file.getPath());
        return new TestData(new GameServer(file.getPath()));
    }

    @Override
    public void close() {
        server.close();
        System.clearProperty("start.data");
    }
}
