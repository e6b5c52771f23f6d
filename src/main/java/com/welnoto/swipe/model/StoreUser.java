/*
 * Plain holder for one row of the recent-swipe table, with each field mapping to the column of the
 * same meaning and groupName to group_name. DBmanager orders these rows by uptime and replaces any
 * row whose uid already exists, so a list read from the table holds at most one entry per uid.
 */
package com.welnoto.swipe.model;

/**
 * 最近刷卡列表中的一项，以 uid 为键
 */
public class StoreUser {
    private long uid;
    private long uptime;
    private String cardnum;
    private String groupName;
    private String path;
    private String username;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
