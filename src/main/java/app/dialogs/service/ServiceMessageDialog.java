/*
 * Titles a message dialog in a fixed order: the title given to the constructor when it isn't null,
 * else the service's display name, and with neither, getTitle returns null and the dialog is built
 * without a title.
 */
package app.dialogs.service;

import android.app.Activity;

import com.evsanor.pressreader.android.core.Service;

import app.dialogs.MessageDialog;

/** A message from an account's service, under the given title or else the service's name. */
public class ServiceMessageDialog extends MessageDialog {
    public final String title;
    public final Service service;

    public ServiceMessageDialog(Activity activity, String title, Service service) {
        super(activity);
        this.title = title;
        this.service = service;
    }

    @Override
    protected String getTitle() {
        return title != null ? title : service != null ? service.getDisplayName() : null;
    }
}
