/*
 * Runnable that fetches the listener for the holder's ad view through AdHelper.getListener and
 * reports the loaded ad to it.
 */
package unnamed;

public final class AdLoadedNotifier implements Runnable {
    public final AdHolder adHolder;

    public AdLoadedNotifier(AdHolder adHolder) {
        this.adHolder = adHolder;
    }

    @Override
    public final void run() {
        AdHelper.getListener(this.adHolder.adView).onAdLoaded();
    }
}
