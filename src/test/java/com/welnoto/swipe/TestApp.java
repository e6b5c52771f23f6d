package com.welnoto.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnoto.swipe.module.MainActivity;
import com.welnoto.swipe.module.splash.SplashActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.ischool.isus.activity.InitActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/**
 * Runs the app as a terminal does: from SplashActivity through the setup form to MainActivity, with a
 * front camera. The Rx timers (computation scheduler) run on a test clock; background work is real.
 */
public final class TestApp {

    private static TestScheduler clock;

    private TestApp() {
    }

    /** Call in @Before, {@link RxJavaPlugins#reset()} in @After: a new clock, so no earlier test's timers fire. */
    public static void useClock() {
        TestScheduler fresh = new TestScheduler();
        clock = fresh;
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> fresh);
    }

    public static void cameraAndPermission() {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** A fresh install: the splash opens the setup form, which is filled and confirmed. */
    public static ActivityController<MainActivity> install(String server, int readerType) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent setup = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(InitActivity.class.getName(), setup.getComponent().getClassName());
        InitActivity form = Robolectric.buildActivity(InitActivity.class, setup).setup().get();
        LinearLayout fields = (LinearLayout) ((ViewGroup) form.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) fields.findViewWithTag("server")).setText(server);
        ((EditText) fields.findViewWithTag("deviceId")).setText("T01");
        ((EditText) fields.findViewWithTag("readerType")).setText(String.valueOf(readerType));
        ((Button) fields.getChildAt(fields.getChildCount() - 1)).performClick();
        assertTrue(form.isFinishing());
        shadowOf(splash).receiveResult(setup, shadowOf(form).getResultCode(), null);
        return startedMain(splash);
    }

    public static ActivityController<MainActivity> startedMain(Activity from) {
        Intent main = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup();
    }

    /** Types a card number as the keyboard-emulating reader does: digits, then Enter. */
    public static void type(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            key(activity, KeyEvent.KEYCODE_0 + (c - '0'));
        }
        key(activity, KeyEvent.KEYCODE_ENTER);
    }

    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /** Runs the main looper until the condition holds (background threads may still be working). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Appends bytes to a (device) file in one write, as a reader sends a chunk. */
    public static void append(File file, int... bytes) throws IOException {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(data);
        }
    }

    /** Moves the Rx clock on and runs what it posted to the main thread. */
    public static void advance(long seconds) {
        clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
