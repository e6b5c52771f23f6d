/*
 * Drives startup and timed behaviour through Robolectric: the first install through the setup
 * form, a rejected and a cancelled setup, a missing camera, the idle lock overlay, the test
 * screen's periodic reminder and PhotoUtil's refusals. Each test installs a fresh Rx clock, so
 * timers move only through TestApp.advance. tearDown resets the Rx hooks so later tests run on
 * real schedulers.
 */
package com.welnoto.swipe.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.welnoto.swipe.R;
import com.welnoto.swipe.TestApp;
import com.welnoto.swipe.module.splash.SplashActivity;
import com.welnoto.swipe.module.test.TestActivity;
import com.welnoto.swipe.util.PhotoUtil;

import io.reactivex.plugins.RxJavaPlugins;

import net.ischool.isus.activity.InitActivity;
import net.ischool.isus.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestApp.useClock();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void freshInstallGoesThroughSetupToTheMainScreen() {
        TestApp.cameraAndPermission();
        MainActivity main = TestApp.install("http://127.0.0.1:9", 1).get();
        assertFalse(main.isFinishing());
        // With only a local address configured, the status reports no server connection, shows the
        // warn icon, and the recent list is empty.
        assertEquals("服务器未连接，并未进行数据同步!", main.mStatus.getText().toString());
        assertEquals(R.mipmap.icon_warn, shadowOf(main.mImgStatus.getDrawable()).getCreatedFromResId());
        assertEquals(0, main.mRecy.getAdapter().getItemCount());
        // The device id typed into the form is saved in the ISUS preferences.
        assertEquals("T01", PreferenceManager.Companion.getInstance().getDeviceId());

        // Once configured, a new splash skips the form: it finishes and starts the main screen
        // straight away.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(again.isFinishing());
        TestApp.startedMain(again);
    }

    @Test
    public void setupRefusesAnEmptyServerAndCancellingOpensItAgainOnce() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        Intent setup = shadowOf(splash).getNextStartedActivityForResult().intent;
        InitActivity form = Robolectric.buildActivity(InitActivity.class, setup).setup().get();
        ((ViewGroup) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(4).performClick();
        // The click above on the form's fifth child, with every field empty, leaves the form open.
        assertFalse(form.isFinishing());

        // The splash is stopped and restarted around the cancelled result, as when coming back
        // from the form.
        controller.pause().stop().restart();
        shadowOf(splash).receiveResult(setup, Activity.RESULT_CANCELED, null);
        controller.resume();
        // Cancelling shows the connection toast and opens the form again; the null check below
        // shows it is started exactly once.
        assertEquals("无法正常连接服务器，请输入正确的信息并保证网络连接。", ShadowToast.getTextOfLatestToast());
        assertEquals(InitActivity.class.getName(),
                shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivityForResult());
    }

    @Test
    public void withoutCameraTheMainScreenCloses() {
        // No camera or permission is set up here, so the screen closes after both toasts, with the
        // permission toast shown last.
        MainActivity noCamera = TestApp.install("http://127.0.0.1:9", 1).get();
        assertTrue(noCamera.isFinishing());
        assertEquals("必须允许打开相机权限，否则该功能将无法使用！", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("无法识别摄像头！！！"));
    }

    @Test
    public void lockOverlayShowsAfter180sWithoutTouch() {
        TestApp.cameraAndPermission();
        MainActivity main = TestApp.install("http://127.0.0.1:9", 1).get();
        TestApp.advance(180);
        assertEquals(View.VISIBLE, main.mLayoutLockScreen.getVisibility());
        // A touch hides the overlay and restarts the count: 179 seconds later it is still hidden,
        // and one more second shows it again.
        main.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, main.mLayoutLockScreen.getVisibility());
        TestApp.advance(179);
        assertEquals(View.GONE, main.mLayoutLockScreen.getVisibility());
        TestApp.advance(1);
        assertEquals(View.VISIBLE, main.mLayoutLockScreen.getVisibility());
    }

    @Test
    public void testScreenRemindsOfTheUploadEvery30sWhileResumed() {
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class).setup();
        assertTrue(test.get().findViewById(R.id.time) != null);
        // Two 30-second periods give two reminders and no other toast.
        TestApp.advance(30);
        TestApp.advance(30);
        assertEquals("执行上传任务啦", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowToast.shownToastCount());
        // The 30 seconds spent paused add no reminder; after resume, the next 30 seconds add the
        // third.
        test.pause();
        TestApp.advance(30);
        test.resume();
        TestApp.advance(30);
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void takePictureSaysWhyItCannot() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        // No app answers ACTION_IMAGE_CAPTURE yet, so the first refusal is shown.
        PhotoUtil.takePicture(activity);
        assertEquals("没有可用的拍照应用！", ShadowToast.getTextOfLatestToast());

        ResolveInfo cameraApp = new ResolveInfo();
        cameraApp.activityInfo = new ActivityInfo();
        cameraApp.activityInfo.packageName = "camera.app";
        cameraApp.activityInfo.name = "camera.app.Capture";
        // Even with a capture app resolved and camera permission granted, the call refuses with
        // the SDK-version toast and starts no activity.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), cameraApp);
        TestApp.cameraAndPermission();
        PhotoUtil.takePicture(activity);
        assertEquals("当前SDK版本大于24，无法使用，请联系开发人员！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
