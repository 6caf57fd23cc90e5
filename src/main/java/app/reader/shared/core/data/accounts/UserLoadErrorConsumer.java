/*
 * Error handler for a user load: turns the failure into an Error state on the given subject,
 * carrying over the data of the state before it.
 */
package app.reader.shared.core.data.accounts;

import app.reader.shared.core.data.Resource;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.BehaviorSubject;

/** The user did not load: the state says so, keeping what was known. */
public class UserLoadErrorConsumer<T> implements Consumer<Throwable> {
    public final UserRepository repository;
    public final BehaviorSubject<Resource<T>> subject;

    public UserLoadErrorConsumer(UserRepository repository, BehaviorSubject<Resource<T>> subject) {
        this.repository = repository;
        this.subject = subject;
    }

    @Override
    public void accept(Throwable error) {
        // getValue is null when the subject has no value yet, and then the error carries null.
        // Example: Success(user) becomes Error(user, e).
        Resource<T> last = subject.getValue();
        subject.onNext(new Resource.Error<>(last == null ? null : last.getData(), error));
    }
}
