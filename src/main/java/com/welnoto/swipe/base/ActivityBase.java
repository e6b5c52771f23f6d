/*
 * Base screen that inflates the subclass layout, binds its views and then calls init. Every touch
 * reaches touchEvent before normal dispatch, and subscriptions added with addDisposable are
 * cleared together by dispose.
 */
package com.welnoto.swipe.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import butterknife.ButterKnife;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 页面基类：设置布局、绑定控件、转发触摸事件并管理 RxJava 订阅
 */
public abstract class ActivityBase extends Activity {

    private final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before ButterKnife binds, and binding must come before init, so
        // init can use the bound views.
        setContentView(getLayoutID());
        ButterKnife.bind(this);
        init(savedInstanceState);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        touchEvent();
        return super.dispatchTouchEvent(ev);
    }

    protected abstract int getLayoutID();

    protected abstract void init(Bundle savedInstanceState);

    protected abstract void touchEvent();

    protected void addDisposable(Disposable disposable) {
        mDisposables.add(disposable);
    }

    protected void dispose() {
        // clear keeps the container usable for later additions, where dispose would not.
        mDisposables.clear();
    }
}
