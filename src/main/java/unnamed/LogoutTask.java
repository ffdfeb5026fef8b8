/*
 * Runnable that, when run, looks up the LogoutManager for the target's manager and logs it out.
 */
package unnamed;

public final class LogoutTask implements Runnable {
    public final LogoutTarget target;

    public LogoutTask(LogoutTarget target) {
        this.target = target;
    }

    @Override
    public final void run() {
        LogoutManager.forTarget(this.target.manager).logout();
    }
}
