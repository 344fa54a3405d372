/*
 * Wraps a Cocos2dxGameView embedded in a host layout and exchanges calls between the game and the
 * host app. The most recently constructed view is kept in the static myself. commonCall sends game
 * requests to InteractionGameExchange, whose answer returns through eventCompeleted, while
 * callCocosWithParam pushes host data into the game. Each engine call is queued with runOnGLThread
 * so it runs on the engine's thread.
 */
package com.wellara.wolf;

import android.app.Activity;
import android.widget.FrameLayout;

import org.cocos2dx.lib.Cocos2dxGameView;
import org.json.JSONObject;

public class AppGameview extends Cocos2dxGameView {

    public  AppGameview(final Activity activity, FrameLayout flayout,JSONObject json) {
        super(activity,flayout,json);
        myself = this;
    }

    /**
     * Holds the newest view; exitView clears it only while it still points to that view.
     */
    public static AppGameview myself = null;

    /**
     * Always returns an empty string; any answer arrives later through eventCompeleted.
     */
    public static String commonCall( final String params) {
        InteractionGameExchange.getInstance().callClient(params,getContext());
        return "";
    }

    public void eventCompeleted(final String jsonData,final String cb) {

        System.out.println( " ====== stop engine ====");

        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // cb is the original request JSON. Its funcName field names the JS function
                    // that receives jsonData, and the whole request is passed as the third
                    // argument. A request without funcName throws, and the exception is only
                    // printed.
                    JSONObject jsonObject = new JSONObject(cb);
                    AppGameview.this.doCallJSFunc(jsonData, jsonObject.getString("funcName"),cb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    public String callCocosWithParam(final String params) {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Targets myself rather than this, so the call reaches the newest view.
                    if(myself != null)
                        myself.doCallJSFunc(params, "nativeCallJs","\"native\"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
        return "";
    }

    public void stopEngine(){
        System.out.println( " ====== stop engine ====");
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                AppGameview.this.doStopEngine();
            }

        });

    }

    public void exitView() {
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
                onDestroy();
                System.out.println(" ====== exitView destroy ====");
                AppGameview.this.doExitView();
                System.out.println( " ====== doExitView destroy ====");
            }

        });



        // Cleared at once, before the queued destroy has run, unless a newer view has replaced it.
        if (myself == this)
            myself = null;
    }


 }
