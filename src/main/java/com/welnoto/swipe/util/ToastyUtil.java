/*
 * Shows short or long Toasty toasts of each style through the application context from
 * App.getContext, so callers need no Context of their own. The error, info, warning and success
 * variants pass true for the icon flag, and the normal variants take no icon flag. Only
 * LENGTH_SHORT and LENGTH_LONG are used, and success has no long variant.
 */
package com.welnoto.swipe.util;

import android.widget.Toast;

import com.welnoto.swipe.app.App;

import es.dmoral.toasty.Toasty;

/**
 * 封装Toasty组件
 */

public class ToastyUtil {

    /**
     * Throws, so the class, which has only static methods, cannot be created even through
     * reflection.
     */
    private ToastyUtil() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static void showError(String text) {
        Toasty.error(App.getContext(), text, Toast.LENGTH_SHORT, true).show();
    }

    public static void showInfo(String text) {
        Toasty.info(App.getContext(), text, Toast.LENGTH_SHORT, true).show();
    }

    public static void showWarning(String text) {
        Toasty.warning(App.getContext(), text, Toast.LENGTH_SHORT, true).show();
    }

    public static void showSuccess(String text) {
        Toasty.success(App.getContext(), text, Toast.LENGTH_SHORT, true).show();
    }

    public static void showNormal(String text) {
        Toasty.normal(App.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showErrorLong(String text) {
        Toasty.error(App.getContext(), text, Toast.LENGTH_LONG, true).show();
    }

    public static void showInfoLong(String text) {
        Toasty.info(App.getContext(), text, Toast.LENGTH_LONG, true).show();
    }

    public static void showWarningLong(String text) {
        Toasty.warning(App.getContext(), text, Toast.LENGTH_LONG, true).show();
    }

    public static void showNormalLong(String text) {
        Toasty.normal(App.getContext(), text, Toast.LENGTH_LONG).show();
    }

}
