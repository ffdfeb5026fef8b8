package unnamed;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

/**
 * The one setting that says where the game server is: the system property "ludo.server.url" when
 * it is set, else the string resource server_url. The REST base URL, the config URL and the
 * socket URL all start from it, so every run and test can point the app at this machine.
 */
public final class ServerConfig {

    private ServerConfig() {
    }

    public static String getBaseUrl() {
        String url = System.getProperty("ludo.server.url");
        if (url != null && !url.isEmpty()) {
            return url;
        }
        return PreferenceManagerApp.getAppContext().getString(R.string.server_url);
    }
}
