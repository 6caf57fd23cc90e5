/*
 * ServiceManager result callback that ignores the result and calls IssueLoader.onServicesLoaded
 * for its owner.
 */
package app.orders;

public final class IssueLoadListener implements ServiceManager.ResultListener {
    public final IssueLoader owner;

    public IssueLoadListener(IssueLoader issueLoader) {
        this.owner = issueLoader;
    }

    public void accept(Object obj) {
        IssueLoader.onServicesLoaded(this.owner);
    }
}
