/*
 * Toggles the favourite state of the reader's current title and updates the button icon. The
 * enabled flag is fixed when the listener is made, so a disabled listener ignores every click.
 */
package com.evsanor.pressreader.android;

import android.view.View;

import com.evsanor.theheraldeedition.android.R;

/** The favourite button: makes the title a favourite or no longer one, when the accounts allow it. */
public class FavoriteClickListener implements View.OnClickListener {
    private final NewspaperView view;
    private final boolean enabled;

    public FavoriteClickListener(NewspaperView view, boolean enabled) {
        this.view = view;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View clicked) {
        if (enabled) {
            view.toggleFavorite();
            // favorite is read after toggleFavorite returns, and the filled icon is used when it
            // is true.
            view.favoriteButton.setImageResource(view.newspaperTitle.favorite
                    ? R.drawable.ic_favorite_white
                    : R.drawable.ic_favorite_empty_white);
        }
    }
}
