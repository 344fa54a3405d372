/*
 * Drives a gift animation scene of an FmAppManager on a background render loop and relays the
 * manager's effect callbacks to a VideoEvent handler as numbered messages. One shared instance is
 * used: init builds the manager once, creates the SCENES_GIFT scene on a SurfaceTexture and starts
 * a loop that calls updateRenderThread about every 33 ms. setGiftEffectResPath marks a gift as
 * playing, wakes the loop and loads the effect. The error, completion and clear paths reset that
 * flag, after which the loop parks on giftSyncObj. unInitGift suspends the scene, stops the loop
 * and waits for it to exit, while finalRelease destroys the manager so the next init builds a new
 * one.
 */
package com.quavatro.meelivevideo;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.util.Log;

import com.elrerix.mengine.entity.MKHeadEntity;
import com.elrerix.mengine.yingke.FmAppManager;
import com.elrerix.mengine.yingke.OnEffectListener;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

//礼物动画
public class ElreRixGift implements OnEffectListener {

    public class ElreRixEffectExeption extends Exception
    {

    }

    /**
     * Sole instance, created lazily by getInstance, so the state below is shared by all of its
     * callers.
     */
    private static ElreRixGift instance = null;
    private FmAppManager mAppManager = null;
    private boolean mEnableBeauty = false;
    private boolean mEnableEffect = false;
    private boolean mEyeIsBlink = false;
    private boolean mMouthIsOpen = false;
    /**
     * Built from mEffectEventListener by setEffectEventListener and cleared by unInitGift;
     * callbacks copy it into a local before use, so a concurrent clear cannot slip in between
     * their null check and the send.
     */
    private VideoEvent.EffectEventHandler mEventHandler;
    private VideoEvent.EffectEventListener mEffectEventListener = null;
    /**
     * True from the end of init's scene setup until unInitGift; the render loop runs only while it
     * holds, and init returns at once while it is set.
     */
    private volatile boolean isGiftEffect = false;
    /**
     * Set when a gift starts and cleared on load error, play completion, bout completion or
     * clearCurEffect; while false the render loop waits on giftSyncObj instead of spinning.
     */
    private volatile boolean isGiftPlaying = false;
    /**
     * Set by the render loop itself on entry and cleared on exit, so unInitGift can poll until the
     * loop is really gone.
     */
    private volatile boolean isGiftThreadRuning = false;
    private String resPath = null;
    /**
     * Scene key passed to the manager calls here; the completion callbacks act only when the
     * reported scene equals it.
     */
    private final String SCENES_GIFT = "SCENES_GIFT";
    private final String SCENES_EFFECT = "SCENES_EFFECT";
    /**
     * Guards creation of mAppManager and the scene setup, so two init calls cannot both build a
     * manager.
     */
    private final Object initSyncObj = new Object();
    /**
     * Monitor the render loop waits on while no gift plays; setGiftEffectResPath and unInitGift
     * notify it.
     */
    private final Object giftSyncObj = new Object();
    private boolean isEffectInited = false;
    private ExecutorService mThreadPool = Executors.newCachedThreadPool();

    private ElreRixGift()
    {
    }

    /**
     * Must be set again after each unInitGift, which clears both the listener and its handler;
     * until then the callbacks below send nothing.
     */
    public void setEffectEventListener(VideoEvent.EffectEventListener l)
    {
        mEffectEventListener = l;
        mEventHandler = VideoEvent.EffectEventHandler.getEventHandler(mEffectEventListener);
    }

    /**
     * Synchronized so concurrent first calls create one instance only.
     */
    public static synchronized ElreRixGift getInstance()
    {
        if (instance == null) {
            Log.e("ljc","new ElreRixGift");
            instance = new ElreRixGift();
        }
        return instance;
    }

    public void init(Context context, SurfaceTexture st, String filePath, int width, int height)
    {
        // A second init while a scene is live is ignored; unInitGift must run first to rebuild the
        // scene.
        if(isGiftEffect)
        {
            Log.e("ljc", "gift already init return!!!!!");
            return;
        }
        synchronized (initSyncObj) {
            // The manager outlives unInitGift, so an init after it reuses the manager and its
            // search paths; only finalRelease or finalize null it.
            if(mAppManager != null)
            {
                Log.e("ljc", "gift mAppManager already here" + mAppManager);
            }
            else{
                mAppManager = new FmAppManager();
                mAppManager.addSearchPath("");
                mAppManager.addSearchPath(filePath);
                //初始化FaceMagic
                mAppManager.init(context, null, 1);
                // Registers this object so the manager's effect, face and message callbacks below
                // arrive here.
                mAppManager.setOnEffectListener(this);
            }

            mAppManager.setCameraDsp(SCENES_GIFT, 0, 1280, 720, 90.0f);
            Log.e("ljc", "init SCENES_GIF:" + SCENES_GIFT);
            // Binds the gift scene to the caller's SurfaceTexture at the given size; isGiftEffect
            // becomes true only after the scene exists.
            mAppManager.createSceneTextureView(SCENES_GIFT, st, width, height, false);
            isGiftEffect = true;
            mAppManager.updateRenderThread();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e("ljc", "putImageYuvRender thread in");
                    isGiftThreadRuning = true;

                    // Exits on the first check after unInitGift clears isGiftEffect; with the 33
                    // ms sleep this gives at most about 30 render updates per second while a gift
                    // plays.
                    while (isGiftEffect) {
                        if (mAppManager != null) {
                            mAppManager.updateRenderThread();
                        }

                        if (!isGiftPlaying && mAppManager != null) {
                            Log.e("ljc", "giftSyncObj ready");
                            synchronized (giftSyncObj) {
                                try {
                                    Log.e("ljc", "giftSyncObj lock");
                                    // Re-checked under the lock: setGiftEffectResPath sets
                                    // isGiftPlaying before it notifies, so a gift that starts
                                    // between the outer check and here is seen now instead of its
                                    // notify being missed; isGiftEffect is re-checked the same way
                                    // for shutdown.
                                    if (!isGiftPlaying && isGiftEffect)
                                        giftSyncObj.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            Log.e("ljc", "giftSyncObj unlock");
                        }

                        try {
                            Thread.sleep(33);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Cleared last, so unInitGift's wait ends only after the loop has made its
                    // final manager call.
                    isGiftThreadRuning = false;
                    Log.e("ljc", "putImageYuvRender thread out");
                }
            });
            Log.e("ljc", "init surface end this.mAppManager:" + mAppManager + " shaderPath:" + filePath);
        }
    }

    public void setGiftEffectResPath(String resPath, List<MKHeadEntity> headEntities)
    {

        Log.e("ljc", "setGiftEffectResPath");

        // Ignored before init and after unInitGift; nothing is queued for later.
        if (mAppManager != null&&isGiftEffect) {
            Log.e("ljc", "setGiftEffectResPath resPath:" + resPath + " headRes:" + headEntities);

            //设置播放开关后立刻通知RenderThread
            isGiftPlaying = true;
            // The loop is woken even when resPath is null; then no effect loads and no completion
            // arrives, so the flag stays set until clearCurEffect or unInitGift.
            synchronized (giftSyncObj) {
                giftSyncObj.notify();
            }

            // headEntities picks the updateEffect overload: null loads the effect alone, a list
            // passes the head data with it.
            if(resPath != null) {
                if (headEntities == null)
                    mAppManager.updateEffect(SCENES_GIFT, resPath);
                else
                    mAppManager.updateEffect(SCENES_GIFT, resPath, headEntities);
            }
        }
    }

    /**
     * Order matters: the scene is suspended while the loop may still run, the handler is dropped
     * so later callbacks send nothing, then isGiftEffect is cleared and giftSyncObj notified so a
     * parked loop wakes and leaves. The caller then blocks, polling every 1 ms until the loop has
     * exited; if init never ran, that wait ends at once.
     */
    public void unInitGift() {
        Log.e("ljc", " ElreRixGift unInitGift test 222");
        if (mAppManager != null) {
            Log.e("ljc", "unInitGift.mAppManager " + mAppManager);
            Log.e("ljc", "SCENES_GIF:" + SCENES_GIFT);
            mAppManager.suspend(SCENES_GIFT);
            mAppManager.updateRenderThread();
        }
        mEffectEventListener = null;
        if (mEventHandler != null) {
            // Drops messages already queued, so none reach the listener after teardown.
            mEventHandler.removeCallbacksAndMessages(null);
        }

        mEventHandler = null;
        isGiftEffect = false;
        synchronized (giftSyncObj) {
            giftSyncObj.notify();
        }
        while (isGiftThreadRuning) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Reset after the loop is gone, so after the next init the loop parks until a new gift
        // starts.
        isGiftPlaying = false;
    }

    /**
     * Sends message 2 when the manager reports a loaded effect; unlike the completion callbacks,
     * no scene filter is applied.
     */
    public void onEffectLoadComplete(String scense) {

        Log.e("ljc", "onEffectLoadComplete scense:" + scense);
        VideoEvent.EffectEventHandler handler = mEventHandler;
        if(handler != null)
        {
            handler.sendEmptyMessage(2);
        }
    }
    public void onEffectLoadError(String scense) {
        Log.e("ljc", "onEffectLoadError scense:" + scense);

        // A failed load ends the gift, letting the render loop park again, and sends message 3.
        isGiftPlaying = false;
        VideoEvent.EffectEventHandler handler = mEventHandler;
        if(handler != null)
        {
            handler.sendEmptyMessage(3);
        }
    }

    public void onMessage(String scense, String msg) {

        VideoEvent.EffectEventHandler handler = mEventHandler;
        // Forwards the manager's text as message 1 with msg as its obj; unlike the other callbacks
        // this also requires a listener.
        if(mEffectEventListener != null && handler != null)
        {
            Message m = Message.obtain();
            m.what = 1;
            m.obj = msg;
            handler.sendMessage(m);
        }
    }

    public void onAudio(String scense, String audio) {

    }
    public void onPersonActionMouthOpen(String scense, int person, boolean open) {

        // Only a change of state sends anything: 4 when the mouth opens and 5 when it closes, so
        // reports of open, open, closed send 4 then 5. One flag is shared by every scene and
        // person.
        if(mMouthIsOpen != open)
        {
            mMouthIsOpen = open;
            VideoEvent.EffectEventHandler handler = mEventHandler;
            if(handler != null)
            {
                if(mMouthIsOpen)
                    handler.sendEmptyMessage(4);
                else
                    handler.sendEmptyMessage(5);
            }

        }

    }
    public void onPersonActionEyeBlink(String scense, int person, boolean blink) {

        // Same change detection as the mouth callback, with 6 when a blink starts and 7 when it
        // ends.
        if(mEyeIsBlink != blink)
        {
            mEyeIsBlink = blink;
            VideoEvent.EffectEventHandler handler = mEventHandler;
            if(handler != null)
            {
                if(mEyeIsBlink)
                    handler.sendEmptyMessage(6);
                else
                    handler.sendEmptyMessage(7);
            }

        }
    }
    public void onFaceDetectSize(String scense, int person) {

    }
    /**
     * For the gift scene, ends one bout: sends message 9, clears the effect from the scene and
     * marks the gift finished; for other scenes only the log line runs.
     */
    public void onEffectBoutPlayComplete(String scense) {

        Log.e("ljc", "effectBoutPlayComplete scense:" + scense);
        VideoEvent.EffectEventHandler handler = mEventHandler;
        if(handler != null)
        {
            if(scense.equals(SCENES_GIFT)) {
                Message m = Message.obtain();
                m.what = 9;
                handler.sendMessage(m);
            }
        }
        if(scense.equals(SCENES_GIFT)&&mAppManager != null)
        {
            Log.e("ljc", "clearEffect SCENES_GIFT 2");
            mAppManager.clearEffect(SCENES_GIFT);
            Log.e("ljc", "clearEffect SCENES_GIFT over 2");
        }

        if(scense.equals(SCENES_GIFT))
        isGiftPlaying = false;
    }
    /**
     * Sends message 8 and ends the gift for the gift scene but, unlike the bout callback, leaves
     * the effect in the scene.
     */
    public void onEffectPlayComplete(String scense) {

        Log.e("ljc", "effectPlayFinish scense:" + scense);
        VideoEvent.EffectEventHandler handler = mEventHandler;
        if(handler != null)
        {
            if(scense.equals(SCENES_GIFT)) {
                Message m = Message.obtain();
                m.what = 8;
                handler.sendMessage(m);
            }
        }
        if(scense.equals(SCENES_GIFT))
            isGiftPlaying = false;
    }

    public void onTouchTriggered(String effect,int type,String name) {

    }

    /**
     * Stops the current gift on request: the flag drops first so the loop parks, then the effect
     * is cleared and message 8 is sent as for a natural finish; with no manager only the flag
     * changes.
     */
    public void clearCurEffect()
    {
        isGiftPlaying = false;
        Log.e("ljc", "clearCurEffect call");
        if (mAppManager != null) {
            mAppManager.clearEffect(SCENES_GIFT);
            VideoEvent.EffectEventHandler handler = mEventHandler;
            if(handler != null)
            {
                Message m = Message.obtain();
                m.what = 8;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * Same teardown as finalRelease, run by the garbage collector; while the static instance field
     * holds this object it is not collected, so finalRelease is what frees the manager.
     */
    protected void finalize() throws Throwable {
        super.finalize();

        if (mAppManager != null)
        {
            mAppManager.destroy();
            mAppManager.updateRenderThread();
            mAppManager = null;
        }

        Log.e("ljc", " ElreRixGift finalize");
    }

    /**
     * Call after unInitGift: this does not clear isGiftEffect or stop the render loop. Nulling the
     * manager makes the next init build a new one.
     */
    public void finalRelease() {

        if (mAppManager != null)
        {
            mAppManager.destroy();
            mAppManager.updateRenderThread();
            mAppManager = null;
        }

        Log.e("ljc", " ElreRixGift finalRelease");
    }
}
