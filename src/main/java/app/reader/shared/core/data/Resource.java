/*
 * Wraps data with its load state; each subclass is one state and every one carries data, so views
 * can keep showing earlier data while loading or after a failure. Empty is the only state whose
 * data is always null.
 */
package app.reader.shared.core.data;

/** Data and the state of its loading: empty, loading, loaded or failed. */
public abstract class Resource<T> {
    public final T data;

    /**
     * Package-private: new kinds of state can only be added in this package.
     */
    Resource(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public static class Empty<T> extends Resource<T> {
        public Empty() {
            super(null);
        }
    }

    public static class Loading<T> extends Resource<T> {
        public Loading(T data, boolean refresh, int attempt) {
            super(data);
        }
    }

    public static class Success<T> extends Resource<T> {
        public Success(T data) {
            super(data);
        }
    }

    public static class Error<T> extends Resource<T> {
        public final Throwable error;

        /**
         * data is whatever was known before the failure, or null.
         */
        public Error(T data, Throwable error) {
            super(data);
            this.error = error;
        }
    }
}
