/*
 * Registration callback that ignores the handler it is given and only logs a warning that
 * breadcrumb registration failed.
 */
package unnamed;

public class BreadcrumbRegistrationListener implements BreadcrumbListener {
    @Override
    public void onRegister(BreadcrumbHandler breadcrumbHandler) {
        Logger.getInstance().warn("Could not register handler for breadcrumbs events.");
    }
}
