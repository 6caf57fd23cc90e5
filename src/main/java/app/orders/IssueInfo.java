/*
 * Extends IssueBase with issue detail: version values, preview URL, schedule, service name and
 * feature flags.
 */
package app.orders;

public interface IssueInfo extends IssueBase {
    boolean getEnableSmart();

    String getExpungeVersion();

    int getIssueVersion();

    String getPreviewUrl();

    String getSchedule();

    String getServiceName();

    boolean hasSupplements();

    boolean isRadioSupported();
}
