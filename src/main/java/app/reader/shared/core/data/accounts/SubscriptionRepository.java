/*
 * Starts one account info request per call and returns a subject that begins as Loading and then
 * becomes Success with the parsed IssueLoadedEvent, or Error with the cause.
 */
package app.reader.shared.core.data.accounts;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.di.ServiceLocator;

import org.json.JSONObject;

import app.orders.IssueLoadedEvent;
import app.reader.shared.core.data.Resource;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

/** The subscription of an account, loaded from the server's account info on each request. */
public class SubscriptionRepository {
    public BehaviorSubject<Resource<IssueLoadedEvent>> getSubscriptions(Service service) {
        // A new subject per call, so callers never share a request; a subscriber gets Loading at
        // once, since BehaviorSubject replays its latest value.
        BehaviorSubject<Resource<IssueLoadedEvent>> subject = BehaviorSubject.createDefault(new Resource.Loading<>(null, false, 0));
        // Runs on the io scheduler, so the later values arrive on that thread; any exception in
        // the callable, from the request or the parsing, becomes an Error with null data.
        Single.fromCallable(() -> new IssueLoadedEvent(new JSONObject(ServiceLocator.instance.getNetworkClient().get("account/info", service))))
                .subscribeOn(Schedulers.io())
                .subscribe(info -> subject.onNext(new Resource.Success<>(info)), e -> subject.onNext(new Resource.Error<>(null, e)));
        return subject;
    }
}
