/*
 * The view side of AutoDeliveryController: showProgress comes when a refresh starts, and
 * bindUserInfo brings the loaded profile on the main thread.
 */
package com.example.news.app.accounts.settings.shared.profile.listeners;

import android.content.Context;

import com.evsanor.pressreader.android.view.model.UserInfo;

/** A screen that shows an account's profile as it loads. */
public interface ServiceListener {
    Context getContext();

    String getTitle();

    void showProgress();

    void bindUserInfo(UserInfo userInfo);
}
