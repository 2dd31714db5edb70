package com.O000000o.O000000o;

// Stand-in for the thread pool library's task callback (compiled-out names kept as the app calls them).
// Each method gets the name of the pool thread that ran the task.
public interface O00000o0 {
    /** A task finished without error. */
    void O000000o(String threadName);

    /** A task is about to start. */
    void O00000Oo(String threadName);

    /** A task threw. */
    void O000000o(String threadName, Throwable t);
}
