/*
 * Shows a user's photo in this FrameLayout's avatar_image child, loaded by Glide from a URL, or
 * the bundled user_photo drawable when there is no URL.
 */
package com.evsanor.pressreader.android.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.evsanor.theheraldeedition.android.R

/** A user's photo in its avatar_image child: loaded from the user's photo URL, else the placeholder. */
class AvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /**
     * The child is looked up on every access, so the inflated layout must already contain it
     * before setUser or showPlaceholder runs.
     */
    private val image: ImageView get() = findViewById(R.id.avatar_image)

    fun setUser(name: String?, url: String?) {
        contentDescription = name
        if (url.isNullOrEmpty()) showPlaceholder() else Glide.with(this).load(url).placeholder(R.drawable.user_photo).into(image)
    }

    fun showPlaceholder() {
        contentDescription = null
        image.setImageResource(R.drawable.user_photo)
    }
}
