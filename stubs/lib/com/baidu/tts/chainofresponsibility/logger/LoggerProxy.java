package com.baidu.tts.chainofresponsibility.logger;

// Stand-in for the Baidu TTS SDK's LoggerProxy. The stand-in synthesizer writes no log of its own.
public class LoggerProxy {

    public static void printable(boolean printable) {
    }
}
