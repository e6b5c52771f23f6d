/*
 * Pairs the main screen's view and presenter: the presenter takes an upload request through
 * addAction and reports back through the view's error, disposable and image-deletion callbacks.
 */
package com.welnoto.swipe.module;

import com.welnoto.swipe.base.BasePresenter;
import com.welnoto.swipe.base.BaseView;
import com.welnoto.swipe.model.UserInfo;

import io.reactivex.disposables.Disposable;

import java.io.File;

public interface MainContract {
    interface View extends BaseView <Presenter>{
        void showError(String errorMsg);

        void addDisposables(Disposable disposable);


        void deleteImage(File file);
    }


    interface Presenter extends BasePresenter{


        void addAction(UserInfo userInfo, File file, Long capTime);
    }
}
