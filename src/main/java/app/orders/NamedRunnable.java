/*
 * Gives a runnable a fixed name that toString returns, so printing the task shows its name.
 */
package app.orders;

/** A background task with a name that tells what it is. */
public abstract class NamedRunnable implements Runnable {
    public final String name;

    public NamedRunnable(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
