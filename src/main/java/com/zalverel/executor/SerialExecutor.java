/*
 * Executor that hands tasks to a wrapped executor one at a time and starts the next queued task
 * when the current one finishes, even if it throws.
 */
package com.zalverel.executor;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

public class SerialExecutor implements Executor {
    final Deque<Runnable> tasks = new ArrayDeque<>();
    final Executor executor;
    Runnable active;

    public SerialExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized void execute(final Runnable r) {
        // Tasks are added at the head and taken from the head, so the most recently queued waiting
        // task runs next.
        tasks.addFirst(new Runnable() {
            public void run() {
                try {
                    r.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        if (active == null) {
            scheduleNext();
        }
    }

    protected synchronized void scheduleNext() {
        if ((active = tasks.pollFirst()) != null) {
            Log.d("SERIAL_EXEC", "Pool size is: " + tasks.size());
            executor.execute(active);
        }
    }
}
