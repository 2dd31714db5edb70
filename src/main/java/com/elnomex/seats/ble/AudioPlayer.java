/*
 * Loops one of two raw clips, guide or ding, through one MediaPlayer behind a shared instance;
 * play swaps clips by releasing the player and creating a new one.
 */
package com.elnomex.seats.ble;

import android.media.MediaPlayer;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;

public class AudioPlayer {

    private static final String TAG = AudioPlayer.class.getSimpleName();

    private MediaPlayer player;

    private boolean isGuide;//是不是导引音频

    private static volatile AudioPlayer instance;

    public static AudioPlayer getInstance() {
        if (instance == null) {
            synchronized (AudioPlayer.class) {
                if (instance == null) {
                    instance = new AudioPlayer();
                }
            }
        }
        return instance;
    }

    /**
     * Loads the guide clip looping but does not start it, so the first play call finds it idle and
     * rebuilds it.
     */
    public AudioPlayer() {
        player = MediaPlayer.create(SeatsApp.getInstance().getApplicationContext(), R.raw.guide);
        player.setLooping(true);  //循环播放
        isGuide = true;
    }

    /**
     * 播放
     *
     * @param isGuide 是否是导引音频
     */
    public synchronized void play(boolean isGuide) {
        // Stays false only when the requested clip is already playing: with guide playing,
        // play(true) does nothing, while play(false) pauses and then switches to ding.
        boolean isChanged = false;  //需要重新创建并播放时为true
        if (player.isPlaying()) {
            if (this.isGuide != isGuide) {
                pause();
                isChanged = true;
            }
        } else {
            isChanged = true;
        }

        // A paused clip is also rebuilt, so play after pause starts the clip from its beginning
        // rather than resuming.
        if (isChanged) {
            player.release();
            if (isGuide) {
                player = MediaPlayer.create(SeatsApp.getInstance().getApplicationContext(), R.raw.guide);
            } else {
                player = MediaPlayer.create(SeatsApp.getInstance().getApplicationContext(), R.raw.ding);
            }
            this.isGuide = isGuide;
            player.setLooping(true);  //循环播放
            player.start();
        }
    }

    public synchronized void pause() {
        if (player.isPlaying()) {
            player.pause();
        }
    }

}
