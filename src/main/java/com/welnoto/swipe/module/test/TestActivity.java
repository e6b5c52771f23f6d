/*
 * Shows the activity_test layout and, only while the screen is resumed, shows an info toast every
 * 30 seconds from an RxJava interval. onResume creates the subscription and onPause disposes it,
 * so each resume starts a fresh timer.
 */
package com.welnoto.swipe.module.test;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;

import com.welnoto.swipe.R;
import com.welnoto.swipe.base.ActivityBase;
import com.welnoto.swipe.util.ToastyUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class TestActivity extends ActivityBase {

    /**
     * Assigned by TestActivity_ViewBinding from R.id.time.
     */
    @BindView(R.id.time)
    TextView mTime;

    // 终端上传倒计时任务
    private Disposable upLoadCountDownDisposable;

    @Override
    protected int getLayoutID() {
        return R.layout.activity_test;
    }

    @Override
    protected void touchEvent() {

    }

    @Override
    protected void init(Bundle savedInstanceState) {

    }

    /**
     * Observable.interval waits a full 30 seconds before its first value, so a pause within 30
     * seconds of resuming shows no toast.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 开启上传RxJavaTimer任务
        upLoadCountDownDisposable = Observable.interval(30, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // The toast needs a thread with a Looper, so it is shown on the main thread.
                        ToastyUtil.showInfo("执行上传任务啦");
                    }
                });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onResume starts the reminder again.
        upLoadCountDownDisposable.dispose();
    }
}
