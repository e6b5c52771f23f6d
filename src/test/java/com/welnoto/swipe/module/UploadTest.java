/*
 * Checks the timed upload of swipe records to ApiServer, whose folder received holds what it
 * saved. A swipe only stores a row; the upload happens on a later tick, which the tests bring
 * about by moving TestApp's clock on five steps and then waiting, since the upload runs off the
 * test thread. A row leaves DBmanager once the server accepts it, stays with status 2 after a
 * failure or rejection, and is dropped unsent when its photo is empty or missing; pausing the
 * activity or losing the network stops the ticks.
 */
package com.welnoto.swipe.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;
import com.welnoto.swipe.TestApp;
import com.welnoto.swipe.db.DBmanager;
import com.welnoto.swipe.model.UserInfo;

import apiserver.ApiServer;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.util.Arrays;

import net.ischool.isus.db.ObjectBox;
import net.ischool.isus.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private HttpServer server;
    private File received;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestApp.useClock();
        TestApp.cameraAndPermission();
        ObjectBox.Companion.sync(Arrays.asList(new User(11, "D5D600003039", "张三", "一班"),
                new User(12, "D5D600000457", "李四", "二班")));
        // A folder of its own, so the count of files in it is exactly the count of accepted
        // uploads.
        received = folder.newFolder("server");
        server = ApiServer.start(0, received);
        controller = TestApp.install("http://127.0.0.1:" + server.getAddress().getPort() + "/", 1);
        main = controller.get();
    }

    @After
    public void tearDown() {
        server.stop(0);
        RxJavaPlugins.reset();
    }

    private void swipe(String digits) throws InterruptedException {
        int rows = DBmanager.selectUsersNeedUpload().size();
        TestApp.type(main, digits);
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().size() > rows);
    }

    /** Rows whose upload failed (status 2); rows in flight are not listed. */
    private static long failedRows() {
        return DBmanager.selectUsersNeedUpload().stream().filter(row -> row.getStatus() == 2).count();
    }

    private File pictures() {
        return main.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    @Test
    public void swipesAreUploadedAndTheirRecordsRemoved() throws InterruptedException {
        swipe("12345");
        swipe("1111");
        TestApp.advance(5);
        // Both conditions are waited on: the rows being gone and the server's two saved files,
        // named captime_uid_cardnum.jpg.
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().isEmpty() && received.list().length == 2);
        String names = String.join(" ", received.list());
        assertTrue(names, names.matches(".*\\d+_11_D5D600003039\\.jpg.*") && names.matches(".*\\d+_12_D5D600000457\\.jpg.*"));
        // After upload each swipe's own photo is deleted and only the two avatar files stay, such
        // as D5D600003039.jpg.
        TestApp.waitFor(() -> pictures().list().length == 2);
        assertTrue(new File(pictures(), "D5D600003039.jpg").exists());
        assertTrue(new File(pictures(), "D5D600000457.jpg").exists());
    }

    @Test
    public void failedUploadIsKeptAndRetried() throws Exception {
        // The port is kept because the app's URL was fixed at install, so the restarted server
        // must listen on the same one.
        int port = server.getAddress().getPort();
        server.stop(0);
        swipe("12345");
        TestApp.advance(5);
        TestApp.waitFor(() -> failedRows() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("张三图片上传失败"));
        // The failed row keeps its photo, so the retry can still send it.
        assertTrue(new File(DBmanager.selectUsersNeedUpload().get(0).getPath()).exists());

        server = ApiServer.start(port, received);
        TestApp.advance(5);
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().isEmpty() && received.list().length == 1);
    }

    @Test
    public void rejectedUploadIsMarkedFailed() throws Exception {
        File photo = new File(pictures(), "__1700000000__.jpg");
        // The file holds only the two JPEG start bytes; the empty card number makes ApiServer
        // answer code 1, which the toast shows as errno and error.
        TestApp.append(photo, 0xFF, 0xD8);
        UserInfo info = new UserInfo();
        info.setUid(11);
        info.setCardnum("");
        info.setPath(photo.getPath());
        DBmanager.insertOrReplaceOne(info);
        TestApp.advance(5);
        TestApp.waitFor(() -> failedRows() == 1);
        assertEquals("errno:1, error: missing cardnum", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.exists());
    }

    @Test
    public void malformedRecordsAreDeletedWithoutUpload() throws Exception {
        File empty = new File(pictures(), "D5D600003039__1700000000__.jpg");
        empty.createNewFile();
        // Three broken rows: a photo file of zero bytes, a path to a file that doesn't exist, and
        // an empty path.
        for (String path : new String[]{empty.getPath(), new File(pictures(), "D5D600003039.jpg").getPath(), ""}) {
            UserInfo info = new UserInfo();
            info.setPath(path);
            DBmanager.insertOrReplaceOne(info);
        }
        TestApp.advance(5);
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().isEmpty());
        assertEquals(0, received.list().length);
    }

    @Test
    public void pauseAndNetworkLossStopTheTicks() throws Exception {
        swipe("12345");
        controller.pause();
        TestApp.advance(10);
        // Moving the clock alone can't show that nothing was sent, since an upload would run off
        // the test thread; the sleep gives it time to appear.
        Thread.sleep(300);
        assertEquals(0, received.list().length);
        controller.resume();

        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = connectivity.getAllNetworkInfo();
        for (NetworkInfo network : networks) {
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
        // The broadcast makes the activity look at connectivity again after the shadow states
        // change.
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.advance(0);
        TestApp.advance(10);
        Thread.sleep(300);
        assertEquals(0, received.list().length);

        // Reconnecting a single network is enough for the ticks to resume and send the pending
        // row.
        shadowOf(networks[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.advance(0);
        TestApp.advance(5);
        TestApp.waitFor(() -> received.list().length == 1);
    }
}
