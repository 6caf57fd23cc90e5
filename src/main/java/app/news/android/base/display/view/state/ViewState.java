package app.news.android.base.display.view.state;

/** The state of the view that hosts a presenter's content (ContentPresenter.attach). */
public class ViewState {
}
