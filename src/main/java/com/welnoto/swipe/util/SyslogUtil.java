/*
 * Forwards messages to the matching Syslog method with a fixed version suffix, so "x" becomes
 * "x，VERSION_NAME:1.1.9，VERSION_CODE:16".
 */
package com.welnoto.swipe.util;

import net.ischool.isus.log.Syslog;

/**
 * 加上版本号
 */

public class SyslogUtil {
    public static void logI(String message) {
        Syslog.logI(message+"，VERSION_NAME:1.1.9，VERSION_CODE:16");
    }

    public static void logE(String message) {
        Syslog.logE(message+"，VERSION_NAME:1.1.9，VERSION_CODE:16");
    }

    public static void logN(String message) {
        Syslog.logN(message+"，VERSION_NAME:1.1.9，VERSION_CODE:16");
    }
}
