package com.example.news.app.payment;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evsanor.theheraldeedition.android.R;

import io.reactivex.disposables.CompositeDisposable;

/**
 * The dialog that ends a payment made with the payment option chosen with a plan: when the user closes it,
 * onComplete runs (unless the holder's work was disposed first).
 */
public class PaymentDialogHolder {
    public final Activity activity;
    public final CompositeDisposable disposables = new CompositeDisposable();
    public Runnable onComplete;

    public PaymentDialogHolder(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        new AlertDialog.Builder(activity, R.style.Theme_Pressreader_Info_Dialog_Alert)
                .setTitle(R.string.payment_title)
                .setMessage(R.string.payment_option_message)
                .setPositiveButton(R.string.btn_ok, null)
                .setOnDismissListener(dialog -> {
                    if (!disposables.isDisposed() && onComplete != null) {
                        onComplete.run();
                    }
                })
                .show();
    }
}
