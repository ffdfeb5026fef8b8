/*
 * Client-side Binder proxy for a remote measurement manager, identified by the interface
 * descriptor passed to the base class. registerMeasurement writes the wrapper and then the
 * callback into a parcel obtained from the base class, and sends it as transaction code 2.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MeasurementManagerProxy extends RemoteProxyBase implements MeasurementManagerApi {
    public MeasurementManagerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.measurement.IMeasurementManager");
    }

    @Override
    public final void registerMeasurement(RemoteObjectWrapper objectWrapper, MeasurementCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        BinderParcelHelper.write(parcel, objectWrapper);
        BinderParcelHelper.write(parcel, callback);
        // The code 2 and the write order of the two arguments must match what the remote side
        // reads for this call.
        transact(2, parcel);
    }
}
