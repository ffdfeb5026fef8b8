/*
 * Declares three config flags, each with a key and a default: a reporting ratio of 0.05, a server
 * URL string, and an enable switch that defaults to false.
 */
package unnamed;

public final class CsiFlags {
    public static ConfigFlag<Double> csiReportingRatio = ConfigFlag.ofDouble("gads:csi_reporting_ratio", 0.05);
    public static ConfigFlag<String> sdkCsiServer = ConfigFlag.ofString("gads:sdk_csi_server", "https://csi.gstatic.com/csi");
    public static ConfigFlag<Boolean> enabledSdkCsi = ConfigFlag.ofBoolean("gads:enabled_sdk_csi", false);
}
