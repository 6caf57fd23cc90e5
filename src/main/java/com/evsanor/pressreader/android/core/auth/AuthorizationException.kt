/*
 * Unchecked, subclassable exception carrying a message, with or without a cause.
 */
package com.evsanor.pressreader.android.core.auth

open class AuthorizationException : RuntimeException {

    constructor(message: String) : super(message, null)

    constructor(message: String, cause: Throwable) : super(message, cause)
}
