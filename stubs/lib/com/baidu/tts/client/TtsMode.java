package com.baidu.tts.client;

// Stand-in for the Baidu TTS SDK's TtsMode: online and offline synthesis mixed.
public enum TtsMode {
    MIX
}
