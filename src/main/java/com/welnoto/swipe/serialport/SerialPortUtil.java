/*
 * Holds one shared serial-port reader for a card swiper: the port and baud rate come from the
 * configured reader type (5, 6 or 7), and a background ReceiveThread reads from it and decodes
 * card numbers with the parser for that type. handleMuLanIc parses each read alone, while
 * handleZHLHIc with onDataReceived, and handleT_S4, keep partial frames in fields between reads.
 * Each decoded number goes to the listener added last. getInstance must come before removeListener
 * and destroy; destroy closes the streams and drops the instance, so the next getInstance opens
 * the port again.
 */
package com.welnoto.swipe.serialport;

import android.text.TextUtils;
import android.util.Log;

import android_serialport_api.SerialPort;

import com.welnoto.swipe.util.ToastyUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.ischool.isus.preference.PreferenceManager;

/**
 * 串口，使用单例模式
 */
public class SerialPortUtil {
    private static final String TAG = "SerialPortUtil";
    private static SerialPortUtil mInstance;
    private static Lock lock = new ReentrantLock();

    /**
     * Only the first call creates the instance, opens the port and starts the reader thread. Later
     * calls add their listener, and start a new reader thread if the last one ended because no
     * listener was left. Only the most recently added listener ever gets callbacks.
     */
    public static SerialPortUtil getInstance(SerialPortListener listener) {
        if (mInstance == null) {
            mInstance = new SerialPortUtil();
            mInstance.mListeners.add(listener);
            mInstance.openSerialPort();
        } else {
            mInstance.mListeners.add(listener);
            // A null thread here means openSerialPort returned early for an unknown reader type,
            // so no reader is started.
            if (mInstance.mReceiveThread != null && !mInstance.mReceiveThread.isAlive()) {
                mInstance.mReceiveThread = null;
                mInstance.startReceiveThread();
            }
        }
        return mInstance;
    }

    /**
     * Valid only between getInstance and destroy, since mInstance is used without a null check;
     * removing the last listener makes ReceiveThread return on its next pass.
     */
    public static void removeListener(SerialPortListener listener){
        mInstance.mListeners.remove(listener);
    }

    /**
     * Setting mInstance to null makes the next getInstance build a new instance and reopen the
     * port.
     */
    public static void destroy() {
        if (mInstance != null)
            mInstance.closeSerialPort();
        mInstance = null;
    }

    private SerialPort serialPort = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private ReceiveThread mReceiveThread = null;

    private static byte aIdStep = 0;
    /**
     * Capacity of the type 6 receive buffer uart_rec; onDataReceived clips incoming bytes to it.
     */
    private static int uart_rec_max_len = 100;
    private static byte[] buffer = new byte[uart_rec_max_len];
    static char[] uart_rec = new char[uart_rec_max_len];// 接收缓存
    static byte[] aIdBuf = new byte[4];// N ID卡
    /**
     * Count of valid chars in uart_rec, reset to 0 by clean_uart_rec.
     */
    private int uart_rec_len = 0;

    private boolean isStart = false;
    private List<SerialPortListener> mListeners = new ArrayList<>();
    /**
     * Hex text of the last 10-byte type 6 read; it and swingcardnums are reset when a different
     * read arrives.
     */
    private String outcard = null;
    private int swingcardnums = 0;

    /**
     * 打开串口
     */
    private void openSerialPort() {
        try {
            // Type 5 opens ttyS0 at 19200 baud, 6 opens ttyS1 at 4800 and 7 opens ttyS3 at 9600;
            // any other type only shows a warning.
            if (PreferenceManager.Companion.getInstance().getCReaderType() == 5) {
                serialPort = new SerialPort(new File("/dev/ttyS0"), 19200, 0);
            } else if (PreferenceManager.Companion.getInstance().getCReaderType() == 6) {
                serialPort = new SerialPort(new File("/dev/ttyS1"), 4800, 0);
            } else if (PreferenceManager.Companion.getInstance().getCReaderType() == 7) {
                serialPort = new SerialPort(new File("/dev/ttyS3"), 9600, 0);
            } else {
                ToastyUtil.showWarning("后台配置刷卡器类型错误！");
            }
            // Returning here skips startReceiveThread, so no thread exists for an unsupported
            // type.
            if (serialPort == null) {
                return;
            }
            // 获取打开的串口中的输入输出流，以便于串口数据的收发
            inputStream = serialPort.getInputStream();
            outputStream = serialPort.getOutputStream();
            isStart = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Also reached after an IOException; isStart is then still false, so the new thread ends
        // at once.
        startReceiveThread();


    }

    /**
     * 关闭串口
     */
    private void closeSerialPort() {
        Log.i("test", "关闭串口");
        try {
            if (inputStream != null) {
                inputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
            // Clearing isStart lets ReceiveThread's loop end; it is reached only if both closes
            // succeed.
            isStart = false;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送串口数据
     */
    private void sendSerialPort(String sOut) {
        try {
            // Needs the outputStream set by openSerialPort; an IOException is only printed.
            byte[] bytOut = DataUtils.HexToByteArr(sOut);
            outputStream.write(bytOut);
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启接收线程，不断的读取串口数据
     */
    private void startReceiveThread() {
        if (mReceiveThread == null) {
            mReceiveThread = new ReceiveThread();
        }
        // A Thread can be started only once, so getInstance clears an ended one before this.
        mReceiveThread.start();
    }


    /**
     * Each pass reads the reader type again and runs that type's parser; the loop ends when
     * isStart is false, inputStream is null or no listener is left.
     */
    private class ReceiveThread extends Thread {

        @Override
        public void run() {
            super.run();
            // 从串口中读取数据
            while (isStart) {
                if (inputStream == null) {
                    return;
                }
                if (mListeners.size() == 0) return;
                if (PreferenceManager.Companion.getInstance().getCReaderType() == 5) {
                    handleMuLanIc();
                } else if (PreferenceManager.Companion.getInstance().getCReaderType() == 6) {
                    handleZHLHIc();
                } else if (PreferenceManager.Companion.getInstance().getCReaderType() == 7) {
                    // Type 7 turns each read of up to 1024 bytes into hex text; handleT_S4 may
                    // need several reads to complete one frame.
                    byte[] buffer = new byte[1024];
                    int size = -1;
                    try {
                        size = inputStream.read(buffer);
                        if (size > 0) {
                            String str = DataUtils.ByteArrToHex(buffer, 0, size);
                            if (!TextUtils.isEmpty(str)) {
                                handleT_S4(str);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each read is parsed alone: if its hex text has at least 24 characters, characters 14 to 21
     * are the card number; shorter reads are dropped, not kept for the next read.
     */
    private void handleMuLanIc() {
        int size = -1;
        byte[] buffer = new byte[1024];
        try {
            size = inputStream.read(buffer);
            if (size > 0) {
                String str = DataUtils.ByteArrToHex(buffer, 0, size);
                SerialPortListener listener = mListeners.get(mListeners.size() - 1);
                if (listener != null) {
                    if (!TextUtils.isEmpty(str)) {
                        if (str.length() >= 24) {
                            final String num = str.substring(14, 22);
                            listener.callBack(num);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is read until at least 10 bytes are available; then at most 10 are read into the
     * shared static buffer and handed to onDataReceived.
     */
    private void handleZHLHIc() {
        if (aIdStep == 0) {
            try {
                if (inputStream == null) {
                    return;
                }
                // Zeroing the shared buffer clears bytes left by an earlier read beyond the 10
                // read now.
                for (int i = 0; i < uart_rec_max_len; i++) {
                    buffer[i] = 0;
                }
                int avail = inputStream.available();
                if (avail >= 10) {
                    // 最多读取 10 字节
                    int size = inputStream.read(buffer, 0, 10);
                    String cardnumshow = DataUtils.encodeHexStr(buffer);
                    // outcard is replaced when the read differs from it or when swingcardnums is
                    // above 25.
                    if (outcard == null) {
                        outcard = cardnumshow;
                        swingcardnums = 0;
                    } else {
                        if (!outcard.equals(cardnumshow)) {
                            outcard = cardnumshow;
                            swingcardnums = 0;
                        } else {
                            if (swingcardnums > 25) {
                                outcard = cardnumshow;
                                swingcardnums = 0;
                            }
                        }
                    }
                    onDataReceived(buffer, size);
                }
            } catch (IOException e) {
                Log.d(TAG, "串口接收出错：" + e.toString());
            }
        }
    }

    StringBuffer sb = new StringBuffer();

    /**
     * Appends the new bytes to uart_rec, clipped to the free space: with uart_rec_len 95 and size
     * 10, only 5 are copied; if the buffer is already full it is cleared first.
     */
    private void onDataReceived(final byte[] buffer, int size) {
        if ((uart_rec_len + size) > uart_rec_max_len) {
            if (uart_rec_len >= uart_rec_max_len) {
                clean_uart_rec();
            } else {
                // 只接收缓存剩余空间大小的数据
                size = uart_rec_max_len - uart_rec_len;
            }
        }
        for (int i = 0; i < size; i++) {
            // Masking with 0xFF keeps bytes above 0x7F positive, so a 0xD1 byte becomes char 0xD1
            // and matches the frame checks below.
            uart_rec[uart_rec_len] = (char) (buffer[i] & 0xFF);
            uart_rec_len++;
        }
        printf_temp = "";
        for (int i = 0; i < uart_rec_len; i++) {
            printf_temp += uart_rec[i];
        }
        printf_temp = String.format("%d", uart_rec_len);
        // Frames are searched for only once 10 chars have built up.
        if (uart_rec_len >= 10) {
            byte aId_get_step = 0;
            int  aId_Pframe_head_site = 0;
            int uart_ck = 0;
            // 查找 D1 D1 帧头和 D2 D2 帧尾
            for (uart_ck = 0; uart_ck < uart_rec_len; uart_ck++) {
                // The first D1 D1 pair marks the head; the card bytes are the four at head+4 to
                // head+7, so a head at index 2 gives uart_rec[6] to uart_rec[9].
                if ((aId_get_step == 0) && (uart_ck + 1 < uart_rec_len) && (uart_rec[uart_ck] == 0xD1) && (uart_rec[uart_ck + 1] == 0xD1)) {
                    aId_get_step = 1;
                    aId_Pframe_head_site = uart_ck;
                } else if ((aId_get_step == 1) && (uart_ck + 1 < uart_rec_len) && (uart_rec[uart_ck] == 0xD2) && (uart_rec[uart_ck + 1] == 0xD2)) {
                    aIdBuf[0] = (byte) uart_rec[aId_Pframe_head_site + 4];
                    aIdBuf[1] = (byte) uart_rec[aId_Pframe_head_site + 5];
                    aIdBuf[2] = (byte) uart_rec[aId_Pframe_head_site + 6];
                    aIdBuf[3] = (byte) uart_rec[aId_Pframe_head_site + 7];
                    // Clearing sets uart_rec_len to 0, so the for loop stops after this frame and
                    // any bytes after the D2 D2 pair are dropped.
                    clean_uart_rec();
                    String str = DataUtils.encodeHexStr(aIdBuf);

                    // sb carries hex text across calls; only when it holds exactly 16 characters
                    // are characters 8 to 15 sent to the newest listener and sb emptied.
                    sb.append(str);

                    if (sb.length() != 16) {
                        continue;
                    } else {
                        String num = sb.substring(8, 16);
                        Log.d(TAG, "num:" + num);
                        SerialPortListener listener = mListeners.get(mListeners.size() - 1);
                        if (listener != null) {
                            listener.callBack(num);
                        }
                        sb.setLength(0);
                        break;
                    }
                }
            }
        }
        // A full buffer with no complete frame is dropped so later reads have room.
        if (uart_rec_len >= uart_rec_max_len) {
            clean_uart_rec();
        }
    }

    private String printf_temp = "";

    private void clean_uart_rec() {
        for (int i = 0; i < uart_rec_max_len; i++) {
            uart_rec[i] = 0;
        }
        uart_rec_len = 0;
    }

    /**
     * Type 7 accumulates hex text here across reads until one whole frame is present.
     */
    StringBuffer sbf = new StringBuffer();

    /**
     * Characters 2 and 3 give the frame length in bytes, doubled to hex characters: "0A" gives l =
     * 20, so once 20 characters are held, substring(6, 16) is passed on, leaving out the first 6
     * and last 4 characters.
     */
    private void handleT_S4(String str) {
        sbf.append(str);

        if (TextUtils.isEmpty(sbf.toString()))
            return;
        if (sbf.length() < 4)
            return;
        String length = sbf.toString().substring(2, 4);
        int l = Integer.parseInt(length, 16) * 2;
        // A length under 10 characters can't hold the 6-character head and 4-character tail, so
        // the text is discarded before substring(6, l - 4) could run with its end before its
        // start.
        if (l < 10) {
            sbf.setLength(0);
            return;
        }
        if (sbf.toString().length() < l) {
            return;
        } else {
            str = sbf.toString().substring(6, l - 4);
            if (TextUtils.isEmpty(str)) {
                sbf.setLength(0);
                return;
            }
            Log.d("serialPort", "str:" + str);
            sbf.setLength(0);
            SerialPortListener listener = mListeners.get(mListeners.size() - 1);
            if (listener != null) {
                listener.callBack(str);
            }
        }
    }

}
