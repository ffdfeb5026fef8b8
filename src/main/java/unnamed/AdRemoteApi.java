/*
 * Binder interface for a native ad in another process. It has read calls for text fields, images,
 * icon, logo, star rating, video controller and extras. It also has calls to validate a bundle,
 * record an impression from a bundle, replace extras and destroy the ad. Every call can fail with
 * RemoteException, so callers must handle a lost connection on any of them.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.List;

public interface AdRemoteApi extends IInterface {
    AdImageInfo getImageInfo() throws RemoteException;

    void recordImpression(Bundle bundle) throws RemoteException;

    void destroy() throws RemoteException;

    Bundle getExtras() throws RemoteException;

    boolean isValidBundle(Bundle bundle) throws RemoteException;

    String getMediationAdapterClassName() throws RemoteException;

    RemoteVideoController getVideoController() throws RemoteException;

    RemoteObjectWrapper getIcon() throws RemoteException;

    AdImage getLogo() throws RemoteException;

    String getAdvertiser() throws RemoteException;

    String getBody() throws RemoteException;

    String getCallToAction() throws RemoteException;

    String getStore() throws RemoteException;

    /**
     * Returns a raw List, so element types are not checked at compile time.
     */
    List getImages() throws RemoteException;

    void setExtras(Bundle bundle) throws RemoteException;

    RemoteObjectWrapper getStarRating() throws RemoteException;
}
