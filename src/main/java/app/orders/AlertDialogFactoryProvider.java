/*
 * A Provider that returns a new AlertDialogFactory on each get, while Holder keeps one shared
 * Provider.
 */
package app.orders;

import javax.inject.Provider;

public final class AlertDialogFactoryProvider implements Provider {

    public static final class Holder {
        public static final AlertDialogFactoryProvider INSTANCE = new AlertDialogFactoryProvider();
    }

    public Object get() {
        return new AlertDialogFactory();
    }
}
