package unnamed;

import java.util.ArrayList;

/**
 * The apps on the user's device that the app-usage report carries: the package names of the apps
 * the user installed (system apps left out).
 */
public class UserDeviceAppStats {
    public ArrayList<String> installedApps;
}
