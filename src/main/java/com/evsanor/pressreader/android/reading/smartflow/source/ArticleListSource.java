/*
 * Holds the account's Service together with an issue's layout. The native flow adapter reads the
 * layout's pages for its rows and uses the service for its server requests.
 */
package com.evsanor.pressreader.android.reading.smartflow.source;

import com.evsanor.pressreader.android.core.Service;
import com.evsanor.pressreader.android.core.layout.IssueLayout;

/** The articles of an issue's layout, read with the account's service. */
public class ArticleListSource {
    public final Service service;
    public final IssueLayout layout;

    public ArticleListSource(Service service, IssueLayout layout) {
        this.service = service;
        this.layout = layout;
    }
}
