/*
 * Launches the system camera for a full-size photo, and decodes images scaled down to the screen.
 * takePicture first checks for a camera app and then for a camera. On SDK 23 or lower it points
 * the capture intent at a temp file on external storage. getTempImage always names the same
 * temp.jpg, so a later call returns the path the capture was written to.
 */
package com.welnoto.swipe.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;

import com.welnoto.swipe.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 摄像头工具类
 */
public class PhotoUtil {

    public static final int REQUEST_TAKE_PICTURE = 1024;

    /**
     * Shows a toast, logs and returns if no camera app or no camera is found, if the SDK is newer
     * than 23, or if there is no storage for the photo. The result comes back to the activity's
     * onActivityResult under REQUEST_TAKE_PICTURE.
     */
    public static void takePicture(Activity activity) {
        if (!hasCameraApp(activity)) {
            ToastyUtil.showInfo(activity.getResources().getString(R.string.photo_no_app));
            SyslogUtil.logE(activity.getResources().getString(R.string.photo_no_app));
            return;
        }
        if (!hasCamera()) {
            ToastyUtil.showInfo(activity.getResources().getString(R.string.photo_no_camera));
            SyslogUtil.logE(activity.getResources().getString(R.string.photo_no_camera));
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // On SDK 23 or lower the output target is a file Uri from Uri.fromFile. Above 23 the
        // method returns here and does not start the camera.
        if (Build.VERSION.SDK_INT <= 23) {
            File tempImage = getTempImage();
            if (tempImage == null) {
                ToastyUtil.showInfo("存储卡不可用，无法拍照！");
                SyslogUtil.logE("存储卡不可用，无法拍照！");
                return;
            }
            // EXTRA_OUTPUT makes the camera app write the full photo to the temp file, instead of
            // returning a thumbnail in the result Intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempImage));
        } else {
            ToastyUtil.showInfo("当前SDK版本大于24，无法使用，请联系开发人员！");
            SyslogUtil.logE("当前SDK版本大于24，无法使用，请联系开发人员！");
            return;
        }
        activity.startActivityForResult(takePictureIntent, REQUEST_TAKE_PICTURE);
    }

    /**
     * 检测是否有拍照应用
     */
    private static boolean hasCameraApp(Activity activity) {
        // MATCH_DEFAULT_ONLY counts only activities that can take the implicit
        // ACTION_IMAGE_CAPTURE intent. An empty list means startActivityForResult would have no
        // target.
        List<ResolveInfo> list = activity.getPackageManager().queryIntentActivities(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * @return 临时图片保存的文件
     */
    public static File getTempImage() {
        // Returns null unless external storage is mounted. createNewFile leaves an existing
        // temp.jpg in place.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return file;
        }
        return null;
    }

    /**
     * 根据图片的实际大小和设备屏幕大小进行缩放，防止图片过大而导致OOM
     */
    public static Bitmap getScaleBitmap(Activity activity, String filePath) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight, with no pixel
        // memory.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opt);

        int bmpWidth = opt.outWidth;
        int bmpHeight = opt.outHeight;

        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();

        opt.inSampleSize = 1;
        // The longer image side is compared with the matching screen side, and integer division
        // gives the factor. For example, a 4000x3000 photo on a 1080-wide screen gives 4000/1080 =
        // 3.
        if (bmpWidth > bmpHeight) {
            if (bmpWidth > screenWidth)
                opt.inSampleSize = bmpWidth / screenWidth;
        } else {
            if (bmpHeight > screenHeight)
                opt.inSampleSize = bmpHeight / screenHeight;
        }
        // The second pass decodes the pixels with the chosen sample size, and returns null if the
        // file cannot be decoded.
        opt.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, opt);
    }

    private static boolean hasCamera() {
        return hasBackFacingCamera() || hasFrontFacingCamera();
    }

    private static boolean hasBackFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static boolean hasFrontFacingCamera() {
        return checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Before Gingerbread the check reports no camera. Otherwise each camera id is queried into one
     * reused CameraInfo, and the first match returns true.
     */
    private static boolean checkCameraFacing(final int facing) {
        if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD) {
            return false;
        }
        final int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < cameraCount; i++) {
            Camera.getCameraInfo(i, info);
            if (facing == info.facing) {
                return true;
            }
        }
        return false;
    }

    private static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
