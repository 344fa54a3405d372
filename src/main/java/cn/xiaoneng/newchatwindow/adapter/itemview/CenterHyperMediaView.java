/*
 * Shows a hyper-media chat message in a WebView and tells the chat adapter when the message's size
 * settles. setData fills the WebView through NHyperMsg. Two events hand this view to xnTimer as
 * its time-end listener: WebView layout changes while the message is new, and 1005 observer
 * messages whose container size differs from the last one seen. onTimeEnd then posts 1002 on the
 * CHAT_ADAPTER channel and stops listening for WebView layout changes.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.xiaoneng.newchatwindow.adapter.bubble.Bubble;
import cn.xiaoneng.richtext.NHyperMsg;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.XNTimer;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;

import com.xiaoneng.xnchatui.R;

public class CenterHyperMediaView extends BaseView implements View.OnLayoutChangeListener, Bubble.OnNextListener, ObserverTools.OnObserverToolListener, XNTimer.OnTimeEndListener {
    public LinearLayout ll_center_webview;
    public WebView wv_center;
    private NMsg centerHyperEntity;
    private LeftPreviewView preview;
    /**
     * Last container size seen by onNext; both values are 0 until the first matching 1005 message.
     */
    private int lastW, lastH;
    private XNTimer xnTimer;
    /**
     * Copied from the message in setData, so layout changes before setData are ignored.
     */
    boolean isNewMsg;

    public CenterHyperMediaView(Context context) {
        super(context);
    }

    public CenterHyperMediaView(Context context, MsgTools msgTools) {
        super(context, msgTools);
    }

    public CenterHyperMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CenterHyperMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int initLayout() {
        return R.layout.nt_chatting_item_msg_centerhyper;
    }

    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        initView();
    }

    private void initView() {
        ll_center_webview = (LinearLayout) findViewById(R.id.ll_center_webview);
        preview = (LeftPreviewView) findViewById(R.id.preview);
        wv_center = (WebView) findViewById(R.id.wv_center);
        // Registered once here and removed in onTimeEnd.
        wv_center.addOnLayoutChangeListener(this);
        xnTimer = new XNTimer();
    }

    public void setData(NMsg centerHyperEntity) {
        this.centerHyperEntity = centerHyperEntity;
        isNewMsg = centerHyperEntity.isNewMsg;
        try {
            ll_center_webview.setVisibility(VISIBLE);
            // The web container is always shown and the preview hidden; the WebView is filled only
            // when hyperhtml is non-empty.
            preview.setVisibility(GONE);
            if (!TextUtils.isEmpty(centerHyperEntity.hyperhtml)) {
                new NHyperMsg(wv_center, centerHyperEntity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }




    @Override
    public void onNext() {
    }

    @Override
    public void onNext(int key, Object... obj) {
        switch (key) {
            case 1005:
                if (obj[0].equals(centerHyperEntity.msgID)) {
                    CenterHyperMediaView sdk_webview = (CenterHyperMediaView) obj[1];
                    int width = sdk_webview.ll_center_webview.getWidth();
                    int height = sdk_webview.ll_center_webview.getHeight();
                    // Only a real size change calls the timer. For example, 0x0 to 320x180 stores
                    // the new size and calls it, while a repeated 320x180 does nothing.
                    if (width != lastW || height != lastH) {
                        lastW = width;
                        lastH = height;
                        xnTimer.doLastTimeEnd(500, this);
                    }
                }
                break;
        }
    }


    @Override
    public void onTimeEnd() {
        // After this the WebView's layout listener is gone, so later layout changes no longer
        // reach the timer.
        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1002);
        wv_center.removeOnLayoutChangeListener(this);
        xnTimer.cancel();
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Skips layout passes with a right edge of 1, as well as messages that are not new.
        if (right != 1 && isNewMsg) {
            xnTimer.doLastTimeEnd(800, this);
        }
    }
}
