/*
 * Converts bytes to uppercase hex text and back, two characters per byte with the high nibble
 * first.
 */
package com.welnoto.swipe.serialport;

/**
 * 串口数据转换：字节与大写十六进制字符串互转
 */
public class DataUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * "D1D2" -> {0xD1, 0xD2}；奇数长度时在前面补 0
     */
    public static byte[] HexToByteArr(String hex) {
        if (hex.length() % 2 != 0) {
            hex = "0" + hex;
        }
        byte[] result = new byte[hex.length() / 2];
        for (int i = 0; i < result.length; i++) {
            result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return result;
    }

    public static String ByteArrToHex(byte[] bytes, int offset, int count) {
        StringBuilder builder = new StringBuilder(count * 2);
        for (int i = offset; i < offset + count; i++) {
            // Masking after the shift removes sign extension: byte 0xD1 is -47, -47 >> 4 is -3,
            // and -3 & 0x0F is 13, which gives 'D'; -47 & 0x0F is 1, so the pair reads "D1".
            builder.append(HEX[(bytes[i] >> 4) & 0x0F]).append(HEX[bytes[i] & 0x0F]);
        }
        return builder.toString();
    }

    public static String encodeHexStr(byte[] bytes) {
        return ByteArrToHex(bytes, 0, bytes.length);
    }
}
