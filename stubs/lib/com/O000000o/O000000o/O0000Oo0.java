package com.O000000o.O000000o;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// Stand-in for the thread pool library's executor (compiled-out names kept as the app calls them), handed
// on to java.util.concurrent. Built with O000000o_2: O000000o(size) fixed pool / O000000o() cached pool,
// O000000o(name) thread name prefix, O00000Oo(priority) thread priority, O000000o(callback), O00000Oo() build.
public class O0000Oo0 implements Executor {
    private final ExecutorService pool;
    private final O00000o0 callback;

    private O0000Oo0(ExecutorService pool, O00000o0 callback) {
        this.pool = pool;
        this.callback = callback;
    }

    /**
     * Runs the task on a pool thread, telling the callback (if any) when it starts, finishes or throws. A
     * throwable from the task goes only to the callback.
     */
    @Override
    public void execute(final Runnable command) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                String name = Thread.currentThread().getName();
                if (callback != null) {
                    callback.O00000Oo(name);
                }
                try {
                    command.run();
                } catch (Throwable t) {
                    if (callback != null) {
                        callback.O000000o(name, t);
                    }
                    return;
                }
                if (callback != null) {
                    callback.O000000o(name);
                }
            }
        });
    }

    /** The builder. */
    public static class O000000o_2 {
        private final int size;
        private String name = "pool";
        private int priority = Thread.NORM_PRIORITY;
        private O00000o0 callback;

        private O000000o_2(int size) {
            this.size = size;
        }

        /** A fixed pool of the given number of threads. */
        public static O000000o_2 O000000o(int size) {
            return new O000000o_2(size);
        }

        /** A cached pool that grows as needed and lets idle threads go. */
        public static O000000o_2 O000000o() {
            return new O000000o_2(0);
        }

        /** The thread name prefix. */
        public O000000o_2 O000000o(String name) {
            this.name = name;
            return this;
        }

        /** The thread priority (Thread.MIN_PRIORITY..Thread.MAX_PRIORITY). */
        public O000000o_2 O00000Oo(int priority) {
            this.priority = priority;
            return this;
        }

        /** The task callback. */
        public O000000o_2 O000000o(O00000o0 callback) {
            this.callback = callback;
            return this;
        }

        /** Builds the executor. */
        public O0000Oo0 O00000Oo() {
            final String prefix = name;
            final int threadPriority = priority;
            ThreadFactory factory = new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, prefix + "-" + count.incrementAndGet());
                    thread.setPriority(threadPriority);
                    return thread;
                }
            };
            ExecutorService pool = size > 0
                    ? Executors.newFixedThreadPool(size, factory)
                    : Executors.newCachedThreadPool(factory);
            return new O0000Oo0(pool, callback);
        }
    }
}
