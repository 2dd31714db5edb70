package com.baidu.tts.client;

// Stand-in for the Baidu TTS SDK's SpeechError. The stand-in synthesizer never fails, so none is made.
public class SpeechError {
}
