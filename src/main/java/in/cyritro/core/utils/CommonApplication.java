/*
 * Application class built on MultiDexApplication that adds nothing to the base startup.
 */
package in.cyritro.core.utils;

import androidx.multidex.MultiDexApplication;

public class CommonApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
