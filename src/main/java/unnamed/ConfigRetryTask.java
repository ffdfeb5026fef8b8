/*
 * Timer task that retries a failed config fetch by calling fetchConfig again with the owner task's
 * socket client and firstLoad flag.
 */
package unnamed;

import java.util.TimerTask;

public class ConfigRetryTask extends TimerTask {
    public final FetchConfigTask owner;

    public ConfigRetryTask(FetchConfigTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.socketClient.fetchConfig(owner.firstLoad);
    }
}
