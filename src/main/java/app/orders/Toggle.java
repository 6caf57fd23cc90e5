/*
 * Holds one mutable boolean switch, which is false until set.
 */
package app.orders;

public class Toggle {
    public boolean enabled;
}
