/*
 * Builds a new PaymentSession on each get call, pulling an EventLogger, an Executor and a
 * TimeProvider from its three providers in that order.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class PaymentSessionFactory implements dg3 {

    public final lg3<EventLogger> loggerProvider;

    public final lg3<Executor> executorProvider;

    /**
     * Despite its name, this supplies the TimeProvider given to the session as its third argument.
     */
    public final lg3<TimeProvider> configProvider;

    public PaymentSessionFactory(lg3<EventLogger> loggerProvider, lg3<Executor> executorProvider,
                           lg3<TimeProvider> configProvider) {
        this.loggerProvider = loggerProvider;
        this.executorProvider = executorProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final Object get() {
        return new PaymentSession(loggerProvider.get(), executorProvider.get(),
                configProvider.get());
    }

}
