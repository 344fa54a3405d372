/*
 * Hosts a Cocos2d-x Lua game and bridges it to the host app. onCreate configures the engine, shows
 * a splash image, converts the launching intent's "userinfo" Bundle into JSON, and registers a pay
 * listener. Static methods, called without an instance, act on the activity kept in mActivity and
 * forward requests to the UserInfoInterface registered in MJComponent. Results go back to the game
 * as {event, status, data} JSON through dispatchInkeMessage, which calls the registered Lua
 * function on the GL thread. Exiting ends the game on the GL thread, then a message on mUIHandler
 * finishes the activity, and onDestroy resets all static state.
 */
package com.wellara.wolf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.wellara.game.gameConfig;

import java.io.IOException;
import java.lang.ref.SoftReference;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity {
    /**
     * Set in onCreate and cleared by doExitgame and onDestroy. getAppInfo, getUserInfo, exitGame
     * and registerInkeEventHandler dereference it without a check, so they may only be called
     * while it is set.
     */
    private static AppActivity mActivity = null;
    private static Handler mUIHandler;
    /**
     * When true, onDestroy leaves the queued handler messages and the splash bitmap alone, and
     * resizedImageWithUrl returns an empty string. onDestroy resets it to false.
     */
    public static boolean m_yyhd_local = false;
    private static ImageView m_splash_image = null;
    /**
     * Read in onCreate before super.onCreate; onDestroy resets it to true.
     */
    public static boolean m_isLuaGame = true;
    /**
     * Set by doExitgame so that the next onPause uninitializes Cocos2dxHelper once.
     */
    public boolean m_needEndGame = false;
    /**
     * Set by doExitgame after it has removed the Lua engine, so onDestroy does not end and remove
     * it a second time.
     */
    private boolean m_closedGame = false;
    /**
     * Lua function reference that receives dispatchInkeMessage payloads. A value of 0 or below
     * means none is registered, and messages are then dropped.
     */
    private int m_inke_lua_handler = -1;
    private JSONObject m_userInfo = null;
    /**
     * Numeric form of the launching user's id. getUserInfo compares requested ids with it to
     * choose local data over a remote lookup.
     */
    private static int m_nUserID = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setEnableVirtualButton(false);
        this.setIsLuaGame(m_isLuaGame);
        super.onCreate(savedInstanceState);
        gameConfig.setStartPath("zsmj");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Make fullscreen
        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity = this;
        m_needEndGame = false;
        // The splash view is added over the game and stays until removeLaunchImage hides it.
        createLaunchImage();
        // The handler is created here on the main thread, so work posted to it from other threads
        // runs on the UI thread.
        mUIHandler = new UIHandler(this);

        // Must come after mActivity is assigned, because formatUserInfo reads the intent through
        // that field.
        formatUserInfo();

        // Pay results then arrive through m_payEventListener and reach Lua as "pay" messages.
        if (this.getMJInterface() != null) {
            this.getMJInterface().registerPayEventCallback(m_payEventListener);
        }

    }

    /**
     * Checks mActivity rather than the enclosing instance, so results that arrive after doExitgame
     * or onDestroy has cleared it are dropped.
     */
    private UserInfoInterface.GenericsResponseListener m_payEventListener = new UserInfoInterface.GenericsResponseListener() {
        @Override
        public void onSuccess(String result) {
            if (mActivity != null) {
                mActivity.dispatchInkeMessage("pay", result, "success");
            }


        }

        @Override
        public void onFail(int code, String errorMsg) {
            if (mActivity != null) {
                mActivity.dispatchInkeMessage("pay", errorMsg, "failed");
            }

        }

        @Override
        public void onStart() {

        }
    };

    private static class UIHandler extends Handler {


        /**
         * The soft reference lets the activity be collected even while messages are queued;
         * handleMessage then does nothing.
         */
        private SoftReference<Activity> activitySoftReference;

        public UIHandler(Activity activity) {

            activitySoftReference = new SoftReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AppActivity app = (AppActivity) activitySoftReference.get();
            if (app == null) {
                return;
            }
            switch (msg.what) {

                // 100 is the code exitGame sends. Its handling finishes the activity after the
                // game end has been queued on the GL thread.
                case 100: {
                    ((AppActivity) app).doExitgame();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    }


    public void doExitgame() {
        // Runs on the GL thread so the Lua engine is removed from the engine's own thread.
        // Clearing mActivity and mUIHandler makes later static calls that check them do nothing.
        this.runOnGLThread(new Runnable() {

            @Override
            public void run() {
                RemoveLuaEngine("", "");
                mActivity = null;
                mUIHandler = null;
                m_closedGame = true;
                m_needEndGame = true;
                finish();
            }
        });

    }

    /**
     * Copies the "userinfo" Bundle into m_userInfo under the keys the game expects, with userid
     * filling both openid and uuid. Without intent extras nothing is set, and
     * getUserInfoFormTravia then sends nothing. A present userid must parse as an int, e.g. "1024"
     * stores m_nUserID = 1024. A missing userid schedules exitGame.
     */
    private void formatUserInfo() {
        Intent intent = ((Activity) mActivity).getIntent();
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        Bundle bundle = intent.getBundleExtra("userinfo");
        if (m_userInfo == null) {
            m_userInfo = new JSONObject();
        }
        if (bundle != null) {
            try {
                m_userInfo.put("headIcon", bundle.getString("icon"));
                m_userInfo.put("nickname", bundle.getString("name"));
                m_userInfo.put("openid", bundle.getString("userid"));
                m_userInfo.put("uuid", bundle.getString("userid"));
                m_userInfo.put("sex", bundle.getString("sex"));
                m_userInfo.put("token", bundle.getString("token"));
                String userdd = bundle.getString("userid");
                if(userdd != null) {
                    m_nUserID = Integer.parseInt(userdd);
                } else {
                    // Bound to the thread running onCreate. The one-second post delays exitGame
                    // until after onCreate has returned.
                    new Handler().postDelayed(new Runnable(){
                        public void run() {
                            exitGame();
                        }
                    }, 1000);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The handler value is captured when this is called, so a later re-registration does not
     * redirect messages already queued. A handler of 0 or below is skipped silently.
     */
    protected void excuteCommonOnGLThread(final String jsonData, final int inke_lua_handler) {
        this.runOnGLThread(new Runnable() {
            public void run() {
                if (inke_lua_handler > 0) {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(inke_lua_handler, jsonData);
                }
            }
        });
    }

    /**
     * Builds, for example, {"event":"pay","status":"success","data":"..."}. data is put as a
     * string, so a JSON result reaches Lua as escaped text, not as a nested object.
     */
    public void dispatchInkeMessage(String event, String data, String status) {
        JSONObject object = new JSONObject();
        try {
            object.put("event", event);
            object.put("status", status);
            object.put("data", data);
            excuteCommonOnGLThread(object.toString(), m_inke_lua_handler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void getUserInfoFormTravia() {
        if (m_userInfo != null) {
            dispatchInkeMessage("ownUserInfo", m_userInfo.toString(), "success");
        }
    }

    /**
     * Null until the host app calls MJComponent.registerComponent, which is why every caller
     * checks it.
     */
    public UserInfoInterface getMJInterface() {
        UserInfoInterface interface1 = MJComponent.getInstance().getUserInfoInterface();
        return interface1;
    }

    public native static void EndCocosGame(String param, String extra);
    public native static void NotifyToCocos(String param, String extra);
    public native static void RemoveLuaEngine(String param, String extra);

    /**
     * Returns the package's versionName, or an empty string if the lookup throws.
     */
    public String getVersion() {
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String version = info.versionName;
            return version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getAppInfo() {
        return mActivity.getVersion();
    }

    /**
     * Decodes the bitmap from assets and adds it over the content as a full-screen view. If the
     * asset cannot be opened, nothing is added and null is returned.
     */
    protected ImageView createLaunchImage() {
        ImageView result = null;
        try {
            m_splash_image = new ImageView(this);
            m_splash_image.setImageBitmap(BitmapFactory.decodeStream(this.getContext().getAssets().open("zsmj/res/background/bg_white_img.png")));
            m_splash_image.setVisibility(View.VISIBLE);
            if (m_splash_image != null) {
                WindowManager.LayoutParams paramsTitle = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.MATCH_PARENT);
                this.addContentView(m_splash_image, paramsTitle);
            }
            result = m_splash_image;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // The uninit happens once per exit, on the pause that follows doExitgame's finish.
        if (m_needEndGame) {
            Cocos2dxHelper.uninit();
            m_needEndGame = false;
        }
        super.onPause();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // In local mode the queued handler messages and the splash bitmap are left alone, but the
        // static fields below are reset either way.
        if (!m_yyhd_local) {
            if (mUIHandler != null) {
                mUIHandler.removeCallbacksAndMessages(null);
            }
            if (m_splash_image != null) {
                m_splash_image.setImageBitmap(null);
            }
        }
        mActivity = null;
        // If the game already ended through doExitgame, the engine was removed there and is not
        // removed again.
        if (!m_closedGame) {
            EndCocosGame("", "");
            RemoveLuaEngine("", "");
        }
        if (getMJInterface() != null) {
            getMJInterface().unRegisterPayEventCallback();
        }
        // Static fields outlive the activity, so they are reset to their starting values for the
        // next launch.
        m_yyhd_local = false;
        m_splash_image = null;
        mUIHandler = null;
        m_isLuaGame = true;
        m_needEndGame = false;
        m_closedGame = false;
        m_inke_lua_handler = -1;
        m_nUserID = -1;
    }

    /**
     * A userid of 0 means the current user. The current user's data comes from m_userInfo as
     * "ownUserInfo". Any other id is looked up through UserInfoInterface, and the first entry of
     * "infos" is remapped and sent as "onOtherInfo". For example, with m_nUserID 1024, both
     * getUserInfo(0) and getUserInfo(1024) send own info, while getUserInfo(7) triggers a lookup.
     */
    public static void getUserInfo(int userid)
    {
        if(userid == 0)
            userid = mActivity.m_nUserID;

        if(mActivity.m_nUserID == userid ) {
            mActivity.getUserInfoFormTravia();
        } else {
            if (MJComponent.getInstance().getUserInfoInterface() != null) {
                MJComponent.getInstance().getUserInfoInterface().getUserInfo(userid, new UserInfoInterface.GenericsResponseListener() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject object = new JSONObject(result);
                            JSONArray array = object.optJSONArray("infos");
                            if (array != null && array.length() > 0) {
                                JSONObject users = (JSONObject) array.get(0);
                                if (users != null) {
                                    JSONObject object2 = new JSONObject();
                                    // get throws JSONException on a missing key, so an incomplete
                                    // entry sends nothing.
                                    object2.put("headIcon", users.get("portrait"));
                                    object2.put("nickname", users.get("nick"));
                                    object2.put("openid", users.get("uid"));
                                    object2.put("uuid", users.get("uid"));
                                    object2.put("sex", users.get("sex"));
                                    object2.put("token", "");
                                    if (mActivity != null) {
                                        mActivity.dispatchInkeMessage("onOtherInfo", object2.toString(), "success");
                                    }

                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }

                    @Override
                    public void onFail(int code, String errorMsg) {
                        if (mActivity != null) {
                            // A failed lookup sends an empty data string with status "failed".
                            mActivity.dispatchInkeMessage("onOtherInfo", "", "failed");
                        }
                        System.out.println(code);
                    }

                    @Override
                    public void onStart() {

                    }
                });
            }
        }
    }

    public static void makePay()
    {
        if(MJComponent.getInstance().getUserInfoInterface() != null && mActivity != null) {
            MJComponent.getInstance().getUserInfoInterface().makePay(mActivity);
        }
    }

    /**
     * The view change is posted to the UI handler so it runs on the main thread. This must be
     * called while mUIHandler is set, between onCreate and exit.
     */
    public static void removeLaunchImage()
    {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(m_splash_image != null && m_splash_image.getVisibility() != View.GONE) {
                    m_splash_image.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void commonCall(final String param, final String callbackFunc)
    {
    }

    /**
     * The share call is posted so it runs on the UI thread; mActivity is read again when the
     * runnable runs.
     */
    public static void wxShare(final String params) {
        if (mActivity != null && mActivity.getMJInterface() != null) {
            if (mUIHandler != null) {
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.getMJInterface().wxShare(mActivity, params);
                    }
                });
            }
        }
    }

    public static String getToken() {
        if (mActivity != null && mActivity.getMJInterface() != null) {
            return mActivity.getMJInterface().getToken();
        }
        return "";
    }

    /**
     * Coin results come back to Lua as asynchronous "getCoin" messages rather than as a return
     * value.
     */
    public static void getCoin() {
        if (mActivity != null && mActivity.getMJInterface() != null) {
            mActivity.getMJInterface().getCoin(new UserInfoInterface.GenericsResponseListener() {
                @Override
                public void onSuccess(String result) {
                    if (mActivity != null) {
                        mActivity.dispatchInkeMessage("getCoin", result, "success");
                        System.out.println("on success");
                    }
                }

                @Override
                public void onFail(int code, String errorMsg) {
                    if (mActivity != null) {
                        mActivity.dispatchInkeMessage("getCoin", errorMsg, "failed");
                        System.out.println("on fails");
                    }
                }

                @Override
                public void onStart() {

                    System.out.println("on start");
                }
            });
        }
    }

    public static void coinChanged() {
        if (mActivity != null && mActivity.getMJInterface() != null) {
            mActivity.getMJInterface().coinChanged();
        }
    }

    /**
     * Exits in two steps. First the GL thread disables touch and ends the game. Then, 100 ms
     * later, message 100 reaches UIHandler, which calls doExitgame to remove the Lua engine and
     * finish. Both steps go through static fields, so this must run while the activity is alive.
     */
    public static void exitGame() {
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if(mActivity != null) {
                    mActivity.disableTouchEvent();
                }
                AppActivity.EndCocosGame("", "");
            }
        });
        Message message = new Message();
        message.what = 100;
        mUIHandler.sendMessageDelayed(message, 100);
    }


    /**
     * Releases any earlier Lua function before storing the new one, so at most one reference is
     * held. A negative handler only unregisters. A handler of 0 is stored but gets nothing,
     * because dispatching needs a value above 0.
     */
    public static void registerInkeEventHandler(int handler) {
        if (mActivity.m_inke_lua_handler > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mActivity.m_inke_lua_handler);
            mActivity.m_inke_lua_handler = -1;
        }
        if (handler >= 0) {
            mActivity.m_inke_lua_handler = handler;
        }
    }

    /**
     * Returns an empty string when no interface is registered or in local mode; otherwise the
     * interface builds the scaled URL.
     */
    public static String resizedImageWithUrl(String url, int w, int h) {
        String imageRul = "";
        if (MJComponent.getInstance().getUserInfoInterface() != null) {
            if(!AppActivity.m_yyhd_local) {
                System.out.println(url);
                imageRul = MJComponent.getInstance().getUserInfoInterface().getScaleImageUrl(url, w, h);
                System.out.println(imageRul);

            }
        }
        return imageRul;
    }



}
