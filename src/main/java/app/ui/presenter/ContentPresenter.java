package app.ui.presenter;

import android.view.ViewGroup;

import app.news.android.base.display.view.state.ViewState;

/**
 * Interface that gets content view bound into specified parent.
 */
public interface ContentPresenter {

    /**
     * Callback of the view that hosts a presenter's content.
     */
    interface ViewCallback {
    }

    /**
     * Function that returns new instance of presenter when required.
     */
    interface PresenterFactory {
        /**
         * Factories are kept by string key in PresenterRegistry.presenters, so each lookup can
         * build a fresh presenter instead of sharing one across parents.
         */
        ContentPresenter create();
    }

    /**
     * Binds content view to given parent.
     *
     * @param parent        parent view group.
     * @param state         parent view state.
     * @param contentTarget callback that hosts this content view.
     */
    void attach(ViewGroup parent, ViewState state, ViewCallback contentTarget);

    /**
     * Hides current content view.
     */
    void hide();
}
