package com.evsanor.pressreader.android.iap

/** A product of the app store's billing (its sku), with the store's description and price. */
class IapProduct(@JvmField val sku: String, @JvmField val description: String?, @JvmField val price: String?)
