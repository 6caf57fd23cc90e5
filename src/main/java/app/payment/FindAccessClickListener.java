/*
 * On a tap, reads the hotzone controller's last known status and shows an alert, with only an OK
 * button, saying whether a hotspot is active.
 */
package app.payment;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.pressreader.android.di.ServiceLocator;
import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.content.hotzone.status.HotzoneStatus;

/** Tells whether the reader is at a hotspot, a place where issues are free to read. */
public final class FindAccessClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;

    public FindAccessClickListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // No new check is made, so the answer is only as fresh as the last status.
        HotzoneStatus status = ServiceLocator.instance.getHotzoneController().lastStatus;
        // A null status, meaning none is known yet, counts as not at a hotspot.
        boolean inHotspot = status != null && status.isActive();
        new AlertDialog.Builder(fragment.getActivity())
                .setMessage(inHotspot ? R.string.hotspot_active : R.string.hotspot_none)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }
}
