package com.evsanor.pressreader.android.app_oem.graphics.glide

import android.content.Context

import k.d.a.d
import k.d.a.e
import k.d.a.p.a
import k.d.a.r.g

class OemAppGlideModule : a() {
    override fun a(context: Context, builder: d) {
        val connectTimeoutMs = 30000

        val options = g().w(k.d.a.n.u.y.a.b_4, connectTimeoutMs)

        // This replaces builder.k, so whatever it held before is dropped.
        builder.k = e(builder, options)
    }
}
