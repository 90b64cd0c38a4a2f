/*
 * Handles tasks a ThreadPoolExecutor rejects by blocking the submitting thread until the
 * executor's own work queue has room, then queuing the task there.
 */
package com.amazon.sqs.messaging.lib.core;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.SneakyThrows;

/**
 * Tries to block the caller for specified amount of time.
 */
public class BlockingSubmissionPolicy implements RejectedExecutionHandler {
    /**
     * Maximum wait in milliseconds for each rejected task.
     */
    private final long timeout;

    public BlockingSubmissionPolicy(long timeout) {
        this.timeout = timeout;
    }

    @Override
    @SneakyThrows
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        /* Try to submit the task again */
        BlockingQueue<Runnable> queue = executor.getQueue();
        // offer may throw InterruptedException, which @SneakyThrows passes on unchecked.
        if (!queue.offer(r, timeout, TimeUnit.MILLISECONDS)) {
            // The queue stayed full for the whole timeout.
            throw new RejectedExecutionException("Timeout");
        }
    }
}
