/*
 * Reacts to the start of an issue element in a SAX reply, and writes a failure and its description
 * into the shared flags.
 */
package app.orders.net;

import android.sax.StartElementListener;
import android.text.TextUtils;

import org.xml.sax.Attributes;

import app.orders.BooleanFlag;

/**
 * Reads the issue element of a get-issues reply: a result other than "0" is a failure, and the
 * server's description of it, when there is one, replaces the text in result.
 */
public final class IssueElementListener implements StartElementListener {
    public final BooleanFlag<Boolean> success;
    public final BooleanFlag<String> result;

    public IssueElementListener(BooleanFlag<Boolean> success, BooleanFlag<String> result) {
        this.success = success;
        this.result = result;
    }

    @Override
    public void start(Attributes attributes) {
        // A missing result attribute is null, which also counts as failure; success is never set
        // to true here.
        if (!"0".equals(attributes.getValue("result"))) {
            success.value = false;
            String description = attributes.getValue("result-full-description");
            // An empty or missing description leaves the earlier text in result in place.
            if (!TextUtils.isEmpty(description)) {
                result.value = description;
            }
        }
    }
}
