/*
 * A process-wide mutable static, 0 until some code sets it, and shared by every caller.
 */
package com.evsanor.pressreader.android.core.notifications;

/** How many new issues came since the user last opened one. */
public final class NewIssueCounter {
    public static int count;

    private NewIssueCounter() {
    }
}
