package unnamed;

/**
 * Loads and refreshes the app config: load() makes sure the held config exists, refresh() fetches
 * it again from the server through the main socket client.
 */
public class ConfigManager {

    public static void load() {
        AppConfig.load();
    }

    /**
     * Fetches the config again. A first load opens the socket afterwards; any other posts message
     * 2769 when the new config is in.
     */
    public void refresh(boolean firstLoad) {
        AppSession.getInstance().mainSocket.fetchConfig(firstLoad);
    }
}
