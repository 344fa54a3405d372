/*
 * Renders a chat conversation as a ListView adapter that shows only the newest messages, up to a
 * configurable cap. For each row it classifies the NMsg by msgType and superMsgType into one of
 * the view-type constants and then builds or reuses the matching item view. getItemViewType stores
 * the chosen type in the UIType field, and getView switches on that field, so the two calls must
 * be made for the same position in that order. Text bubbles are cached per msgID in instance maps.
 * Hypermedia views are cached in static maps, and their WebViews are collected so destroy() can
 * tear them down.
 */
package cn.xiaoneng.newchatwindow.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.BaseAdapter;

import cn.xiaoneng.newchatwindow.adapter.bubble.BubbleTool;
import cn.xiaoneng.newchatwindow.adapter.itemview.CenterHyperMediaView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftFileView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftGifView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftHyperMediaView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftImageView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftPreviewView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftTextView;
import cn.xiaoneng.newchatwindow.adapter.itemview.LeftVoiceView;
import cn.xiaoneng.newchatwindow.adapter.itemview.MsgTools;
import cn.xiaoneng.newchatwindow.adapter.itemview.NSystemMsgView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightFileView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightGifView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightImageView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightTextView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightVideoView;
import cn.xiaoneng.newchatwindow.adapter.itemview.RightVoiceView;
import cn.xiaoneng.newchatwindow.adapter.itemview.UnknownView;
import cn.xiaoneng.uiview.XNListView;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtil;
import cn.xiaoneng.utils.base.GlobalUtilFactory;
import cn.xiaoneng.utils.entity.NMsg;

import com.xiaoneng.xnchatui.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ChatMsgAdapter extends BaseAdapter {
	// 超媒体消息视图缓存，按msgID区分
	private static Map<String, View> hyper2map = new HashMap<String, View>(20);
	/**
	 * Each WebView created for a hypermedia row is appended here so destroy() can detach and
	 * destroy them all; the list only grows until then.
	 */
	public static List<WebView> webViewMap = new ArrayList<WebView>();
	private XNListView listView;
	private List<NMsg> _coll;
	private Context _context;

	/**
	 * Row view-type ids returned by getItemViewType; they span -1 to 17, and not every number in
	 * that range is used.
	 */
	private final int UNKNOWN = -1;
	private final int LEFT_TEXT = 0;// 左文
	private final int RIGHT_TEXT = 1;// 右文
	private final int LEFT_PICTURE = 2;// 左图
	private final int RIGHT_PICTURE = 3;// 右图
	private final int LEFT_VOICE = 4;// 左音
	private final int RIGHT_VOICE = 5;// 右音
	private final int SYSTEM = 8;// 系统类型
	private final int LEFT_VIDEO = 9;// 左视频
	private final int RIGHT_VIDEO = 10;// 右视频
	private final int LEFT_GIF = 11;// 左动图
	private final int RIGHT_GIF = 12;// 右动图
	private final int LEFT_FILE = 13;// 左文件
	private final int RIGHT_FILE = 14;// 右文件
	private final int CENTER_HYPETEXT = 15;// 中间超媒体
	private final int LEFT_HYPETEXT = 16;// 左侧超媒体
	private final int LEFT_MSG_PREDICT = 17;// 消息预测
	private final MsgTools msgTools;// 工具箱
	/**
	 * Text row views keyed by msgID, so scrolling back to a text message returns the same view
	 * instance instead of rebinding a recycled one.
	 */
	LinkedHashMap<String, View> rightTexts = new LinkedHashMap<String, View>();
	LinkedHashMap<String, View> leftTexts = new LinkedHashMap<String, View>();
	/**
	 * Holds the window size computed by the last getShowMsgNum call; getPosition reads it, so it
	 * is stale until getCount has run.
	 */
	private int _displaymsgnum = 10;
	private int _setDisplaymsgnum = 14;// 默认显示14条记录

	private LeftTextView leftBubble;// 外部设置的左气泡
	private RightTextView rightBubble;// 外部设置的右气泡

	/**
	 * globalUtil is only fetched when a context is given; getView dereferences it, so a null
	 * context makes every getView fall into the catch branch. MsgTools can request a refresh
	 * through the listener, which calls back into notifyDataSetChanged.
	 */
	public ChatMsgAdapter(Context context) {
		_context = context;
		if (_context != null) {
			globalUtil = GlobalUtilFactory.getGlobalUtil();
		}
		msgTools = new MsgTools(_context);

		msgTools.setOnToolListener(new MsgTools.OnToolListener() {
			@Override
			public void T_NotifyDataSetChanged() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * The list is kept by reference, not copied, and is handed to msgTools before the redraw.
	 */
	public void setData(List<NMsg> ms) {
		this._coll = ms;
		msgTools.refreshData(_coll);
		notifyDataSetChanged();
	}

	/**
	 * Maps a row index in the visible window to an index in the full list, so the window always
	 * shows the tail. For example, with 30 messages and a window of 14, row 0 maps to 16 and row
	 * 13 maps to 29.
	 */
	public int getPosition(int position) {
		if (_coll != null) {
			position = _coll.size() - _displaymsgnum + position;
		} else {
			position = 0;
		}
		return position;
	}

	public void setShowMsgNum(int num) {
		this._setDisplaymsgnum = num;
	}

	/**
	 * 获取当前表格应该显示的数据行数
	 * @return
	 */
	public int getShowMsgNum() {
		if (_coll == null)
			return 0;
		// The window is the smaller of the configured cap and the list size. For example, a cap of
		// 14 with 5 messages gives 5.
		if (_setDisplaymsgnum <= _coll.size()) {
			_displaymsgnum = _setDisplaymsgnum;
		} else {
			_displaymsgnum = _coll.size();
		}
		return _displaymsgnum;
	}

	@Override
	public int getCount() {
		return getShowMsgNum();
	}

	@Override
	public Object getItem(int position) {
		return _coll != null ? _coll.get(getPosition(position)) : null;
	}

	@Override
	public long getItemId(int position) {
		return getPosition(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Side effect: getView reads UIType instead of recomputing it, so this must run for the
		// same position just before getView.
		UIType = getMsgShowTpye(_coll, getPosition(position));
		return UIType;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type constant (17); the framework indexes its recycle bins by
		// the values returned from getItemViewType.
		return 18;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			// Captured so text rows can receive the list in their setData call.
			if (parent instanceof XNListView) {
				this.listView = (XNListView) parent;
			}

			// Picks the avatar resources from clientType: 2 uses the default agent portrait, and 1
			// uses the configured visitor icon or a fallback when it is 0. Any other value leaves
			// both at 0.
			int icon_kefu_default  = 0;
			int icon_usericon_default  = 0;
			if(globalUtil.clientType == 2){
				icon_kefu_default = R.drawable.nt_icon_portait_kefu_default;
				icon_usericon_default = R.drawable.nt_icon_usericon_default;
			}else if(globalUtil.clientType == 1){
				icon_kefu_default = globalUtil.vistorIcon==0?R.drawable.nt_icon_web_light:globalUtil.vistorIcon;
				icon_usericon_default = R.drawable.nt_icon_usericon_default;
			}

			int _position = getPosition(position);
			NMsg entity = _coll.get(_position);
			NtLog.i_logic("UI加载 ## " + "UIType=" + UIType + ";msgType=" + entity.msgType + ";superMsgType=" + entity.superMsgType + ";msgContent=" + entity.msgContent +";_position=" + _position);
			// UIType comes from the preceding getItemViewType call, not from entity.
			switch (UIType) {
			case UNKNOWN:
			// Left-side video has no dedicated view and is rendered like an unknown message.
			case LEFT_VIDEO:
				if (convertView == null || !(convertView instanceof UnknownView)) {
					convertView = new UnknownView(_context, msgTools);
				}
				UnknownView unknownView =(UnknownView) convertView;
				unknownView.setData(icon_usericon_default,_position,entity);
				break;

			case LEFT_TEXT:
				// A new view is built when there is no convertView or no cached view for this
				// msgID; otherwise the cached view is returned and convertView is ignored. If
				// convertView is null, a new view replaces any cached one. The true flag is passed
				// only on first creation.
				if (convertView == null || leftTexts.get(entity.msgID) == null) {
					LeftTextView leftView = new LeftTextView(_context,msgTools);
					convertView = leftView;
					msgTools.removeMoreView(leftTexts);
					leftView.setLeftBubble(leftBubble,true);
					leftView.setData(listView, icon_kefu_default, _position, entity);
					leftTexts.put(entity.msgID, leftView);
					leftView.refreshKFName();
				} else {
					// Marks the message as no longer new before the cached view is shown again.
					entity.isNewMsg = false;
					LeftTextView leftView = (LeftTextView) leftTexts.get(entity.msgID);
					convertView = leftView;
					leftView.setLeftBubble(leftBubble,false);
					leftView.refreshKFName();
				}
				break;

			case RIGHT_TEXT:
				if (convertView == null || rightTexts.get(entity.msgID) == null) {
					RightTextView rightView = new RightTextView(_context,msgTools);
					convertView = rightView;
					msgTools.removeMoreView(rightTexts);
					rightView.setRightBubble(rightBubble,true);
					rightView.setData(listView, icon_usericon_default, _position, entity);
					rightTexts.put(entity.msgID, rightView);
				} else {
					entity.isNewMsg = false;
					RightTextView rightView = (RightTextView) rightTexts.get(entity.msgID);
					convertView = rightView;
					rightView.setRightBubble(rightBubble,false);
					rightView.refreshStatus(entity);
				}
				break;

			case LEFT_PICTURE:
				if (convertView == null
						|| !(convertView instanceof LeftImageView)) {
					convertView = new LeftImageView(_context,msgTools);
				}
				LeftImageView leftImage = (LeftImageView) convertView;
				leftImage.setData(icon_kefu_default, _position,entity);
				break;

			case RIGHT_PICTURE:
				if (convertView == null
						|| !(convertView instanceof RightImageView)) {
					convertView = new RightImageView(_context,msgTools);
				}
				RightImageView rightImage = (RightImageView) convertView;
				rightImage.setData(icon_usericon_default, _position,entity);
				break;

			case LEFT_VOICE:
				if (convertView == null
						|| !(convertView instanceof LeftVoiceView)) {
					convertView = new LeftVoiceView(_context,msgTools);
				}
				LeftVoiceView leftVoice = (LeftVoiceView) convertView;
				leftVoice.setData(icon_kefu_default, _position,
						entity);
				break;

			case RIGHT_VOICE:
				if (convertView == null
						|| !(convertView instanceof RightVoiceView)) {
					convertView = new RightVoiceView(_context,msgTools);
				}
				RightVoiceView rightVoice = (RightVoiceView) convertView;
				rightVoice.setData(icon_usericon_default, _position,
						entity);
				break;

			case SYSTEM:
				if (convertView == null
						|| !(convertView instanceof NSystemMsgView)) {
					convertView = new NSystemMsgView(_context,msgTools);
				}
				// Unlike the other branches, setData returns the view to display, and that result
				// replaces convertView.
				convertView = ((NSystemMsgView) convertView).setData(icon_usericon_default, _position,
						entity);
				break;

			case RIGHT_VIDEO:
				if (convertView == null
						|| !(convertView instanceof RightVideoView)) {
					convertView = new RightVideoView(_context,msgTools);
				}
				RightVideoView rightVideoView = (RightVideoView) convertView;
				rightVideoView.setData(icon_usericon_default, _position, entity);
				break;

			case LEFT_GIF:
				if (convertView == null || !(convertView instanceof LeftGifView)) {
					convertView = new LeftGifView(_context,msgTools);
				}
				LeftGifView leftGifView = (LeftGifView) convertView;
				leftGifView.setData(icon_kefu_default, _position, entity);
				break;

			case RIGHT_GIF:
				if (convertView == null
						|| !(convertView instanceof RightGifView)) {
					convertView = new RightGifView(_context,msgTools);
				}
				RightGifView rightGifView = (RightGifView) convertView;
				rightGifView.setData(icon_usericon_default, _position, entity);
				break;

			case LEFT_FILE:
				if (convertView == null || !(convertView instanceof LeftFileView)) {
					convertView = new LeftFileView(_context,msgTools);
				}
				LeftFileView leftFileView = (LeftFileView) convertView;
				leftFileView.setData(icon_kefu_default, _position, entity);
				break;

			case RIGHT_FILE:
				if (convertView == null
						|| !(convertView instanceof RightFileView)) {
					convertView = new RightFileView(_context,msgTools);
				}
				RightFileView rightFileView = (RightFileView) convertView;
				rightFileView.setData(icon_usericon_default, _position, entity);
				break;

			case CENTER_HYPETEXT:
				// The cached view is reused only when one exists for this msgID and convertView is
				// of the centered type; otherwise a new WebView-backed view is built and cached.
				boolean isMedia = hyper2map.get(entity.msgID) != null ? true : false;
				if (convertView == null || !isMedia || !(convertView instanceof CenterHyperMediaView)) {
					convertView = loadCenterWebview(convertView, _position, entity);
				} else {
					// 复用缓存中的超媒体视图
					convertView = hyper2map.get(entity.msgID);
					NtLog.i_logic("超媒体测试，不是空；_position=" + _position + "convertView：" + ((CenterHyperMediaView) convertView).wv_center.getOriginalUrl());
				}
				break;
			case LEFT_HYPETEXT:
				NtLog.i_logic("超媒体test # hyperhtml!=null############" + position);
				// Same reuse rule as the centered case, checked against the left-side hypermedia
				// view type.
				isMedia = hyper2map.get(entity.msgID) != null ? true : false;
				if (convertView == null || !isMedia || !(convertView instanceof LeftHyperMediaView)) {
					convertView = loadLeftWebView(_position, entity);
				} else {
					NtLog.i_logic("超媒体test # hyperhtml!=null############convertView：" + convertView);
					// 复用缓存中的超媒体视图
					convertView = hyper2map.get(entity.msgID);
				}
				break;
			case LEFT_MSG_PREDICT:
				if (convertView == null
						|| !(convertView instanceof LeftPreviewView)) {
					convertView = new LeftPreviewView(_context,msgTools);
				}
				LeftPreviewView leftPreviewView = (LeftPreviewView) convertView;
				leftPreviewView.setData();
				break;
			}

			// 在更新完成View之后更新消息状态
			entity.isNewMsg = false;
		} catch (Exception e) {
			// On any failure a placeholder is returned only if there was no view to reuse;
			// otherwise the recycled view is returned unchanged.
			if (convertView == null) {
				convertView = new UnknownView(_context, msgTools);
			}
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Always builds a fresh view, overwrites any cached entry for this msgID, and registers its
	 * WebView for destroy(). It can return null only if a constructor does.
	 */
	@NonNull
	private View loadLeftWebView(int _position, NMsg entity) {
		LeftHyperMediaView leftHyperTextView;
		leftHyperTextView = new LeftHyperMediaView(_context, msgTools);
		leftHyperTextView.setData(entity);

		hyper2map.put(entity.msgID, leftHyperTextView);
		webViewMap.add(leftHyperTextView.wv_left);
		NtLog.i_logic("超媒体的回收 ##  气泡内的_position=" + _position + ";wv_center=" + leftHyperTextView.wv_left);
		return leftHyperTextView;
	}

	/**
	 * The passed-in convertView is overwritten immediately, so the caller's view is never reused
	 * here.
	 */
	@NonNull
	private View loadCenterWebview(View convertView, int _position, NMsg entity) {
		CenterHyperMediaView centerHyperTextView;
		centerHyperTextView = new CenterHyperMediaView(_context, msgTools);
		convertView = centerHyperTextView;
		centerHyperTextView.setData(entity);

		hyper2map.put(entity.msgID, centerHyperTextView);
		webViewMap.add(centerHyperTextView.wv_center);
		NtLog.i_logic("超媒体的回收 ## 中间的_position=" + _position + ";wv_center=" + centerHyperTextView.wv_center);
		return convertView;
	}

	private void recycleWebView(ViewGroup parent, WebView wv_center) {
	}

	/**
	 * 根据数据源的msg来显示Item的Layout的类型
	 */
	private int getMsgShowTpye(List<NMsg> entity, int position) {
		// Stays LEFT_PICTURE only for an image (12) whose superMsgType is not 1; every other
		// branch assigns its own type.
		int type = LEFT_PICTURE;

		NMsg msg = entity.get(position);
		int msgtype = msg.msgType;
		int usertype = msg.superMsgType;
		int position2 = msg.position;
		NtLog.i_logic("type类型，01,usertype=" + usertype + ";msgtype=" + msgtype + ";entity=" + msg);
		switch (msgtype) {
		case 11:// 文本
			// For text, superMsgType 1 is right, 0 is system, and any other value is left.
			if (usertype == 1) {
				type = RIGHT_TEXT;
			} else if (usertype == 0) {
				type = SYSTEM;
			} else {
				type = LEFT_TEXT;
			}
			break;

		case 12:// 图片
			if (usertype == 1) {
				type = RIGHT_PICTURE;
			}
			break;

		case 13:// 语音
			type = LEFT_VOICE;
			if (usertype == 1) {
				type = RIGHT_VOICE;
			}
			break;

		case 14:// 视频
			type = LEFT_VIDEO;
			if (usertype == 1) {
				type = RIGHT_VIDEO;
			}
			break;

		case 15:// 超媒体
			type = CENTER_HYPETEXT;
			// Hypermedia placement follows msg.position: 0 gives the left bubble, and any other
			// value gives the centered view.
			if (position2 == 0) {
				type = LEFT_HYPETEXT;
			}
			break;

		case 17:// 文件
			// Files use 1 for right and 2 for left; any other superMsgType renders as unknown.
			if (usertype == 1) {
				type = RIGHT_FILE;
			} else if (usertype == 2) {
				type = LEFT_FILE;
			} else {
				type = UNKNOWN;
			}
			break;

		case 10086:// 消息预测
			type = LEFT_MSG_PREDICT;
			break;

		default:
			type = UNKNOWN;
			break;
		}

		// Overrides every branch above. For example, msgType 12 with superMsgType 0 ends as
		// SYSTEM, not LEFT_PICTURE.
		if (usertype == 0) {
			// 用户类型为0时，直接按系统消息显示
			type = SYSTEM;
		}
		NtLog.i_logic("type类型，02,usertype=" + usertype + ";msgtype=" + msgtype + ";entity=" + msg);
		return type;
	}

	/**
	 * 释放资源
	 */
	public void destroy() {
		// Clears the static WebView list and hypermedia map, which affects every adapter instance,
		// not only this one.
		if (getMsgTools() != null) {
			getMsgTools().destroy();
		}

		if (webViewMap != null) {
			for (WebView wv : webViewMap) {
				destroyWebview(wv);
			}
			webViewMap.clear();
		}
		hyper2map.clear();
	}

	private void destroyWebview(WebView wv_center2) {
		// Detaches the WebView from its parent first, then stops loading, disables JavaScript and
		// clears its contents before destroying it.
		if (wv_center2 != null) {
			ViewParent parent = wv_center2.getParent();
			if(parent!=null){
				((ViewGroup) parent).removeView(wv_center2);
			}
			wv_center2.stopLoading();
			wv_center2.getSettings().setJavaScriptEnabled(false);
			wv_center2.clearHistory();
			wv_center2.clearView();
			wv_center2.removeAllViews();
			// Any Throwable from destroy is swallowed, so cleanup continues with the next WebView
			// in the loop.
			try {
				wv_center2.destroy();
			} catch (Throwable ex) {

			}
		}
	}

	/**
	 * 对外暴露消息工具箱
	 */
	public MsgTools getMsgTools() {
		return msgTools;
	}

	public void stopVoice() {
		msgTools.stopVoice();
	}

	/**
	 * 设置外部自定义气泡
	 */
	public void setLeftBubble(LeftTextView leftBubble) {
		// The stored bubbles are passed to each text row in getView, so set them before rows are
		// created.
		this.leftBubble = leftBubble;
	}
	public void setRightBubble(RightTextView rightBubble) {
		this.rightBubble = rightBubble;
	}
	/**
	 * 设置外部自定义气泡
	 */
	public void setBubbleTool(BubbleTool bubbleTool){
		// Forwarded to msgTools, which the item views share.
		this.msgTools.setBubbleTool(bubbleTool);
	}
	private GlobalUtil globalUtil;
	/**
	 * Written by getItemViewType and read by getView and its log line; starts at -1, which matches
	 * UNKNOWN.
	 */
	private int UIType = -1;
}
