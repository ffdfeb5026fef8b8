/*
 * Delivers one stored Location to a listener kept in a ListenerHolder: notifyListener casts the
 * held object to LocationUpdateListener and passes it the location captured at construction.
 */
package unnamed;

import android.location.Location;

import com.google.android.gms.common.api.internal.ListenerHolder;

public final class LocationNotifier implements ListenerHolder.Notifier {
  public final Location location;

  public LocationNotifier(LocationCallbackOwner locationCallbackOwner, Location location) {
    this.location = location;
  }

  public final void notifyListener(Object obj) {
    ((LocationUpdateListener) obj).onLocationChanged(this.location);
  }

  public final void onNotifyListenerFailed() {
  }
}
