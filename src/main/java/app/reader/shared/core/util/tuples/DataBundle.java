/*
 * Groups four values of unrelated types so that one call can return them together. The fields are
 * final and set only in the constructor.
 */
package app.reader.shared.core.util.tuples;

public class DataBundle<A, B, C, D> {
    public final A first;
    public final B second;
    public final C third;
    public final D fourth;

    /**
     * No argument is checked, so any of the four values may be null.
     */
    public DataBundle(A first, B second, C third, D fourth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
