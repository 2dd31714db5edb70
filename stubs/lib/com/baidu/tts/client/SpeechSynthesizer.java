package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the Baidu TTS SDK's SpeechSynthesizer. It makes no sound: set-up calls, auth and initTts
// succeed (0), and each text given to speak/batchSpeak is reported to the listener, in order on the main
// thread, as synthesize start/finish then speech start/finish. stop() drops what has not been reported yet.
// speak(text) uses utterance id "0"; a batch uses each bag's id. getSpokenTexts() gives the texts reported so
// far, in order (what the engine would have said).
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "spk";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile SpeechSynthesizerListener listener;
    private final List<String> spokenTexts = new ArrayList<>();

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo(null);
    }

    public int setParam(String key, String value) {
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        return 0;
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    public int speak(String text) {
        report(text, "0");
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        for (SpeechSynthesizeBag bag : bags) {
            report(bag.getText(), bag.getUtteranceId());
        }
        return 0;
    }

    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    /** Stops and lets go of this synthesizer; getInstance then makes a new one. */
    public int release() {
        stop();
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }

    /** The texts spoken so far, in order. */
    public synchronized List<String> getSpokenTexts() {
        return new ArrayList<>(spokenTexts);
    }

    private void report(final String text, final String utteranceId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SpeechSynthesizer.this) {
                    spokenTexts.add(text);
                }
                SpeechSynthesizerListener l = listener;
                if (l != null) {
                    l.onSynthesizeStart(utteranceId);
                    l.onSynthesizeFinish(utteranceId);
                    l.onSpeechStart(utteranceId);
                    l.onSpeechFinish(utteranceId);
                }
            }
        });
    }
}
