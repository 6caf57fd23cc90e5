/*
 * Holds one shared single-thread executor whose threads come from a factory that numbers them and
 * marks them as daemons.
 */
package app.orders;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** The app's background threads. */
public final class ThreadUtils {
    /** One thread, in order: the housekeeping tasks and the downloads of issues. */
    public static final ExecutorService backgroundQueue = Executors.newSingleThreadExecutor(new NamedThreadFactory("background"));

    private ThreadUtils() {
    }

    /** Daemon threads named after their pool and numbered. */
    public static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger();

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // Threads are named background-1, background-2 and so on. The counter is atomic, so
            // names stay unique even when threads are made concurrently.
            Thread thread = new Thread(runnable, name + "-" + count.incrementAndGet());
            // Daemon threads do not keep the JVM alive, so queued work can be cut off when the
            // process exits.
            thread.setDaemon(true);
            return thread;
        }
    }
}
