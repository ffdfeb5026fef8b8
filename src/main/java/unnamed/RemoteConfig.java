package unnamed;

/**
 * The "remoteConfig" section of the config reply. It carries the app config data, so the one
 * object parsed from it serves every place the app reads its config.
 */
public class RemoteConfig extends AppConfigData {
}
