package com.baidu.speech;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu speech SDK's EventManagerFactory. The recogniser made here hears nothing: it takes
// the commands and reports the status callbacks a silent session gives, on the main thread, with no text.
//   "asr.start"  -> "asr.ready"; then, as no speech reaches it, "asr.finish" with
//                   {"error":3,"sub_error":3101,"desc":"No speech detected"} and "asr.exit"
//   "asr.stop"   -> in a running session: the same "asr.finish" and "asr.exit" at once
//   "asr.cancel" -> in a running session: "asr.cancel" and "asr.exit"
//   "asr.kws.load" / "asr.kws.unload" -> "asr.loaded" / "asr.unloaded"
// What the engine reports when it hears speech (a result, the end of the session) comes through report().
public class EventManagerFactory {

    private static final List<SilentRecognizer> CREATED = new ArrayList<>();

    public static EventManager create(Context context, String name) {
        SilentRecognizer recognizer = new SilentRecognizer();
        synchronized (CREATED) {
            CREATED.add(recognizer);
        }
        return recognizer;
    }

    /**
     * The engine's part: every recogniser made here reports this event to its listeners, as the
     * engine does when it hears speech; the session then does not end as a silent one. "asr.exit"
     * ends the session.
     */
    public static void report(String event, String params) {
        List<SilentRecognizer> recognizers;
        synchronized (CREATED) {
            recognizers = new ArrayList<>(CREATED);
        }
        for (SilentRecognizer recognizer : recognizers) {
            recognizer.hear(event, params);
        }
    }

    private static class SilentRecognizer implements EventManager {
        private static final String NO_SPEECH = "{\"error\":3,\"sub_error\":3101,\"desc\":\"No speech detected\"}";

        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<EventListener> listeners = new ArrayList<>();
        private final Runnable silentEnd = new Runnable() {
            @Override
            public void run() {
                endSilent();
            }
        };
        private boolean running;

        @Override
        public synchronized void registerListener(EventListener listener) {
            listeners.add(listener);
        }

        @Override
        public synchronized void unregisterListener(EventListener listener) {
            listeners.remove(listener);
        }

        @Override
        public synchronized void send(String name, String params, byte[] data, int offset, int length) {
            if ("asr.start".equals(name)) {
                if (running) {
                    return;
                }
                running = true;
                report("asr.ready", "{}");
                // Nothing is ever heard: the session ends as a silent one does.
                handler.post(silentEnd);
            } else if ("asr.stop".equals(name)) {
                endSilent();
            } else if ("asr.cancel".equals(name)) {
                if (running) {
                    running = false;
                    handler.removeCallbacks(silentEnd);
                    report("asr.cancel", "{}");
                    report("asr.exit", "{}");
                }
            } else if ("asr.kws.load".equals(name)) {
                report("asr.loaded", "{}");
            } else if ("asr.kws.unload".equals(name)) {
                report("asr.unloaded", "{}");
            }
        }

        private synchronized void endSilent() {
            if (!running) {
                return;
            }
            running = false;
            handler.removeCallbacks(silentEnd);
            report("asr.finish", NO_SPEECH);
            report("asr.exit", "{}");
        }

        private synchronized void hear(String event, String params) {
            handler.removeCallbacks(silentEnd);
            if ("asr.exit".equals(event)) {
                running = false;
            }
            report(event, params);
        }

        /** Posts the callback to the main thread, for the listeners registered when it runs. */
        private void report(final String event, final String params) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    List<EventListener> copy;
                    synchronized (SilentRecognizer.this) {
                        copy = new ArrayList<>(listeners);
                    }
                    for (EventListener listener : copy) {
                        listener.onEvent(event, params, null, 0, 0);
                    }
                }
            });
        }
    }
}
