/*
 * Drives the main screen's status line against a live ApiServer under Robolectric: the first test
 * follows the text, icon and colour as the server comes up, users are synced and the server goes
 * away, and the second checks that a long press sends the sync broadcast. setUp starts the server
 * before install so the app's base URL carries the server's real port, and it starts by hand the
 * service that MainActivity asked for.
 */
package com.welnoto.swipe.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;
import com.welnoto.swipe.R;
import com.welnoto.swipe.TestApp;

import apiserver.ApiServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.Collections;

import net.ischool.isus.db.ObjectBox;
import net.ischool.isus.model.User;
import net.ischool.isus.service.ISUSService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private ActivityController<MainActivity> controller;
    private ServiceController<ISUSService> service;

    @Before
    public void setUp() throws Exception {
        TestApp.useClock();
        TestApp.cameraAndPermission();
        // Port 0 lets the system pick a free port; the install call below reads it back.
        server = ApiServer.start(0, folder.getRoot());
        controller = TestApp.install("http://127.0.0.1:" + server.getAddress().getPort() + "/", 1);
        // The host starts the service that MainActivity asked for.
        service = Robolectric.buildService(ISUSService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop(0);
        // Clears any RxJava scheduler hooks so they don't carry over into the next test.
        RxJavaPlugins.reset();
    }

    private String status() {
        return controller.get().mStatus.getText().toString();
    }

    @Test
    public void statusLineFollowsServerAndSync() throws InterruptedException {
        TestApp.waitFor(() -> status().equals("服务器已连接，但未进行数据同步!"));
        assertEquals(R.mipmap.icon_warn, shadowOf(controller.get().mImgStatus.getDrawable()).getCreatedFromResId());

        ObjectBox.Companion.sync(Collections.singletonList(new User(11, "D5D600003039", "张三", "一班")));
        // The status is read again on resume, so the check right after needs no waiting, unlike
        // the first and last checks.
        controller.pause().resume();
        assertEquals("服务器已连接，并已进行数据同步!", status());
        assertEquals(R.mipmap.icon_normal_teacher, shadowOf(controller.get().mImgStatus.getDrawable()).getCreatedFromResId());
        assertEquals(0xFF398404, controller.get().mStatus.getCurrentTextColor());

        // With the server stopped, only the connection half of the text changes, because the
        // synced users stay in ObjectBox.
        server.stop(0);
        TestApp.waitFor(() -> status().equals("服务器未连接，但已进行数据同步!"));
    }

    @Test
    public void longPressOnTheTestAreaAsksForASync() {
        controller.get().findViewById(R.id.rl_test).performLongClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "net.ischool.isus.sync".equals(intent.getAction())));
    }
}
