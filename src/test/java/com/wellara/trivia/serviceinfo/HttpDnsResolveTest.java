/*
 * Checks that, with HTTP DNS switched on, the address pool hands out the address resolved through
 * the HTTP DNS handler on the local StubServer instead of the address it was given. setUp works in
 * a fixed order: start the server, install the DNS handler with the test key, publish that key as
 * a system property, and only then refresh ServiceInfoManager, so the refresh can see the key.
 * tearDown turns the singleton's switch back off and clears both properties, because they would
 * otherwise outlive this test.
 */
package com.wellara.trivia.serviceinfo;

import android.util.Pair;

import com.huawei.cloudsec.hwhttpdns.HttpDnsClient;
import com.quavatro.ingkee.base.utils.ContextUtils;
import com.wellara.trivia.connection.user.address.AddressPool;
import com.wellara.trivia.stub.StubServer;
import com.wellara.trivia.stub.dns.HttpDnsStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HTTP DNS: with the http_dns switch on, the UA address comes from the HTTP DNS stand-in's encrypted answer. */
@RunWith(RobolectricTestRunner.class)
public class HttpDnsResolveTest {
    /** keyId (32 characters) + a 128-bit AES key in hex; a test value, the app's own key stays blank */
    private static final String APP_KEY = "0123456789abcdef0123456789abcdef" + "00112233445566778899aabbccddeeff";

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        ContextUtils.setContext(RuntimeEnvironment.getApplication());
        server = StubServer.start();
        HttpDnsStub.start(server, APP_KEY);
        System.setProperty(ServiceInfoManager.HTTP_DNS_KEY_PROPERTY, APP_KEY);
        assertTrue(ServiceInfoManager.getInstance().refresh());
    }

    @After
    public void tearDown() {
        // ServiceInfoManager is a singleton, so the switch has to be put back by hand.
        ServiceInfoManager.getInstance().httpDnsEnabled = false;
        System.clearProperty(ServiceInfoManager.HTTP_DNS_KEY_PROPERTY);
        System.clearProperty(HttpDnsClient.SERVER_PROPERTY);
        server.stop();
    }

    @Test
    public void uaAddressComesFromHttpDnsWhenSwitchedOn() {
        ServiceInfoManager.getInstance().httpDnsEnabled = true;
        AddressPool.updateAddresses(Collections.singleton("192.0.2.5:8080"));

        Pair<String, Integer> address = AddressPool.nextAddress();

        assertEquals(HttpDnsStub.ADDRESS, address.first);
        assertEquals(80, (int) address.second);
        StubServer.Recorded query = server.lastRequest(HttpDnsStub.KEY);
        // The version field also names the UA endpoint being resolved.
        assertEquals("1.0.0link_ua", query.query.get("version"));
        // keyId is the first 32 characters of the key, which matches the layout of the constant.
        assertEquals(APP_KEY.substring(0, 32), query.query.get("keyId"));
    }
}
