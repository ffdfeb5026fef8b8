package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-usage report (saveApps) as PreferenceManagerApp.pushInstalledApps sends it: only the
 * package names of the apps the user installed, without usage times.
 */
public class AppsPayload extends AppUsageStats {
    public AppsPayload(List<String> installedApps) {
        userDeviceAppStats = new UserDeviceAppStats();
        userDeviceAppStats.installedApps = new ArrayList<>(installedApps);
    }
}
