/*
 * RxJava filter that passes only ServiceEvent items whose enabled field is true; an item of any
 * other type throws ClassCastException.
 */
package app.orders;

import app.news.android.base.orders.events.ServiceEvent;
import io.reactivex.functions.Predicate;

public final class EnabledServicePredicate implements Predicate {
    public static final EnabledServicePredicate INSTANCE = new EnabledServicePredicate();

    public final boolean test(Object obj) {
        return ((ServiceEvent) obj).enabled;
    }
}
