/*
 * Hands screens a view-model factory and the app configuration, both as providers that are read
 * only when asked.
 */
package com.evsanor.pressreader.android.di;

import androidx.lifecycle.ViewModelProvider;

import com.evsanor.pressreader.android.core.settings.AppConfiguration;

import javax.inject.Provider;

/** The app's object graph: view models are made by their no-argument constructors, the configuration is the build's. */
public class AppComponentImpl implements AppComponent {
    /**
     * Each get() makes a new factory rather than sharing one.
     */
    public final Provider<ViewModelProvider.Factory> viewModelFactoryProvider = ViewModelProvider.NewInstanceFactory::new;
    /**
     * Reads the locator at each get(), so after a restart it returns the newly built settings.
     */
    public final Provider<AppConfiguration> appConfigurationProvider = () -> ServiceLocator.instance.getAppConfiguration();
}
