/*
 * Holds CDN host settings in static fields that the whole process shares, and builds base URLs
 * from them. Callers set the domain and protocol first. Until a non-empty domain is set,
 * getCdnHost and getHead fall back to the fixed default URL.
 */
package com.welnoto.swipe.util;

/**
 * 用于获取Cdn对应的Host
 */
public class HostHelper {

    private static final String URL_HEAD_APP_NEW = "https://cdn.campus-portal.example/www";

    private static String mSid = "";
    private static String mDomain = "";
    private static String mProtocol = "";
    private static int mNum = 0;

    /**
     * 获取基础路径
     */
    public static String getHead() {
        return getCdnHost() + "/schoollocal";
    }


    /**
     * 获取Cdn域名和协议
     */
    public static String getCdnHost() {
        if (mDomain.isEmpty()) {
            return URL_HEAD_APP_NEW;
        } else {
            if (mProtocol.isEmpty()) {
                return "http://" + mDomain;
            } else {
                return mProtocol + "://" + mDomain;
            }
        }
    }

    /**
     * 设置域名
     */
    public static void setDomain(String domain) {
        mDomain = domain;
    }

    /**
     * 设置协议
     */
    public static void setProtocol(String protocol) {
        mProtocol = protocol;
    }

    /**
     * 设置sid
     */
    public static void setSid(String sid) {
        mSid = sid;
    }

    /**
     * 设置num
     */
    public static void setNum(int num) {
        mNum = num;
    }

}
