package com.welnoto.swipe.api;

/**
 * 接口服务器的应答：code 为 0 表示成功，否则 msg 说明原因
 */
public class LslResponse {
    public int code;
    public String msg;
}
