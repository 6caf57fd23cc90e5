package app.orders;

import com.evsanor.pressreader.android.core.Service;

import com.evsanor.pressreader.android.di.ServiceLocator;
import app.orders.net.LibraryProfile;
import app.social.SocialAccount;

/**
 * Links the received social account to the current service using the library profile's external
 * ID.
 */
public final class ServiceResultConsumer implements io.reactivex.functions.Consumer {
    public final LibraryProfile profile;
    public final OrderHelper orderHelper;

    public ServiceResultConsumer(OrderHelper orderHelper, LibraryProfile profile) {
        this.orderHelper = orderHelper;
        this.profile = profile;
    }

    @Override
    public final void accept(Object obj) {
        SocialAccount account = (SocialAccount) obj;
        String name = account.getName();
        Service service = ServiceLocator.instance.getServiceManager().getCurrentService();
        // profile must be non-null; the account name is read first and handed to the
        // AuthCallback that resumes the order.
        account.authorize(orderHelper.activity, service, true, profile.externalId, new AuthCallback(orderHelper, name));
    }
}
