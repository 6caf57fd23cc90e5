/*
 * Keeps the one AppComponent that screens share, in a static field that gets a new
 * AppComponentImpl when Holder is first loaded.
 */
package com.evsanor.pressreader.android.di;

/** The app's object graph, as the screens that take their objects from it see it. */
public interface AppComponent {
    final class Holder {
        public static AppComponent component = new AppComponentImpl();

        private Holder() {
        }
    }
}
