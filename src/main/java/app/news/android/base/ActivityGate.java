/*
 * Declares one check: whether the activity may show dialogs right now.
 */
package app.news.android.base;

/** An activity that may refuse dialogs for the moment (PanelDialog asks it before showing). */
public interface ActivityGate {
    boolean canShowDialogs();
}
