/*
 * Success handler for a load: each value it receives goes onto the subject as Success.
 */
package app.reader.shared.core.data.accounts;

import app.reader.shared.core.data.Resource;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

public class UserLoadedConsumer<T> implements Consumer<T> {
    public final BehaviorSubject<Resource<T>> subject;

    public UserLoadedConsumer(BehaviorSubject<Resource<T>> subject) {
        this.subject = subject;
    }

    @Override
    public void accept(T user) {
        subject.onNext(new Resource.Success<>(user));
    }
}
