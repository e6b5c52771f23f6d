/*
 * Sends one swipe record to the server address kept in the ISUS preferences: user id, card number,
 * capture time and a JPEG photo, all in one multipart POST. One lazily created instance holds the
 * Retrofit proxy. Each addAction call reads the server address only when it is subscribed, so a
 * changed setting applies to the next upload without rebuilding the client.
 */
package com.welnoto.swipe.api;

import com.welnoto.swipe.model.UserInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import net.ischool.isus.preference.PreferenceManager;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * 接口服务器（地址取自 ISUS 的 PreferenceManager.server）：上传刷卡记录和照片
 */
public class AppService {

    private static final String PATH_ADD_ACTION = "api/addAction";

    private interface Api {
        @Multipart
        @POST
        Observable<LslResponse> addAction(@Url HttpUrl url, @Part("uid") RequestBody uid,
                                          @Part("cardnum") RequestBody cardNum, @Part("captime") RequestBody capTime,
                                          @Part MultipartBody.Part photo);
    }

    private static AppService instance;
    private final Api api;

    private AppService() {
        // Each request carries an absolute @Url, which Retrofit uses instead of this base URL.
        api = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /**
     * Synchronized so that two threads calling first at the same time still create a single
     * instance.
     */
    public static synchronized AppService getInstance() {
        if (instance == null) {
            instance = new AppService();
        }
        return instance;
    }

    /**
     * 请求在 io 线程执行，结果回到主线程
     */
    public Observable<LslResponse> addAction(UserInfo userInfo, File file, Long captureTime) {
        // defer postpones reading the preference and building the parts until subscription; an
        // exception there, such as HttpUrl.get rejecting the server string, reaches the subscriber
        // as onError instead of being thrown to the caller.
        return Observable.defer(() -> api.addAction(
                        HttpUrl.get(PreferenceManager.Companion.getInstance().getServer()).resolve(PATH_ADD_ACTION),
                        text(String.valueOf(userInfo.getUid())), text(userInfo.getCardnum()), text(String.valueOf(captureTime)),
                        MultipartBody.Part.createFormData("photo", file.getName(),
                                RequestBody.create(MediaType.parse("image/jpeg"), file))))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Every plain field goes out as its own text/plain part.
     */
    private static RequestBody text(String value) {
        return RequestBody.create(MediaType.parse("text/plain"), value);
    }
}
