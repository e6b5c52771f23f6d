/*
 * Gates app start on device setup. On each resume it reads the initialized flag from the ISUS
 * preferences. If the flag is unset it opens InitActivity for a result; otherwise it logs the
 * stored school settings, opens MainActivity and finishes itself. A setup result other than
 * success reopens InitActivity. The resultHandled flag links onActivityResult to the onResume that
 * follows it, so one return from setup leads to one next step.
 */
package com.welnoto.swipe.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.welnoto.swipe.R;
import com.welnoto.swipe.base.ActivityBase;
import com.welnoto.swipe.module.MainActivity;
import com.welnoto.swipe.util.SyslogUtil;
import com.welnoto.swipe.util.ToastyUtil;

import net.ischool.isus.activity.InitActivity;
import net.ischool.isus.preference.PreferenceManager;

public class SplashActivity extends ActivityBase {
    /**
     * Request code matched in onActivityResult to recognise the result from the setup screen.
     */
    private static final int REQUEST_ISUS_INIT = 100;
    private static final String TAG = "SplashActivity";
    // Set by onActivityResult, which has already moved on, so the onResume after it does not open
    // a second setup screen.
    private boolean resultHandled = false;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init(Bundle savedInstanceState) {


    }

    @Override
    protected void touchEvent() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. After InitActivity returns, onActivityResult is delivered before
        // this and has already opened the next screen, so the check is skipped once.
        if (resultHandled) {
            resultHandled = false;
        } else {
            check2Activity();
        }
    }

    private void check2Activity() {
        // The flag is kept in preferences, so once setup has succeeded, later starts go straight
        // to the main screen.
        if (!PreferenceManager.Companion.getInstance().getInitialized()) {
            SyslogUtil.logI("设备进入初始化页面！");
            Log.e(TAG, "设备进入初始化页面！");
            Intent intent = new Intent(this, InitActivity.class);
            startActivityForResult(intent, REQUEST_ISUS_INIT);
        } else {
            SyslogUtil.logI("设备之前已经被初始化，开始启动ISUS推送轮训服务！");

            Log.e(TAG, "设备之前已经被初始化，开始启动ISUS推送轮训服务！");
            saveDeviceInfo();

        }
    }

    private void saveDeviceInfo() {
        SyslogUtil.logI("设备初始化成功！");

        Log.e(TAG, "saveDeviceInfo: sid：" + PreferenceManager.Companion.getInstance().getSchoolId());
        Log.e(TAG, "saveDeviceInfo: apiserver："+PreferenceManager.Companion.getInstance().getServer() );
        Log.e(TAG, "saveDeviceInfo: schoolName："+ PreferenceManager.Companion.getInstance().getSchoolName());
        splash2MainActivity();
    }



    private void splash2MainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing takes the splash off the back stack, so pressing back in MainActivity does not
        // return here and run the check again.
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG, "onActivityResult: resultCode:" + resultCode + ",requestCode:" + requestCode);
        // Set for every result, including failures, because both branches open the next screen
        // themselves.
        resultHandled = true;
        // Any other request code, or any result other than RESULT_OK such as backing out of setup,
        // is treated as a failure and reopens setup.
        if (requestCode == REQUEST_ISUS_INIT && resultCode == RESULT_OK) {
            saveDeviceInfo();
            Log.e(TAG, "初始化成功！");
        } else {
            SyslogUtil.logE("设备初始化失败！即将重新进入初始化页面！");
            ToastyUtil.showError("无法正常连接服务器，请输入正确的信息并保证网络连接。");

            Log.e(TAG, "设备初始化失败！即将重新进入初始化页面！");
            Intent intent = new Intent(this, InitActivity.class);
            startActivityForResult(intent, REQUEST_ISUS_INIT);
        }
    }


}
