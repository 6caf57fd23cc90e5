/*
 * Declares only the Listener callbacks: an error message, a success carrying the user name and a
 * first-sign-up flag, or a cancel.
 */
package app.auth;

/** Signs an account in; the flow that waits on it hears the outcome through a Listener. */
public interface Authorizer {
    interface Listener {
        void onError(String error);

        void onAuthorized(String userName, boolean firstSignUp);

        void onCancelled(boolean result);
    }
}
