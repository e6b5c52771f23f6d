/*
 * Stand-in for Google's CameraView (com.google.android.cameraview), which no reachable registry serves,
 * with the members this app calls. A plain camera: start opens it and tells the callbacks, stop closes
 * it, and takePicture hands the callbacks a real JPEG of the view's size.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends View {

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;
    private int facing;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        if (!opened) {
            opened = true;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraOpened(this);
            }
        }
    }

    public void stop() {
        if (opened) {
            opened = false;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraClosed(this);
            }
        }
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void takePicture() {
        if (!opened) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 320), Math.max(getHeight(), 240), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.GRAY);
        draw(canvas);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        for (Callback callback : new ArrayList<>(callbacks)) {
            callback.onPictureTaken(this, jpeg.toByteArray());
        }
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    /** The stand-in has no zoom. */
    public void setZoomIn(int zoom) {
    }

    /** The stand-in treats every device alike. */
    public void setDeviceId(String deviceId) {
    }
}
