/*
 * Wraps a value so that a null can pass through RxJava streams, which reject null items.
 */
package com.evsanor.pressreader.android.core;

/** Carries a value that may be null through an Rx stream. */
public class Holder<T> {
    public final T value;

    public Holder(T value) {
        this.value = value;
    }
}
