/*
 * Binds chat messages into the list's item views and handles what the user can do with them. Text
 * bodies are turned into styled spans, with clickable URLs and phone numbers and emoji expansion,
 * and the JSON segment formats are unpacked into text or thumbnails. Other helpers show
 * timestamps, send status with retry, the picture viewer and voice playback. A long press is
 * detected by polling during a touch and opens the copy popup, and the shared haslongclick flag
 * stops a URL click from firing after that long press. Playback state lives in fields shared by
 * all rows, so a recycled row can pick up the running animation. refreshData must supply the
 * message list before the timestamp and display-count logic can return anything.
 */
package cn.xiaoneng.newchatwindow.adapter.itemview;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.provider.Browser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.xiaoneng.chatoperator.voice.voicemessage.LoadVoice;
import cn.xiaoneng.chatuicore.NSDKMsgUtils;
import cn.xiaoneng.dbcenter.NDbManger;
import cn.xiaoneng.emoji.XNEmotion;
import cn.xiaoneng.newchatwindow.adapter.bubble.BubbleTool;
import cn.xiaoneng.picture.ShowPictureActivity;
import cn.xiaoneng.uiview.NPhoneEmoji;
import cn.xiaoneng.uiview.XNCustomImageView;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.utils.MD5Util;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.common.ObserverTools;
import cn.xiaoneng.utils.common.XNExplorerActivity;
import cn.xiaoneng.utils.common.XNUIUtils;
import cn.xiaoneng.utils.entity.NMsg;
import cn.xiaoneng.utils.entity.ObMsgBean;
import cn.xiaoneng.utils.imageutil.ImageShow;

import com.xiaoneng.xnchatui.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgTools {
    /**
     * Fetched once at construction; it supplies the picture, thumbnail and audio directories, the
     * client type checked for right-side rich content, and the portrait bitmaps.
     */
    public final GlobalUtil globalUtil;
    public OnToolListener mListener;
    /**
     * The same list reference handed in by refreshData; TimeStamp2Date reads the previous message
     * from it, and getShowMsgNum and getCurrentFistLineMsg read its size.
     */
    public List<NMsg> _coll;
    /**
     * Side codes: the text helpers take 0 for left and 1 for right, while playVoice and stopVoice
     * compare only against LEFT_VOICE (4) and RIGHT_VOICE (5), so any other value skips the icon
     * changes.
     */
    public final int LEFT_TEXT = 0;
    public final int RIGHT_TEXT = 1;
    public final int LEFT_VOICE = 4;
    public final int RIGHT_VOICE = 5;
    /**
     * Effective display count, recomputed by getShowMsgNum as the requested _setDisplaymsgnum
     * clamped to the list size; getCurrentFistLineMsg reads whatever value it last stored.
     */
    public int _displaymsgnum = 20;
    public int _setDisplaymsgnum = 20;
    public Context _context;
    /**
     * Set to 0 for each right-side plain text bind and to 1 as soon as the content contains
     * "text", even if the later JSON parse fails.
     */
    public int msgSYS = 0;
    public TextView lastTextView;
    /**
     * Raised by the long-press poller and consumed by textUrlClick, so the ClickableSpan click
     * that follows a long press opens nothing.
     */
    public boolean haslongclick = false;
    public int lastcopyposition = 0;//点击复制上一次复制对应的索引
    /**
     * Screen coordinates of the touched view's top-left corner, written on ACTION_DOWN and read by
     * the poller when it opens the copy popup.
     */
    float x;
    float y;
    /**
     * Runs the long-press poller on the thread that created this object, which is the UI thread
     * when the adapter constructs it there.
     */
    private Handler mHander = new Handler();
    /**
     * Only one copy popup exists at a time; showCopyPop dismisses the old one before creating the
     * next, and destroy dismisses the last.
     */
    private PopupWindow menuWindow;
    private AnimationDrawable _anim;
    private ImageView _iv_Playing;
    /**
     * Local path of the clip last started by playVoice; clickToPlayVoice compares it with a row's
     * paths to decide whether that row shows the running animation.
     */
    private String _playingDirTag = "";
    /**
     * List position of the last voice row clicked; a second click on the same position while
     * playing stops playback instead of restarting it.
     */
    public int lastplayposition = -1;
    /**
     * Side of the clip that is playing, starting at RIGHT_VOICE; the no-argument stopVoice uses it
     * to pick which static icon to restore.
     */
    private int playingLeftOrRight = 5;
    private MediaPlayer _mediaPlayer = new MediaPlayer();
    /**
     * True from a start in playVoice until completion or stopVoice; each path that sets it also
     * sets _anim and _iv_Playing first, which stopVoice relies on.
     */
    public boolean _playState = false;
    /**
     * Cache from a voice URL to the local file LoadVoice downloaded, so a second play of the same
     * URL skips the download.
     */
    private Map<String, String> _voiceMap = new HashMap<String, String>();

    private boolean isIntercreptTouch;
    private BubbleTool bubbleTool;

    public MsgTools(Context context) {
        this._context = context;
        globalUtil = GlobalUtilFactory.getGlobalUtil();
    }

    /**
     * Detects a long press by polling rather than with a long-click listener, so normal touch
     * handling, including ClickableSpan links, still runs. Every 100 ms after ACTION_DOWN the
     * poller checks whether the finger is still down; once more than 1000 ms have passed it raises
     * haslongclick and either calls the SDK's long-click listener with the message content or
     * opens the copy popup.
     */
    public void initCopyFunction(final XNListView listView, final TextView tv, final int leftOrRight,
                                 final int position, final NMsg msgentity) {
        if (tv != null) {
            tv.setOnTouchListener(new View.OnTouchListener() {
                private boolean isCanLongClick;
                private long downTime;

                public boolean onTouch(final View view, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:

                            // Each new touch re-arms the poller and clears any long-press flag
                            // left from an earlier gesture.
                            isCanLongClick = true;
                            haslongclick = false;

                            downTime = System.currentTimeMillis();

                            // Raw minus local coordinates cancel the finger offset and leave the
                            // view's own top-left corner on screen; for example a raw X of 260
                            // with a local X of 60 gives 200.
                            y = event.getRawY() - event.getY();
                            x = event.getRawX() - event.getX();

                            // The first check runs 100 ms after the down event; the runnable
                            // re-posts itself until it fires or the press ends.
                            mHander.postDelayed(new Runnable() {
                                public void run() {
                                    // If the finger has been lifted or the list is scrolling the
                                    // runnable stops without re-posting, so the long press is
                                    // abandoned for this gesture.
                                    if (isCanLongClick && !listView.isScrolling()) {//ListView正在滚动的时候也不会执行长按
                                        if ((System.currentTimeMillis() - downTime) > 1000) {
                                            haslongclick = true;
                                            if (NSDKMsgUtils.getInstance()._OnMsgLongClickListener != null) {
                                                NSDKMsgUtils.getInstance()._OnMsgLongClickListener.onMsgLongClick(leftOrRight, msgentity.msgContent);
                                            } else {
                                                showCopyPop(_context, tv, "", "", leftOrRight, position, false, x, y);
                                            }
                                        } else {
                                            // Not yet past 1000 ms, so check again in another 100
                                            // ms; about ten polls pass before the long press
                                            // fires.
                                            mHander.postDelayed(this, 100);
                                        }
                                    }
                                }
                            }, 100);

                            break;

                        case MotionEvent.ACTION_UP:
                            isCanLongClick = false;
                            break;

                        default:
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the TextView's own link and
                    // scroll handling still receives it.
                    return false;
                }
            });
        }
    }

    /**
     * Inflates the copy popup, shows the "copy URL" button only for links, and puts the popup just
     * above the touched view, centred on it. In link mode the two buttons copy the given content
     * and url arguments; otherwise the button copies the view's current text and records which row
     * was copied.
     */
    public void showCopyPop(final Context context, final TextView view, final String url, final String content, final int leftOrRight,
                            final int position, boolean isLink, float x, float y) {

        LayoutInflater layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view_pop = layoutinflater.inflate(R.layout.nt_popupwindow_copy_linkcard, null);

        TextView btn_copytext = null;
        TextView btn_copyurl = null;

        if (isLink) {
            btn_copytext = (TextView) view_pop.findViewById(R.id.btn_copytext);
            btn_copyurl = (TextView) view_pop.findViewById(R.id.btn_copyurl);
            btn_copyurl.setVisibility(View.VISIBLE);
        } else {
            btn_copytext = (TextView) view_pop.findViewById(R.id.btn_copytext);
            btn_copyurl = (TextView) view_pop.findViewById(R.id.btn_copyurl);
            btn_copyurl.setVisibility(View.GONE);
        }

        // Dismissing first keeps at most one popup on screen when long presses come in quick
        // succession.
        if (menuWindow != null)
            menuWindow.dismiss();
        menuWindow = new PopupWindow(view_pop,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuWindow.setOutsideTouchable(true);
        menuWindow.update();
        menuWindow.setBackgroundDrawable(new BitmapDrawable());

        // The popup is not attached yet, so it is measured with UNSPECIFIED specs to learn the
        // natural size needed to position it.
        view_pop.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view_pop.getMeasuredHeight();
        int width = view_pop.getMeasuredWidth();

        int offsetX = 0;
        // Centres the popup over the view: with x 100, popup width 200 and view width 300, offsetX
        // is 100 - 100 + 150 = 150 (integer halves). A side code other than 0 or 1 leaves offsetX
        // at 0.
        if (leftOrRight == 0) {
            offsetX = (int) (x - width / 2 + view.getWidth() / 2);
        } else if (leftOrRight == 1) {
            offsetX = (int) (x - width / 2 + view.getWidth() / 2);
        }

        NtLog.e_logic("x=" + x + "width=" + width + "getwidth=" + view.getWidth() + "offsetX" + offsetX);

        // Subtracting the popup height from the view's top edge places the popup directly above
        // the message bubble.
        menuWindow.showAtLocation(view, Gravity.TOP | Gravity.LEFT, offsetX, (int) (y - height));

        // Plain text mode copies what the TextView shows at click time, trimmed, and stores the
        // position and view in lastcopyposition and lastTextView.
        if (!isLink) {
            btn_copytext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {
                    String content = view.getText().toString();

                    SpannableStringBuilder builder = new SpannableStringBuilder(content);
                    ForegroundColorSpan colSpan = new ForegroundColorSpan(R.color.xn_red);
                    builder.setSpan(colSpan, 0, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext().
                            getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content.trim());
                    lastcopyposition = position;
                    lastTextView = view;
                    menuWindow.dismiss();
                }
            });
        } else if (isLink) {
            // Link mode copies the strings passed in rather than the view text; both are trimmed,
            // so a null content or url would throw on click.
            btn_copytext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {
                    String content1 = content;
                    ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content1.trim());
                    menuWindow.dismiss();
                }
            });
            btn_copyurl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v1) {
                    String content2 = url;
                    ClipboardManager clipboard = (ClipboardManager) context.getApplicationContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(content2.trim());
                    menuWindow.dismiss();
                }
            });
        }
    }

    /**
     * Dismisses any open popup and drops the context; helpers that use _context must not be called
     * afterwards.
     */
    public void destroy() {
        if (menuWindow != null) {
            menuWindow.dismiss();
        }
        _context = null;
    }

    /**
     * 图片加载 图标加载
     *
     * @param flag
     * @param picPath
     * @param picURL
     * @param view
     * @param placeimage
     */
    public void loadPicture(int flag, String picPath, String picURL, ImageView view, int placeimage) {

        // With no URL the local path doubles as the source passed to ImageShow.
        if (picURL == null) {
            picURL = picPath;
        }

        // For the default agent portrait placeholder, a portrait bitmap already held in globalUtil
        // is shown directly and nothing is loaded.
        if (R.drawable.nt_icon_portait_kefu_default == placeimage && globalUtil.waiterIcon != null) {
            view.setImageBitmap(globalUtil.waiterIcon);
        } else {
            ImageShow.getInstance(_context).DisplayImageNoPlace(picPath, picURL, view, placeimage, placeimage, flag);
        }
    }

    /**
     * @param view 需要显示消息发送时间的TextView
     * @param bmsg 需要显示消息的消息实体
     */
    public void initTimeStampShow(TextView view, NMsg bmsg, int position) {
        // The timestamp label is hidden whenever TimeStamp2Date returns null or blank, which is
        // how rows close in time to the previous one skip it.
        if (view != null && bmsg != null) {

            int showAfter = position;
            String msgtime = bmsg.msgTime + "";
            String result = TimeStamp2Date(msgtime, showAfter, _coll);

            if (result != null && result.trim().length() != 0) {
                view.setVisibility(View.VISIBLE);
                view.setText(result);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 时间戳转时间 聊天消息
     * 这里回用到局部变量 上一条记录的值
     *
     * @return string "时:分" 或者"月-日 时:分"
     */
    @SuppressLint("SimpleDateFormat")
    public String TimeStamp2Date(String strtime, int itemposition, List<NMsg> list) {
        // Returns the label to show above a message, or null to hide it. A label appears on the
        // row at getCurrentFistLineMsg(), and on any other row only when the previous message has
        // a non-zero time at least one minute earlier. Messages from today show "HH:mm" and older
        // ones "MM-dd HH:mm". Needs the list and a non-negative position, otherwise it returns
        // null.
        String result = null;

        if (list == null) {
            return result;
        }

        if (list.size() == 0) {
            return result;
        }

        if (itemposition < 0) {
            return result;
        }

        NMsg lastMessage = null;
        // Position 0 has no predecessor, so lastTime stays 0 and the row is hidden unless it is
        // also the first displayed row.
        if (itemposition != 0) {
            lastMessage = list.get(itemposition - 1);
        }

        long lastTime = 0;
        if (lastMessage != null) {
            lastTime = lastMessage.msgTime;
        }

        long currentTime = Long.parseLong(strtime);

        // Example: previous at 10:00:00 and current at 10:00:45 differ by 45000 ms, under 60000,
        // so the label is skipped; at 10:01:30 the 90000 ms gap shows it.
        boolean isTimeSmall = currentTime - lastTime < 1 * 60 * 1000;
        if (itemposition != getCurrentFistLineMsg() && (lastTime == 0 || isTimeSmall)) {
            return result;
        }

        Long timestamp = Long.parseLong(strtime);
        // SimpleDateFormat uses the default time zone, so the label follows the device clock
        // settings.
        result = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(timestamp));

        try {
            // The first six characters of "MM-dd HH:mm" are "MM-dd " including the space; if they
            // match the current time's, the message is from today and only the hour and minute are
            // shown.
            String _newdateflag = result.substring(0, 6);
            Long newtimestamp = Long.parseLong(XNUIUtils.getTime());
            String _olddateflag = new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(newtimestamp)).substring(0, 6);

            if (_newdateflag.equals(_olddateflag)) {
                SimpleDateFormat mSimpleDateFormat = new java.text.SimpleDateFormat("HH:mm");
                result = mSimpleDateFormat.format(new java.util.Date(timestamp));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Index of the first displayed message: list size minus the display count, for example 50 - 20
     * = 30. Without a list it returns 0.
     */
    public int getCurrentFistLineMsg() {
        int num = 0;
        if (_coll != null) {
            num = _coll.size() - _displaymsgnum;
        }
        return num;
    }

    public void setOnToolListener(OnToolListener mOnToolHandler) {
        this.mListener = mOnToolHandler;
    }

    public void setShowMsgNum(int num) {
        this._setDisplaymsgnum = num;
    }

    /**
     * Clamps the requested count to the list size, for example a request of 20 with 8 messages
     * stores and returns 8, and caches the result in _displaymsgnum.
     */
    public int getShowMsgNum() {
        if (_coll == null) {
            return 0;
        }
        if (_setDisplaymsgnum <= _coll.size()) {
            _displaymsgnum = _setDisplaymsgnum;
        } else {
            _displaymsgnum = _coll.size();
        }

        return _displaymsgnum;
    }

    /**
     * 对于message中的链接和电话要单独显示成超链接形式
     *
     * @param type
     * @param holder
     * @param bmsg
     */
    public void startAPPactivity(Object holder, NMsg bmsg, int type) {
        // Thin wrapper that skips null holders or messages and passes the raw content to
        // startXNexplorer.
        if (holder != null && bmsg != null) {
            startXNexplorer(holder, bmsg.msgContent, type);
        }
    }

    public void startXNexplorer(Object holder, String input_msgcontent, int type) {
        if (holder == null) {
            return;
        }

        if (TextUtils.isEmpty(input_msgcontent)) {
            return;
        }

        LeftTextView leftholder = null;
        RightTextView rightholder = null;
        TextView thetextview = null;

        // Type 0 casts the holder to LeftTextView and any other type to RightTextView; the left
        // layout's image container is hidden first and shown again only if an image segment is
        // found.
        if (type == 0) {//左侧
            leftholder = (LeftTextView) holder;
            leftholder.ll_child.setVisibility(View.GONE);
            leftholder.tvContent.setVisibility(View.VISIBLE);
            thetextview = leftholder.tvContent;
        } else {//右侧
            rightholder = (RightTextView) holder;
            thetextview = rightholder.sdk_tvContent;
        }

        // Phone emoji codes are decoded before any JSON parsing, so the later checks run on
        // decoded text.
        String input_msgcontent2 = NPhoneEmoji.decode(input_msgcontent);
        String msgtext = input_msgcontent2;

        thetextview.setVisibility(View.VISIBLE);

        // Right side: when clientType is 1, content containing "imgUrl" shows a thumbnail and
        // content containing "fileUrl" shows a file icon instead of text; everything else is shown
        // as text.
        if (type == 1) {


            //右侧没有多图文和图文结合
            if (globalUtil.clientType == 1 &&
                    input_msgcontent2.contains("imgUrl")) {
                thetextview.setVisibility(View.GONE);

                rightholder.iv_child.setVisibility(View.VISIBLE);

                try {
                    // First tries a single JSON object with an imgUrl; if that fails it falls back
                    // to an array whose elements each hold a JSON string under "text".
                    JSONObject pareobj = new JSONObject(input_msgcontent2);
                    String thumbImgUrl = pareobj.optString("imgUrl");
                    ImageShow.getInstance(_context).DisplayImage(4, globalUtil.picthumbdir,
                            thumbImgUrl, rightholder.iv_child, null, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default,
                            null);
                } catch (Exception e) {
                    try {
                        // Each element loads into the same ImageView, so when there are several
                        // thumbnails the last one requested is the one left showing.
                        JSONArray jsonarray2 = new JSONArray(input_msgcontent2);
                        int allsize = jsonarray2.length();

                        for (int index = 0; index < allsize; index++) {

                            JSONObject obj = jsonarray2.getJSONObject(index);
                            String thistext = obj.getString("text");
                            JSONObject pareobj = new JSONObject(thistext);
                            String thumbImgUrl = pareobj.optString("imgUrl");
                            ImageShow.getInstance(_context).DisplayImage(4, globalUtil.picthumbdir,
                                    thumbImgUrl, rightholder.iv_child, null, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default,
                                    null);
                        }

                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }

            } else if (globalUtil.clientType == 1 &&
                    input_msgcontent2.contains("fileUrl")) {
                thetextview.setVisibility(View.GONE);
                rightholder.iv_child.setVisibility(View.VISIBLE);
                rightholder.iv_child.setImageResource(R.drawable.nt_img_file);
            } else {
                thetextview.setVisibility(View.VISIBLE);
                rightholder.iv_child.setVisibility(View.GONE);
                msgSYS = 0;
                // Content mentioning "text" is tried as a JSON segment array: the first element's
                // text replaces the shown string, or the raw content is kept if "text" is absent,
                // and a non-empty "data" field switches the bubble to a thumbnail.
                if (msgtext.contains("text")) {
                    try {
                        msgSYS = 1;
                        JSONArray jsonarray2 = new JSONArray(msgtext);
                        JSONObject objtext = jsonarray2.getJSONObject(0);
                        msgtext = objtext.optString("text", msgtext);
                        try {
                            String dataUrl = objtext.optString("data");
                            if (!TextUtils.isEmpty(dataUrl)) {
                                thetextview.setVisibility(View.GONE);
                                rightholder.iv_child.setVisibility(View.VISIBLE);
                                ImageShow.getInstance(_context).DisplayImage(4, globalUtil.picthumbdir, dataUrl,
                                        rightholder.iv_child, null, R.drawable.nt_pic_download_default, R.drawable.nt_pic_download_default, null);
                            }
                        } catch (Exception e) {
                        }

                    } catch (Exception e) {
                    }
                }

                // URL and phone spans are added before emoji expansion, using positions in
                // msgtext, which matches the builder exactly here.
                SpannableStringBuilder spannabtext = new SpannableStringBuilder(msgtext);
                matchUrl(thetextview, spannabtext, msgtext);
                //插入表情到字符串
                thetextview.setText(XNEmotion.getInstance().getExpressionString(_context, spannabtext));
            }
        } else {//对方发送的内容

            SpannableStringBuilder allspan = new SpannableStringBuilder();

            // The expired-message notice is shown as it is, without JSON parsing.
            if (input_msgcontent2 != null && input_msgcontent2.equals(_context.getResources().getString(R.string.xn_sdk_msgoutdate))) {
                allspan.append(input_msgcontent2);
            } else {
                try {

                    String Text = "text";
                    String rich_Type = "richType";
                    String rich_Data = "data";

                    String rich_IMAGE = "IMAGE";

                    SpannableStringBuilder spannabtext = null;
                    boolean shouldshowtext = false;
                    boolean shouldshowimg = false;
                    // Left side content is a JSON array of segments appended in order; a parse
                    // failure part way keeps the segments already appended and leaves the
                    // visibility flags unapplied.
                    JSONArray jsonarray2 = new JSONArray(input_msgcontent2);
                    int allsize2 = jsonarray2.length();
                    for (int index = 0; index < allsize2; index++) {
                        JSONObject obj = jsonarray2.getJSONObject(index);
                        String thistext = obj.optString(Text);
                        int textsize = obj.optInt("textSize");
                        String richType = obj.optString(rich_Type, "");
                        String richdata = obj.optString(rich_Data, "");

                        // An image segment loads a thumbnail cached under MD5 of the "data" URL
                        // plus ".jpg", and the click opens the full-size viewer with the same name
                        // under picdir.
                        if (richType.equals("image")) {
                            String picurl = obj.optString("data");
                            shouldshowimg = true;

                            loadPicture(2, globalUtil.picthumbdir + MD5Util.encode(picurl) + ".jpg", richdata,
                                    leftholder.iv_child, R.drawable.nt_pic_download_default);
                            // 点击跳转查看大图
                            leftholder.ll_child.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(_context, ShowPictureActivity.class);
                                    intent.putExtra("pictureextension", "unknown");
                                    intent.putExtra("picturesource", richdata);
                                    intent.putExtra("picturelocal", globalUtil.picdir + MD5Util.encode(picurl) + ".jpg");

                                    _context.startActivity(intent);
                                }
                            });
                        } else if (richType.equalsIgnoreCase("link")) {
                            // A link segment with a "data" target makes its whole text one span
                            // opening that target in XNExplorerActivity; without one, URLs and
                            // phone numbers inside the text are detected instead.
                            spannabtext = new SpannableStringBuilder(thistext);
                            shouldshowtext = true;

                            if (richdata.length() == 0) {
                                matchUrl(thetextview, spannabtext, thistext);
                            } else {
                                spannabtext.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        Intent intenta = new Intent(_context, XNExplorerActivity.class);
                                        intenta.putExtra("urlintextmsg", richdata);
                                        _context.startActivity(intenta);
                                    }
                                }, 0, thistext.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else if (richType.equals(rich_IMAGE)) {
                            // An "IMAGE" segment only appends its text and does not set
                            // shouldshowtext, so on its own it leaves the text view hidden.
                            spannabtext = new SpannableStringBuilder(thistext);
                        } else if (TextUtils.isEmpty(richType)) {


                            // A segment with no richType is plain text, styled by an optional
                            // textStyles array of {style, offset, length} entries.
                            String extrastyle = obj.optString("textStyles", "");

                            // Two trailing spaces are appended; style offsets index into thistext,
                            // so they still line up with the builder.
                            spannabtext = new SpannableStringBuilder(thistext + "  ");

                            leftholder.tvContent.setVisibility(View.VISIBLE);
                            shouldshowtext = true;

                            if (!TextUtils.isEmpty(extrastyle)) {
                                JSONArray parematjson = new JSONArray(extrastyle);
                                if (parematjson.length() == 0) {
                                } else {

                                    // Each entry applies one style: a "#" colour string, or BOLD,
                                    // ITALIC or UNDERLINE. For example
                                    // {"style":"#FF0000","offset":0,"length":5} colours the first
                                    // five characters red.
                                    for (int jsonindex = 0; jsonindex < parematjson.length(); jsonindex++) {
                                        JSONObject json = parematjson.getJSONObject(jsonindex);

                                        String thestyle = json.optString("style");
                                        int offset = json.optInt("offset");
                                        int length = json.optInt("length");

                                        if (!TextUtils.isEmpty(thestyle)) {
                                            if (thestyle.startsWith("#")) {

                                                spannabtext.setSpan(new ForegroundColorSpan(Color.parseColor(thestyle)), offset,
                                                        offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }

                                        if (!TextUtils.isEmpty(thestyle)) {
                                            if (thestyle.equals("BOLD")) {
                                                spannabtext.setSpan(new StyleSpan(Typeface.BOLD), offset,
                                                        offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }

                                        if (!TextUtils.isEmpty(thestyle)) {
                                            if (thestyle.equals("ITALIC")) {
                                                spannabtext.setSpan(new StyleSpan(Typeface.ITALIC), offset,
                                                        offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }

                                        if (!TextUtils.isEmpty(thestyle)) {
                                            if (thestyle.equals("UNDERLINE")) {
                                                spannabtext.setSpan(new UnderlineSpan(), offset,
                                                        offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                            }
                                        }

                                        // The segment's textSize is applied in dip to each styled
                                        // range, so a segment with no textStyles entries keeps the
                                        // default size.
                                        if (textsize != 0) {
                                            spannabtext.setSpan(new AbsoluteSizeSpan(textsize, true), offset,
                                                    offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                        }
                                    }
                                }
                            }
                            // Positions come from thistext, which is the builder's text minus the
                            // two trailing spaces, so matches land at the same indices.
                            matchUrl(thetextview, spannabtext, thistext);
                        }

                        // Clearing after the append means a later segment of unknown type, which
                        // builds nothing, cannot append this one a second time.
                        if (spannabtext != null) {
                            allspan.append(spannabtext);
                            spannabtext = null;
                        }
                    }//end FOR循环

                    // Visibility is decided after all segments are read, so one image segment
                    // anywhere shows the image container.
                    if (shouldshowimg) {
                        leftholder.ll_child.setVisibility(View.VISIBLE);
                    } else {
                        leftholder.ll_child.setVisibility(View.GONE);
                    }

                    if (shouldshowtext) {
                        leftholder.tvContent.setVisibility(View.VISIBLE);
                    } else {
                        leftholder.tvContent.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            //插入表情到字符串
            thetextview.setText(XNEmotion.getInstance().getExpressionString(_context, allspan));
        }
    }

    /**
     * Adds clickable spans for URLs found in msb and phone numbers found in msg. Span positions
     * are taken from msg, so callers pass an msg whose text is the leading part of msb.
     */
    public void matchUrl(TextView t, SpannableStringBuilder msb, final String msg) {
        List<String> urlList = findUrl(t, msb.toString());
        List<String> teleList = findTelephoneno(msg);

        // findUrl returns null for empty input, hence the null check; findTelephoneno always
        // returns a list.
        if (urlList != null && urlList.size() != 0) {
            for (final String url : urlList) {
                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        //设置文本的颜色
                        ds.setColor(Color.BLUE);
                        //超链接形式的下划线，false 表示不显示下划线，true表示显示下划线
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        Context c = widget.getContext();
                        //这里自行加 intent,扩展功能;例如webview,浏览器,其他等
                        textUrlClick(c, url);
                    }
                };
                // indexOf finds the first occurrence, so a URL appearing twice gets both spans on
                // its first occurrence.
                int index = msg.indexOf(url);
                msb.setSpan(span, msg.indexOf(url), index + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Phone spans are blue without underline, and a click opens the dialer with the number
        // filled in through ACTION_DIAL rather than placing the call.
        if (teleList.size() != 0) {
            for (final String phoneNo : teleList) {//phoneNo手机号码

                ClickableSpan span = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        //设置文本的颜色
                        ds.setColor(Color.BLUE);
                        //超链接形式的下划线，false 表示不显示下划线，true表示显示下划线
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View widget) {
                        Context c = widget.getContext();

                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNo));
                        c.startActivity(intent);
                    }
                };
                //最后将SpannableString添加到msb中
                int index = msg.indexOf(phoneNo);
                msb.setSpan(span, msg.indexOf(phoneNo), index + phoneNo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    // 分析信息源文本中的呼叫电话
    public List<String> findTelephoneno(String sourceString) {
        // Anchored with ^ and $ and compiled without MULTILINE, so it matches only when the whole
        // string is one number and the list holds at most one entry. Example: "13500000000"
        // matches, while "call 13500000000" gives an empty list.
        String tel = "^(" +
                "(0(10|2\\d|[3-9]\\d\\d)[- ]{0,3}\\d{7,8}|0?1[3584]\\d{9})" +
                ")$";

        Pattern p = Pattern.compile(tel, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sourceString);

        List<String> telmsg = new ArrayList<String>();
        while (m.find()) {
            String te = m.group();
            telmsg.add(te);
        }

        return telmsg;
    }

    // 分析信息源文本中的 网址url
    public List<String> findUrl(TextView v, String sourceString) {
        // Empty or null input returns null, not an empty list.
        if (sourceString == null || sourceString.length() == 0) {
            return null;
        }

        String regexurl = "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)";

        Pattern p = Pattern.compile(regexurl, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(sourceString);

        List<String> teleList = new ArrayList<String>();
        while (m.find()) {
            String te = m.group();
            teleList.add(te);
        }

        return teleList;
    }

    /**
     * Resolves a URL span click. A click right after a long press is swallowed and resets the
     * flag; otherwise an SDK URL listener takes the URL if one is set.
     */
    public void textUrlClick(Context context, String listurl) {
        String url = listurl;

        if (url == null || url.trim().length() == 0) {
            return;
        }

        if (haslongclick) {
            haslongclick = false;
        } else {

            if (!outPutUrlClickEvent(listurl)) {
                if (URLUtil.isNetworkUrl(url) || url.contains("www.") || url.contains("cg.")) {

                    Intent intenta = new Intent(context, XNExplorerActivity.class);
                    intenta.putExtra("urlintextmsg", url);
                    context.startActivity(intenta);
                } else {
                    // Other schemes go to ACTION_VIEW only when an activity can handle them, so an
                    // unhandled scheme is ignored instead of throwing.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                        context.startActivity(intent);
                    }
                }
            }
        }
    }

    /**
     * Returns true when an SDK-level URL listener exists and was called, which stops the default
     * handling in textUrlClick.
     */
    public boolean outPutUrlClickEvent(String url) {
        if (NSDKMsgUtils.getInstance().onUrlMsgClickListener != null) {
            NSDKMsgUtils.getInstance().onUrlMsgClickListener.onUrlMsgClick(url);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only sets the visitor portrait bitmap when one is held in globalUtil; no click listener is
     * attached here.
     */
    public void setUserIconClickListener(XNCustomImageView iv) {
        if (GlobalUtilFactory.getGlobalUtil().vistorPortrait != null) {
            iv.setImageBitmap(GlobalUtilFactory.getGlobalUtil().vistorPortrait);
        }
    }

    public void showSendStatus(final NMsg bmsg, final ProgressBar pb, final View ivFailed) {
        if (bmsg == null || pb == null || ivFailed == null) {
            return;
        }

        // Statuses 0 and 1 hide the failure icon; any other status apart from 2 leaves it as the
        // recycled view had it.
        switch (bmsg.sendStatus) {//0:成功，1：正在发送中，2:失败
            case 0://发送成功
                ivFailed.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivFailed.setVisibility(View.INVISIBLE);
                break;
            case 2://发送失败
                ivFailed.setVisibility(View.VISIBLE);
                // Tapping the failure icon resends, tells the chat adapter observer with code 1000
                // and the message ID, and hides the icon at once.
                ivFailed.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sendFailed(bmsg);
                        ObserverTools.getInstance(ObMsgBean.CHAT_ADAPTER).setMsg(1000, bmsg.msgID);
                        ivFailed.setVisibility(View.INVISIBLE);
                    }
                });
                break;
        }
    }

    /**
     * Removes the failed message from the SDK list and, if the database helper exists, from
     * storage, then resends it under the same ID through the sender for its type: 11 text, 12
     * picture, 13 voice, 14 video. Without a database helper the message is removed but not
     * resent.
     */
    public void sendFailed(NMsg peermsg) {

        NSDKMsgUtils.getInstance().removeSameMsg(peermsg.msgID);

        if (NDbManger.getInstance().getNDBHelper() != null) {
            NDbManger.getInstance().getNDBHelper().deleteMsg(peermsg.msgID);

            if (peermsg.msgType == 11) {

                // Text stored as a JSON segment array marked "notText" is reduced to the first
                // segment's text before resending.
                if (peermsg.msgContent.contains("notText")) {
                    try {
                        JSONArray array = new JSONArray(peermsg.msgContent);
                        peermsg.msgContent = array.getJSONObject(0).optString("text");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                NSDKMsgUtils.getInstance().sendTextMsg(peermsg.msgContent, peermsg.msgID);
            } else if (peermsg.msgType == 12) {

                NSDKMsgUtils.getInstance().sendPicMsg(peermsg.filePath, peermsg.thumbPath, 0, peermsg.msgID);
            } else if (peermsg.msgType == 13) {

                NSDKMsgUtils.getInstance().sendVoiceMsg(peermsg.filePath, peermsg.duration, peermsg.msgID);
            } else if (peermsg.msgType == 14) {

                NSDKMsgUtils.getInstance().sendVideoMsg(peermsg.picPath, peermsg.videoPath, peermsg.duration, peermsg.msgID);
            }
        }
    }

    /**
     * Sets the voice bubble width in proportion to the clip length and the duration label.
     * Durations over 60 are clamped to 60 on the message itself; a zero duration leaves the width
     * unchanged and the label blank.
     */
    public void setVoiceLength2UI(RelativeLayout rl_voice, TextView tv_length, NMsg voiceMsg) {
        if (rl_voice != null && tv_length != null && voiceMsg != null) {

            /* *
             *  音频代码开始
            **/
            ViewGroup.LayoutParams _voiceParams = rl_voice.getLayoutParams();
            if (voiceMsg.duration != 0) {//当音频时长不为0时，按时长调整宽度
                if (voiceMsg.duration > 60) {//如果大于1分钟了
                    voiceMsg.duration = 60;//固定在1分钟
                }

                //按时长（最长60秒）计算布局宽度
                int length = (int) (XNUIUtils.px2dip(_context, XNUIUtils.getDevicePixelInfo(_context)[0]) * 8.0F / 20.0F
                        * (voiceMsg.duration / 60.0F)) + 60;

                // Width in dp is the first value from getDevicePixelInfo in dp, times 8/20, times
                // duration/60, plus 60. Example: if that value is 1080 px at density 3 it is 360
                // dp, and a 30 s clip gives 360 × 0.4 × 0.5 + 60 = 132 dp.
                _voiceParams.width = XNUIUtils.dip2px(_context, length);
                rl_voice.setLayoutParams(_voiceParams);

            }
            /* *
             *  音频代码结束
             **/

            //当录制的时间为0秒时，不显示录音的时间
            if (voiceMsg.duration == 0) {
                tv_length.setText("");
            } else {
                // Shown as whole seconds followed by an apostrophe, for example 12'.
                tv_length.setText((int) voiceMsg.duration + "\'");
            }
        }
    }

    /**
     * 语音播放
     *
     * @param left_right 播放动画的对象的类型，是左侧还是右侧的布局
     * @param voiceSrc   语音路径
     * @param imageView  展示动画的view
     */
    private void playVoice(int left_right, String voiceSrc, ImageView imageView) {

        // Playback first stops the clip playing from any row and any background music, then starts
        // the speaker animation before the file is checked.
        if (imageView == null || voiceSrc == null) {
            return;
        }

        //如果已经在播放，先停止
        stopVoice(playingLeftOrRight, 2);
        //如果背景有声音，停止
        XNUIUtils.stopBackMusic(_context);
        //3张图片切换成动画，实现录音振动的效果
        if (left_right == RIGHT_VOICE) {
            imageView.setImageResource(R.drawable.nt_chat_voice_anim_right);
        } else if (left_right == LEFT_VOICE) {
            imageView.setImageResource(R.drawable.nt_chat_voice_anim_left);
        }

        // _anim is set before both branches, so stopVoice and the completion listener always have
        // an animation to stop.
        _anim = (AnimationDrawable) imageView.getDrawable();
        _anim.start();

        try {
            final File tempFile = new File(voiceSrc);
            // A missing or empty file is marked as playing and then stopped at once, so the icon
            // briefly animates and returns to its static frame; _playingDirTag is not updated in
            // this case.
            if (!tempFile.exists() || tempFile.length() == 0) {
                _playState = true;
                _iv_Playing = imageView;
                playingLeftOrRight = left_right;
                stopVoice(left_right, 10);
            } else {
                // The previous player is released and a new one is created for every clip.
                // prepare() runs synchronously on the calling thread.
                _mediaPlayer.release();
                _mediaPlayer = new MediaPlayer();
                _mediaPlayer.setDataSource(voiceSrc);
                _mediaPlayer.prepare();
                _mediaPlayer.start();
                _playState = true;
                // These fields let stopVoice and clickToPlayVoice find the playing clip, its icon
                // and its side later.
                _playingDirTag = voiceSrc;
                _iv_Playing = imageView;
                playingLeftOrRight = left_right;
                // On completion the listener stops whatever _anim and _iv_Playing hold at that
                // moment, which may be a rebound row's view, and shows the static last frame for
                // the clip's side.
                _mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        if (_playState) {
                            _playState = false;
                        }
                        _anim.stop();
                        //设置3张图片
                        if (left_right == RIGHT_VOICE) {
                            _iv_Playing.setImageResource(R.drawable.nt_voice_anim_right_3);
                        } else if (left_right == LEFT_VOICE) {
                            _iv_Playing.setImageResource(R.drawable.nt_voice_anim_left_3);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // A failure in setup or prepare stops the animation and restores the static icon;
            // further errors are ignored.
            try {
                //如果发生错误，则停止播放
                if (_anim != null) {
                    _anim.stop();
                }
                if (_iv_Playing != null) {
                    //设置3张图片
                    if (left_right == RIGHT_VOICE) {
                        _iv_Playing.setImageResource(R.drawable.nt_voice_anim_right_3);
                    } else if (left_right == LEFT_VOICE) {
                        _iv_Playing.setImageResource(R.drawable.nt_voice_anim_left_3);
                    }
                }
            } catch (Exception e2) {
            }
        }
    }

    /**
     * 播放停止
     *
     * @param left_right       播放动画的对象的类型，是左侧还是右侧的布局
     * @param wherefrom_stopid 来自哪个地方的请求 预留
     */
    public void stopVoice(int left_right, int wherefrom_stopid) {
        // Does nothing unless a clip is marked playing; wherefrom_stopid is not read, so only the
        // side code affects the icon restored.
        if (_playState) {//播放中
            if (_mediaPlayer.isPlaying()) {
                _mediaPlayer.stop();
            }
            _playState = false;
            _anim.stop();

            if (left_right == RIGHT_VOICE) {
                _iv_Playing.setImageResource(R.drawable.nt_voice_anim_right_3);
            } else if (left_right == LEFT_VOICE) {
                _iv_Playing.setImageResource(R.drawable.nt_voice_anim_left_3);
            }
        }
    }

    /**
     * 停止播放的重写 不传参数
     */
    public void stopVoice() {
        // Uses the side stored by the last playVoice, so the caller need not know which row is
        // playing.
        stopVoice(playingLeftOrRight, 1);
    }

    public void clickToPlayVoice(final int leftOrRight, final RelativeLayout rl_voice, final ImageView iv_voice,
                                 final NMsg chatVoiceMsg, final int position) {

        // Called when each voice row is bound: it restores the row's icon to match current
        // playback and installs the click handler that plays, stops or downloads the clip.
        if (rl_voice == null || iv_voice == null || chatVoiceMsg == null) {
            return;
        }

        String voiceurl = chatVoiceMsg.thumbUrl;
        final String voicename = chatVoiceMsg.msgContent == null ? null : new File(chatVoiceMsg.msgContent).getName();
        final String downloadlocaldir;

        // With a remote URL the clip is expected under audiodir using the file name from
        // msgContent; otherwise thumbPath is the local file.
        if (voiceurl != null && voiceurl.trim().length() != 0) {
            downloadlocaldir = globalUtil.audiodir + voicename;
        } else {
            downloadlocaldir = chatVoiceMsg.thumbPath;
        }

        // A recycled row that is not the playing clip gets the static icon, so it cannot keep an
        // animation from a previous binding.
        if (!_playingDirTag.equals(chatVoiceMsg.thumbPath) && !_playingDirTag.equals(downloadlocaldir)) {//播放的不是这段对话
            if (leftOrRight == RIGHT_VOICE) {
                iv_voice.setImageResource(R.drawable.nt_voice_anim_right_3);
            } else if (leftOrRight == LEFT_VOICE) {
                iv_voice.setImageResource(R.drawable.nt_voice_anim_left_3);
            }
        } else {
            // When the rebound row is the playing clip, a fresh animation starts on this ImageView
            // and becomes _anim and _iv_Playing, so stopping or completion updates the visible
            // view.
            if (_playState) {
                if (leftOrRight == RIGHT_VOICE) {
                    iv_voice.setImageResource(R.drawable.nt_chat_voice_anim_right);
                } else if (leftOrRight == LEFT_VOICE) {
                    iv_voice.setImageResource(R.drawable.nt_chat_voice_anim_left);
                }
                AnimationDrawable firstanim = (AnimationDrawable) iv_voice.getDrawable();
                firstanim.start();

                _anim = firstanim;
                _iv_Playing = iv_voice;

            }
        }

        final String voiceurladdress = voiceurl;
        rl_voice.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same position clicked while playing toggles playback off; any other click
                // starts this clip.
                if (_playState && lastplayposition == position) {
                    //停止当前的
                    stopVoice(leftOrRight, 3);
                } else {
                    // The position is recorded before the play attempt, even if the play later
                    // fails.
                    lastplayposition = position;
                    // Lookup order: an existing local thumbPath, then a path cached for this URL,
                    // then a download.
                    if (chatVoiceMsg.thumbPath != null && chatVoiceMsg.thumbPath.trim().length() != 0 &&
                            new File(chatVoiceMsg.thumbPath).exists()) {
                        playVoice(leftOrRight, chatVoiceMsg.thumbPath, iv_voice);
                    } else {
                        if (_voiceMap.containsKey(voiceurladdress)) {
                            playVoice(leftOrRight, _voiceMap.get(voiceurladdress), iv_voice);
                        } else {
                            // Before the download starts, any current clip is stopped and this row
                            // animates as a loading sign until playVoice takes over.
                            stopVoice(playingLeftOrRight, 4);
                            if (leftOrRight == RIGHT_VOICE) {
                                iv_voice.setImageResource(R.drawable.nt_chat_voice_anim_right);
                            } else if (leftOrRight == LEFT_VOICE) {
                                iv_voice.setImageResource(R.drawable.nt_chat_voice_anim_left);
                            }
                            AnimationDrawable firstanim = (AnimationDrawable) iv_voice.getDrawable();
                            firstanim.start();
                            // When the download finishes the URL is cached to the local path and
                            // the clip plays on the ImageView captured at bind time.
                            LoadVoice vv = new LoadVoice(new LoadVoice.OnPostLoad() {

                                @Override
                                public void onPost() {
                                    _voiceMap.put(voiceurladdress, downloadlocaldir);
                                    playVoice(leftOrRight, downloadlocaldir, iv_voice);
                                }
                            });
                            vv.execute(voiceurladdress, voicename);
                        }
                    }
                }
            }
        });
    }

    /**
     * Opens the full-size viewer for a picture message; blank base name, source URL or local path
     * are sent as "unknown", while picName is passed as it is.
     */
    public void showBigPicture(ImageView iv_picture, final NMsg chatPictureMsg) {
        if (iv_picture != null && chatPictureMsg != null) {
            iv_picture.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_context, ShowPictureActivity.class);
                    if (chatPictureMsg.baseName != null && chatPictureMsg.baseName.trim().length() != 0) {
                        intent.putExtra("pictureextension", chatPictureMsg.baseName);
                    } else {
                        intent.putExtra("pictureextension", "unknown");
                    }

                    if (chatPictureMsg.sourceUrl != null && chatPictureMsg.sourceUrl.trim().length() != 0) {
                        intent.putExtra("picturesource", chatPictureMsg.sourceUrl);
                    } else {
                        intent.putExtra("picturesource", "unknown");
                    }

                    if (chatPictureMsg.filePath != null && chatPictureMsg.filePath.trim().length() != 0) {
                        intent.putExtra("picturelocal", chatPictureMsg.filePath);
                    } else {
                        intent.putExtra("picturelocal", "unknown");
                    }

                    intent.putExtra("picName", chatPictureMsg.picName);
                    _context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Stores the reference rather than a copy, so later changes to the adapter's list are seen by
     * the timestamp and count helpers.
     */
    public void refreshData(List<NMsg> coll) {
        _coll = coll;
    }

    /**
     * Removes at most one entry per call, the oldest by insertion order, once there are more than
     * 50; for example 53 entries become 52, so repeated calls trim it down.
     */
    public void removeMoreView(LinkedHashMap<String, View> mView) {
        //如果map的长度大于50个，销毁前面多余的buffer
        if (mView.size() > 50) {
            Set<String> keys = mView.keySet();
            Iterator<String> it = keys.iterator();
            if (it.hasNext()) {
                String obj = it.next();
                mView.remove(obj);
            }
        }
    }

    /**
     * 限制图片的长宽
     */
    public void limitWidthHeight(int originalWidth, int originalHeight, ViewGroup.LayoutParams pparam) {
        // Wider images get the fixed size as width and keep their aspect through WRAP_CONTENT
        // height; square or taller images get it as height. Example: 800×600 fixes the width,
        // 600×600 fixes the height.
        if (originalWidth > originalHeight) {
            pparam.width = (int) _context.getResources().getDimension(R.dimen.chat_image_size);
            pparam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            pparam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pparam.height = (int) _context.getResources().getDimension(R.dimen.chat_image_size);
        }
    }


    /**
     * Only stored here for the item views to read back through getBubbleTool.
     */
    public void setBubbleTool(BubbleTool bubbleTool) {
        this.bubbleTool = bubbleTool;
    }

    public BubbleTool getBubbleTool() {
        return bubbleTool;
    }

    // 自定义回调函数
    public interface OnToolListener {
        public void T_NotifyDataSetChanged();
    }
}
