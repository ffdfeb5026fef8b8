/*
 * Request handler that contributes no requests: both the initial and the secondary sets are the
 * shared immutable empty set, and the request context argument is dropped.
 */
package unnamed;

import java.util.Collections;
import java.util.Set;

public final class EmptyRequestHandler extends BaseRequestHandler {
    public EmptyRequestHandler(RequestContext requestContext, RequestListener listener) {
        super(listener);
    }

    @Override
    public final Set<Key<RequestType>> getInitialRequests(RequestDescriptor descriptor) {
        return Collections.emptySet();
    }

    @Override
    public final Set<Key<ResponseType>> getSecondaryRequests(RequestDescriptor descriptor) {
        return Collections.emptySet();
    }
}
