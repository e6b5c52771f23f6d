/*
 * Plain holder for one row of the pending-upload table. id is a boxed Long so it can stay null
 * before the first insert, letting SQLite assign it; DBmanager then writes the assigned id back.
 * status follows the states DBmanager queries: 0 not uploaded, 1 uploading, 2 failed. uid and
 * uptime are primitives, so an unset value reads as 0.
 */
package com.welnoto.swipe.model;

/**
 * 一次刷卡的待上传记录
 */
public class UserInfo {
    private Long id;
    private long uid;
    private String cardnum;
    private long uptime;
    private String path;
    private String groupName;
    private String username;
    private int status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCardnum() {
        return cardnum;
    }

    public void setCardnum(String cardnum) {
        this.cardnum = cardnum;
    }

    public long getUptime() {
        return uptime;
    }

    public void setUptime(long uptime) {
        this.uptime = uptime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
