package com.wellara.trivia.webkit;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.R;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.pay.ChargeActivity;
import com.wellara.trivia.pay.PayUriHandler;
import com.wellara.trivia.pay.order.OrderParams;
import com.wellara.trivia.serviceinfo.ServiceInfoManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.util.link.DeepLinkRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page container: loads the page, routes trivia:// links in the app, calls the page back after a payment. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        ServiceInfoManager.getInstance().refresh();
        DeepLinkRouter.getInstance().registerHandler(new PayUriHandler()); // as GameModule does at app start
        // The static field is reset so that a value left by an earlier test cannot carry into this
        // one.
        WebActivity.method = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pageOpensAndRoutesTriviaLinksInTheApp() {
        String page = server.baseUrl() + "/files/web/activity.html";
        WebKitParam param = new WebKitParam();
        // setUrl gets display text, not an address; the page address travels as the token, which
        // is what WebActivity loads.
        param.setUrl("活动");
        param.setToken(page);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // openLink only records a start intent on the host; Robolectric does not launch it, so the
        // test builds WebActivity from that intent itself.
        WebActivity.openLink(host, param, false);
        Intent open = shadowOf(host).getNextStartedActivity();
        ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, open).setup();
        WebActivity web = controller.get();
        WebView view = web.findViewById(R.id.webview);
        // The loaded address equals buildUrl(page) and also starts with page, so buildUrl appends
        // to the address and does not rewrite it.
        assertEquals(NetworkConfig.getInstance().buildUrl(page), shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(page));
        assertFalse(web.findViewById(R.id.loading_nocontent).isShown()); // no error overlay over the page

        // a trivia:// link goes to the app's router (here the pay link), not into the page
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Returning true keeps the WebView from loading the link; the pay handler then starts
        // ChargeActivity from the web activity itself. The server page returns false, which leaves
        // it to the WebView and starts nothing.
        assertTrue(client.shouldOverrideUrlLoading(view, "trivia://?pname=pay&callback=onPaid"));
        assertEquals(ChargeActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertFalse(client.shouldOverrideUrlLoading(view, server.baseUrl() + "/files/web/other.html"));
        assertNull(shadowOf(web).getNextStartedActivity());

        // the paid order calls the page's callback
        EventBus.getDefault().post(new OrderParams());
        assertEquals("javascript:onPaid(0,0)", shadowOf(view).getLastLoadedUrl());
        // The activity is taken through its full lifecycle before tearDown stops the server.
        web.finish();
        controller.pause().stop().destroy();
    }
}
