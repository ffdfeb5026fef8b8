/*
 * Starts a checkout activity for a payment and collects the values it needs into a PaymentParams
 * session. doPayment and upiPayment both go through launchPayment. launchPayment picks the target
 * activity from the channel and stage; writes source, stage, the caller's params, the token and
 * device info into the session store; then calls startActivityForResult. getUpiApps separately
 * lists the apps that resolve a view intent, working off the main thread. getInstance keeps one
 * shared launcher in a static field on ApiConstants.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Base64;

import com.cashfree.pg.ui.amazonpay.AmazonPayActivity;
import com.cashfree.pg.ui.gpay.GooglePayActivity;
import com.cashfree.pg.ui.phonepe.CFPhonePayActivity;
import com.cashfree.pg.ui.simulator.CFUPITestActivity;
import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.cashfree.pg.utils.ApiConstants;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Instrumented
public class PaymentLauncher {

    /**
     * Same number launchPayment passes to startActivityForResult, so result handlers can compare
     * against it.
     */
    public static int REQUEST_CODE = 9919;

    /**
     * Session that collects every value sent to checkout. Its store is cast to MapParamStore
     * wherever values are written directly.
     */
    public PaymentParams session;

    /**
     * Package of a chosen UPI app. When non-empty, it takes precedence over the appName param in
     * UPI launches.
     */
    public String upiClientPackage = "";

    /**
     * Receives the list built by getUpiApps on the background thread, so any UI work must be
     * posted to the main thread.
     */
    public interface UpiAppsCallback{
        void onAppsLoaded(ArrayList<HashMap<String, String>> apps);
    }

    /**
     * Each new launcher builds a fresh session and runs SdkInit on it.
     */
    public PaymentLauncher() {
        session = new PaymentParams();
        SdkInit.init(session);
    }

    /**
     * Creates the shared launcher on first use and stores it in ApiConstants.a; later calls return
     * that same object.
     */
    public static PaymentLauncher getInstance() {
        if (ApiConstants.a == null) {
            synchronized (PaymentLauncher.class) {
                ApiConstants.a = new PaymentLauncher();
            }
        }
        return ApiConstants.a;
    }

    public void getUpiApps(final Context context, final UpiAppsCallback callback){
        // Runs on AsyncTask's background executor, because loading and compressing every app icon
        // can take a while.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                Intent baseIntent = new Intent();
                baseIntent.setAction(Intent.ACTION_VIEW);
                baseIntent.setData(Uri.parse(""));
                PackageManager packageManager = context.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(baseIntent, 0);
                ArrayList<HashMap<String, String>> apps = new ArrayList<>();
                // Collects each resolving app's package, icon (Base64 PNG) and label.
                for (ResolveInfo info : activities) {
                    CharSequence packageName = packageManager.getApplicationLabel(info.activityInfo.applicationInfo);
                    Drawable icon = info.activityInfo.loadIcon(packageManager);
                    // Draws the icon into a bitmap at its intrinsic size, so any drawable type,
                    // not only a bitmap drawable, can be PNG-encoded.
                    Bitmap _bitmapDrawable = Bitmap.createBitmap(icon.getIntrinsicWidth(),
                                    icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(_bitmapDrawable);
                    icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                    icon.draw(canvas);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    _bitmapDrawable.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    // NO_WRAP keeps the Base64 text on one line, so it fits in a single map value
                    // and decodes without stripping newlines.
                    byteArray = Base64.encode(byteArray, Base64.NO_WRAP);
                    String clientPackage = info.activityInfo.packageName;
                    HashMap<String, String> app = new HashMap<>();
                    app.put("", clientPackage);
                    app.put("icon", new String(byteArray));
                    app.put("displayName", packageName.toString());
                    apps.add(app);
                }
                callback.onAppsLoaded(apps);
            }
        });
    }

    public void doPayment(Activity context, Map<String,String> params, String token, String stage){
        launchPayment(context, params, token, stage, ApiConstants.PaymentChannel.NORMAL);
        ((MapParamStore) session.store).values.put("color1", "");
        ((MapParamStore) session.store).values.put("color2", "");
    }

    /**
     * Launches the UPI flow: the test simulator when stage is TEST, otherwise the UPI payment
     * activity.
     */
    public void upiPayment(Activity context, Map<String,String> params, String token, String stage) {
        launchPayment(context, params, token, stage, ApiConstants.PaymentChannel.UPI);
    }

    public void addDeviceInfo(Context context){

        // Records network_type, package and android_id in the session. Any active network that is
        // not mobile, ethernet included, is reported as Wifi.
        if (session != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                ((MapParamStore) session.store).values.put("network_type", "NOT CONNECTED");
            } else {
                ((MapParamStore) session.store).values.put("network_type", networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ? "Mobile" : "Wifi");
            }
            ((MapParamStore) session.store).values.put("package", String.valueOf(context.getApplicationContext().getPackageName()));
            // String.valueOf turns a null ID into the text "null" instead of failing.
            String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            ((MapParamStore) session.store).values.put("android_id", String.valueOf(android_id));
        }
    }

    public final void launchPayment(Activity context, Map<String,String> params, String token, String stage, ApiConstants.PaymentChannel channel){
        // Stage matching ignores case, so "test" and "Test" both select test activities; stage
        // must be non-null.
        final boolean isTest = stage.toUpperCase().equals("TEST");
        Intent intent = null;
        // The channel picks the activity. UPI and GPAY switch to the test simulator when the stage
        // is test. AMAZON_PAY and PHONE_PAY have fixed activities. Any other channel gets the web
        // checkout.
        if(channel == ApiConstants.PaymentChannel.UPI) {

            if (isTest) {
                // Writes into the caller's params map, so that map must be mutable. The entry is
                // copied into the session later with the other params.
                params.put("testUPIPaymentMode", "");
                intent = new Intent(context, CFUPITestActivity.class);
            } else {
                intent = new Intent(context, CFUPIPaymentActivity.class);
            }
            // An explicitly set upiClientPackage wins; otherwise appName from params is used. When
            // neither is present, no upiClientPackage is written.
            if (!upiClientPackage.equals("")) {
                ((MapParamStore) session.store).values.put("upiClientPackage", String.valueOf(upiClientPackage));
            } else if(params.containsKey("appName")) {
                ((MapParamStore) session.store).values.put("upiClientPackage", String.valueOf(params.get("appName")));
            }
        }else if(channel == ApiConstants.PaymentChannel.AMAZON_PAY){

            intent = new Intent(context, AmazonPayActivity.class);
            ((MapParamStore) session.store).values.put("paymentCode", "amazonpay");
            ((MapParamStore) session.store).values.put("testUPIPaymentMode", "amazonpay");

        }  else if (channel == ApiConstants.PaymentChannel.GPAY){


            if (isTest) {
                params.put("testUPIPaymentMode", "gpay");
                intent = new Intent(context, CFUPITestActivity.class);
            } else {
                intent = new Intent(context, GooglePayActivity.class);
            }
            ((MapParamStore) session.store).values.put("paymentMode", "gpay");
        } else if(channel == ApiConstants.PaymentChannel.PHONE_PAY) {

            intent = new Intent(context, CFPhonePayActivity.class);
        } else {
            intent = new Intent(context, CFPaymentActivity.class);
        }
        // Only these four source values are kept. A missing or different source is recorded as
        // app-sdk; for example, source=ios-app becomes app-sdk.
        List<String> values = Arrays.asList("flutter-android", "react-native-android",
                "cordova-android", "xamarin-android");
        if(params.containsKey("source") && values.contains(params.get("source"))) {
            ((MapParamStore) session.store).values.put("source", String.valueOf(params.get("source")));
        }else {
            ((MapParamStore) session.store).values.put("source", "app-sdk");
        }
        ((MapParamStore) session.store).values.put("stage", String.valueOf(stage.toUpperCase()));
        // Each required key must exist with a non-empty value. The first failure shows a toast
        // naming that key and returns before params are copied or anything launches; source and
        // stage are already stored by then.
        String[] validations = new String[]{"appId", "orderId",
                "orderAmount",
                "customerEmail", "customerPhone"};
        for(String validation : validations){
            if(!params.containsKey(validation) ||
                    (params.get(validation) == null) ||
                    params.get(validation).isEmpty()){
                ToastUtil.show(context,validation +" not provided");
                return;
            }
        }
        // Copies every caller param into the session through addParam, only after validation has
        // passed.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            session.addParam(entry.getKey(), entry.getValue());
        }
        ((MapParamStore) session.store).values.put("tokenData", String.valueOf(token));
        // The token is already stored before this check. An empty token stops the launch with a
        // toast, and a null token fails on isEmpty.
        if(token.isEmpty()){
            ToastUtil.show(context, "Please provide a valid token");
            return;
        }
        // prepare and addDeviceInfo run only after all checks pass, right before the activity
        // starts with request code 9919.
        session.prepare(context);
        addDeviceInfo(context);
        context.startActivityForResult(intent, 9919);
    }
}
