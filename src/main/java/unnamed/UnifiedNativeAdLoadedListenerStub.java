/*
 * Binder stub for the native-ad-loaded callback, using one descriptor string in the constructor
 * and in both queryLocalInterface calls, so the local and remote sides must agree on it.
 * asInterface returns the local object when the binder lives in this process and a proxy
 * otherwise. dispatchTransaction unpacks the ad binder the same way and passes it to
 * onUnifiedNativeAdLoaded.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class UnifiedNativeAdLoadedListenerStub extends BinderStub implements UnifiedNativeAdLoadedListener {
    public static UnifiedNativeAdLoadedListener asInterface(IBinder iBinder) {
        // A null binder gives null, not a proxy.
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
        if (queryLocalInterface instanceof UnifiedNativeAdLoadedListener) {
            return (UnifiedNativeAdLoadedListener) queryLocalInterface;
        }
        return new UnifiedNativeAdLoadedListenerProxy(iBinder);
    }

    public UnifiedNativeAdLoadedListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnUnifiedNativeAdLoadedListener");
    }

    @Override
    public final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
        // Only transaction code 1 is handled; any other code returns false.
        if (i != 1) {
            return false;
        }
        IBinder binder = parcel.readStrongBinder();
        UnifiedNativeAdInterface nativeAd;
        // A null binder in the parcel reaches the callback as a null ad.
        if (binder == null) {
            nativeAd = null;
        } else {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.formats.client.IUnifiedNativeAd");
            nativeAd = queryLocalInterface instanceof UnifiedNativeAdInterface
                    ? (UnifiedNativeAdInterface) queryLocalInterface : new UnifiedNativeAdProxy(binder);
        }
        onUnifiedNativeAdLoaded(nativeAd);
        // The no-exception header is written only after the callback returns. A throwing callback
        // leaves the reply without it.
        parcel2.writeNoException();
        return true;
    }
}
