package com.welnoto.swipe.util

import android.os.Build

/**
 * 是否为海康威视（Hikvision）设备：其前置摄像头画面是镜像的
 */
fun isHikDevice(): Boolean = Build.MANUFACTURER.contains("hikvision", ignoreCase = true)
