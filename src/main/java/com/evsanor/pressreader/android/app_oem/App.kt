/*
 * Sets up the application: on creation it makes sure one startup object exists, registers two
 * analytics trackers with the account manager, subscribes to a push topic when one is configured,
 * and then runs app initialization. On configuration changes it reapplies locale and client info
 * and passes the configuration on to the account API.
 */
package com.evsanor.pressreader.android.app_oem

import android.content.res.Configuration

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import androidx.multidex.MultiDexApplication

import app.account.api.AccountApi
import app.analytics.AppTracker
import app.analytics.FirebaseTracker
import app.bootstrap.AppInitializer
import com.evsanor.pressreader.android.di.ServiceLocator
import app.startup.AppStartup

class App : MultiDexApplication() {
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The configuration comes from the service locator, and its steps run in this order:
        // locale, then client info, then the account API call with its context.
        ServiceLocator.getInstance().appConfiguration.apply {
            applyLocale()
            populateClientInfo()
            AccountApi.applyConfiguration(context)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Creates the startup object only when none exists, so a repeated onCreate keeps the
        // existing instance.
        if (AppStartup.instance == null) {
            AppStartup.instance = AppStartup(this)
        }
        ServiceLocator.getInstance().apply {
            val accountManager = this.accountManager
            // Inside apply, this is the service locator, so the Application is named explicitly as
            // the analytics context.
            accountManager.trackers.add(FirebaseTracker(FirebaseAnalytics.getInstance(this@App)))
            accountManager.trackers.add(
                AppTracker(context, appConfiguration, hotzoneController, serviceManager)
            )
            val topic = appConfiguration.oemBuildParams.publisherPushTopicChannel
            // An empty topic means no subscription. Any exception from the messaging call is
            // printed and swallowed, so startup still reaches initialization.
            if (topic.isNotEmpty()) {
                try {
                    FirebaseMessaging.getInstance().subscribeToTopic(topic)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Runs after the trackers are registered and the topic subscription has been requested.
        AppInitializer.initialize()
    }
}
