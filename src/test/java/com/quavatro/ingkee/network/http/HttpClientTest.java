/*
 * Runs the app's HTTP layer against a StubServer started fresh for each test, after setUp gives
 * ContextUtils the application context. One test drives real program requests (phone login,
 * session check) and reads the parsed envelope. The other sends hand-built parameter classes
 * through HttpClient.request and inspects what the server recorded: the method, query, form, raw
 * body and headers.
 */
package com.quavatro.ingkee.network.http;

import com.quavatro.ingkee.base.utils.ContextUtils;
import com.quavatro.ingkee.network.annotation.RequestAnnotations;
import com.quavatro.ingkee.network.annotation.RequestAnnotations.ApiPath;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamByteEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.response.HttpResponse;
import com.quavatro.ingkee.network.http.response.HttpResult;
import com.quavatro.ingkee.network.http.response.ResponseModel;
import com.wellara.trivia.login.phone.manager.PhoneLoginDataManager;
import com.wellara.trivia.network.BaseModel;
import com.wellara.trivia.network.builder.InkeDefaultURLBuilder;
import com.wellara.trivia.splash.SplashNetManager;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.track.TrackUrlBuilder;
import com.wellara.trivia.user.account.LoginResultModel;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void programRequestsReachTheServerAndParseTheEnvelope() {
        // toBlocking().single() blocks until the observable's one result, so every assertion below
        // runs on a fully parsed response.
        HttpResult<LoginResultModel> login = PhoneLoginDataManager.getInstance().login("weixin", "code-1").toBlocking().single();
        assertTrue(login.isSuccess);
        assertEquals(20001, login.getResultEntity().uid);
        assertEquals(32, login.getResultEntity().session.length());
        // The code passed as the login's second argument must reach the server as the form field
        // open_id.
        assertEquals("code-1", server.lastRequest("MEDUSA_LOGIN").form.get("open_id"));

        // no session yet: the server answers 604, which the launcher reads as "login expired"
        HttpResult<BaseModel> check = SplashNetManager.checkSession().toBlocking().single();
        // The reply parsed as a ResponseModel with success set, yet isSuccess() is false. The
        // server's error code 604 and its message are kept for the caller to read.
        assertTrue(((ResponseModel<BaseModel>) check).success);
        assertFalse(check.isSuccess());
        assertEquals(604, check.getErrorCode());
        assertEquals("session expired", check.getErrorMessage());
        assertTrue(check.getResponseString().contains("604"));
    }

    /**
     * isGet makes this a GET, so its fields become query parameters. The null Integer is left out,
     * the JSONArray is sent as its JSON text "[2]", and the package-private game_id is sent too.
     */
    @RequestAnnotations.RequestParam(urlKey = "TIMER_GAME_CONFIG", urlBuilder = InkeDefaultURLBuilder.class, isGet = true)
    static class GetParam extends ParamEntity {
        String game_id = "g1";
        public Integer unset;
        public JSONArray answer = new JSONArray().put(2);
    }

    /**
     * Without isGet this one is posted: count goes into the form as "3" and not into the query.
     * The query still carries uid, which PostParam does not declare.
     */
    @ApiPath(urlKey = "TIMER_GAME_CONFIG", builder = InkeDefaultURLBuilder.class)
    static class PostParam implements IParamEntity {
        public int count = 3;
    }

    /**
     * The bytes of a ParamByteEntity must arrive unchanged as the request body, and the request is
     * sent with Content-Encoding gzip.
     */
    @ApiPath(urlKey = "CLIENT_LOG_UPLOAD", urlBuilder = TrackUrlBuilder.class)
    static class BytesParam extends ParamByteEntity {
    }

    /**
     * Its key is not listed in the service info, so requesting it must fail.
     */
    @ApiPath(urlKey = "NO_SUCH_KEY", builder = InkeDefaultURLBuilder.class)
    static class UnknownKeyParam extends ParamEntity {
    }

    @Test
    public void paramClassesBecomeQueryFormOrRawBody() {
        HttpClient client = HttpClient.getInstance(RuntimeEnvironment.getApplication());

        // Only what the server recorded matters here, so the parsed result is dropped.
        client.request(new GetParam(), new HttpResult<>(BaseModel.class), null, (byte) 0).toBlocking().single();
        StubServer.Recorded get = server.lastRequest("TIMER_GAME_CONFIG");
        assertEquals("GET", get.method);
        assertEquals("g1", get.query.get("game_id"));
        assertEquals("[2]", get.query.get("answer"));
        assertFalse(get.query.containsKey("unset"));
        // sid is not a field of GetParam; it is added to the query on the way out.
        assertNotNull(get.query.get("sid"));

        HttpResult<BaseModel> posted = client.request(new PostParam(), new HttpResult<>(BaseModel.class), null, (byte) 0).toBlocking().single();
        assertTrue(posted.isSuccess());
        StubServer.Recorded post = server.lastRequest("TIMER_GAME_CONFIG");
        assertEquals("POST", post.method);
        assertEquals("3", post.form.get("count"));
        assertFalse(post.query.containsKey("count"));
        assertNotNull(post.query.get("uid"));

        BytesParam bytes = new BytesParam();
        bytes.bytes = new byte[]{31, -117, 8, 0};
        // This call uses HttpResponse rather than HttpResult as the response holder.
        client.request(bytes, new HttpResponse<>(BaseModel.class), null, (byte) 0).toBlocking().single();
        StubServer.Recorded raw = server.lastRequest("CLIENT_LOG_UPLOAD");
        assertEquals("POST", raw.method);
        assertArrayEquals(bytes.bytes, raw.body);
        assertEquals("gzip", raw.headers.get("Content-Encoding"));

        try {
            client.request(new UnknownKeyParam(), new HttpResult<>(BaseModel.class), null, (byte) 0).toBlocking().single();
            fail("a key the service info does not list must fail");
        } catch (RuntimeException expected) {
            // The failure comes back wrapped in a RuntimeException, and its cause's message must
            // name the missing key.
            assertTrue(String.valueOf(expected.getCause()), expected.getCause().getMessage().contains("NO_SUCH_KEY"));
        }
    }
}
