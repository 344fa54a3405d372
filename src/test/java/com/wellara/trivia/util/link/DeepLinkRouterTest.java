package com.wellara.trivia.util.link;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.network.config.NetworkConfig;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.webkit.WebActivity;
import com.wellara.trivia.webkit.WebKitParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Hall cards, banners and the launch ad open their links through DeepLinkRouter. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    /**
     * Records every Uri it is handed and does nothing else, so the number of calls and the exact
     * Uri passed can be asserted.
     */
    private static class Recorder implements DeepLinkHandler {
        final String name;
        final String[] aliases;
        final List<Uri> handled = new ArrayList<>();

        Recorder(String name, String... aliases) {
            this.name = name;
            this.aliases = aliases;
        }

        @Override public String getName() { return name; }

        @Override public String[] getAliases() { return aliases; }

        @Override public void handle(Activity activity, Uri uri) { handled.add(uri); }
    }

    @Test
    public void triviaLinksGoToTheHandlerNamedByPnameAndWebLinksToTheWebPage() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder first = new Recorder("lobbytest", "lobbyalias");
        // The second handler uses the same name as the first; the asserts below show the router
        // keeps the first registration for a duplicate name.
        Recorder second = new Recorder("lobbytest");
        DeepLinkRouter.getInstance().registerHandler(first);
        DeepLinkRouter.getInstance().registerHandler(second);

        // The first link matches first's name. The second matches its alias, and its host "open"
        // plays no part. That makes two calls, and the Uri handed over keeps its other query
        // parameters, such as x=1.
        DeepLinkRouter.getInstance().route(activity, "trivia://?pname=lobbytest&x=1");
        DeepLinkRouter.getInstance().route(activity, "trivia://open?pname=lobbyalias");
        // Here the name appears only as the host, and matching uses pname alone.
        DeepLinkRouter.getInstance().route(activity, "trivia://lobbytest");       // no pname: nobody
        DeepLinkRouter.getInstance().route(activity, "ftp://?pname=lobbytest");   // other scheme: ignored
        assertEquals(2, first.handled.size());                                    // first registration wins
        assertEquals("1", first.handled.get(0).getQueryParameter("x"));
        assertEquals(0, second.handled.size());
        // None of the four links above started an activity, not even a fallback.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // a page on the app's own server carries each common parameter once
        StubServer server = StubServer.start();
        // An address on the stub server that already carries uid=7; the router starts WebActivity
        // and puts the address, with parameters added, in the token of the KEY_PARAM extra.
        DeepLinkRouter.getInstance().route(activity, server.baseUrl() + "/files/web/activity.html?uid=7");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        Uri page = Uri.parse(((WebKitParam) web.getParcelableExtra("KEY_PARAM")).getToken());
        // Once the query is stripped, the address is unchanged, so the router only appends to the
        // query.
        assertEquals(server.baseUrl() + "/files/web/activity.html", page.buildUpon().clearQuery().build().toString());
        // Every common parameter appears exactly once. If uid is one of them, the next assert
        // shows that the page's own value 7 is kept and not overridden or added a second time.
        for (String key : NetworkConfig.getInstance().getAtomParams().keySet()) {
            assertEquals(key, 1, page.getQueryParameters(key).size());
        }
        assertEquals("7", page.getQueryParameter("uid"));
        server.stop();
    }
}
