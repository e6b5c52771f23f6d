/*
 * Callback that receives a card number decoded from the serial reader.
 */
package com.welnoto.swipe.serialport;

/**
 * 串口读取卡回调
 */
public interface SerialPortListener {
    void callBack(String result);
}
