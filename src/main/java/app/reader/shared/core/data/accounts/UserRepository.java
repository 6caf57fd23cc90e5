/*
 * Keeps one subject per user id, made on the first request and starting Empty, so every caller
 * asking for an id watches the same loading state.
 */
package app.reader.shared.core.data.accounts;

import java.util.HashMap;
import java.util.Map;

import app.reader.shared.core.data.Resource;
import app.reader.shared.core.data.users.UserInfo;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.BehaviorSubject;

/** The users known to the app, each as the state of its loading. */
public class UserRepository {
    /**
     * Collects subscriptions so that all of them can be disposed together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    private final Map<String, BehaviorSubject<Resource<UserInfo>>> users = new HashMap<>();

    /**
     * synchronized so that two threads asking for a new id at once still get the same subject; a
     * null id works as a HashMap key.
     */
    public synchronized BehaviorSubject<Resource<UserInfo>> getUserSubject(String userId) {
        BehaviorSubject<Resource<UserInfo>> subject = users.get(userId);
        if (subject == null) {
            subject = BehaviorSubject.createDefault(new Resource.Empty<>());
            users.put(userId, subject);
        }
        return subject;
    }
}
