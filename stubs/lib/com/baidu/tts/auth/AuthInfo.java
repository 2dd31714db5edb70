package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

// Stand-in for the Baidu TTS SDK's AuthInfo, the result of SpeechSynthesizer.auth. The stand-in synthesizer
// needs no licence, so its auth always succeeds and carries no error.
public class AuthInfo {
    private final TtsError ttsError;

    public AuthInfo(TtsError ttsError) {
        this.ttsError = ttsError;
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
