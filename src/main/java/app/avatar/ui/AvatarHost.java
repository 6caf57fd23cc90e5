package app.avatar.ui;

import android.widget.ImageView;

/** A screen that shows the account's photo. */
public interface AvatarHost {
    ImageView getAvatarView();
}
