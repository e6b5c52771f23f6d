package com.welnoto.swipe.serialport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.welnoto.swipe.TestApp;

import net.ischool.isus.preference.PreferenceManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules of the serial readers, fed through the device file in pieces as a reader sends them. */
@RunWith(RobolectricTestRunner.class)
public class SerialPortUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final List<String> cards = new CopyOnWriteArrayList<>();
    private File device;

    @After
    public void tearDown() {
        SerialPortUtil.destroy();
        System.clearProperty("serialport.root");
    }

    private void open(int type, String path) throws IOException {
        device = new File(folder.getRoot(), path);
        device.getParentFile().mkdirs();
        device.createNewFile();
        System.setProperty("serialport.root", folder.getRoot().getPath());
        // Set before getInstance, which the tests rely on to read the frame rules for this type.
        PreferenceManager.Companion.getInstance().setCReaderType(type);
        SerialPortUtil.getInstance(cards::add);
    }

    /** Sends a chunk and gives the reader thread time to take it. */
    private void send(int... bytes) throws Exception {
        TestApp.append(device, bytes);
        Thread.sleep(300);
    }

    @Test
    public void type7KeepsPartialFramesAndDropsShortOnes() throws Exception {
        open(7, "dev/ttyS3");
        // Byte 2 is the frame length: 0x09 spans both sends, and bytes 3 to 6 give card 12345678,
        // while the 4-byte frame after it yields nothing.
        send(0x02, 0x09, 0x00, 0x12);
        send(0x34, 0x56, 0x78, 0xCC, 0x03);
        send(0x02, 0x04, 0x00, 0x11);
        send(0x02, 0x0A, 0x00, 0xAB, 0xCD, 0xEF, 0x01, 0x23, 0xCC, 0x03);
        assertEquals(Arrays.asList("12345678", "ABCDEF0123"), cards);
    }

    @Test
    public void type5NeedsTwelveBytes() throws Exception {
        open(5, "dev/ttyS0");
        // An 11-byte chunk with no closing 0x03 is dropped, not joined to the next; the 12-byte
        // frame yields its bytes 7 to 10.
        send(0x02, 0, 0, 0, 0, 0, 0, 0x11, 0x22, 0x33, 0x44);
        send(0x02, 0, 0, 0, 0, 0, 0, 0x55, 0x66, 0x77, 0x88, 0x03);
        assertEquals(Arrays.asList("55667788"), cards);
    }

    @Test
    public void type6ReportsOnlyEverySecondFrame() throws Exception {
        open(6, "dev/ttyS1");
        // A whole frame alone reports nothing; the next frame, split over two sends, is the one
        // reported.
        send(0xD1, 0xD1, 0, 0, 0x11, 0x22, 0x33, 0x44, 0xD2, 0xD2);
        assertEquals(0, cards.size());
        send(0xD1, 0xD1, 0, 0);
        send(0x55, 0x66, 0x77, 0x88, 0xD2, 0xD2);
        assertEquals(Arrays.asList("55667788"), cards);
    }
}
