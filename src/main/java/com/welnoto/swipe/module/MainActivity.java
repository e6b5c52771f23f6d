/*
 * Runs a card-swipe kiosk screen. It reads a card number from one of several reader types,
 * normalises it to a "D5D6"-prefixed hexadecimal string in mCardNum, and triggers a photo. The
 * camera callback saves the photo twice, looks the card up in the local user store and queues a
 * record that startUpload retries every 5 seconds through the presenter. The screen also shows the
 * swiper for one second and keeps a short recent-swipe list. A 180-second idle timer shows a lock
 * overlay, and broadcasts from the ISUS queue and the network drive the status bar.
 */
package com.welnoto.swipe.module;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.cameraview.CameraView;
import com.hdos.usbdevice.HdosUsbDeviceLib;
import com.hikvision.dmb.SwingCardCallback;
import com.hikvision.dmb.util.InfoUtilApi;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.welnoto.swipe.GlideApp;
import com.welnoto.swipe.R;
import com.welnoto.swipe.base.ActivityBase;
import com.welnoto.swipe.base.WrapContentLinearLayoutManager;
import com.welnoto.swipe.base.WrapGridLayoutManager;
import com.welnoto.swipe.db.DBmanager;
import com.welnoto.swipe.model.StoreUser;
import com.welnoto.swipe.model.UserInfo;
import com.welnoto.swipe.reciever.NetworkConnectChangedReceiver;
import com.welnoto.swipe.serialport.SerialPortListener;
import com.welnoto.swipe.serialport.SerialPortUtil;
import com.welnoto.swipe.util.ExtensionKt;
import com.welnoto.swipe.util.FileUtils;
import com.welnoto.swipe.util.ProjectVersion;
import com.welnoto.swipe.util.ResourceHelper;
import com.welnoto.swipe.util.SyslogUtil;
import com.welnoto.swipe.util.ToastyUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.ischool.isus.ISUS;
import net.ischool.isus.db.ObjectBox;
import net.ischool.isus.model.User;
import net.ischool.isus.preference.PreferenceManager;
import net.ischool.isus.service.ISUSService;
import net.ischool.isus.service.QueueState;

/**
 * 说明:刷卡主界面
 */

public class MainActivity extends ActivityBase implements SerialPortListener, MainContract.View {

    private static final String TAG = "MainActivity";
    /**
     * Number of recent swipes kept and shown in portrait; in landscape the grid uses this as its
     * column count.
     */
    private static final int RECORD_COUNT_PORTRAIT = 4;
    private static final int RECORD_COUNT_LANDSCAPE = 8;

    @BindView(R.id.tv_status)
    TextView mStatus;
    @BindView(R.id.img_status)
    ImageView mImgStatus;
    @BindView(R.id.logoIv)
    ImageView mLogoIv;
    @BindView(R.id.avatar)
    ImageView mAvatar;
    @BindView(R.id.ll_name)
    LinearLayout mLayoutName;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.ll_class)
    LinearLayout mLayoutClass;
    @BindView(R.id.tv_class)
    TextView mClass;

    @BindView(R.id.recy)
    RecyclerView mRecy;

    private MainInfoAdapter mInfoAdapter;
    @BindView(R.id.fl_content)
    FrameLayout mLayoutContent;

    @BindView(R.id.photo)
    CameraView mCameraView;

    //虚拟按键按下的内容
    @BindView(R.id.et_ic_content)
    EditText mIcContent;

    /**
     * Set only by mISUSReceiver: true when the ISUS queue is on standby, false when it is blocked.
     * onResume reads it to pick the status text.
     */
    private boolean isConnect = false;

    /**
     * Timestamped photo of the current swipe, set on the main thread once the save finishes;
     * showStuInfo loads the avatar from it.
     */
    private File mFile;
    /**
     * Per-card photo named after the card number alone, so each new swipe of a card overwrites it;
     * storeUser stores this path in the recent list.
     */
    private File mStoreFile;
    /**
     * Size limit for the recent-swipe list, chosen in init from the screen orientation (4
     * portrait, 8 landscape).
     */
    private int recordCount = RECORD_COUNT_PORTRAIT;
    @BindView(R.id.ll_lock_screen)
    LinearLayout mLayoutLockScreen;

    /**
     * Timer that hides the swiper's avatar and name one second after showStuInfo shows them.
     */
    private Disposable countDownDisposable;
    /**
     * Single 180-second idle timer behind the lock overlay; lockScreen replaces it on each swipe
     * or touch.
     */
    private Disposable lockDownDisposable;

    /**
     * Latest normalised card number. Every reader path writes it before takePicture, and
     * onPictureTaken copies it when the photo arrives.
     */
    private String mCardNum = "";

    //模拟键盘读卡器逐键输入的卡号
    private StringBuilder cardBuilder = new StringBuilder();

    //HDUsb 通讯对象
    private HdosUsbDeviceLib usbDeviceLib = null;
    // 轮询读卡的 Handler，释放读卡器时清空
    private Handler readCardHandler = new Handler();
    // 串口初始化成功标记
    private boolean isSerialInit = false;

    /**
     * Used when the reader type is 9. The message is split on ':' and its second part is read as a
     * decimal number, then turned into hex. For example, "x:12345" gives 3039 and then
     * "D5D600003039".
     */
    private SwingCardCallback hkCardReader = new SwingCardCallback.Stub() {
        @Override
        public void getInfo(final String msg) throws RemoteException {
            // Hops to the UI thread because mCardNum, the camera and the views are all used from
            // there.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (msg != null) {
                        String[] info = msg.split(":");
                        if (info.length > 1) {
                            try {
                                String str = Long.toHexString(Long.parseLong(info[1]));
                                //需要在卡号上添加 "D5D6"
                                mCardNum = "D5D6" + addZeroForNum(str.toUpperCase(), 8);
                                SyslogUtil.logI("读IC卡成功！卡号为：" + mCardNum);
                                Log.e(TAG, "读IC卡成功！卡号为：" + mCardNum);
                                ToastyUtil.showInfo(mCardNum);
                                takePicture();
                                lockScreen();
                                // Starts a polling timer only when none exists or the last one was
                                // disposed, so a swipe never stacks a second 5-second upload
                                // timer.
                                if (upLoadCountDownDisposable != null) {
                                    if (upLoadCountDownDisposable.isDisposed()) {
                                        startUpload();
                                    }
                                } else {
                                    startUpload();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Receives the JPEG bytes from takePicture. It writes them off the main thread, then records
     * and shows the swipe on the main thread.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            mCameraView.setZoomIn(0);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            // The card this photo was taken for: a later swipe changes mCardNum before the photo
            // has been saved and looked up.
            final String cardNum = mCardNum;
            // Keyed by card number only, so it always holds the newest photo of that card.
            final File storeFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    cardNum + ".jpg");
            Observable
                    .create((ObservableOnSubscribe<String>) emitter -> {
                        byte[] resultData = data;

                        // On these devices the picture is mirrored left to right with a scale of
                        // -1 on x, then re-encoded as JPEG at quality 90.
                        if (ExtensionKt.isHikDevice()) {// 相机画面镜像翻转
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data != null ? data.length : 0);
                            Matrix matrix = new Matrix();
                            matrix.setScale(-1, 1); // 如果需要镜像反转, 这个需要打开

                            Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            mirroredBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            resultData = stream.toByteArray();
                        }

                        if (PreferenceManager.Companion.getInstance().getDeviceId().equals("HWEM014")) {
                            // 相机旋转90度
                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data != null ? data.length : 0);
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90.0F);

                            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                            resultData = stream.toByteArray();
                        }

                        // The name has the form cardNum__seconds__.jpg. startUpload later splits
                        // the path on "__" to get back the capture time in seconds.
                        File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                                cardNum + "__" + (System.currentTimeMillis() / 1000) + "__" + ".jpg");
                        // Any write failure throws an IOException out of the emitter, which
                        // arrives in onError.
                        try (OutputStream outputStream = new FileOutputStream(file)) {
                            outputStream.write(resultData);
                        }
                        try (OutputStream outputStream = new FileOutputStream(storeFile)) {
                            outputStream.write(resultData);
                        }

                        // Only the timestamped path goes downstream; the per-card file reaches the
                        // main thread through the captured storeFile.
                        emitter.onNext(file.getAbsolutePath());
                        Log.i(TAG, "End take picture");
                        SyslogUtil.logE("End take picture");
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(String s) {
                            // Set here on the main thread, where showStuInfo and storeUser read
                            // them. A found user with uid 0 gets no record or display.
                            mFile = new File(s);
                            mStoreFile = storeFile;
                            // A card with no stored user only gets a warning toast. A user with
                            // uid 0 gets nothing: no upload record, no display and no recent-list
                            // entry.
                            if (null != mFile && !TextUtils.isEmpty(cardNum)) {
                                User userInfo = ObjectBox.Companion.findUser(cardNum);
                                if (userInfo != null) {
                                    if (userInfo.getUid() != 0) {
                                        // Status 0 is what this code writes for a fresh swipe;
                                        // DBmanager.selectUsersNeedUpload later picks records for
                                        // startUpload.
                                        UserInfo info = new UserInfo();
                                        info.setUid(userInfo.getUid());
                                        info.setCardnum(cardNum);
                                        info.setUptime(System.currentTimeMillis() / 1000);
                                        info.setPath(mFile.getAbsolutePath());
                                        info.setGroupName(userInfo.getGroupName());
                                        info.setUsername(userInfo.getUsername());
                                        info.setStatus(0);
                                        DBmanager.insertOrReplaceOne(info);
                                        showStuInfo(info);
                                        storeUser(userInfo);//保存照片
                                    }
                                } else {
                                    ToastyUtil.showWarning("此卡不存在!");
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only write failures produce a message; any other error ends the
                            // chain silently.
                            if (e instanceof IOException) {
                                ToastyUtil.showInfo("存储空间已满!");
                                Log.e(TAG, "存储空间已满!");
                                SyslogUtil.logE("存储空间已满!");
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so it listens only while the screen is
     * in the foreground.
     */
    NetworkConnectChangedReceiver mReceiver = new NetworkConnectChangedReceiver();
    private boolean isNetConnected;

    @Override
    protected void init(Bundle savedInstanceState) {
        // Loads the school logo with a circular crop, showing the bundled logo until the download
        // finishes.
        GlideApp
                .with(this)
                .load(PreferenceManager.Companion.getInstance().getSchoolLogo())
                .circleCrop()
                .placeholder(R.mipmap.logo)
                .into(mLogoIv);
        // Sets up the device for the configured reader type first, then starts reading. Both
        // methods read the same preference value.
        initCardReader();
        startCard();
        // The presenter is built here, and setPresenter stays empty; startUpload needs it before
        // its first tick.
        mPresenter = new MainPresenter(this);

        mInfoAdapter = new MainInfoAdapter(this);
        //根据屏幕方向确定显示列表
        int orientation = getResources().getConfiguration().orientation;
        // Landscape shows a grid of 4 columns holding up to 8 recent swipes. Portrait shows one
        // horizontal row of up to 4.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WrapGridLayoutManager gridLayoutManager = new WrapGridLayoutManager(this, RECORD_COUNT_PORTRAIT);
            mRecy.setLayoutManager(gridLayoutManager);
            recordCount = RECORD_COUNT_LANDSCAPE;
        } else {
            WrapContentLinearLayoutManager layoutManager =
                    new WrapContentLinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecy.setLayoutManager(layoutManager);
            recordCount = RECORD_COUNT_PORTRAIT;
        }
        mRecy.setAdapter(mInfoAdapter);
        // Starts the ISUS service; its queue-state broadcasts arrive in mISUSReceiver, registered
        // just below and unregistered in onDestroy.
        ISUS.Companion.getInstance().startService();
        SyslogUtil.logI("进入到应用主页面，启动统一推送框架ISUS！");
        Log.e(TAG, "进入到应用主页面，启动统一推送框架ISUS！");

        registerReceiver(
                mISUSReceiver,
                new IntentFilter("net.ischool.isus.queue_state")
        );

        // With no camera the activity is asked to finish, but the rest of init still runs in this
        // call.
        int cameraNum = Camera.getNumberOfCameras();
        if (cameraNum == 0) {
            ToastyUtil.showWarningLong("无法识别摄像头！！！");
            finish();
        }
        Log.e(TAG, "Camera number: " + cameraNum);
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Any front-facing camera is selected; if several exist, the last one in index order is
        // used.
        for (int index = 0; index < cameraNum; index++) {
            Camera.getCameraInfo(index, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCameraView.setFacing(cameraInfo.facing);
            }
        }
        Log.i(TAG, "Camera Facing:" + mCameraView.getFacing());
        mCameraView.addCallback(cameraCallback);
        mCameraView.setDeviceId(PreferenceManager.Companion.getInstance().getDeviceId());

        // Starts the idle timer so the lock overlay appears after 180 seconds without a swipe or
        // touch.
        lockScreen();

        // Without camera permission the screen closes, because every swipe depends on a photo.
        new RxPermissions(this)
                .request(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean grant) throws Exception {
                        if (!grant) {
                            SyslogUtil.logN("沒有得到打开相机的权限，提示用户！");
                            ToastyUtil.showError("必须允许打开相机权限，否则该功能将无法使用！");
                            finish();
                        }
                    }
                });
    }


    /**
     * Sets up the hardware for the reader type stored in preferences. Type 9 needs no setup here;
     * startCard registers its callback. Unknown types only report an error, so no cards are read.
     */
    private void initCardReader() {
        int reader = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (reader) {
            case 1://MIFRE IC读卡
                initSimulationICReader();
                break;
            case 2: // 必亚读卡器
                usbDeviceLib = new HdosUsbDeviceLib(this);
                break;
            case 9:
                break;
            case 5://星云九宫格刷卡设备
            case 6://四川刷卡设备
            case 7://宝腾刷卡设备
                initSerialPort();
                break;
            default:
                ToastyUtil.showError(getResources().getString(R.string.card_not_support, reader));
                SyslogUtil.logE(getResources().getString(R.string.card_not_support, reader));
                Log.e(TAG, getResources().getString(R.string.card_not_support, reader));
                break;
        }
    }

    /**
     * 初始化模拟键盘读卡器;使用EditText模拟输入
     */
    private void initSimulationICReader() {
        mIcContent.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Counts only key releases, so each physical key press adds exactly one digit.
                if (event.getAction() == KeyEvent.ACTION_UP) {//如果这里不写ACTION_UP,字符串将被重复添加
                    if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
                        // KEYCODE_0..KEYCODE_9 map to the characters '0'..'9'. Any other key,
                        // such as the reader's trailing Enter, ends the number.
                        cardBuilder.append((char) (keyCode - KeyEvent.KEYCODE_0 + '0'));
                    } else {
                        String content = cardBuilder.toString();
                        // A non-digit key with no digits collected, such as a second Enter, is
                        // ignored.
                        if (content.isEmpty())
                            return false;
                        // Clears the buffer before conversion, so the next card starts from an
                        // empty buffer.
                        cardBuilder.delete(0, content.length());
                        SyslogUtil.logI("尝试开始读IC卡！");
                        Log.e(TAG, "尝试开始读IC卡！");
                        String str = Long.toHexString(Long.parseLong(content));
                        //需要在卡号上添加 "D5D6"
                        mCardNum = "D5D6" + addZeroForNum(str.toUpperCase(), 8);
                        SyslogUtil.logI("读IC卡成功！卡号为：" + mCardNum);
                        Log.e(TAG, "读IC卡成功！卡号为：" + mCardNum);
                        ToastyUtil.showInfo(mCardNum);
                        takePicture();
                        lockScreen();
                        if (upLoadCountDownDisposable != null) {
                            if (upLoadCountDownDisposable.isDisposed()) {
                                startUpload();
                            }
                        } else {
                            startUpload();
                        }
                        //每次使完，请清空，否则上一次的值会保留在里面。
                        mIcContent.setText("");
                        //让该view重绘
                        mIcContent.invalidate();
                        //每次使用IC输入，必须请求焦点
                        mIcContent.setFocusable(true);
                        mIcContent.setFocusableInTouchMode(true);
                        mIcContent.requestFocus();
                    }

                    // 如果需要处理EditText的其他值, 请务必重新调用一下requestFocus方法
                }
                // Returning false leaves the key to the EditText's normal handling.
                return false;
            }
        });
    }

    /**
     * 说明:读卡
     *
     */
    private void startCard() {
        // Starts reading for the same reader type that initCardReader prepared. Types 5, 6 and 7
        // only report an error here when the serial port did not open, since their data arrives
        // through callBack.
        int reader = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (reader) {
            case 1://MIFRE IC读卡
                handleSimulationICReader();
                break;
            case 2: // 2 是必亚读卡器
                // The USB reader must open before polling; on success it beeps once and readHDCard
                // starts the one-second poll loop.
                if (usbDeviceLib != null && usbDeviceLib.openDevice()) {
                    usbDeviceLib.demoBeepOn();
                    SyslogUtil.logI("尝试开始读卡！");
                    Log.d(TAG, "尝试开始读卡！");
                    readHDCard();
                } else {
                    ToastyUtil.showError(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                    Log.e(TAG, getResources().getString(R.string.open_device_error));
                }
                break;
            case 9:
                try {
                    // Registers hkCardReader; releaseCardReader unregisters it in onDestroy.
                    InfoUtilApi.swingCard(hkCardReader);
                } catch (Exception e) {
                    ToastyUtil.showError(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                    Log.e(TAG, getResources().getString(R.string.open_device_error));
                }
                break;
            case 5://星云九宫格刷卡设备
            case 6://四川刷卡设备
            case 7://宝腾刷卡设备
                if (!isSerialInit) {
                    ToastyUtil.showError(getResources().getString(R.string.open_device_error));
                    SyslogUtil.logE(getResources().getString(R.string.open_device_error));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Clears the previous number and gives the hidden EditText focus, so the keyboard-emulating
     * reader's key events reach the listener set in initSimulationICReader.
     */
    private void handleSimulationICReader() {
        mCardNum = "";
        //先禁用掉输入，让所有键盘事件都无效；然后，再发送事件
        mIcContent.setInputType(InputType.TYPE_NULL);    //设置为不可输入
        mIcContent.setText("");
        //每次使用IC输入，必须请求焦点
        mIcContent.setFocusable(true);
        mIcContent.setFocusableInTouchMode(true);
        mIcContent.requestFocus();
    }

    /**
     * Undoes initCardReader and startCard for the configured type. For the USB reader it also
     * removes any pending poll, which ends the retry loop of readHDCardFail.
     */
    private void releaseCardReader() {
        int reader = PreferenceManager.Companion.getInstance().getCReaderType();
        switch (reader) {
            case 1://MIFRE IC读卡
                mIcContent.setOnKeyListener(null);
                break;
            case 2: // 必亚读卡器
                if (usbDeviceLib != null) {
                    usbDeviceLib.closeDevice();
                }
                readCardHandler.removeCallbacksAndMessages(null);
                break;
            case 9:
                InfoUtilApi.unregisterSwingCard(hkCardReader);
                break;
            case 5://星云九宫格刷卡设备
            case 6://四川刷卡设备
            case 7://宝腾刷卡设备
                closeSerialPort();
                break;
            default:
                break;
        }
    }

    /**
     * 说明:五合一串口初始化
     */
    private void initSerialPort() {
        // isSerialInit records whether SerialPortUtil.getInstance returned without throwing;
        // startCard checks it for types 5, 6 and 7.
        try {
            SerialPortUtil.getInstance(this);
            isSerialInit = true;
        } catch (Exception e) {
            isSerialInit = false;
        }
    }

    /**
     * 说明:关闭连接
     */
    private void closeSerialPort() {
        // Detaches this activity as the serial listener, so callBack stops receiving data.
        SerialPortUtil.removeListener(this);
        isSerialInit = false;
    }

    /**
     * Left-pads with '0' to strLength characters and returns longer strings unchanged. For
     * example, ("ABC", 8) gives "00000ABC", and a 9-character string comes back as is.
     */
    public static String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < strLength - str.length(); i++) {
                sb.append("0");
            }
            sb.append(str);
            str = sb.toString();
        }
        return str;
    }

    /**
     * 说明:读卡
     */
    private void readHDCard() {
        // Polls the USB reader once with three steps: select Type A, request, then anticollision
        // into uid. A nonzero result at any step schedules a retry one second later.
        byte[] uid = new byte[8];
        if (usbDeviceLib.PICC_Reader_SetTypeA() != 0) {
            readHDCardFail();
        } else {
            if (usbDeviceLib.PICC_Reader_Request() != 0) {
                readHDCardFail();
            } else {
                if (usbDeviceLib.PICC_Reader_anticoll(uid) == 0) {
                    usbDeviceLib.demoBeepOn();

                    //每2个字符为一组，倒序拼接
                    StringBuilder builder = new StringBuilder();
                    // The uid bytes become characters, and the two-character groups are appended
                    // in reverse order. For example, "A1B2C3D4" becomes "D4C3B2A1". If the length
                    // is odd, nothing is appended and the number pads to "D5D600000000".
                    String content = new String(uid);
                    int contentLength = content.length();
                    if (contentLength % 2 == 0) {
                        for (int index = contentLength; index >= 2; ) {
                            builder.append(content.substring(index - 2, index));
                            index -= 2;
                        }
                    }
                    mCardNum = "D5D6" + addZeroForNum(builder.toString(), 8);
                    SyslogUtil.logI("读卡成功！卡号为：" + mCardNum);
                    Log.e(TAG, "读卡成功！卡号为：" + mCardNum);
                    ToastyUtil.showInfo(mCardNum);
                    takePicture();
                    lockScreen();
                    if (upLoadCountDownDisposable != null) {
                        if (upLoadCountDownDisposable.isDisposed()) {
                            startUpload();
                        }
                    } else {
                        startUpload();
                    }
                    // 读取下一张卡
                    readHDCardFail();
                } else {
                    readHDCardFail();
                    Log.e(TAG, "读卡失败！");
                }
            }
        }
    }

    /**
     * Queues the next readHDCard call 1000 ms later on readCardHandler, which runs it on the
     * thread that created the handler.
     */
    private void readHDCardFail() {
        // This is also the path after a successful read, so the reader is polled every 1000 ms
        // until releaseCardReader removes the pending poll.
        readCardHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                readHDCard();
            }
        }, 1000);
    }

    /**
     * 读取卡号回调
     *
     */
    @Override
    public void callBack(final String data) {

        // Serial data is used as it arrives, with no decimal-to-hex step; it is only padded. For
        // example, "F111188" becomes "D5D60F111188" and "3039" becomes "D5D600003039".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(data)) {
                    mCardNum = "D5D6" + addZeroForNum(data, 8);
                    SyslogUtil.logI("读IC卡成功！卡号为：" + mCardNum);
                    Log.e(TAG, "读IC卡成功！卡号为：" + mCardNum);
                    ToastyUtil.showInfo(mCardNum);
                    takePicture();
                    lockScreen();
                    if (upLoadCountDownDisposable != null) {
                        if (upLoadCountDownDisposable.isDisposed()) {
                            startUpload();
                        }
                    } else {
                        startUpload();
                    }
                }
            }
        });
    }

    /**
     * 说明:显示学生的信息,显示1秒
     *
     */
    private void showStuInfo(UserInfo info) {
        //如果在显示过程中,第二次读到卡了,则先关闭定时显示器
        if (null != countDownDisposable && !countDownDisposable.isDisposed()) {
            countDownDisposable.dispose();
        }
        if (null != mFile && !TextUtils.isEmpty(mFile.getAbsolutePath())) {
            mAvatar.setVisibility(View.VISIBLE);
            // Skips Glide's memory and disk caches so the file just written is read from storage.
            GlideApp.with(this)
                    .load(mFile.getAbsoluteFile())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(mAvatar);
            if (null != info) {
                mLayoutName.setVisibility(View.VISIBLE);
                mName.setText(info.getUsername());
                // The class or group line appears only in the student build; it is hidden again
                // with the rest when the timer fires.
                if (ProjectVersion.isStudent()) {
                    mLayoutClass.setVisibility(View.VISIBLE);
                    mClass.setText(info.getGroupName());
                }
            }
        }
        // interval(1 s).take(1) emits once, one second later; the hide runs on the main thread
        // because it touches views.
        countDownDisposable = Observable.interval(1, TimeUnit.SECONDS).take(1).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                mAvatar.setVisibility(View.GONE);
                mLayoutName.setVisibility(View.GONE);
                mLayoutClass.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Capture is asynchronous; the bytes arrive later in cameraCallback.onPictureTaken. If the
     * camera is not open it is stopped and started again before capturing.
     */
    private void takePicture() {
        Log.i(TAG, "Start take picture");
        SyslogUtil.logE("Start take picture");
        if (mCameraView.isCameraOpened()) {
            mCameraView.takePicture();
        } else {
            mCameraView.stop();
            mCameraView.start();
            mCameraView.takePicture();
        }
    }

    @Override
    protected int getLayoutID() {
        return ResourceHelper.getLayoutId(R.layout.activity_main);
    }

    /**
     * Handle of the 5-second upload polling timer. Callers test it for null or disposed before
     * calling startUpload, and onPause and a network loss dispose it.
     */
    private Disposable upLoadCountDownDisposable;

    /**
     * Opens the camera, reloads the recent list and restarts upload polling. It then sets one of
     * four status texts from isConnect and whether a sync has happened (sync count not 0). Finally
     * it registers the network receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mCameraView.start();
        refreshRecy();
        //检测是否有未上传成功的记录,有记录则去上传
        startUpload();
        if (isConnect) {
            if (PreferenceManager.Companion.getInstance().getSyncCount() != 0) {
                if (ProjectVersion.isStudent()) {
                    mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_normal));
                    mStatus.setTextColor(getResources().getColor(R.color.color_ff89b868));
                } else {
                    mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_normal_teacher));
                    mStatus.setTextColor(getResources().getColor(R.color.color_ff398404));
                }
                mStatus.setText("服务器已连接，并已进行数据同步!");
            } else {
                mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_warn));
                mStatus.setTextColor(Color.parseColor("#FFFC904D"));
                mStatus.setText("服务器已连接，但未进行数据同步!");
            }
        } else {
            if (PreferenceManager.Companion.getInstance().getSyncCount() != 0) {
                if (ProjectVersion.isStudent()) {
                    mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_normal));
                    mStatus.setTextColor(getResources().getColor(R.color.color_ff89b868));
                } else {
                    mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_normal_teacher));
                    mStatus.setTextColor(getResources().getColor(R.color.color_ff398404));
                }

                mStatus.setText("服务器未连接，但已进行数据同步!");
            } else {
                mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_warn));
                mStatus.setTextColor(Color.parseColor("#FFFC904D"));
                mStatus.setText("服务器未连接，并未进行数据同步!");
            }
        }
        // Listens for Wi-Fi state, network state and connectivity changes; the matching unregister
        // is in onPause.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, intentFilter);
        mReceiver.setNetConnectListener(new NetworkConnectChangedReceiver.NetConnectListener() {
            @Override
            public void netConnect(boolean netWorkState) {
                if (netWorkState) {
                    Log.e(TAG, "netConnect: 网络连接");
                    ToastyUtil.showWarning("网络已连接");
                    SyslogUtil.logI("网络已连接");
                    // On reconnect, polling restarts only if a timer existed and has been
                    // disposed, for example by an earlier network loss.
                    if (upLoadCountDownDisposable != null) {
                        if (upLoadCountDownDisposable.isDisposed()) {
                            startUpload();
                        }
                    }
                } else {
                    Log.e(TAG, "netConnect: 网络未连接");
                    ToastyUtil.showWarning("网络未连接");
                    SyslogUtil.logI("网络未连接");
                    // On network loss the upload polling stops until the network comes back or the
                    // screen resumes.
                    if (upLoadCountDownDisposable != null) {
                        if (!upLoadCountDownDisposable.isDisposed()) {
                            upLoadCountDownDisposable.dispose();
                        }
                    }
                }
            }
        });
    }


    @Override
    protected void onPause() {
        // Releases the camera while in the background; onResume starts it again.
        mCameraView.stop();
        super.onPause();
        if (null != upLoadCountDownDisposable && !upLoadCountDownDisposable.isDisposed()) {
            upLoadCountDownDisposable.dispose();
        }
        // Pairs with the registration in onResume; pausing without that resume would make this
        // call throw.
        unregisterReceiver(mReceiver);
    }

    /**
     * Tracks the ISUS queue state: blocked means not connected and standby means connected. The
     * status bar then shows whether a data sync has happened. Other states change nothing.
     */
    private BroadcastReceiver mISUSReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: 收到了广播");
            if (TextUtils.equals(intent.getAction(), "net.ischool.isus.queue_state")) {
                if (QueueState.STATE_BLOCK == ISUSService.queueState) {
                    isConnect = false;
                    if (PreferenceManager.Companion.getInstance() != null) {
                        if (PreferenceManager.Companion.getInstance().getSyncCount() != 0) {
                            mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_normal));
                            mStatus.setTextColor(Color.parseColor("#FF89B868"));
                            mStatus.setText("服务器未连接，但已进行数据同步!");
                        } else {
                            mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_warn));
                            mStatus.setTextColor(Color.parseColor("#FFFC904D"));
                            mStatus.setText("服务器未连接，并未进行数据同步!");
                        }
                    }
                } else if (QueueState.STATE_STANDBY == ISUSService.queueState) {
                    isConnect = true;
                    if (PreferenceManager.Companion.getInstance() != null) {
                        if (PreferenceManager.Companion.getInstance().getSyncCount() != 0) {
                            mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_normal));
                            mStatus.setTextColor(Color.parseColor("#FF89B868"));
                            mStatus.setText("服务器已连接，并已进行数据同步!");
                        } else {
                            mImgStatus.setImageDrawable(getResources().getDrawable(R.mipmap.icon_warn));
                            mStatus.setTextColor(Color.parseColor("#FFFC904D"));
                            mStatus.setText("服务器已连接，但未进行数据同步!");
                        }
                    }
                }
            }
        }
    };

    /**
     * Left empty because init builds the presenter directly.
     */
    @Override
    public void setPresenter(MainContract.Presenter presenter) {
    }

    private MainContract.Presenter mPresenter;

    @Override
    public void showError(String msg) {
        ToastyUtil.showError(msg);
        Log.e(TAG, "showError: " + msg);
        SyslogUtil.logI("showError: " + msg);
    }

    /**
     * Hands presenter subscriptions to the base activity so they are disposed with the screen.
     */
    @Override
    public void addDisposables(Disposable disposable) {
        addDisposable(disposable);
    }

    /**
     * Called by the presenter with a photo file to remove.
     */
    @Override
    public void deleteImage(File file) {
        FileUtils.deleteFile(file);
    }

    /**
     * Every 5 seconds on an I/O thread, it loads pending records and hands each valid one to the
     * presenter with its capture time. A record is deleted if it has no path, its path does not
     * split into three parts on "__", or its file is empty or missing.
     */
    private void startUpload() {
        upLoadCountDownDisposable = Observable.interval(5, TimeUnit.SECONDS)
                .observeOn(Schedulers.io()).subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        List<UserInfo> list = DBmanager.selectUsersNeedUpload();
                        Log.d(TAG, "执行上传任务啦，总数：" + list.size());
                        SyslogUtil.logN("执行上传任务啦，总数：" + list.size());
                        if (list.size() > 0) {
                            for (int index = 0; index < list.size(); index++) {
                                UserInfo userInfo = list.get(index);
                                if (!TextUtils.isEmpty(userInfo.getPath())) {
                                    // For example, ".../D5D600003039__1234__.jpg" splits into
                                    // three parts, and the middle part "1234" is the capture time
                                    // in seconds.
                                    String[] str = userInfo.getPath().split("__");
                                    if (str.length == 3 && !TextUtils.isEmpty(str[1])) {
                                        Long time = Long.parseLong(str[1]);
                                        File file = new File(userInfo.getPath());
                                        // File.length() returns 0 for a missing file as well, so
                                        // deleted photos also drop their record.
                                        if (file.length() != 0) {
                                            mPresenter.addAction(userInfo, file, time);
                                        } else {
                                            DBmanager.deleteUsersById(userInfo.getId());
                                        }
                                    } else {
                                        DBmanager.deleteUsersById(userInfo.getId());
                                    }
                                } else {
                                    DBmanager.deleteUsersById(userInfo.getId());
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Hides the lock overlay and restarts the 180-second idle countdown; swipes and touchEvent
     * both call it.
     */
    private void lockScreen() {
        if (mLayoutLockScreen.getVisibility() == View.VISIBLE) {
            mLayoutLockScreen.setVisibility(View.GONE);
        }
        if (null != lockDownDisposable && !lockDownDisposable.isDisposed()) {
            lockDownDisposable.dispose();
        }
        // Emits once after 180 seconds and shows the overlay on the main thread.
        lockDownDisposable = Observable.interval(180, TimeUnit.SECONDS).take(1).
                observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                mLayoutLockScreen.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Stops the display and lock timers and the base-class disposables. It unregisters the ISUS
     * receiver from init, shuts ISUS down and releases the card reader.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispose();
        if (null != countDownDisposable) {
            countDownDisposable.dispose();
        }
        if (null != lockDownDisposable) {
            lockDownDisposable.dispose();
        }
        unregisterReceiver(mISUSReceiver);
        ISUS.Companion.getInstance().destroy();
        releaseCardReader();
    }

    /**
     * Any touch counts as activity and restarts the idle countdown.
     */
    @Override
    public void touchEvent() {
        lockScreen();
    }

    /**
     * Keeps the recent-swipe list at no more than recordCount entries and then redraws it. Below
     * the limit the user is inserted. At the limit, a user already in the list only gets a new
     * time and photo path. A new user replaces the list's last entry, whose photo file is deleted.
     */
    public void storeUser(User userInfo) {
        List<StoreUser> list = DBmanager.selectStoreUsersAllOrderByTime();
        if (list != null) {
            // The two tests use the same list size, so exactly one branch runs. For example, in
            // portrait with 3 entries a new user is inserted, making 4.
            if ((list.size() < recordCount)) {
                StoreUser user = new StoreUser();
                user.setUid(userInfo.getUid());
                user.setUptime(System.currentTimeMillis() / 1000);
                user.setCardnum(userInfo.getCardNum());
                user.setGroupName(userInfo.getGroupName());
                if (null != mStoreFile && !TextUtils.isEmpty(mStoreFile.getAbsolutePath())) {
                    user.setPath(mStoreFile.getAbsolutePath());
                }
                user.setUsername(userInfo.getUsername());
                DBmanager.insertOrReplaceStoreUserOne(user);
            }
            if (list.size() >= recordCount) {
                // For example, in landscape with 8 entries, a returning uid is updated in place
                // and the count stays 8.
                StoreUser repeat = DBmanager.selectStoreUsersById(userInfo.getUid());
                if (repeat != null) {//数据库中有该条记录，则更新该条记录的时间。
                    repeat.setUptime(System.currentTimeMillis() / 1000);
                    if (null != mStoreFile && !TextUtils.isEmpty(mStoreFile.getAbsolutePath())) {
                        repeat.setPath(mStoreFile.getAbsolutePath());
                    }
                    DBmanager.insertOrReplaceStoreUserOne(repeat);
                } else {//达到记录上限且不重复的数据则删除最老的一条并插入最新的一条。
                    // The old entry is removed only if it has a photo path; the new user is
                    // inserted either way.
                    StoreUser old = list.get(list.size() - 1);
                    if (old != null && !TextUtils.isEmpty(old.getPath())) {
                        FileUtils.deleteFile(new File(old.getPath()));
                        DBmanager.deleteStoreUsersById(old.getUid());
                    }
                    StoreUser user = new StoreUser();
                    user.setUid(userInfo.getUid());
                    user.setUptime(System.currentTimeMillis() / 1000);
                    user.setCardnum(userInfo.getCardNum());
                    user.setGroupName(userInfo.getGroupName());
                    if (null != mStoreFile && !TextUtils.isEmpty(mStoreFile.getAbsolutePath())) {
                        user.setPath(mStoreFile.getAbsolutePath());
                    }
                    user.setUsername(userInfo.getUsername());
                    DBmanager.insertOrReplaceStoreUserOne(user);
                }
            }
        } else {
            // No list at all is treated like an empty one: the user is simply inserted.
            StoreUser user = new StoreUser();
            user.setUid(userInfo.getUid());
            user.setUptime(System.currentTimeMillis() / 1000);
            user.setCardnum(userInfo.getCardNum());
            user.setGroupName(userInfo.getGroupName());
            if (null != mStoreFile && !TextUtils.isEmpty(mStoreFile.getAbsolutePath())) {
                user.setPath(mStoreFile.getAbsolutePath());
            }
            user.setUsername(userInfo.getUsername());
            DBmanager.insertOrReplaceStoreUserOne(user);
        }
        refreshRecy();
    }

    /**
     * An empty or null result leaves the adapter's current data shown.
     */
    private void refreshRecy() {
        List<StoreUser> list = DBmanager.selectStoreUsersAllOrderByTime();
        if (null != list && list.size() > 0) {
            mInfoAdapter.setData(list);
        }
    }

    @OnClick(R.id.rl_test)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_test:
                break;
        }
    }

    /**
     * A long press sends the sync broadcast; a short click does nothing.
     */
    @OnLongClick(R.id.rl_test)
    public boolean onViewLongClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_test:
                testSendBroadcast();
                break;
        }
        return false;
    }

    /**
     * 说明:测试刷卡
     */
    private void testCard() {
        // Feeds one of nine sample numbers through callBack, moving to the next sample on each
        // call.
        switch (num % 9) {
            case 0:
                callBack("A36C87A0");
                break;
            case 1:
                callBack("56789012");
                break;
            case 2:
                callBack("00003039");
                break;
            case 3:
                callBack("00000457");
                break;
            case 4:
                callBack("06786969");
                break;
            case 5:
                //五合一刷卡:F111188 注：若是S70CPU卡则为7F5D7BB0
                callBack("F111188");
                break;
            case 6:
                //76778777：测试开启锁定屏幕
                callBack("76778777");
                break;
            case 7:
                callBack("90906060");
                break;
            case 8:
                callBack("99977711");
                break;
            default:
                break;
        }

        num++;
    }

    /**
     * Counter for testCard's sample rotation.
     */
    int num = 0;

    /**
     * 说明:发送数据变化广播
     */
    private void testSendBroadcast() {
        // Sends the "net.ischool.isus.sync" action with no extras.
        Intent intent = new Intent();
        intent.setAction("net.ischool.isus.sync");
        sendBroadcast(intent);
    }


}
