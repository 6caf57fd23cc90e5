/*
 * Handles a tap exactly as FindAccessClickListener does, by making a new one for the same fragment
 * and passing the tap on.
 */
package app.payment;

import android.view.View;

/** Nearby gifts are the hotspots' free issues: tells whether the reader is at one. */
public final class NearbyGiftsClickListener implements View.OnClickListener {
    private final PaymentOptionsFragment fragment;

    public NearbyGiftsClickListener(PaymentOptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        new FindAccessClickListener(fragment).onClick(view);
    }
}
