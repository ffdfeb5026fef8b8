/*
 * Plain holder for a time window, nested string lists and a related device stats object.
 */
package unnamed;

import java.util.ArrayList;

public class AppUsageStats {
    public long beginTime;
    public long endTime;
    public ArrayList<ArrayList<String>> stats;
    public UserDeviceAppStats userDeviceAppStats;
}
