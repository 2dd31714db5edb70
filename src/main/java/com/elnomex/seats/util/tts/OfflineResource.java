package com.elnomex.seats.util.tts;

import android.content.Context;
import android.content.res.AssetManager;

import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * The offline speech synthesis model files of one voice. The constructor copies them from the
 * assets into FileUtils.getTtsModelDir (a file already there is kept); the getters give their
 * paths there. The text model is shared by all voices, the speech model is named for the voice:
 * voice "F" uses bd_etts_text.dat and bd_etts_speech_f.dat. A file missing from the assets is
 * skipped, and its path then names no file.
 */
public class OfflineResource {
    private static final String TAG = OfflineResource.class.getSimpleName();
    private static final String TEXT_MODEL = "bd_etts_text.dat";

    private final String textModelFile;
    private final String speechModelFile;

    public OfflineResource(Context context, String voice) throws IOException {
        AssetManager assets = context.getApplicationContext().getAssets();
        String dir = FileUtils.getTtsModelDir(context);
        textModelFile = copyFromAssets(assets, TEXT_MODEL, dir);
        speechModelFile = copyFromAssets(assets, "bd_etts_speech_" + voice.toLowerCase() + ".dat", dir);
    }

    public String getTextModelFile() {
        return textModelFile;
    }

    public String getSpeechModelFile() {
        return speechModelFile;
    }

    private String copyFromAssets(AssetManager assets, String name, String dir) throws IOException {
        String dest = dir + File.separator + name;
        if (Arrays.asList(assets.list("")).contains(name)) {
            FileUtils.copyAsset(assets, name, dest, false);
        } else {
            LogUtils.logWarning(TAG, "asset not found: " + name);
        }
        return dest;
    }
}
