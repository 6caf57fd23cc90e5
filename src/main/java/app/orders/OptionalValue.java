/*
 * Immutable holder for a value that may be null.
 */
package app.orders;

public final class OptionalValue<T> {
    public static final OptionalValue<?> EMPTY = new OptionalValue<>(null);
    public final T value;

    public OptionalValue(T nullable) {
        this.value = nullable;
    }

    /**
     * of(null) returns the shared EMPTY, so every empty value made this way is the same instance;
     * calling the constructor with null creates a separate one.
     */
    public static <T> OptionalValue<T> of(T nullable) {
        if (nullable == null) {
            return (OptionalValue<T>) EMPTY;
        }
        return new OptionalValue<>(nullable);
    }
}
