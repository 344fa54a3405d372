/*
 * Answers device-capability and encoder-parameter queries for live streaming and short-video
 * recording, using a shared-preferences cache filled from two HTTP whitelist queries. A singleton
 * owns a worker HandlerThread. initCache posts a task that either reuses the cached live response
 * (same calendar day and the last request succeeded) or sends a new live request. initDSPCache
 * posts a task that sends the DSP request on every call. The inner HTTP helpers write flags into
 * the preferences and parse an optional encoder-parameter JSON into in-memory fields, which the
 * Support* methods and the adapt helper objects read back. A Context must reach the cache
 * (setContext or a two-argument init) before the one-argument initCache runs, and once
 * getDebugHelper is called, debug values replace cached ones.
 */
package com.quavatro.meelivevideo.device_adapt;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 适配配置管理器
 *
 * 获取适配结果，直播，短视频的编码参数
 */

public class AdaptConfigMgr {
    private final String TAG = AdaptConfigMgr.class.getSimpleName();
    /**
     * Singleton slot, read and written only under mLock; destrorySelf resets it so the next
     * getInstance builds a fresh object with its own worker thread.
     */
    private static AdaptConfigMgr _instance = null;
    /**
     * Both strict flags are read only by the live branch of SupportHardcode, where strict hard
     * takes precedence over strict soft.
     */
    private boolean isStrictSoftCodec = false;
    private boolean isStrictHardCodec = false;
    /**
     * Base for the live request; LiveHttpHelper appends the device model right after it, so it
     * must end with "?". setUrlHost enforces that ending.
     */
    private String REQUEST_URL = "http://service.adapt.example/api/sdk/info?";

    //工作线程
    private HandlerThread mWorkerThread = null;
    /**
     * Every cache-init task is posted here, so requests and the cache-hit path run off the
     * caller's thread, one at a time and in posting order.
     */
    private Handler mHandler = null;

    /**
     * Replaced by each posted init task, so the most recent initCache or initDSPCache run decides
     * which helper the field holds.
     */
    private IHttpHelper mHttpHelper = null;
    /**
     * Static so getInstance and destrorySelf lock on the same object even while the singleton is
     * being swapped.
     */
    private static final Object mLock = new Object();

    //缓存处理
    private SharedPreferences mCache = null;

    //对外接口相关
    private AdaptReqCallback callback = null;

    /**
     * Selects which preference keys the shared Support* methods read: DSP response keys when true,
     * live response keys when false.
     */
    private boolean isDspMode = false;

    /**
     * Captured together with the cache the first time a non-null Context is supplied;
     * DSPHttpHelper puts it into the request URL.
     */
    private String mGPUArch = null;

    //debug
    private boolean isDebug = false;
    /**
     * Debug overrides: they take effect only after getDebugHelper has set isDebug. They are then
     * returned instead of the cached values, even when left at false.
     */
    private boolean isOpenBeautyForDebug = false;
    private boolean isOpenMagicForDebug = false;
    private boolean isOpenHardcodeForDebug = false;
    private boolean isOpenLinkForDebug = false;
    private boolean isOpenReverseForDebug = false;
    private boolean isOpenVideoFilterForDebug = false;
    private boolean isOpenLocalUploadForDebug = false;
    private boolean isOpenBeautyFaceForDebug = false;
    private boolean isOpenAREffectForDebug = false;
    private boolean isOpenThinFaceForDebug = false;
    private boolean isOpenRecordSpeedForDebug = false;
    private boolean isOpenCommonEffectForDebug = false;
    private boolean isOpenServerUploadForDebug = false;
    private boolean isOpenRecordHDForDebug = false;
    private boolean isOpenSenseTimeEffectForDebug = false;
    private boolean isOpenLongVideoForDebug = false;
    private boolean isOpenSTBeautyForDebug = false;
    private boolean isOpenMeisheCaptionDebug = false;
    private boolean isOpenMeisheDebug = false;
    private boolean isOpenMeisheSticker = false;
    /**
     * Integer debug overrides; while isDebug is true, a value of 0 is returned as is instead of
     * falling back to the cache.
     */
    private int resolutionLevelForDebug = 0;
    private int uploadResolutionForDebug = 0;
    private int recordCodecTypeForDebug = 0;
    private int uploadCodecTypeForDebug = 0;
    private int recordResolutionForDebug = 0;
    /**
     * Stays null until the debug helper sets a bitrate mode; while it is null, debug mode reports
     * the mode as disabled and uses the default mode 1.
     */
    private OptIntParam bitrateModeForDebug = null;
    private VideoEncParams showParamDebug = null;
    private VideoEncParams screenCapLev1Debug = null;
    private VideoEncParams screenCapLev2Debug = null;
    private VideoEncParams shortVideoParamDebug = null;
    /**
     * These three helpers are created lazily on first request and then reused for the life of this
     * instance.
     */
    private DebugHelper mDebugHelper = null;
    private DSPAdaptHelper mDSPHelper = null;
    private LiveAdaptHelper mLiveHelper = null;

    /**
     * Pairs a boolean with the enable status inherited from OptParamBase.
     */
    private class OptBoolParam extends OptParamBase {
        private boolean mBoolParam = false;
        public boolean getBoolParam() {
            return mBoolParam;
        }
        public void setBoolParam(boolean param) {
            mBoolParam = param;
        }
    };

    /**
     * Pairs an int with the enable status from OptParamBase; callers check that status to tell a
     * supplied value from the default 0.
     */
    private class OptIntParam extends OptParamBase {
        private int mIntParam = 0;
        public int getIntParam() {
            return mIntParam;
        }
        public void setIntParam(int param) {
            mIntParam = param;
        }
    };

    // sdk_ext_param
    private VideoEncParams cacheShowParam = null;
    /**
     * In-memory results of parsing the cached sdk ext string. They stay null until a parse finds
     * the matching section and are rebuilt on every parse.
     */
    private VideoEncParams cacheScreenCapLev1 = null;
    private VideoEncParams cacheScreenCapLev2 = null;
    private VideoEncParams cacheShortVideoParam = null;
    /**
     * Unlike the four encoder fields, this is replaced only when the parsed table contains
     * bitrateMode, so an older value survives a reparse that lacks the key.
     */
    private OptIntParam cacheBitrateMode = null;

    /**
     * The worker thread starts at construction, so each singleton owns one running thread until
     * destrorySelf quits it.
     */
    private AdaptConfigMgr() {
        mWorkerThread = new HandlerThread(getClass().getSimpleName());
        mWorkerThread.start();
        mHandler = new Handler(mWorkerThread.getLooper());
    }

    /**
     * 获取实例
     *
     * @return
     */
    public static AdaptConfigMgr getInstance() {
        // Creation and return share the lock, so concurrent first calls receive the same object.
        synchronized (mLock) {
            if (_instance == null) {
                _instance = new AdaptConfigMgr();
            }

            return _instance;
        }
    }

    /**
     * 设置上下文，用于查询缓存
     *
     *
     */
    public AdaptConfigMgr setContext(final Context context) {

        // Only the first non-null Context is used; later calls keep the existing cache until
        // destrorySelf clears it. The return value is the current singleton, which is null after
        // destrorySelf.
        if (context != null && mCache == null) {
            mGPUArch = DeviceInfo.getGPUArch();
            mCache = context.getSharedPreferences("inkeKeyForCache", 0);
        }
        return _instance;

    }

    /**
     * 是否开启DSP模式，默认为live mode
     * @param dspMode true:DSP模式 false:live模式
     *
     *
     */
    public void enableDspMode(boolean dspMode) {

        Log.e("AdaptLog","is dsp mode:" + dspMode);

        isDspMode = dspMode;

    }
    /**
     *
     * 初始化DSP缓存
     *
     * @param hostUrl   查询DSP服务器地址
     *                  1.为空时使用默认地址
     *                  2.xxx.xxx.xxx 默认加？
     *                  3.xxx.xxx.xxx?属于完整请求地址
     */
    public void initDSPCache(final String hostUrl, Context context) {

        // Same one-time cache setup as setContext. It runs on the caller's thread, before the
        // request task is posted.
        if (context != null && mCache == null) {

            mGPUArch = DeviceInfo.getGPUArch();
            mCache = context.getSharedPreferences("inkeKeyForCache", 0);

        }


        // The DSP request is sent on every call, with no day or last-state check like the one
        // initCache uses.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Empty or null host: the no-argument constructor builds the URL from its own
                // built-in base.
                if (TextUtils.isEmpty(hostUrl)) {
                    mHttpHelper = new DSPHttpHelper();
                } else {




                    // Example: "host/path " becomes "host/path?". When the trimmed text already
                    // ends with "?", the untrimmed original is passed on.
                    mHttpHelper = new DSPHttpHelper(hostUrl.trim().endsWith("?") ? hostUrl : hostUrl.trim() + "?");

                }



                mHttpHelper.request();
            }
        });

    }

    /**
     *
     * 初始化缓存
     *
     * @param callback 返回请求状态
     *
     */
    public void initCache(final AdaptReqCallback callback) {

        // Stored on the calling thread and read later by the posted task and by LiveHttpHelper's
        // onSuccess and onFailed.
        this.callback = callback;

        mHandler.post(new Runnable() {
            @Override
            public void run() {


                // REQUEST_URL is read when this task runs, so a setUrlHost call made before then
                // still applies.
                mHttpHelper = new LiveHttpHelper(REQUEST_URL);

                // True only after the last live request reached onSuccess; false when nothing has
                // been stored yet, which forces a request.
                boolean lastRequestState = mCache.getBoolean("inkeKeyForResponseState", false);
                // A missing timestamp defaults to 0, which falls in a much earlier year than
                // today, so the year test below also forces the first request.
                long preTimestamp = mCache.getLong("inkeKeyForCacheTimestamp", 0);
                int dyDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                int dyYear = Calendar.getInstance().get(Calendar.YEAR);
                Calendar preCal = Calendar.getInstance();
                preCal.setTimeInMillis(preTimestamp);
                int preDate = preCal.get(Calendar.DAY_OF_YEAR);
                int preYear = preCal.get(Calendar.YEAR);
                // Refetches when the day of year has moved forward, the year differs, or the last
                // request failed. Example: stored day 40, today day 41 gives 41-40=1, so it
                // refetches. Stored day 365 of the previous year with today day 1 gives a negative
                // difference, but the years differ, so it refetches. Same day after a success
                // falls through to the cache.
                if (dyDate - preDate >= 1 || dyYear != preYear || lastRequestState == false) {
                    // The timestamp is stamped before the request, so a failed request still
                    // stamps; the false response state set in onFailed forces the next call to
                    // retry anyway.
                    mCache.edit().putLong("inkeKeyForCacheTimestamp", Calendar.getInstance().getTimeInMillis()).apply();
                    mHttpHelper.request();
                }
                else {

                    //缓存命中
                    if (callback != null) {
                        // The raw live response stored by LiveHttpHelper.parseResult is replayed
                        // here. This check runs only when a callback is set.
                        String json = mCache.getString("inkeKeyForJson", null);

                        if (!TextUtils.isEmpty(json)) {
                            // A cache hit is reported with code 200 and the stored JSON, the same
                            // shape as a network success.
                            callback.onAdaptReqSuccess(200, json);
                        }
                        else {
                            // The same-day state is success, but no response body is stored, so
                            // the request is sent again.
                            mHttpHelper.request();
                        }
                    }

                    // 策略配置的缓存解析
                    LiveSdkExtJsonParseTool liveSdkExtJsonParseTool = new LiveSdkExtJsonParseTool();
                    // Reparses the stored strategy string so the in-memory encoder parameters are
                    // rebuilt without a network call; this runs even when no callback is set.
                    String sdkExtStr = mCache.getString("sdk_ext_param_str", null);
                    liveSdkExtJsonParseTool.parseSdkExtStr(sdkExtStr);
                }
            }
        });
    }

    /**
     *
     * 初始化缓存
     *
     * @param callback 返回请求状态
     * @param context 用来获取上下文
     *
     */
    public void initCache(final AdaptReqCallback callback, Context context) {

        // The cache is set here, before posting, because the posted task reads mCache directly.
        if (context != null && mCache == null) {

            mGPUArch = DeviceInfo.getGPUArch();
            mCache = context.getSharedPreferences("inkeKeyForCache", 0);

        }

        // Overwrites any callback set by an earlier init call; pending tasks and responses report
        // to this one.
        this.callback = callback;
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Same flow as the one-argument initCache from here on: day and state check, then
                // a request or a cache replay.
                mHttpHelper = new LiveHttpHelper(REQUEST_URL);

                boolean lastRequestState = mCache.getBoolean("inkeKeyForResponseState", false);
                long preTimestamp = mCache.getLong("inkeKeyForCacheTimestamp", 0);
                int dyDate = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                int dyYear = Calendar.getInstance().get(Calendar.YEAR);
                Calendar preCal = Calendar.getInstance();
                preCal.setTimeInMillis(preTimestamp);
                int preDate = preCal.get(Calendar.DAY_OF_YEAR);
                int preYear = preCal.get(Calendar.YEAR);
                // Same refetch rule: a new day, a new year, or a failed last request.
                if (dyDate - preDate >= 1 || dyYear != preYear || lastRequestState == false) {
                    mCache.edit().putLong("inkeKeyForCacheTimestamp", Calendar.getInstance().getTimeInMillis()).apply();
                    mHttpHelper.request();
                }
                else {

                    //缓存命中
                    if (callback != null) {
                        String json = mCache.getString("inkeKeyForJson", null);

                        if (!TextUtils.isEmpty(json)) {
                            // Cache hit replayed as code 200 with the stored response.
                            callback.onAdaptReqSuccess(200, json);
                        }
                        else {
                            mHttpHelper.request();
                        }
                    }

                    // 策略配置的缓存解析
                    LiveSdkExtJsonParseTool liveSdkExtJsonParseTool = new LiveSdkExtJsonParseTool();
                    String sdkExtStr = mCache.getString("sdk_ext_param_str", null);
                    // Rebuilds cacheShowParam and the other encoder fields from the stored
                    // strategy string.
                    liveSdkExtJsonParseTool.parseSdkExtStr(sdkExtStr);
                }
            }
        });
    }

    /**
     * 配置主机地址，为空时抛异常
     *
     * @param host 主机地址 xxx.xxx.xxx,最终请求拼成xxx.xxx.xxx?
     */
    public void setUrlHost(String host) {
        // Example: " host/path " becomes "host/path?", while "host/path?" is kept after trimming.
        // Empty or null input throws before REQUEST_URL is touched.
        if (TextUtils.isEmpty(host))
            throw new IllegalArgumentException("host must be nonull!");
        REQUEST_URL = null;
        if (!host.trim().endsWith("?"))
            REQUEST_URL = host.trim() + "?";
        else
            REQUEST_URL = host.trim();
    }

    /**
     * 销毁实例
     */
    public void destrorySelf() {

        // Same lock as getInstance, so a concurrent getInstance sees either the old object or
        // null, never a half-torn-down one.
        synchronized (mLock) {

            _instance = null;
            // With the cache gone, every cache-backed getter on this object returns false or 0.
            mCache = null;
            if (mWorkerThread != null) {
                // Pending init tasks read the cache, so they are removed before it is gone.
                mHandler.removeCallbacksAndMessages(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // quitSafely exists only from API 18; older versions quit immediately.
                    mWorkerThread.quitSafely();
                } else {
                    mWorkerThread.quit();
                }
                // The thread reference is dropped; a later getInstance builds a new instance with
                // its own thread.
                mWorkerThread = null;
            }
            callback = null;
            // With the handler gone, this object cannot post more init work; callers must go
            // through getInstance again.
            mHandler = null;
        }
    }

    /**
     *
     * 是否严格软编，即无论是否满足硬编，使用软编
     *
     * @param b 启用or禁用
     *
     */
    public void setStrictSoftCodec(boolean b) {

        // Affects only the live-mode branch of SupportHardcode; DSP mode and debug mode ignore it.
        isStrictSoftCodec = b;
    }

    /**
     *
     * 是否严格硬编，即无论白名单结果如何，使用硬编
     *
     * @param b 启用or禁用
     *
     */
    public void setStrictHardCodec(boolean b) {

        isStrictHardCodec = b;
    }

    /**
     * 是否支持美颜
     *
     */
    public boolean SupportBeauty() {
        // Precedence is debug override, then the DSP key, then the live key. The initial true is
        // overwritten on every path, and a missing cache gives false.
        boolean result = true;
        if (isDebug) {
            result = isOpenBeautyForDebug;
        }else {
            if (isDspMode) {
                if (mCache != null) {

                    // DSP mode reads the DSP response's beauty_face flag, which is also what
                    // DSPAdaptHelper.isSupportBeautyFace reads.
                    int support = mCache.getInt("beauty_face", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            } else {
                if (mCache != null) {

                    // Live mode counts only a stored value of exactly 1 as supported; 0, a missing
                    // key or any other number gives false.
                    int support = mCache.getInt("inkeKeyForBeauty", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * 是否支持硬编
     *
     */
    public boolean SupportHardcode() {
        boolean result = true;
        if (isDebug) {
            result = isOpenHardcodeForDebug;
        }else {
            if (isDspMode) {
                if (mCache != null) {

                    // DSP mode takes hardware encoding from record_codec_type == 1, the same key
                    // getRecordCodecType returns raw.
                    int support = mCache.getInt("record_codec_type", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            } else {
                // Strict hard alone gives true even without a cache. Strict soft with strict hard
                // off gives false even when the cache holds 1. With neither set, the live hardcode
                // value must be exactly 1.
                if (isStrictHardCodec || (!isStrictSoftCodec && mCache != null && mCache.getInt("inkeKeyForHardcode", 0) == 1)) {
                    result = true;
                }
                else {
                    result = false;
                }
            }

        }

        return result;
    }

    /**
     * 是否支持魔法效果
     *
     */
    public boolean SupportMagic() {
        boolean result = true;
        if (isDebug) {
            result = isOpenMagicForDebug;
        }else {
            if (isDspMode) {
                if (mCache != null) {

                    // DSP mode maps this to the common_effect flag shared with
                    // isSupportCommonEffect.
                    int support = mCache.getInt("common_effect", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            } else {
                if (mCache != null) {

                    int support = mCache.getInt("inkeKeyForMagic", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {
                    result = false;
                }
            }

        }

        return result;
    }

    /**
     * 获取支持的高清等级
     *
     */
    public int SupportHDLevel() {
        // Returns the raw cached level rather than a yes/no flag; 0 means no cache or no stored
        // value.
        int result = 0;
        if (isDebug) {
            result = resolutionLevelForDebug;
        }else {
            if (isDspMode) {
                if (mCache != null) {

                    // DSP mode returns the same record_resolution value as
                    // DSPAdaptHelper.getRecordResolution.
                    result = mCache.getInt("record_resolution", 0);
                }
                else {
                    result = 0;
                }
            } else {
                if (mCache != null) {

                    result = mCache.getInt("inkeKeyForHDPush", 0);
                }
                else {
                    result = 0;
                }
            }

        }

        return result;
    }

    /**
     *
     * link 测试开关
     *
     * @return
     */
    public boolean SupportLink() {
        boolean result = false;
        if (isDebug) {
            result = isOpenLinkForDebug;
        }else {
            // There is no DSP branch here: outside debug mode the live link flag is read whatever
            // isDspMode holds.
            if (mCache != null) {

                int support = mCache.getInt("inkeKeyForLink", 0);
                if (support == 1) {
                    result = true;
                }
                else {
                    result = false;
                }
            }
            else {
                result = false;
            }
        }

        return result;
    }

    /**
     *
     * 一次性获取白名单开启的功效
     *
     * @return "|本地美颜|硬编|魔法效果|HD高清流|"
     */
    public String getWhiteListString() {
        // Example: stored beauty 1, hardcode 0, magic 1, HD level 2 gives "|1|0|1|2|". Live keys
        // are used regardless of isDspMode or debug overrides, and an empty string is returned
        // when there is no cache.
        String result = "";
        if (mCache != null) {
            result += "|";
            result += mCache.getInt("inkeKeyForBeauty", 0);
            result += "|";
            result += mCache.getInt("inkeKeyForHardcode", 0);
            result += "|";
            result += mCache.getInt("inkeKeyForMagic", 0);
            result += "|";
            result += mCache.getInt("inkeKeyForHDPush", 0);
            result += "|";
        }

        return result;
    }

    /**
     * Reports whether a bitrate mode was actually supplied, by debug helper or parsed strategy;
     * false when neither exists.
     */
    public boolean isOmxBitrateModeEnable() {
        OptIntParam param = null;
        if (isDebug) {
            param = bitrateModeForDebug;
        } else {
            param = cacheBitrateMode;
        }

        if (param != null) {
            return param.getEnableStatus();
        }

        return false;
    }

    public int getOmxBitrateMode() {
        OptIntParam param = null;
        if (isDebug) {
            param = bitrateModeForDebug;
        } else {
            param = cacheBitrateMode;
        }

        if (param != null) {
            return param.getIntParam();
        }

        // Default mode when no bitrate-mode value has been supplied.
        return 1;
    }

    /**
     * Both candidates are picked first, then isDebug chooses one. In debug mode a type with no
     * debug value returns null instead of the cached value. The result is null whenever the chosen
     * source was never set.
     */
    public VideoEncParams getVideoEncParam(Keys.ENC_PARAM_TYPE_ type) {
        VideoEncParams p1 = null;
        VideoEncParams p2 = null;
        switch (type) {
            case ENC_PARAM_TYPE_SHOW:
                p1 = showParamDebug;
                p2 = cacheShowParam;
                break;
            case ENC_PARAM_TYPE_SCREEN_CAP_LEV1:
                p1 = screenCapLev1Debug;
                p2 = cacheScreenCapLev1;
                break;
            case ENC_PARAM_TYPE_SCREEN_CAP_LEV2:
                p1 = screenCapLev2Debug;
                p2 = cacheScreenCapLev2;
                break;
            case ENC_PARAM_TYPE_SHORT_VIDEO:
                p1 = shortVideoParamDebug;
                p2 = cacheShortVideoParam;
                break;
        }

        if (isDebug) {
            return p1;
        } else {
            return p2;
        }
    }

    /**
     * Creating the helper sets isDebug, and no code here resets it, so from the first call on this
     * instance answers from debug fields.
     */
    public IDebugHelper getDebugHelper() {
        if (mDebugHelper == null) {
            mDebugHelper = new DebugHelper();
        }

        return mDebugHelper;
    }

    /**
     * Lazily created reader for the DSP response flags; the object itself holds no state and reads
     * the outer fields each time.
     */
    public IAdaptHelper getAdaptHelper () {

        if (mDSPHelper == null) {
            mDSPHelper = new DSPAdaptHelper();
        }
        return mDSPHelper;

    }

    public ILiveAdaptHelper getLiveAdaptHelper () {

        if (mLiveHelper == null) {
            mLiveHelper = new LiveAdaptHelper();
        }
        return mLiveHelper;

    }

    /**
     * Live whitelist request: the URL is the base plus device model, CPU info and min_sdk_ver=4.
     * The response is stored as live keys and the strategy string is reparsed into encoder fields.
     */
    private class LiveHttpHelper extends IHttpHelper.Stub implements IHttpEventCallback {


        /**
         * Used only by the no-argument constructor; initCache uses the path constructor with
         * REQUEST_URL.
         */
        private String TEST_URL = "http://service.adapt.example/api/sdk/info?";
        public LiveHttpHelper() {

            super();

            // The base is expected to end with "?", so the device model becomes the first query
            // segment.
            requestUrl = String.format("%s%s&%s&min_sdk_ver=4", TEST_URL, DeviceInfo.getDevModel(), DeviceInfo.getCpuInfo());

            setEventCallback(this);
        }

        LiveHttpHelper(String path) {

            super();
            requestUrl = String.format("%s%s&%s&min_sdk_ver=4", path, DeviceInfo.getDevModel(), DeviceInfo.getCpuInfo());

            setEventCallback(this);
        }

        /**
         * Returns null when info has no sdk_ext_param_str. Storing null through putString removes
         * the stored strategy string, so a later reparse finds nothing.
         */
        private String tryGetSdkExtStr(JSONObject json) {
            String result = null;
            if (json != null && json.has("sdk_ext_param_str")) {
                try {
                    result = json.getString("sdk_ext_param_str");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        @Override
        public void parseResult(String resault) {

            // A missing cache or empty body skips parsing entirely, leaving the previous stored
            // values in place.
            if (mCache != null && !TextUtils.isEmpty(resault)) {

                Log.e("AdaptLog", "wl resault:" + resault);

                SharedPreferences.Editor editor = mCache.edit();
                // Only staged: it is saved only if the chained apply below runs. A non-zero
                // dm_error, or any exception before that point, discards this raw string too.
                editor.putString("inkeKeyForJson", resault);

                try {
                    JSONObject json = new JSONObject(resault);
                    int errorCode = json.getInt("dm_error");
                    // Returning here also skips the reparse below, so the in-memory encoder fields
                    // keep their previous values.
                    if (errorCode != 0) {
                        return;
                    }

                    JSONObject info = json.getJSONObject("info");
                    if (info == null) {
                        return;
                    }

                    // Every key is read before apply, so one missing or non-integer field throws
                    // and none of these values is saved. The reparse below then still runs on the
                    // previously stored string.
                    editor.putInt("inkeKeyForHDPush", info.getInt("hd_push"))
                            .putInt("inkeKeyForHardcode", info.getInt("hardcode"))
                            .putInt("inkeKeyForMagic", info.getInt("magic"))
                            .putInt("inkeKeyForBeauty", info.getInt("beauty"))
                            .putInt("inkeKeyForLink", info.getInt("link"))
                            .putInt("st_effect", info.getInt("st_effect"))
                            .putInt("st_beauty", info.getInt("st_beauty"))
                            .putString("inkeKeyForServerVersion", info.getString("server_api_ver"))
                            // 策略配置内容的缓存
                            .putString("sdk_ext_param_str", tryGetSdkExtStr(info))
                            .putString("inkekeyForErrorMsg", json.getString("error_msg")).apply();


                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // apply updates the in-memory preferences immediately, so this read already sees
                // the strategy string written just above.
                LiveSdkExtJsonParseTool liveSdkExtJsonParseTool = new LiveSdkExtJsonParseTool();
                String sdkExtStr = mCache.getString("sdk_ext_param_str", null);
                liveSdkExtJsonParseTool.parseSdkExtStr(sdkExtStr);

            }
        }

        @Override
        public void onSuccess(String response) {

            Log.e("AdaptLog","onSuccess LiveHttpHelper:"+response);

            if (mCache != null) {
                // Marks the live request successful so a later initCache on the same day replays
                // the cache instead of refetching.
                mCache.edit().putBoolean("inkeKeyForResponseState", true).apply();
            }

            if (callback != null) {
                callback.onAdaptReqSuccess(200, response);
            }
        }

        @Override
        public void onFailed(int errorCode, String error) {

            Log.e("AdaptLog","onFailed LiveHttpHelper:"+error);

            if (mCache != null) {
                // A stored false makes the next initCache refetch regardless of the day.
                mCache.edit().putBoolean("inkeKeyForResponseState", false).apply();
            }

            if (callback != null) {
                // Failures are reported through onAdaptReqSuccess too, with code 200 and the error
                // text as the payload.
                callback.onAdaptReqSuccess(200, error);
            }
        }
    }

    /**
     * Expects a string of the form {"encParamTab": {"bitrateMode": n, "show": {...}, "shortVideo":
     * {...}, "ScreenCapLev1": {...}, "ScreenCapLev2": {...}}} and writes the results into the
     * outer cache* fields.
     */
    private class LiveSdkExtJsonParseTool {
        public LiveSdkExtJsonParseTool() {
        }

        /**
         * Returns null for a null object, a null key, an absent key, or a value that is not a JSON
         * object, so callers handle all of these the same way.
         */
        public JSONObject getSubJsonObject(JSONObject jsonObj, String key) {
            JSONObject result = null;
            if (jsonObj != null && key != null && jsonObj.has(key)) {
                try {
                    result = (JSONObject)jsonObj.getJSONObject(key);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return result;
        }

        /**
         * Fields are read in order; if one is missing, the exception leaves the earlier fields
         * filled, setEnableStatus(true) is not reached, and the partly filled object is still
         * returned.
         */
        private VideoEncParams parseEncParam(JSONObject jsonObj) {
            VideoEncParams result = null;
            if (jsonObj != null) {
                result = new VideoEncParams();
                try {
                    result.mWidth = jsonObj.getInt("width");
                    result.mHeight = jsonObj.getInt("height");
                    result.mFps = jsonObj.getInt("fps");
                    result.mBitrate_kbps = jsonObj.getInt("bitrate_kbps");
                    result.mIIntervalSec = jsonObj.getInt("iIntervalSec");
                    result.setEnableStatus(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return result;
        }

        /**
         * Each of the four encoder slots is reassigned on every call, so a section missing from
         * the table sets its slot to null.
         */
        private void parseEncParamTab(JSONObject jsonObj) {
            if (jsonObj != null) {
                if (jsonObj.has("bitrateMode")) {
                    // get bitrate mode
                    try {
                        cacheBitrateMode = new OptIntParam();
                        // If bitrateMode is not an integer, a new param already sits in the field
                        // with value 0 and its enable status not set.
                        cacheBitrateMode.setIntParam(jsonObj.getInt("bitrateMode"));
                        cacheBitrateMode.setEnableStatus(true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                JSONObject showParamJson = getSubJsonObject(jsonObj, "show");
                cacheShowParam = parseEncParam(showParamJson);

                JSONObject shortVideoJson = getSubJsonObject(jsonObj, "shortVideo");
                cacheShortVideoParam = parseEncParam(shortVideoJson);

                JSONObject screenCapLev1Json = getSubJsonObject(jsonObj, "ScreenCapLev1");
                cacheScreenCapLev1 = parseEncParam(screenCapLev1Json);

                JSONObject screenCapLev2Json = getSubJsonObject(jsonObj, "ScreenCapLev2");
                cacheScreenCapLev2 = parseEncParam(screenCapLev2Json);
            }
        }

        /**
         * A null string, unparsable JSON or a missing encParamTab leaves every cache* field as it
         * was.
         */
        public void parseSdkExtStr(String str) {

            Log.e("AdaptLog", "live adapter parseSdkExtStr : " + str);

            if (str != null) {
                JSONObject jsonObj = null;
                try {
                    jsonObj = new JSONObject(str);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonObj != null) {
                    // get encparams
                    parseEncParamTab(getSubJsonObject(jsonObj, "encParamTab"));
                }

            }
        }
    }

    /**
     * DSP whitelist request: the URL carries the user agent, mGPUArch and the request device
     * model. The flags it stores are read by DSPAdaptHelper and by the DSP branches of the
     * Support* methods.
     */
    private class DSPHttpHelper extends IHttpHelper.Stub implements IHttpEventCallback {

        private String TEST_URL = "http://service.adapt.example/api/sdk/dspinfo?";

        DSPHttpHelper() {
            super();

            // The default path sends req_sdk_ver=1, while the host-path constructor below sends
            // req_sdk_ver=4.
            requestUrl = String.format("%s%s&%s&req_sdk_ver=1&%s", TEST_URL, DeviceInfo.getUA(),mGPUArch ,DeviceInfo.getReqDevModel());

            Log.e("AdaptLog","dsp wl url:"+requestUrl);

            setEventCallback(this);
        }
        public DSPHttpHelper(String path) {

            super();
            requestUrl = String.format("%s%s&%s&req_sdk_ver=4&%s", path, DeviceInfo.getUA(),mGPUArch ,DeviceInfo.getReqDevModel());
            Log.e("AdaptLog","dsp wl url2:"+requestUrl);
            setEventCallback(this);
        }

        @Override
        public void parseResult(String resault) {

            // Same guard as the live parser: without a cache or with an empty body nothing is
            // stored.
            if (mCache != null && !TextUtils.isEmpty(resault)) {

                Log.e("AdaptLog", "dsp wl resault:" + resault);

                SharedPreferences.Editor editor = mCache.edit();
                // Staged only; it is discarded together with the flags on dm_error or on any parse
                // failure.
                editor.putString("inkeKeyForDSPJson", resault);


                try {
                    JSONObject json = new JSONObject(resault);
                    int errorCode = json.getInt("dm_error");
                    if (errorCode != 0) {
                        com.quavatro.meelivevideo.Log.e("tricker",json.getString("error_msg"));
                        return;
                    }

                    JSONObject data = json.getJSONObject("data");
                    if (data == null) {
                        return;
                    }

                    // All 19 values must be present as integers, or the exception skips apply and
                    // none is saved. st_beauty is also written by the live parser, so the response
                    // that is saved last decides that key.
                    editor.putInt("ar_effect", data.getInt("ar_effect")).
                            putInt("beauty_face", data.getInt("beauty_face")).
                            putInt("common_effect", data.getInt("common_effect")).
                            putInt("local_upload", data.getInt("local_upload")).
                            putInt("record_codec_type", data.getInt("record_codec_type")).
                            putInt("record_resolution", data.getInt("record_resolution")).
                            putInt("record_speed", data.getInt("record_speed")).
                            putInt("reverse", data.getInt("reverse")).
                            putInt("server_upload", data.getInt("server_upload")).
                            putInt("video_clarify_policy", data.getInt("video_clarify_policy")).
                            putInt("meishe", data.getInt("meishe")).
                            putInt("meishe_caption", data.getInt("meishe_caption")).
                            putInt("meishe_sticker", data.getInt("meishe_sticker")).
                            putInt("thin_face", data.getInt("thin_face")).
                            putInt("upload_codec_type", data.getInt("upload_codec_type")).
                            putInt("upload_resolution", data.getInt("upload_resolution")).
                            putInt("video_filter", data.getInt("video_filter")).
                            putInt("st_beauty", data.getInt("st_beauty")).
                            putInt("long_video", data.getInt("long_video")).apply();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onSuccess(String response) {
            // DSP responses leave the live response-state key alone, so they do not change
            // whether initCache refetches. No adapt callback is invoked here.
        }

        @Override
        public void onFailed(int errorCode, String error) {
        }
    }

    /**
     * Constructing this helper flips the outer isDebug flag; each setter writes an outer override
     * field that the getters return while debug is on.
     */
    private class DebugHelper implements IDebugHelper {

        public DebugHelper() {
            isDebug = true;
        }

        @Override
        public void setBeautyForDebug(boolean enable) {
            isOpenBeautyForDebug = enable;
        }

        @Override
        public void setHardcodeForDebug(boolean enable) {
            isOpenHardcodeForDebug = enable;
        }

        @Override
        public void setMagicForDebug(boolean enable) {
            isOpenMagicForDebug = enable;
        }

        @Override
        public void setResolutionLevelForDebug(int level) {
            resolutionLevelForDebug = level;
        }

        @Override
        public void setReversePlayForDebug(boolean enable) {
            isOpenReverseForDebug = enable;
        }

        @Override
        public void setVideoFilterForDebug(boolean enable) {
            isOpenVideoFilterForDebug = enable;
        }

        @Override
        public void setRecordResolutionForDebug(int resolution) {
            recordResolutionForDebug = resolution;
        }

        @Override
        public void setLocalUploadForDebug(boolean enable) {
            isOpenLocalUploadForDebug = enable;
        }

        @Override
        public void setLocalUploadResolutionForDebug(int resolution) {
            uploadResolutionForDebug = resolution;
        }

        @Override
        public void setRecordCodecTypeForDebug(int codecType) {
            recordCodecTypeForDebug = codecType;
        }
        @Override
        public void setLocalUploadCodecTypeForDebug(int codecType) {
            uploadCodecTypeForDebug = codecType;
        }
        @Override
        public void setBeautyFaceForDebug(boolean enable) {
            isOpenBeautyFaceForDebug = enable;
        }
        @Override
        public void setAREffectForDebug(boolean enable) {
            isOpenAREffectForDebug = enable;
        }
        @Override
        public void setThinFaceForDebug(boolean enable) {
            isOpenThinFaceForDebug = enable;
        }
        @Override
        public void setRecordSpeedForDebug(boolean enable) {
            isOpenRecordSpeedForDebug = enable;
        }
        @Override
        public void setCommonEffectForDebug(boolean enable) {
            isOpenCommonEffectForDebug = enable;
        }
        @Override
        public void setServerUploadForDebug(boolean enable) {
            isOpenServerUploadForDebug = enable;
        }
        @Override
        public void setRecordHd(boolean enable) {
            isOpenRecordHDForDebug = enable;
        }
        @Override
        public void setSupportMeisheCaption(boolean enable){isOpenMeisheCaptionDebug = enable;
        }
        @Override
        public void setSupportMeisheSticker(boolean enable){isOpenMeisheSticker = enable;
        }
        @Override
        public void setSupportMeishe(boolean enable){isOpenMeisheDebug = enable;
        }
        @Override
        public void setSupportLongVideo(boolean enable){isOpenLongVideoForDebug = enable;
        }
        @Override
        public void setSupportStBeauty(boolean enable) {isOpenSTBeautyForDebug = enable;
        }

        /**
         * A fresh param is marked enabled, so isOmxBitrateModeEnable reports true in debug mode
         * from now on.
         */
        @Override
        public void setOmxBitrateModeForDebug(int bitrateMode) {
            bitrateModeForDebug = new OptIntParam();
            bitrateModeForDebug.setIntParam(bitrateMode);
            bitrateModeForDebug.setEnableStatus(true);
        }

        /**
         * A new params object is built per call and replaces only the slot for the given type; the
         * others keep their earlier values.
         */
        @Override
        public void setOmxEncParamforDebug(Keys.ENC_PARAM_TYPE_ type, int width, int height, int fps, int bitrate_kbps, int iIntervalSec) {
            VideoEncParams tmpParam = new VideoEncParams();
            tmpParam.setParam(width, height, fps, bitrate_kbps, iIntervalSec);
            switch (type) {
                case ENC_PARAM_TYPE_SHOW:
                    showParamDebug = tmpParam;
                    break;
                case ENC_PARAM_TYPE_SCREEN_CAP_LEV1:
                    screenCapLev1Debug = tmpParam;
                    break;
                case ENC_PARAM_TYPE_SCREEN_CAP_LEV2:
                    screenCapLev2Debug = tmpParam;
                    break;
                case ENC_PARAM_TYPE_SHORT_VIDEO:
                    shortVideoParamDebug = tmpParam;
                    break;
            }
        }
    }

    /**
     * Each query returns the debug override when debug is on; otherwise the DSP flag must equal 1,
     * and a missing cache gives false or 0.
     */
    private class DSPAdaptHelper extends IAdaptHelper.Stub {

        public boolean isSupportVideoFilter() {
            boolean result = true;
            if (isDebug) {
                result = isOpenVideoFilterForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("video_filter", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        /**
         * Raw DSP record_resolution value, the same one SupportHDLevel returns in DSP mode.
         */
        public int getRecordResolution() {
            int result = 0;
            if (isDebug) {
                result = recordResolutionForDebug;
            }else {
                if (mCache != null) {
                    result = mCache.getInt("record_resolution", 0);
                }
                else {
                    result = 0;
                }
            }

            return result;
        }

        public boolean isSupportLocalUpload() {

            boolean result = true;
            if (isDebug) {
                result = isOpenLocalUploadForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("local_upload", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;

        }
        /**
         * Raw upload_resolution value; 0 when there is no cache or no stored value.
         */
        public int getLocalUploadResolution() {
            int result = 0;
            if (isDebug) {
                result = uploadResolutionForDebug;
            }else {
                if (mCache != null) {
                    result = mCache.getInt("upload_resolution", 0);
                }
                else {
                    result = 0;
                }
            }

            return result;
        }
        /**
         * Raw codec type; SupportHardcode in DSP mode treats only 1 as hardware encoding.
         */
        public int getRecordCodecType() {
            int result = 0;
            if (isDebug) {
                result = recordCodecTypeForDebug;
            }else {
                if (mCache != null) {
                    result = mCache.getInt("record_codec_type", 0);
                }
                else {
                    result = 0;
                }
            }

            return result;
        }

        public int getUploadCodecType() {
            int result = 0;
            if (isDebug) {
                result = uploadCodecTypeForDebug;
            }else {
                if (mCache != null) {
                    result = mCache.getInt("upload_codec_type", 0);
                }
                else {
                    result = 0;
                }
            }

            return result;
        }
        /**
         * Same key as SupportBeauty in DSP mode, so the two agree outside debug mode.
         */
        public boolean isSupportBeautyFace() {
            boolean result = true;
            if (isDebug) {
                result = isOpenBeautyFaceForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("beauty_face", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        public boolean isSupportAREffect() {
            boolean result = true;
            if (isDebug) {
                result = isOpenAREffectForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("ar_effect", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        public boolean isSupportThinFace() {
            boolean result = true;
            if (isDebug) {
                result = isOpenThinFaceForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("thin_face", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        public boolean isSupportRecordSpeed() {
            boolean result = true;
            if (isDebug) {
                result = isOpenRecordSpeedForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("record_speed", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        public boolean isSupportReverse() {
            boolean result = true;
            if (isDebug) {
                result = isOpenReverseForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("reverse", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        /**
         * Same key as SupportMagic in DSP mode.
         */
        public boolean isSupportCommonEffect() {
            boolean result = true;
            if (isDebug) {
                result = isOpenCommonEffectForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("common_effect", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        public boolean isSupportServerUpload() {
            boolean result = true;
            if (isDebug) {
                result = isOpenServerUploadForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("server_upload", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }

        public boolean isSupportMeishe() {
            boolean result = true;
            if (isDebug) {
                result = isOpenMeisheDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("meishe", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        public boolean isSupportMeisheCaption(){
            boolean result = true;
            if (isDebug) {
                result = isOpenMeisheCaptionDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("meishe_caption", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }

        public boolean isSupportMeisheSticker() {
            boolean result = true;
            if (isDebug) {
                result = isOpenMeisheSticker;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("meishe_sticker", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }
        /**
         * Record HD support comes from the video_clarify_policy flag being exactly 1.
         */
        public boolean isSupportRecordHd() {
            boolean result = true;
            if (isDebug) {
                result = isOpenRecordHDForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("video_clarify_policy", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }

        public boolean isSupportLongVideo() {
            boolean result = true;
            if (isDebug) {
                result = isOpenLongVideoForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("long_video", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }

        /**
         * Reads st_beauty, which both the live and the DSP parsers write, so the value comes from
         * whichever response was saved last.
         */
        public boolean isSupportSTBeauty() {
            boolean result = true;
            if (isDebug) {
                result = isOpenSTBeautyForDebug;
            }else {
                if (mCache != null) {

                    int support = mCache.getInt("st_beauty", 0);
                    if (support == 1) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                else {

                    result = false;
                }
            }

            return result;
        }

    }

    /**
     * Reader for live-response flags that are not covered by the shared Support* methods.
     */
    private class LiveAdaptHelper extends ILiveAdaptHelper.Stub {

        @Override
        public boolean isSupportSenseTimeEffect() {
            boolean result = true;
            if (isDebug) {
                result = isOpenSenseTimeEffectForDebug;
            }else {
                if (mCache != null) {

                    // Outside debug mode, this follows the cached st_effect flag of the live
                    // response.
                    int support = mCache.getInt("st_effect", 0);
                    if (support == 1) {
                        result = true;
                    } else {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }

            return result;
        }

    }
}
