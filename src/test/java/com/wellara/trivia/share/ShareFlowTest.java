/*
 * Drives the share paths end to end under Robolectric: WeChatShareHelper, ShareManager with its
 * server-loaded config, the ShareItemsView strip, ShareHelper's default share and the screenshot
 * dialog. Every share reaches WXAPIFactory's test hooks. WeChat's answer comes back as a started
 * WXEntryActivity, and weChatAnswers builds that activity so the result flows back into the app.
 * The test registers itself on EventBus and appends ShareChannel, ShareTarget and ShareResultEvent
 * posts to events in arrival order, and the assertions index into that list. tearDown unregisters
 * and releases the ShareManager singleton so no state carries into the next test.
 */
package com.wellara.trivia.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.wellara.trivia.R;
import com.wellara.trivia.ShareManager;
import com.wellara.trivia.mainpage.model.MainPageShareRoot;
import com.wellara.trivia.screenshot.ScreenshotShareDialog;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.share.event.ShareResultEvent;
import com.wellara.trivia.share.payload.ShareChannel;
import com.wellara.trivia.share.payload.ShareTarget;
import com.wellara.trivia.share.util.ShareHelper;
import com.wellara.trivia.share.util.WeChatShareHelper;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing to WeChat through the Umeng and WeChat stand-ins: the result comes back as the app's events. */
@RunWith(RobolectricTestRunner.class)
public class ShareFlowTest {
    private StubServer server;
    private Activity activity;
    /**
     * Filled by the onEvent handlers. It is cleared between the phases of a test so that index 0
     * is always the first event of the current share.
     */
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        // Registers the WeChat platform with Umeng before any share is attempted.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET"); // as SocialModule does at app start
        // Resets WXAPIFactory's test hooks so that a request or a queued error code from an
        // earlier test cannot leak in.
        WXAPIFactory.resetForTest();
        EventBus.getDefault().register(this);
        // The activity is built after registration, so events posted during its setup are recorded
        // too.
        activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        ShareManager.getInstance().release();
        server.stop();
    }

    /**
     * EventBus from de.greenrobot dispatches by the onEvent method name and its parameter type, so
     * each of these three handlers receives one event class.
     */
    public void onEvent(ShareChannel event) {
        events.add(event);
    }

    public void onEvent(ShareTarget event) {
        events.add(event);
    }

    public void onEvent(ShareResultEvent event) {
        events.add(event);
    }

    /**
     * Runs the main looper's queued tasks, then gives work off the main thread 20 ms of real time
     * to post its results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    /** WeChat answers by starting the app's WXEntryActivity, which hands the answer to Umeng. */
    private void weChatAnswers() {
        // Drains the looper first so the share has really started WXEntryActivity before its
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Only create is driven. The looper is drained again afterwards so the events it triggers
        // are posted before the assertions run.
        Robolectric.buildActivity(WXEntryActivity.class, answer).create();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkShareReportsWeChatsAnswer() {
        // Attach "2" selects a chat session, as the WXSceneSession check below confirms.
        new WeChatShareHelper(activity).shareLink("2", "title", "desc", "http://127.0.0.1/page", "");
        weChatAnswers();
        assertEquals(SHARE_MEDIA.WEIXIN, ((ShareChannel) events.get(0)).media);
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest();
        assertEquals(SendMessageToWX.Req.WXSceneSession, sent.scene);
        assertEquals("http://127.0.0.1/page", sent.message.webpageUrl);

        // any attach other than "2" goes to Moments; a cancel in WeChat comes back as ShareTarget
        events.clear();
        // Queues a user-cancel answer that applies only to the share that follows.
        WXAPIFactory.setNextErrCodeForTest(BaseResp.ErrCode.ERR_USER_CANCEL);
        new WeChatShareHelper(activity).shareLink("1", "title", "desc", "http://127.0.0.1/page", "");
        weChatAnswers();
        // The cancelled Moments share arrives as a ShareTarget event, not a ShareChannel.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ((ShareTarget) events.get(0)).media);
    }

    @Test
    public void shareStripAndShareManagerUseTheServersConfig() throws Exception {
        // A one-element array lets the anonymous callback hand its result back out.
        MainPageShareRoot[] config = new MainPageShareRoot[1];
        ShareManager.getInstance().loadShareData("success", new ShareManager.ShareCallback<MainPageShareRoot>() {
            @Override
            public void onShareDataLoaded(MainPageShareRoot data) {
                config[0] = data;
            }
        });
        // Polls up to 100 rounds of about 20 ms each until the callback fires.
        for (int i = 0; i < 100 && config[0] == null; i++) idle();
        assertNotNull(config[0]);
        assertEquals("success", server.lastRequest("MEDUSA_SHARE").form.get("scene"));
        // loadShareData also keeps the config, so getShareConfig returns an equal object
        // afterwards.
        assertEquals(config[0], ShareManager.getInstance().getShareConfig());

        // the strip lists the platforms the server gave; a tap reports the platform's name
        ShareItemsView strip = new ShareItemsView(activity);
        String[] picked = new String[1];
        strip.setOnShareListener(platform -> picked[0] = platform);
        strip.setType("screen_shot");
        // The first argument becomes the item width that getItemWidth reports, as the check for 72
        // shows.
        strip.setItemSpacing(72, 9);
        strip.setData(config[0].platforms);
        activity.setContentView(strip);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = strip.findViewById(R.id.rl_view);
        // Five is the number of platforms in the server's config.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(72, strip.getItemWidth());
        // Child 1 is the second platform in the list, which is weixin_circle in this config.
        list.getChildAt(1).performClick();
        assertEquals("weixin_circle", picked[0]);

        // an image share from the strip's choice goes to WeChat and ends with the result events
        ShareManager.getInstance().setActivity(activity);
        // The platform name and the media are passed together. WEIXIN_CIRCLE leads to
        // WXSceneTimeline in the request checked below.
        ShareManager.getInstance().shareImage(picked[0], SHARE_MEDIA.WEIXIN_CIRCLE, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        weChatAnswers();
        // Order matters: ShareChannel comes first and ShareResultEvent second.
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ((ShareChannel) events.get(0)).media);
        assertTrue(events.get(1) instanceof ShareResultEvent);
        SendMessageToWX.Req sent = (SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertNotNull(sent.message.imageData);

        // the React share button's default share picks the config entry of its platform
        events.clear();
        new ShareHelper(activity).shareDefault(SHARE_MEDIA.WEIXIN);
        // The loop compares by identity with the previous request and ends as soon as a new
        // request object has replaced it, for up to 100 rounds.
        for (int i = 0; i < 100 && WXAPIFactory.getLastRequestForTest() == sent; i++) idle();
        weChatAnswers();
        // The title comes from the WEIXIN entry of the server's share config.
        assertEquals("一起来答题赢奖金", ((SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest()).message.title);
        assertEquals(SHARE_MEDIA.WEIXIN, ((ShareChannel) events.get(0)).media);
    }

    /**
     * Native graphics give real pixels for drawing and for PNG encoding and decoding, which the
     * pixel check and the QR decode need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "xxhdpi") // a phone's density: the QR code's modules are 3 pixels wide
    public void screenshotCardCarriesTheScreenshotAndAQrCodeOfTheDownloadUrl() throws Exception {
        ShareManager.getInstance().loadShareData("success", new ShareManager.ShareCallback<MainPageShareRoot>() {
        });
        // The callback above overrides nothing, so the loop polls getShareConfig instead.
        for (int i = 0; i < 100 && ShareManager.getInstance().getShareConfig() == null; i++) idle();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The screenshot is full-screen and solid yellow, so a yellow top-left pixel on the card
        // shows the screenshot was drawn there.
        Bitmap shot = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.YELLOW);
        File file = new File(activity.getCacheDir(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // the dialog lists the server's platforms; WeChat gets the card built from the screenshot
        ScreenshotShareDialog dialog = new ScreenshotShareDialog(activity, file.getPath());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) dialog.findViewById(R.id.rl_view)).getChildAt(0).performClick();
        weChatAnswers();
        byte[] png = ((SendMessageToWX.Req) WXAPIFactory.getLastRequestForTest()).message.imageData;
        Bitmap card = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.YELLOW, card.getPixel(0, 0));
        // RGBLuminanceSource takes packed ARGB ints, so the pixels are read row by row with a
        // stride equal to the width.
        int[] pixels = new int[card.getWidth() * card.getHeight()];
        card.getPixels(pixels, 0, card.getWidth(), 0, 0, card.getWidth(), card.getHeight());
        // QRCodeReader.decode throws when it finds no code, which fails the test.
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(card.getWidth(), card.getHeight(), pixels)))).getText();
        assertEquals(ShareManager.getInstance().getShareConfig().download_url, read);
    }
}
