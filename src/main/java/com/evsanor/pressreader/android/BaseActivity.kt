package com.evsanor.pressreader.android

import androidx.appcompat.app.AppCompatActivity

/** The base of the app's activities. */
abstract class BaseActivity : AppCompatActivity() {
    open fun isMainActivity() = false

    open fun isReadingActivity() = false
}
