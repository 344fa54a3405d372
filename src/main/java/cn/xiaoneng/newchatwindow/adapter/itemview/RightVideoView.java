/*
 * Binds one outgoing video message into a chat row and animates a send progress ring. setData
 * stores the message, loads a thumbnail, makes the thumbnail open the video player, and passes the
 * message's sendStatus to showSendVoideStatus. While the video is sending, setLoading drives the
 * row's XNTimer, and each tick writes the shown progress back into the stored message, so
 * rebinding the same message resumes from that value. A finished send runs the ring on to 100, and
 * a failure offers a retry that restarts the ring from zero. Detaching the row cancels the timer.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.uiview.LoadingCircleView;
import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.utils.MD5Util;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.common.RoundedImageView;
import cn.xiaoneng.utils.common.XNTimer;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.video.XNVideoPlayer;

import com.xiaoneng.xnchatui.R;

import java.util.Objects;

public class RightVideoView extends BaseView {
    /**
     * 用户名字，用户头像，大图，发送状态进度，发送视频时间
     **/
    public TextView tvUname;
    public RoundedImageView i_Videocontent;
    public XNCustomImageView iv_rvideo_userhead;
    public ImageView right_status;
    public ProgressBar pB_video;
    public TextView rvideoSendTime;
    public LoadingCircleView pb_loading;
    public RelativeLayout rlVideo;
    public ImageView ivideo_chatting_r;
    public ImageView rightVideo;
    public ImageView rvideoChattingAnim;
    public TextView rightVideoLegth;
    public ImageView r_play_status;//视频中间的大图，暂停播放的显示样式
    /**
     * One timer per row; setLoading cancels it before each start, so only one count writes
     * progress at a time.
     */
    private XNTimer xnTimer;
    /**
     * Shared with the timer callbacks and the retry listener, which both write progress into it.
     */
    private NMsg rightVideoEntity;
    private LinearLayout send_fail;

    public RightVideoView(Context context) {
        super(context);
    }

    public RightVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RightVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RightVideoView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_video_right;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        rvideoSendTime = (TextView) findViewById(R.id.tv_sendtime);
        i_Videocontent = (RoundedImageView) findViewById(R.id.right_vv);
        right_status = (ImageView) findViewById(R.id.right_status);
        iv_rvideo_userhead = (XNCustomImageView) findViewById(R.id.iv_rvideo_userhead);
        pB_video = (ProgressBar) findViewById(R.id.pb_video);
        pb_loading = (LoadingCircleView) findViewById(R.id.pb_loading);
        send_fail = (LinearLayout) findViewById(R.id.send_fail);
        xnTimer = new XNTimer();
    }

    public void setData(int type, final int position, final NMsg rightVideoEntity) {
        try {
            // Stored first because the timer callbacks and retry listener write progress back
            // through this field. A count still running for another message is stopped first.
            if (this.rightVideoEntity != rightVideoEntity) xnTimer.cancel();
            this.rightVideoEntity = rightVideoEntity;
            //视频的时间戳
            msgTools.initTimeStampShow(rvideoSendTime, rightVideoEntity, position);
            pB_video.setVisibility(View.INVISIBLE);
            //显示发送状态
            send_fail.setVisibility(View.INVISIBLE);
            // A videoPath other than "" (null included) selects picPath as the local thumbnail.
            // Otherwise the path is built from the thumbnail directory, the MD5 of thumbUrl and
            // ".jpg".
            String picUrl = !Objects.equals(rightVideoEntity.videoPath, "") ? rightVideoEntity.picPath : globalUtil.picthumbdir + MD5Util.encode(rightVideoEntity.thumbUrl) + ".jpg";
            //加载缩略图
            msgTools.loadPicture(2, picUrl, rightVideoEntity.thumbUrl, i_Videocontent, R.drawable.nt_pic_download_default);
            //当前点击的播放视频的图片
            showVideoClick(i_Videocontent, rightVideoEntity);
            //发送视频的loading效果
            Animation sendVideoAnim = AnimationUtils.loadAnimation(context, R.anim.nt_loading);
            //显示发送旋转动画,并且显示发送状态
            showSendVoideStatus(rightVideoEntity, pb_loading, right_status, send_fail, sendVideoAnim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each bind replaces the click listener, so the player gets this message's remote url and
     * local path.
     */
    private void showVideoClick(ImageView ivVideocontent, final NMsg rightVideoEntity) {

        ivVideocontent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, XNVideoPlayer.class);
                intent.putExtra("videourl", rightVideoEntity.sourceUrl);
                intent.putExtra("localpath", rightVideoEntity.videoPath);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 显示发送视频loading旋转的状态等状态
     */
    private void showSendVoideStatus(final NMsg bmsg, final LoadingCircleView loadingCircleView, final ImageView right_status, final View view, Animation sendVideoAnim) {
        // Nothing changes when the message, the ring or the failure view is null.
        if (bmsg == null || loadingCircleView == null || view == null)
            return;
        switch (bmsg.sendStatus) {
            //正在发送
            case 0:
                loadingCircleView.setVisibility(View.VISIBLE);
                view.setVisibility(View.INVISIBLE);
                right_status.setVisibility(View.INVISIBLE);
                // Below 88, the ring counts at interval 100 from the current progress, with steps
                // of 89 minus that progress. Shown progress is base plus tick, so starting at 20
                // gives 69 steps, and a tick of 69 lands on 89. From 88 up, the stored value is
                // drawn as it is.
                if (bmsg.progress < 88) {
                    int intervalShou = 100;
                    int stepCount = 89;
                    setLoading(loadingCircleView, intervalShou, stepCount - bmsg.progress, bmsg.progress);
                    NtLog.i_logic("OnIntervalTimeEnd= progress=" + bmsg.progress);
                } else {
                    loadingCircleView.refreshDrawable(bmsg.progress);
                }


                break;
            //发送成功
            case 1:
                xnTimer.setIntervaTime(100);
                xnTimer.setIntervalMilliSecond(30);
                view.setVisibility(View.INVISIBLE);
                // Because && binds tighter, this reads isNewMsg || (progress != 100 && progress !=
                // 0). An older message at 0 or 100 just hides the ring.
                if (rightVideoEntity.isNewMsg || 100 != bmsg.progress && bmsg.progress != 0) {
                    // Only a count that reached 89 is continued. With base 88, ticks 1 to 12 take
                    // the ring from 89 to 100 at interval 30, where it hides.
                    if (bmsg.progress == 89) {
                        setLoading(loadingCircleView, 30, 100, bmsg.progress - 1);
                    }
                } else {
                    loadingCircleView.setVisibility(View.GONE);
                }
                break;
            //发送失败
            case 2:
                // Stops any running count, so a failed send does not keep filling the ring.
                xnTimer.cancel();
                right_status.setVisibility(View.VISIBLE);
                loadingCircleView.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The retry resets the stored progress, resends through
                        // msgTools.sendFailed and restarts the count from 0 over 89 steps.
                        rightVideoEntity.progress = 0;
                        msgTools.sendFailed(bmsg);
                        setLoading(loadingCircleView, 100, 89, 0);
                        loadingCircleView.setVisibility(View.VISIBLE);
                        view.setVisibility(View.INVISIBLE);
                    }
                });
                break;

        }
    }

    /**
     * The shown progress is baseNum plus the timer's tick value, and each tick also stores it in
     * the message.
     */
    private void setLoading(final LoadingCircleView loadingCircleView, int intervalShou, int stepCount, final int baseNum) {

        xnTimer.cancel();
        xnTimer.intervalTimeEnd(intervalShou, stepCount, new XNTimer.OnIntervalTimeEndListener() {
            @Override
            public void OnIntervalTimeEnd(int time) {

                int progress = baseNum + time;
                rightVideoEntity.progress = progress;
                System.out.println("OnIntervalTimeEnd=" + progress);
                System.out.println("OnIntervalTimeEnd=" + time);
                System.out.println("OnIntervalTimeEnd= rightVideoEntity.progress=" + baseNum);
                loadingCircleView.refreshDrawable(progress);

                // At 100 or more, the count stops, the ring hides and right_status is shown.
                if (baseNum + time >= 100) {
                    xnTimer.cancel();
                    loadingCircleView.setVisibility(View.GONE);
                    right_status.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops ticks from touching the views and the message after the row leaves
        // the window.
        xnTimer.cancel();
    }
}
