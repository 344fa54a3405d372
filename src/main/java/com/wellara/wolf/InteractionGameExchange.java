/*
 * Single shared link between the host app and the current AppGameview. The host registers a
 * GameCommonInterface and forwards lifecycle calls here. Game requests arrive in callClient, go to
 * the host interface, and its CallAppBack answer reaches the view through eventCompeleted.
 * openGame stops and exits any previous view before creating a new one, so only one view is
 * referenced at a time.
 */
package com.wellara.wolf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import org.json.JSONObject;

    public class InteractionGameExchange {
    private static InteractionGameExchange globalSingletonInstance = null;
    private GameCommonInterface mGameCommonInterface;
    private AppGameview mCocos2dxView;

    /**
     * SingletonHolder creates the instance on first access under class-initialization guarantees;
     * the static field only caches it.
     */
    public static InteractionGameExchange getInstance() {
        if (globalSingletonInstance == null) {

            globalSingletonInstance = SingletonHolder.INSTANCE;
        }
        return globalSingletonInstance;
    }
    /**
     * Replaces any earlier view reference; the earlier view is stopped and exited first.
     */
    public void openGame(Activity activity, FrameLayout layout, JSONObject json){
        stopEngine();
        exitView();

         mCocos2dxView = new AppGameview(activity,layout,json);
     }

    public void stopEngine(){
        if(mCocos2dxView != null){
            mCocos2dxView.stopEngine();
        }
    }
     public void exitView(){
        if(mCocos2dxView != null){
            mCocos2dxView.exitView();
        }
         // Cleared even when no view exists, so repeated calls are harmless.
         mCocos2dxView = null;
     }

    public String callCocosWithParam(final  String params) {

        // Uses neither the view nor params and always returns an empty string; callCocos is the
        // path that reaches the view.
        if(mCocos2dxView != null){
        }
        return "";
    }
    public void onCreate(){
    }
    public void onResume()
    {
        if(mCocos2dxView != null){
            mCocos2dxView.onResume();
        }
    }
    public void onPause()
    {
        if(mCocos2dxView != null){
            mCocos2dxView.onPause();
        }
    }
    public void onDestroy()
    {
        if(mCocos2dxView != null){
            mCocos2dxView.stopEngine();
            mCocos2dxView.exitView();
        }
        mCocos2dxView =null;
    }
    public void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        if(mCocos2dxView != null){
        }
    }
    public void onWindowFocusChanged (boolean hasFocus){
        if(mCocos2dxView != null){
        }
    }
    public void setCallBack (CallAppBack iCallBackFunc){
    }

    public void callCocos (final String params,CallAppBack iCallBackFunc){
        if(mCocos2dxView != null){
            mCocos2dxView.callCocosWithParam(params);
        }
    }


    public void callClient(final String params,final Activity activity) {
        if(mGameCommonInterface != null) {
            // mCocos2dxView is read when the answer arrives. An answer for a game closed in the
            // meantime is therefore dropped, or goes to a newer view if one was opened. params is
            // passed back so the view can read funcName from it.
            mGameCommonInterface.callClient(params,activity,new CallAppBack() {
                @Override
                public void callback(String jsonData) {
                    if( mCocos2dxView!= null ) {
                        mCocos2dxView.eventCompeleted(jsonData,params);
                    }
                }
            });

        }
    }
    public void setGameCommonInterface(GameCommonInterface iGameCommonInterface){
        mGameCommonInterface = null;
        mGameCommonInterface = iGameCommonInterface;
    }

   public interface CallAppBack{
        public void callback(String jsonData);
    }
    public interface GameCommonInterface {
        public void callClient(final String params,final Activity activity,final CallAppBack callback);
    }
    private static class SingletonHolder
    {
        private static final InteractionGameExchange INSTANCE = new InteractionGameExchange();
    }

}
