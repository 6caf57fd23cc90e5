/*
 * Rx Action that counts down the given latch when run, so a thread waiting on it can proceed once
 * the count reaches zero.
 */
package app.orders;

import java.util.concurrent.CountDownLatch;

public final class CountDownAction implements io.reactivex.functions.Action {

    public final CountDownLatch latch;

    public CountDownAction(CountDownLatch countDownLatch) {
        this.latch = countDownLatch;
    }

    @Override
    public final void run() {
        this.latch.countDown();
    }
}
