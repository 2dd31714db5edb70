/*
 * Builds three named executors, io, cache and file, once when the class loads, each through the
 * same builder chain and each given its own ThreadErrorListener; cacheExecutor and fileExecutor
 * are handed out through getters.
 */
package com.elnomex.seats.ble;

import com.O000000o.O000000o.O00000o0;
import com.O000000o.O000000o.O0000Oo0;
import com.elnomex.seats.util.LogUtils;

public class ThreadManager {

    private final static O0000Oo0 ioExecutor = O0000Oo0.O000000o_2.O000000o(6)
            .O000000o("io")
            .O00000Oo(7).O000000o(new ThreadErrorListener()).O00000Oo();

    private final static O0000Oo0 cacheExecutor = O0000Oo0.O000000o_2.O000000o()
            .O000000o("cache").O000000o(new ThreadErrorListener()).O00000Oo();

    private final static O0000Oo0 fileExecutor = O0000Oo0.O000000o_2.O000000o(4)
            .O000000o("file")
            .O00000Oo(3).O000000o(new ThreadErrorListener()).O00000Oo();

    public static O0000Oo0 getCacheExecutor() {
        return cacheExecutor;
    }

    public static O0000Oo0 getFileExecutor() {
        return fileExecutor;
    }

    /**
     * Of its three callbacks only the one receiving a Throwable does anything: it logs a warning
     * with the thread name, and the throwable itself is not logged.
     */
    private static class ThreadErrorListener implements O00000o0 {
        @Override
        public void O000000o(String name) {
        }

        @Override
        public void O00000Oo(String name) {
        }

        @Override
        public void O000000o(String name, Throwable t) {
            LogUtils.logWarning("ThreadManager", "thread error:" + name);
        }
    }
}
