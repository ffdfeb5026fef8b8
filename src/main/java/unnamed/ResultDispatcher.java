/*
 * Hands one measurement event to the owning service's store. It always begins a batch first, then
 * queues the event when event.c.H() returns null and dispatches it otherwise.
 */
package unnamed;

import com.google.android.gms.measurement.internal.zzw;

public final class ResultDispatcher implements Runnable {

    public final MeasurementService owner;

    public final zzw event;

    public ResultDispatcher(MeasurementService owner, zzw event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public final void run() {
        MeasurementService.getStore(owner).beginBatch();
        if (event.c.H() == null) {
            MeasurementService.getStore(owner).queueEvent(event);
            return;
        }
        MeasurementService.getStore(owner).dispatchEvent(event);
    }

}
