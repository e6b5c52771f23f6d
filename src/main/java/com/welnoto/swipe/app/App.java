/*
 * Sets up resource lookup, the local database and ISUS, in that order, when the process starts,
 * and keeps the application context for static access.
 */
package com.welnoto.swipe.app;

import android.app.Application;
import android.content.Context;

import com.welnoto.swipe.db.DBmanager;
import com.welnoto.swipe.util.ResourceHelper;

import net.ischool.isus.ISUS;

/**
 * 应用入口：初始化资源查找、本地数据库和统一推送框架ISUS
 */
public class App extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        ResourceHelper.init(this);
        DBmanager.init(this);
        ISUS.Companion.init(this);
    }

    public static Context getContext() {
        return context;
    }
}
