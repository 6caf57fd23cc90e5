package com.evsanor.pressreader.android.core.net.exception

/** The server gave no usable reply; the message tells why. */
class ResponseException(message: String?, cause: Throwable? = null) : Exception(message, cause)
