package com.evsanor.pressreader.android.app_oem.graphics.glide

import android.content.Context

import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class OemAppGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        val connectTimeoutMs = 30000

        val options = RequestOptions().set(HttpGlideUrlLoader.TIMEOUT, connectTimeoutMs)

        // This replaces the builder's default request options, so whatever it held before is dropped.
        builder.setDefaultRequestOptions(options)
    }
}
