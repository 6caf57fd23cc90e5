/*
 * Provider that builds a new IssueLoader on each get, taking a ServiceManager, an IssueRepository
 * and AppSettings from their providers at call time.
 */
package app.orders;

import javax.inject.Provider;

import app.orders.repository.IssueRepository;
import app.settings.AppSettings;

public final class IssueServiceFactory implements Provider {
    public final Provider<ServiceManager> presenterProvider;
    public final Provider<IssueRepository> issueRepoProvider;
    public final Provider<AppSettings> cacheProvider;

    public IssueServiceFactory(Provider<ServiceManager> presenterProvider, Provider<IssueRepository> issueRepoProvider, Provider<AppSettings> cacheProvider) {
        this.presenterProvider = presenterProvider;
        this.issueRepoProvider = issueRepoProvider;
        this.cacheProvider = cacheProvider;
    }

    /**
     * Every provider is asked again on each call, so whether loaders share these dependencies
     * depends on those providers.
     */
    public Object get() {
        return new IssueLoader(this.presenterProvider.get(), this.issueRepoProvider.get(), this.cacheProvider.get());
    }
}
