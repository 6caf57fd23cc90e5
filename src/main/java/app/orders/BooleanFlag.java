/*
 * Wraps one mutable public value so that several listeners can share and change it.
 */
package app.orders;

/**
 * A value shared by the listeners of one dialog or request: a Boolean that tells whether one of
 * them has already acted, or a text that one of them leaves for the others.
 */
public final class BooleanFlag<T> {
    public T value;

    public BooleanFlag(T value) {
        this.value = value;
    }
}
