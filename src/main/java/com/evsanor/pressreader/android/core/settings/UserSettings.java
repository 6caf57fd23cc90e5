/*
 * Reads the reader's settings from two named preference files, both opened in private mode (0).
 * fullScreen and highlightsInFullScreen are read once, when the object is made, so later writes to
 * the preferences don't reach those fields. translation and the other flags are read from the
 * preferences on each call. The page-mode flags are kept per title under a prefix plus the cid, so
 * for cid "abc" the single-page flag lives under "single_page_abc".
 */
package com.evsanor.pressreader.android.core.settings;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Provider;

/**
 * The reader's settings, in the user's preferences: full screen, highlights, the page mode locked
 * per title; statePreferences keep counters of use.
 */
public class UserSettings {
    public final SharedPreferences preferences;
    public final SharedPreferences statePreferences;
    public boolean fullScreen;
    public boolean highlightsInFullScreen;
    /** Whether articles are shown translated. */
    public final Provider<Boolean> translation;

    public UserSettings(Context context) {
        preferences = context.getSharedPreferences("user_settings", 0);
        statePreferences = context.getSharedPreferences("user_state", 0);
        fullScreen = preferences.getBoolean("single_tap_zoom", true);
        highlightsInFullScreen = preferences.getBoolean("show_highlight_full_screen", true);
        // A provider rather than a field, so each get() returns the value stored at that moment;
        // it is false when the key was never written.
        translation = () -> preferences.getBoolean("translation", false);
    }

    public boolean isNewArticleView() {
        return preferences.getBoolean("new_article_view", false);
    }

    public boolean isCompactMode() {
        return preferences.getBoolean("compact_mode", false);
    }

    public boolean isSmartZoomEnabled() {
        return preferences.getBoolean("smart_zoom", false);
    }

    public boolean isRadioHidden() {
        return preferences.getBoolean("radio_hidden", false);
    }

    /**
     * The single and double flags are separate keys, so setting one leaves the other as it was.
     */
    public boolean isSinglePageForced(String cid) {
        return preferences.getBoolean("single_page_" + cid, false);
    }

    public void setSinglePageForced(String cid, boolean forced) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isSinglePageForced already sees the new value.
        preferences.edit().putBoolean("single_page_" + cid, forced).apply();
    }

    public boolean isDoublePageForced(String cid) {
        return preferences.getBoolean("double_page_" + cid, false);
    }

    public void setDoublePageForced(String cid, boolean forced) {
        preferences.edit().putBoolean("double_page_" + cid, forced).apply();
    }
}
