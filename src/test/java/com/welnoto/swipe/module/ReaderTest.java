/*
 * Checks each card-reader type end to end through the installed app, expecting every card value to
 * appear as a toast of hex digits after a D5D6 prefix. The USB and built-in readers are driven
 * through their library classes, and the serial readers through device files in a temporary
 * folder. Each test starts a new Rx clock and grants a front camera. tearDown clears the laid
 * card, the serial readers and the serial root property so nothing carries into the next test.
 */
package com.welnoto.swipe.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.hikvision.dmb.util.InfoUtilApi;
import com.welnoto.swipe.TestApp;
import com.welnoto.swipe.db.DBmanager;
import com.welnoto.swipe.module.splash.SplashActivity;
import com.welnoto.swipe.serialport.SerialPortUtil;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.time.Duration;
import java.util.Collections;

import net.ischool.isus.db.ObjectBox;
import net.ischool.isus.model.User;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestApp.useClock();
        TestApp.cameraAndPermission();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        HdosUsbDeviceLib.layCard(null);
        SerialPortUtil.destroy();
        System.clearProperty("serialport.root");
    }

    /** A serial reader whose device file already holds the given bytes. */
    private ActivityController<MainActivity> serial(int type, String device, int... bytes) throws Exception {
        // The bytes are written before install, so they already wait in the device file when the
        // main screen opens its reader; the property points device paths such as dev/ttyS0 at the
        // temporary folder.
        TestApp.append(new File(folder.getRoot(), device), bytes);
        System.setProperty("serialport.root", folder.getRoot().getPath());
        return TestApp.install("http://127.0.0.1:9", type);
    }

    @Test
    public void usbReaderReadsTheLaidCardReversedInPairsUntilClosed() throws InterruptedException {
        // Syncs a user whose card number equals the value the laid card converts to.
        ObjectBox.Companion.sync(Collections.singletonList(new User(21, "D5D6D4C3B2A1", "周八", "四班")));
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        UsbDevice reader = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(reader, "mName", "/dev/bus/usb/001/002");
        shadowOf(usb).addOrUpdateUsbDevice(reader, true);
        ActivityController<MainActivity> main = TestApp.install("http://127.0.0.1:9", 2);
        // A1 B2 C3 D4 is reversed byte by byte to D4 C3 B2 A1, and the prefix then gives the card
        // number synced above.
        HdosUsbDeviceLib.layCard("A1B2C3D4");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        HdosUsbDeviceLib.layCard(null);
        assertTrue(ShadowToast.showedToast("D5D6D4C3B2A1"));
        // The record may still be saving in the background, so the test polls until it appears.
        TestApp.waitFor(() -> DBmanager.selectUsersNeedUpload().size() == 1);
        assertEquals("D5D6D4C3B2A1", DBmanager.selectUsersNeedUpload().get(0).getCardnum());
        main.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // ZERO means nothing is left queued on the main looper, so the reader scheduled no further
        // work after the screen closed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void usbReaderWithoutDeviceReportsIt() {
        TestApp.install("http://127.0.0.1:9", 2);
        assertTrue(ShadowToast.showedToast("打开读卡器失败！"));
    }

    @Test
    public void builtInReaderTakesTheDecimalAfterTheColon() throws Exception {
        ActivityController<MainActivity> main = TestApp.install("http://127.0.0.1:9", 9);
        int toasts = ShadowToast.shownToastCount();
        // Neither a value without a colon nor a non-decimal value after it raises a toast.
        InfoUtilApi.swipe("12345");
        InfoUtilApi.swipe("card:abc");
        assertEquals(toasts, ShadowToast.shownToastCount());
        InfoUtilApi.swipe("card:12345");
        // 12345 is 0x3039, written as the eight hex digits 00003039 after the D5D6 prefix.
        assertEquals("D5D600003039", ShadowToast.getTextOfLatestToast());
        main.pause().stop().destroy();
        InfoUtilApi.swipe("card:1111");
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    @Test
    public void serialReaderType5TakesBytes7To10() throws Exception {
        // Index 0 is 0x02, indexes 1 to 6 are zero, 7 to 10 hold A3 6C 87 A0, and 11 is 0x03; only
        // indexes 7 to 10 form the card number.
        serial(5, "dev/ttyS0", 0x02, 0, 0, 0, 0, 0, 0, 0xA3, 0x6C, 0x87, 0xA0, 0x03);
        TestApp.waitFor(() -> ShadowToast.showedToast("D5D6A36C87A0"));
    }

    @Test
    public void serialReaderType6ReportsTheSecondFrame() throws Exception {
        // Two frames arrive in one chunk, each made of D1 D1, two zeros, four card bytes and D2
        // D2; the toast for 55 66 77 88 shows that the second frame is parsed too.
        serial(6, "dev/ttyS1", 0xD1, 0xD1, 0, 0, 0x11, 0x22, 0x33, 0x44, 0xD2, 0xD2,
                0xD1, 0xD1, 0, 0, 0x55, 0x66, 0x77, 0x88, 0xD2, 0xD2);
        TestApp.waitFor(() -> ShadowToast.showedToast("D5D655667788"));
    }

    @Test
    public void serialReaderType7TakesTheFrameBodyAgainWhenReopened() throws Exception {
        // The frame is 02 09 00, four card bytes and then CC 03, so the card number is 12345678.
        ActivityController<MainActivity> main = serial(7, "dev/ttyS3", 0x02, 0x09, 0x00, 0x12, 0x34, 0x56, 0x78, 0xCC, 0x03);
        TestApp.waitFor(() -> ShadowToast.showedToast("D5D612345678"));
        main.pause().stop().destroy();
        Thread.sleep(100); // the reader thread ends once no listener is left
        // Appended while no screen is open; the sleep and a looper pass give any reader time to
        // report it before the check that none did.
        TestApp.append(new File(folder.getRoot(), "dev/ttyS3"), 0x02, 0x09, 0x00, 0xAB, 0xCD, 0xEF, 0x01, 0xCC, 0x03);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("D5D6ABCDEF01"));
        // Reopening the main screen from the splash reads the same file, and the frame written
        // while closed is now reported.
        TestApp.startedMain(Robolectric.buildActivity(SplashActivity.class).setup().get());
        TestApp.waitFor(() -> ShadowToast.showedToast("D5D6ABCDEF01"));
    }

    @Test
    public void unsupportedReaderTypeIsReported() {
        TestApp.install("http://127.0.0.1:9", 3);
        assertTrue(ShadowToast.showedToast("不支持的读卡器类型：3"));
    }
}
