/*
 * Runs a camera screen that either records a short video by holding the shutter button or takes a
 * still photo by tapping it, then lets the user retry or send the result as a chat message. The
 * isSupportRecord intent extra chooses the mode once, in initView, and every later branch reads
 * it. The int videoType is a small state machine (1 ready, 2 recording, 3 reviewing, 4 recording
 * stopped at the limit) that setButtonState writes and onTouch reads to decide what each press
 * does. A single TextureView is shared: it shows the live camera preview while no recording
 * exists, and plays the finished video back once recorderPath is set, so the camera is closed
 * before playback and reopened on retry.
 */
package cn.xiaoneng.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.xiaoneng.base.NBaseActivity;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.network.utils.NtThreadPools;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ToastUtils;
import cn.xiaoneng.utils.common.XNTimer;
import cn.xiaoneng.utils.imageutil.BitmapUtil;
import cn.xiaoneng.utils.permisions.PermisionUtils;
import cn.xiaoneng.video.camera.CameraManager;
import cn.xiaoneng.video.camera.CameraView;
import cn.xiaoneng.video.camera.FileUtils;
import cn.xiaoneng.video.camera.MediaPlayerManager;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Registers itself as the picture callback for cameraManager.takePhoto and as the touch listener
 * for the shoot button.
 */
public class RecordVideoActivity2 extends NBaseActivity implements Camera.PictureCallback, View.OnTouchListener {
    public static final int REQUEST_PHOTO = 1;
    public static final int REQUEST_VIDEO = 2;
    private static final int RES_CODE = 111;
    /**
     * Minimum accepted recording length, compared against elapsed ticks times PLUSH_PROGRESS.
     */
    private static final int MIN_RECORD_TIME = 3000;
    private static final int MAX_RECORD_TIME = 10000;
    /**
     * Step size of the recording timer; with MAX_RECORD_TIME it gives 10000 / 20 = 500 progress
     * ticks.
     */
    private static final int PLUSH_PROGRESS = 20;
    private CameraManager cameraManager;
    private MediaPlayerManager playerManager;
    private TextureView mTextureView;
    private CameraView mCameraView;
    private Button buttonShoot;
    /**
     * Holds the last value passed to setButtonState (1 to 4); startRecorder's timer callback may
     * also set it to 4.
     */
    private int videoType;
    private boolean isRecording;
    private boolean isResume;
    private boolean isSupportRecord = true;
    /**
     * Set to true by the background save in onPictureTaken; a photo can be sent only once this is
     * true.
     */
    private boolean saveFinish;
    private TextView tv_time_remind;
    private View pb_time;
    private ProgressBar progressVideo;
    /**
     * Non-null means a recording is in progress or waiting for review; the surface callbacks use
     * it to choose playback over the camera preview.
     */
    private String recorderPath;
    private String photoPath;
    private TextView textViewCountDown;
    private File recordFile;
    /**
     * Used only to throttle taps; the recording countdown runs on the shared XNTimer.getInstance()
     * instead.
     */
    private XNTimer xnTimer;
    private String thumblocalpath;
    private MySensorHelper mySensorHelper;
    private Button btn_exit;
    private Button btn_re;
    private ImageView tv_changevideo;

    /**
     * The intent carries no isSupportRecord extra, so initView's default of true applies.
     */
    public static void lanuchForPhoto(Activity activity) {
        Intent intent = new Intent(activity, RecordVideoActivity2.class);
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_activity_record_video_2;
    }

    /**
     * The order of calls matters: initView reads isSupportRecord, which initDatas and
     * checkPermission then use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //屏幕方向改变监听
        initOri();
        initView();
        initDatas();
        checkPermission();
        check();
    }

    private void initOri() {
        mySensorHelper = new MySensorHelper(this);
    }

    /**
     * Picks the check and the toast text by mode and finishes the activity when the check fails.
     */
    private void checkPermission() {
        boolean permision = false;
        if (isSupportRecord) {//录制视频 判断权限
            permision = PermisionUtils.cameraIsCanUse(this) && !PermisionUtils.checkAudioPermission(context);
        } else {
            permision = PermisionUtils.cameraIsCanUse(this);
        }
        if (!permision) {
            ToastUtils.getInstance().showToast(getApplicationContext(), getApplicationContext().getResources()
                    .getString(isSupportRecord ? R.string.xn_toast_videoauthority : R.string.xn_toast_storecamauthority));
            finish();
        }
    }

    private void initView() {
        // Must run before any mode-dependent call; in record mode the screen is also locked to
        // portrait.
        isSupportRecord = getIntent().getBooleanExtra("isSupportRecord", true);
        if (isSupportRecord)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mTextureView = (TextureView) findViewById(R.id.mTextureView); //预览控件
        mCameraView = (CameraView) findViewById(R.id.mCameraView);
        buttonShoot = (Button) findViewById(R.id.btn_shoot);
        buttonShoot.setOnTouchListener(this); //设置监听事件(长按录制 单击拍照)
        progressVideo = (ProgressBar) findViewById(R.id.pb_loading); // 录制的进度条
        // Progress max is 500, so a progress value equals elapsed ticks.
        progressVideo.setMax(MAX_RECORD_TIME / PLUSH_PROGRESS);
        pb_time = findViewById(R.id.pb_time); //最小可录制时间的进度条
        tv_time_remind = (TextView) findViewById(R.id.tv_time_remind); //提示手指放开可取消录制

        int width = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        // Places the minimum-time marker at 30% of the screen width, the same fraction that
        // MIN_RECORD_TIME is of MAX_RECORD_TIME; on a 1080 px screen that is 1080 / 10 * 3 = 324
        // px.
        setLayoutX(pb_time, width / 10 * 3);
        // Shifts the hint left by a quarter of its measured width (getViewHeight with false
        // returns the width), so it sits next to the marker.
        setLayoutX(tv_time_remind, width / 10 * 3 - getViewHeight(tv_time_remind, false) / 4);

        textViewCountDown = (TextView) findViewById(R.id.tv_count_down); //录制时的计时器
        xnTimer = new XNTimer();
        //更改摄像头
        tv_changevideo = (ImageView) findViewById(R.id.tv_changevideo);
        tv_changevideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching cameras is gated by xnTimer.doOnceTime with a 1000 interval and
                // reopens the preview on the current surface size.
                if (xnTimer.doOnceTime(context, 1000, "点的太快啦!"))
                    cameraManager.changeCameraFacing(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            }
        });

        //关闭
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        //重试
        btn_re = (Button) findViewById(R.id.btn_re);
        btn_re.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backClose();
            }
        });
    }


    /**
     * Only warns when free space is short; the screen still opens.
     */
    private void check() {//存储空间检测
        XNVideoConfig fc = new XNVideoConfig();
        if (!fc.checkFreeSpace()) {
            Toast.makeText(this, "您的内存不足!", Toast.LENGTH_SHORT).show();
        }
    }

    protected void initDatas() {
        cameraManager = new CameraManager(getApplication());
        cameraManager.setTextureView(mTextureView);
        playerManager = MediaPlayerManager.getInstance();
        // Camera type 1 is used for video mode and 0 for photo mode.
        cameraManager.setCameraType(isSupportRecord ? 1 : 0);

        //监听
        mCameraView.setOnViewTouchListener(new CameraView.OnViewTouchListener() {
            @Override
            public void handleFocus(float x, float y) {
            }

            // Pinch gestures on CameraView are forwarded to the camera zoom.
            @Override
            public void handleZoom(boolean zoomValue) {
                cameraManager.handleZoom(zoomValue);
            }
        });
    }


    //TextureView生命周期监听事件
    private TextureView.SurfaceTextureListener listener = new TextureView.SurfaceTextureListener() {
        // Makes the same choice as onResume when the surface becomes ready later: replay an
        // existing recording, otherwise open the camera.
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            if (null != recorderPath) { // 如果是录制时,播放视频
                setButtonState(3);
                playerManager.playMedia(new Surface(surface), recorderPath);
            } else { //打开相机预览
                openCamera(surface, width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Clears isRecording because onPause has already stopped any recording.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResume = true;
        isRecording = false;
        // When a photo is being held (photoPath set), neither branch runs, so the screen stays on
        // the captured frame.
        if (mTextureView.isAvailable()) {
            if (null != recorderPath) { //视频录制的播放回写
                setButtonState(3);
                playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath);
            } else if (photoPath == null) {
                //拍照回写
                setButtonState(1);
                openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
            }
        } else {//对TextureView的生命周期做监听
            // If the surface is not ready yet, the listener finishes the setup once it is.
            mTextureView.setSurfaceTextureListener(listener);
        }
    }

    @Override
    protected void onPause() {
        isResume = false;
        // A recording interrupted by leaving the screen is dropped by clearing recorderPath, so
        // onResume opens the camera again.
        if (isRecording) {
            stopRecorder(); // 停止录制
            recorderPath = null;
        }

        // Camera and player are released on every pause; onResume or the surface listener reopens
        // the one that is needed.
        cameraManager.closeCamera();
        playerManager.stopMedia();
        super.onPause();
    }

    @Override
    protected void onDestroy() {//销毁
        //图片相册
        mCameraView.removeOnZoomListener();
        cameraManager.closeCamera();
        // Cancels the shared countdown timer, which may still be ticking.
        XNTimer.getInstance().cancel();
        mySensorHelper.disable();
        // A photo left over at destroy time, including one that was just sent, is copied into the
        // system image store on a worker thread and then its local files are deleted.
        if (photoPath != null) {
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    String imgPath = photoPath.substring(0, photoPath.lastIndexOf("/") + 1);
                    String imageName = photoPath.substring(photoPath.lastIndexOf("/") + 1, photoPath.length());
                    try {
                        MediaStore.Images.Media.insertImage(RecordVideoActivity2.this.getContentResolver(), photoPath, imageName, "description");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Passes true so deletePhoto skips restarting the preview and resetting the
                    // buttons, since the screen is going away.
                    deletePhoto(true);
                }
            });
        }
        super.onDestroy();
    }

    /**
     * Handles the retry button: it throws away the current video or photo and goes back to the
     * ready state; it returns true when something was discarded.
     */
    private boolean backClose() {
        //重试
        if (null != recorderPath) {
            // While recording, the timer and recorder are stopped before the file is deleted;
            // after recording, playback is stopped instead, and both paths reopen the camera on
            // the surface.
            if (isRecording) {//正在录制的时候
                stopRecorder(); // 停止录制
                progressVideo.setProgress(0);
                recordFile.delete();
                recorderPath = null;
                if (mTextureView != null) {
                    if (mTextureView.isAvailable()) {
                        openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                    }
                }
            } else { // 录制完成后
                playerManager.stopMedia(); // 停止视频播放器
                recordFile.delete();
                recorderPath = null;
                if (mTextureView != null) {
                    if (mTextureView.isAvailable()) {
                        openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
                    }
                }

            }
            return true;
        } else {
            // With no recording, the result depends on whether a photo is held.
            return deletePhoto(false);
        }
    }

    /**
     * Also deletes the thumbnail when thumblocalpath is set.
     */
    private boolean deletePhoto(boolean ispostDelay) {
        // Clears both paths so onResume and onDestroy treat the photo as gone; with ispostDelay
        // false it also restarts the preview and sets state 1.
        if (null != photoPath) {
            FileUtils.delteFiles(new File(photoPath));
            if (thumblocalpath != null)
                FileUtils.delteFiles(new File(thumblocalpath));

            photoPath = null;
            thumblocalpath = null;

            if (!ispostDelay) {
                cameraManager.restartPreview();
                setButtonState(1);
            }
            return true;
        }
        return false;
    }

    // 创建录制文件 videodir/xxx.mp4
    private void createRecordDir() {
        // The file is named by the current time in milliseconds; if the global util is null,
        // recordFile is not reassigned.
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            String videodir = globalUtil.videodir;
            File dir = new File(videodir);
            if (!dir.exists())
                dir.mkdirs();
            try {
                recordFile = new File(dir, System.currentTimeMillis() + ".mp4");
                recordFile.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //开始录制
    private void startRecorder(int maxProgress) {
        // The countdown is started first, then the file and recorder; any exception in these steps
        // finishes the activity.
        try {
            progressVideo.setProgress(0);
            //倒计时
            XNTimer.getInstance().intervalTimeEnd(PLUSH_PROGRESS, MAX_RECORD_TIME / PLUSH_PROGRESS, new XNTimer.OnIntervalTimeEndListener() {

                @Override
                public void OnIntervalTimeEnd(int tmp) {
                    // Formats elapsed time from tick count tmp, where each tick is PLUSH_PROGRESS
                    // ms: tmp = 170 gives 3400, so s = "3", s2 = "400" cut to "40", text
                    // "00:03.40"; tmp = 2 gives 40, s2 = "04", text "00:00.04"; once s has two
                    // digits (tmp = 500 gives "10") the text is "00:10" with no fraction.
                    String s = "" + PLUSH_PROGRESS * tmp / 1000;
                    String s2 = PLUSH_PROGRESS * tmp % 1000 + "";
                    if (s2.length() > 2) {
                        s2 = s2.substring(0, 2);
                    } else {
                        s2 = "0" + s2.substring(0, 1);
                    }
                    s = (s.length() > 1) ? "00:" + s : "00:0" + s + "." + s2;
                    textViewCountDown.setText(s);

                    progressVideo.setProgress(tmp);
                    // Tick 3000 / 20 = 150 means the minimum length is reached, so the release
                    // hint is hidden.
                    if (MIN_RECORD_TIME / PLUSH_PROGRESS == tmp) {
                        tv_time_remind.setVisibility(View.GONE);
                    }
                    // Tick 500 means the maximum length is reached; endRecord runs and the state
                    // is then marked 4 so the next finger lift only shows the send and retry
                    // buttons.
                    if (tmp == MAX_RECORD_TIME / PLUSH_PROGRESS) {//录制完成
                        endRecord();
                        videoType = 4;
                    }
                }
            });
            //创建录制目录
            createRecordDir();
            recorderPath = recordFile.getAbsolutePath();
            //录制及设置对应的路径
            cameraManager.startMediaRecord(recorderPath);

            isRecording = true;
        } catch (Exception e) {
            finish(); //录制的时候关闭对话框
        }
    }

    /**
     * Cancels the shared timer before stopping the recorder, so no further ticks reach the
     * progress bar or endRecord.
     */
    private void stopRecorder() {
        XNTimer.getInstance().cancel();
        cameraManager.stopMediaRecord(); // 释放录制对象
        isRecording = false;
    }

    /**
     * Every camera open also resets the buttons to the ready state; a RuntimeException from
     * opening is swallowed.
     */
    private void openCamera(SurfaceTexture surface, int width, int height) {
        setButtonState(1);
        try {
            cameraManager.openCamera(surface, width, height);
        } catch (RuntimeException e) {
            //在后台的时候,有崩溃,在点击返回键的时候
        }
    }

    /**
     * Stores the state in videoType, then shows the buttons for it: 1 ready, 2 recording, 3 and 4
     * reviewing with send and retry.
     */
    private void setButtonState(int pType) {
        videoType = pType;
        switch (pType) {
            case 1:
                // Photo mode hides the timer widgets, since they apply to recording only.
                if (!isSupportRecord) {//拍照
                    buttonShoot.setText("拍照");
                    tv_time_remind.setVisibility(View.GONE);
                    pb_time.setVisibility(View.GONE);
                    textViewCountDown.setVisibility(View.GONE);
                } else {//录制
                    tv_time_remind.setVisibility(View.VISIBLE);
                    buttonShoot.setText("长按录制");
                }
                buttonShoot.setBackground(getResources().getDrawable(R.drawable.nt_blue_oval_bg));
                btn_exit.setVisibility(View.VISIBLE);
                btn_re.setVisibility(View.GONE);
                tv_changevideo.setVisibility(View.VISIBLE);
                progressVideo.setVisibility(View.GONE);
                progressVideo.setProgress(0);
                break;
            case 2:// 正在录制
                buttonShoot.setBackground(getResources().getDrawable(R.drawable.nt_blue_stroke_oval_bg));
                buttonShoot.setText("");
                btn_exit.setVisibility(View.GONE);
                btn_re.setVisibility(View.GONE);
                tv_changevideo.setVisibility(View.GONE);
                progressVideo.setVisibility(View.VISIBLE);
                textViewCountDown.setVisibility(View.VISIBLE);
                break;
            case 4://视频录制结束
            case 3:
                buttonShoot.setBackground(getResources().getDrawable(R.drawable.nt_blue_oval_bg));
                buttonShoot.setText("发送");
                btn_exit.setVisibility(View.VISIBLE);
                btn_re.setVisibility(View.VISIBLE);
                tv_changevideo.setVisibility(View.GONE);
                progressVideo.setVisibility(View.GONE);
                // Keeps the final recording time visible in video mode; send later parses it for
                // the duration.
                textViewCountDown.setVisibility(isSupportRecord ? View.VISIBLE : View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Always returns true, so the button consumes every event and its own click handling never
     * runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // In video mode, a press in state 1 starts recording, throttled by xnTimer to one
            // start per 1000.
            if (isSupportRecord && videoType == 1) {//按下
                if (xnTimer.doOnceTime(this, 1000, "点的太快啦~")) {
                    startRecorder(MAX_RECORD_TIME / PLUSH_PROGRESS); //录制的倒计时
                    setButtonState(2);
                }
            } else {
                // In photo mode, a press in state 3 sends, but only after the background save has
                // finished and at most once per 2000.
                if (!isSupportRecord
                        && videoType == 3) {// 拍照之后点击发送
                    if (saveFinish) {
                        if (xnTimer.doOnceTime(context, 2000, "正在上传图片"))
                            send();
                    }
                } else if (videoType == 1) {//拍照
                    cameraManager.takePhoto(this);
                }
            }
        } else {
            // In video mode the action happens on finger lift: state 2 ends the recording, state 4
            // (time limit reached) only shows the review buttons, and state 3 sends.
            if (isSupportRecord && event.getAction() == MotionEvent.ACTION_UP) { // 视频录制时 手指抬起
                if (videoType == 2) { //正在录制
                    // Set before endRecord, which may reset to state 1 if the clip is shorter than
                    // the minimum.
                    setButtonState(3); // 显示 发送重试
                    endRecord(); // 录制完成
                } else if (videoType == 4) {//录制完成
                    setButtonState(3); // 显示 发送重试
                } else if (videoType == 3) {//点击发送
                    send();
                }
            }
        }
        return true;
    }

    /**
     * Photo mode sends the saved photo and its thumbnail; video mode, throttled to once per 5000,
     * grabs a frame for the thumbnail, sends the file with its duration and sets RES_CODE as the
     * result.
     */
    private void send() {
        try {
            if (!isSupportRecord) //拍照
            {
                //发送图片消息
                NSDKMsgUtils.getInstance().sendPicMsg(photoPath, thumblocalpath, 0);
                onBackPressed();
            } else if (xnTimer.doOnceTime(context, 5000, "")) {
                //发送视频消息
                //获取录制视频的缩略图
                MediaMetadataRetriever getVideoFrame = new MediaMetadataRetriever();
                getVideoFrame.setDataSource(recorderPath);
                Bitmap bitmap = getVideoFrame.getFrameAtTime();
                getVideoFrame.release();

                String imagePath = null;
                try {
                    imagePath = BitmapUtil.saveImg(bitmap, System.currentTimeMillis() + "v");//缩略图保存最后一帧
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Takes the duration from the on-screen timer: "00:03.40" becomes "03.40", parses
                // to 3.4 and truncates to 3; "00:10" gives 10.
                float count = (int) Float.parseFloat(textViewCountDown.getText().toString().trim().replace("00:", ""));

                NSDKMsgUtils.getInstance().sendVideoMsg(imagePath, recorderPath, count);

                setResult(RES_CODE);
                onBackPressed();
            }
        } catch (Exception e) {
            finish();
            ToastUtils.getInstance().showToast(getApplicationContext(), getApplicationContext().getResources()
                    .getString(R.string.xn_toast_videoauthority));
        }
    }

    /**
     * Recordings shorter than MIN_RECORD_TIME are discarded: releasing at tick 120 gives 120 * 20
     * = 2400 < 3000, so the file is deleted and the screen returns to state 1 with the preview
     * still open.
     */
    private void endRecord() { // 结束录制
        stopRecorder();//中断定时器 停止录制 修改录制标志

        if (progressVideo.getProgress() * PLUSH_PROGRESS < MIN_RECORD_TIME) {//录制时长小于3s
            Toast.makeText(context, "录制时间不可小于3秒", Toast.LENGTH_SHORT).show();
            if (recorderPath != null) {
                recordFile.delete();
                recorderPath = null; //丢弃录制的视频文件
            }
            setButtonState(1);
        } else {
            // Playback starts only while the activity is resumed and the surface exists; the
            // camera is closed first because the same surface shows the video.
            if (isResume && mTextureView != null) {
                if (mTextureView.isAvailable()) {
                    setButtonState(3); // 正常录制完成显示 重试 发送

                    cameraManager.closeCamera();
                    playerManager.playMedia(new Surface(mTextureView.getSurfaceTexture()), recorderPath); //播放视频
                }
            }
        }
    }

    /**
     * Sets the left margin to x and the right margin to x plus the old width, keeping the top and
     * bottom margins, and swaps in new RelativeLayout params built from them.
     */
    private void setLayoutX(View v, int x) {
        ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(v.getLayoutParams());
        margin.setMargins(x, margin.topMargin, x + margin.width, margin.bottomMargin);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(margin);
        v.setLayoutParams(layoutParams);
    }

    /**
     * Both measure specs are unspecified (a spec of 0 is UNSPECIFIED with size 0), so the view
     * takes its natural size; key true returns the measured height and false the measured width,
     * and a null view gives 0.
     */
    public int getViewHeight(View view, boolean key) {
        int size = 0;
        if (view != null) {
            if (key) {
                view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 0);
                size = view.getMeasuredHeight();
            } else {
                view.measure(0, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                size = view.getMeasuredWidth();
            }
        }
        return size;
    }

    /**
     * Only the first result is checked; an empty result array or a denial closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if ((grantResults.length <= 0) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    //拍照成功,开始保存
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        // Clears saveFinish so onTouch refuses to send until the worker thread has written the
        // photo and its thumbnail.
        saveFinish = false;
        // The preview is stopped so the captured frame stays on screen while the buttons switch to
        // review.
        camera.stopPreview(); //保存图片之前 就停止掉预览避免内存 开销
        setButtonState(3);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                photoPath = FileUtils.getUploadPhotoFile(context);
                // Saves the photo using the camera facing and the last landscape flag from
                // MySensorHelper; both paths are set on the worker thread.
                FileUtils.savePhoto(photoPath, data, cameraManager.isCameraFrontFacing(), mySensorHelper.isLandscape);
                thumblocalpath = BitmapUtil.getImageThumbnail(photoPath, 160);
                saveFinish = true;
            }
        });
    }

    /**
     * 屏幕角度辅助类.
     */
    public static class MySensorHelper {
        /**
         * Tracks whether the device was last seen held sideways in some angle ranges, for use when
         * a photo is saved.
         */
        private String DEBUG_TAG = "MySensorHelper";
        public boolean isLandscape;

        private final OrientationEventListener mOrientationListener;

        /**
         * The listener is enabled only if the device can report orientation; disable must be
         * called, as onDestroy does, to stop it.
         */
        public MySensorHelper(final Activity activity) {
            mOrientationListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Angles 251 to 299 clear the flag; angles below 10 or above 350, and 171 to
                    // 189, set it; any other angle keeps the previous value. The unknown value -1,
                    // reported when the device lies flat, falls in the below-10 range.
                    if (orientation > 250 && orientation < 300) {
                        isLandscape = false;
                    } else if (orientation < 10 || orientation > 350) {
                        isLandscape = true;
                    } else if (orientation < 190 && orientation > 170) {
                        isLandscape = true;
                    }
                }
            };
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
            } else {
                mOrientationListener.disable();
            }
        }

        /**
         * Stops the sensor updates; isLandscape keeps its last value.
         */
        public void disable() {
            mOrientationListener.disable();
        }
    }
}
