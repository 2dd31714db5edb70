package com.elnomex.seats.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Takes a picture with the camera app and crops a picture with the system crop activity, for the
 * avatar. Both files live in the app's "photo" folder (FileUtils.getOrCreateDir) and are handed to
 * the other apps through the FileProvider authority <package>.fileProvider. The results come back
 * to the activity's onActivityResult with REQUEST_CAMERA and REQUEST_CROP.
 */
public class PhotoPicker {
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_CROP = 2;

    private final Activity activity;
    private final File cameraFile;
    private final File outputFile;

    public PhotoPicker(Activity activity) {
        this.activity = activity;
        File dir = FileUtils.getOrCreateDir(activity, "photo");
        cameraFile = new File(dir, "camera.jpg");
        outputFile = new File(dir, "crop.jpg");
    }

    /**
     * Starts the camera app, which writes the picture to the camera file.
     */
    public void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, toUri(cameraFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Starts the crop activity on the picture just taken (source 0) or on the one picked from the
     * gallery (source 1, whose uri is data.getData()). The crop of width x height pixels is written
     * as JPEG to getOutputFile().
     */
    public void cropImage(Intent data, int source, int width, int height) {
        Uri input = source == REQUEST_CAMERA ? toUri(cameraFile) : data.getData();
        Uri output = toUri(outputFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Uri grants cover the data and the clip data, not extras, so the output goes in both.
        intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, output));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The cropped picture.
     */
    public File getOutputFile() {
        return outputFile;
    }

    private Uri toUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
        }
        return Uri.fromFile(file);
    }
}
