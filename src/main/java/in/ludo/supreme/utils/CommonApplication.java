/*
 * Application base that turns on multidex support and adds no startup work of its own.
 */
package in.ludo.supreme.utils;

import androidx.multidex.MultiDexApplication;

public class CommonApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
