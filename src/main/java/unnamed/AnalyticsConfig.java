/*
 * Holds the settings for one measurement session: an application context, an optional session
 * timestamp and an optional app-info object whose fields are copied into named fields. Without app
 * info, only the context and timestamp are set and measurement stays enabled.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.internal.measurement.zzae;

@VisibleForTesting
public final class AnalyticsConfig {

    public final Context appContext;

    public String gmpAppId;

    public String appId;

    public String appInstanceId;

    public long installTime;

    public Boolean dataCollectionDefault;

    public Long sessionTimestamp;

    public zzae appInfo;

    public boolean measurementEnabled = true;

    @VisibleForTesting
    public AnalyticsConfig(Context context, zzae appInfo, Long sessionTimestamp) {
        // Both the given context and its application context must be non-null or Preconditions
        // throws. The application context is kept rather than the one passed in.
        Preconditions.checkNotNull(context);
        Context applicationContext = context.getApplicationContext();
        Preconditions.checkNotNull(applicationContext);
        appContext = applicationContext;
        this.sessionTimestamp = sessionTimestamp;
        if (appInfo != null) {
            this.appInfo = appInfo;
            appId = appInfo.f;
            appInstanceId = appInfo.e;
            gmpAppId = appInfo.d;
            measurementEnabled = appInfo.c;
            installTime = appInfo.b;
            Bundle bundle = appInfo.g;
            if (bundle != null) {
                // dataCollectionDefault stays null when the app info has no bundle. With a bundle
                // that lacks the key, it becomes true.
                dataCollectionDefault = bundle.getBoolean("dataCollectionDefaultEnabled", true);
            }
        }
    }

}
