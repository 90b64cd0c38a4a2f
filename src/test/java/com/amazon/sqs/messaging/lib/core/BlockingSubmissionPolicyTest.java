/*
 * Tests BlockingSubmissionPolicy as an executor's rejection handler. With the executor full,
 * execute waits and then throws RejectedExecutionException with message "Timeout", but it accepts
 * the task when room frees up while it waits.
 */
package com.amazon.sqs.messaging.lib.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BlockingSubmissionPolicyTest {

    @Test
    public void fullExecutorBlocksTheSubmitterUntilRoomOrTimeout() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch ran = new CountDownLatch(1);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(1), new BlockingSubmissionPolicy(500));
        // Holds the only worker thread until release is counted down.
        executor.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Fills the queue of one, so the executor is now full.
        executor.execute(() -> { });

        try {
            // Has no thread or queue slot, so the policy waits and then rejects it.
            executor.execute(() -> { });
            fail();
        } catch (RejectedExecutionException expected) {
            assertEquals("Timeout", expected.getMessage());
        }

        // Releasing after 100 ms lets the worker finish and take the queued task, freeing the slot
        // while the next execute waits; the test assumes this falls within the policy's wait.
        new Thread(() -> {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            release.countDown();
        }).start();
        executor.execute(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        executor.shutdown();
    }
}
