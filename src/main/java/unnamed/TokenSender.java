/*
 * Sends one fixed string to a MeasurementCallback: send passes the stored value to onValue and
 * lets any RemoteException propagate to the caller.
 */
package unnamed;

import android.os.RemoteException;

public final class TokenSender implements SendAction {

    public final String value;

    @Override
    public final void send(MeasurementCallback callback) throws RemoteException {
        callback.onValue(value);
    }

    public TokenSender(String value) {
        this.value = value;
    }

}
