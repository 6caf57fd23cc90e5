/*
 * Global static map from string keys to presenter factories; it is shared by every caller and has
 * no synchronization.
 */
package app.ui.presenter;

import java.util.HashMap;

public class PresenterRegistry {

    public static HashMap<String, ContentPresenter.PresenterFactory> presenters = new HashMap<>();
}
