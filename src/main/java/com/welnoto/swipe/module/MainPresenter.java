/*
 * Uploads one captured image for a user and records the outcome in the local database. The user's
 * status is set to 1 before the request is sent. On a zero response code the record is deleted and
 * the view is asked to delete the image. On a non-zero code or a stream error the status is set to
 * 2 and an error is shown. The view holds the request's Disposable, and subscribe and unSubscribe
 * do nothing.
 */
package com.welnoto.swipe.module;

import android.util.Log;

import com.welnoto.swipe.api.AppService;
import com.welnoto.swipe.api.LslResponse;
import com.welnoto.swipe.db.DBmanager;
import com.welnoto.swipe.model.UserInfo;
import com.welnoto.swipe.util.SyslogUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;

public class MainPresenter implements MainContract.Presenter {


    private static final String TAG = "MainPresenter";
    private MainContract.View mView;



    public MainPresenter(MainContract.View view) {
        this.mView = view;
    }


    @Override
    public void subscribe() {

    }

    @Override
    public void unSubscribe() {

    }

    @Override
    public void addAction(UserInfo userInfo, File file, Long captureTime) {
        // With a null user nothing is stored, logged or sent.
        if (userInfo != null){
            userInfo.setStatus(1);
            // The status is saved before the request, so a record still at 1 marks an upload that
            // has started but not yet resolved.
            DBmanager.setUserStatus(userInfo);
            SyslogUtil.logN("开始上传 "+userInfo.getUsername()+" 的图片, 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());
            AppService.getInstance()
                    .addAction(userInfo, file,captureTime)
                    .subscribe(new Observer<LslResponse>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Handing the Disposable to the view lets the view cancel the request,
                            // after which none of these callbacks run.
                            mView.addDisposables(d);
                        }

                        @Override
                        public void onNext(LslResponse response) {
                            // A null response changes nothing, so the record stays at status 1.
                            if (response != null){

                                if (response.code == 0){
                                    Log.d(TAG, userInfo.getUsername()+"图片上传成功, 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());
                                    SyslogUtil.logN(userInfo.getUsername()+"图片上传成功, 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());
                                    // On success the record is deleted rather than updated, and
                                    // the file goes to the view to be removed.
                                    DBmanager.deleteUsersById(userInfo.getId());
                                    mView.deleteImage(file);
                                }else {
                                    // Status 2 is the failure mark, set the same way here and in
                                    // onError.
                                    userInfo.setStatus(2);
                                    DBmanager.setUserStatus(userInfo);
                                    mView.showError("errno:" + response.code + ", error: " + response.msg);
                                    Log.e(TAG, userInfo.getUsername()+"图片上传失败（errno："+response.code+"， error："+response.msg+"）, 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());

                                    SyslogUtil.logE(userInfo.getUsername()+"图片上传失败（errno："+response.code+"， error："+response.msg+"）, 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            userInfo.setStatus(2);
                            DBmanager.setUserStatus(userInfo);
                            mView.showError(userInfo.getUsername()+"图片上传失败: " + e.toString()+"("+e.getMessage()+"), 图片路径: "+file.getAbsoluteFile());
                            Log.e(TAG, userInfo.getUsername()+"图片上传失败: "+e.toString()+"("+e.getMessage()+"), 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());
                            SyslogUtil.logE(userInfo.getUsername()+"图片上传失败: "+e.toString()+"("+e.getMessage()+"), 图片路径: "+file.getAbsoluteFile()+", size: "+file.length());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        }


    }
}
