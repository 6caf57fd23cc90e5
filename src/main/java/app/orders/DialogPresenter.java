/*
 * Base for confirmation dialogs. Subclasses implement confirm, and the listener field may be null.
 */
package app.orders;

/** A dialog that asks for a confirmation; its listener hears when it closes without one. */
public abstract class DialogPresenter {
    public interface Listener {
        void onDismissed();
    }

    public Listener listener;

    public abstract void confirm();
}
