package app.orders.issues;

import com.evsanor.pressreader.android.core.Service;

/** The issues kept on the device, each in the library of an account. */
public interface IssueStore {
    /** The issue (cid followed by its yyyyMMdd date) now belongs to the account. */
    void update(String issueId, Service account);
}
