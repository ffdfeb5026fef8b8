package unnamed;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Watches the quality of the main socket connection: it averages the latency of recent pongs and
 * notes disconnects and network switches. When the state changes it posts message 2770
 * {"status": state} to the socket's screen handler, which shows a signal or offline indicator.
 */
public class StatusCodes {
    /** No connection. */
    public static final int STATUS_DISCONNECTED = 0;
    /** Connected with a good signal. */
    public static final int STATUS_CONNECTED = 1;
    public static final int SIGNAL_GOOD = STATUS_CONNECTED;
    /** Connected, but pongs come back slower than the threshold. */
    public static final int SIGNAL_WEAK = 2;

    /** How old a pong may be to count, in ms (from the config on each connect). */
    public static long connectivitySamplingWindow = 60000L;
    /** The average latency above which the signal counts as weak, in ms; 0 or less sets none. */
    public static long thresholdLatency = 1000L;
    /** How many pongs are averaged. */
    public static int connectivitySamplingSize = 5;
    /** The current state, one of the codes above. */
    public static volatile int connectivityState = STATUS_CONNECTED;

    private static StatusCodes instance;

    /** Whether latency samples are reported. */
    public boolean postLatencyToFirebase;
    /** Whether network changes are reported. */
    public boolean postNetworkStatusToAdjust;

    /** Recent pongs as {time, latency} in ms, oldest first. */
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();

    public static synchronized StatusCodes getInstance() {
        if (instance == null) {
            instance = new StatusCodes();
        }
        return instance;
    }

    /** A pong came back after latency ms: the signal is rated from the recent average. */
    public synchronized void recordLatency(long latency) {
        long now = System.currentTimeMillis();
        samples.addLast(new long[]{now, latency});
        while (samples.size() > Math.max(1, connectivitySamplingSize)) {
            samples.removeFirst();
        }
        while (samples.size() > 1 && now - samples.peekFirst()[0] > connectivitySamplingWindow) {
            samples.removeFirst();
        }
        long total = 0;
        for (long[] sample : samples) {
            total += sample[1];
        }
        long average = total / samples.size();
        if (postLatencyToFirebase) {
            ErrorReporter.log("Socket latency " + latency + " ms, average " + average + " ms");
        }
        setState(thresholdLatency > 0 && average > thresholdLatency ? SIGNAL_WEAK : SIGNAL_GOOD);
    }

    /** The socket disconnected at time (ms): the samples before it no longer count. */
    public synchronized void setLastDisconnectTime(long time) {
        samples.clear();
        setState(STATUS_DISCONNECTED);
    }

    /** The device lost its network. */
    public synchronized void markNetworkSwitch() {
        samples.clear();
        setState(STATUS_DISCONNECTED);
    }

    /** The device's network as it is now. */
    public synchronized void updateConnection(ConnectionStatus status) {
        if (postNetworkStatusToAdjust) {
            ErrorReporter.log("Network status " + status);
        }
        if (status != null && !status.connected) {
            setState(STATUS_DISCONNECTED);
        }
    }

    private void setState(int state) {
        if (state == connectivityState) {
            return;
        }
        connectivityState = state;
        Handler handler = SocketConnectionManager.getSharedHandler();
        if (handler == null) {
            return;
        }
        try {
            Message message = Message.obtain();
            message.what = 2770;
            message.obj = new JSONObject().put("status", state).toString();
            handler.sendMessage(message);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * The device's network: its type (e.g. WIFI, MOBILE), its subtype (e.g. LTE) and whether it is
     * connected.
     */
    public static class ConnectionStatus {
        public final String type;
        public final String subtype;
        public final boolean connected;

        public ConnectionStatus(String type, String subtype, boolean connected) {
            this.type = type;
            this.subtype = subtype;
            this.connected = connected;
        }

        @Override
        public String toString() {
            return type + "/" + subtype + (connected ? " connected" : " not connected");
        }
    }
}
