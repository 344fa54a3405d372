/*
 * Robolectric test of the per-account message database. setUp points the SDK's global context and
 * config at a fixed site and a local server address, creates the database named by one guest ntid
 * and keeps its helper. The test saves JSON message records, updates one status and reads the rows
 * back by template, with and without a time bound.
 */
package cn.xiaoneng.dbcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.xiaoneng.utils.base.GlobalConfig;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Messages stored in the per-account database come back by template, newest first, once per msgId.
 */
@RunWith(RobolectricTestRunner.class)
public class XNDbHelperTest {

    private XNDbHelper db;

    @Before
    public void setUp() {
        GlobalUtilFactory.appContext = RuntimeEnvironment.getApplication();
        GlobalConfig config = new GlobalConfig();
        config.siteId = "db_test";
        config.serverHeader = "http://127.0.0.1:1";
        GlobalUtilFactory.init(config);
        // The database is named by the account ntid, and the records below use the same id as
        // userId.
        NDbManger.getInstance().createDb("db_test_ISME9754_guest1");
        db = NDbManger.getInstance().getNDBHelper();
    }

    @Test
    public void storedMessagesAreReadBack() throws Exception {
        db.saveMsg(record("as1", 1000L, "{\"message\":\"hello\"}"));
        db.saveMsg(record("as2", 2000L, "{\"message\":\"again\"}"));
        // The same msgId again replaces the content instead of adding a row.
        db.saveMsg(record("as1", 1000L, "{\"message\":\"hello, edited\"}"));
        // Sets the status of as2 to 2, which is read back as sendstatus inside its msgContent.
        db.upDateMsg("as2", 2);

        // Reads template tpl_1 with a limit of 10 and a time bound of 0, which returns every row.
        // as2 (time 2000) comes before as1 (time 1000), so the newest row is first.
        List<JSONObject> rows = db.selectMsg("tpl_1", 10, false, 0L);
        assertEquals(2, rows.size());
        assertEquals("as2", rows.get(0).getString("msgId"));
        assertEquals(2, new JSONObject(rows.get(0).getString("msgContent")).getInt("sendstatus"));
        assertEquals("hello, edited", new JSONObject(rows.get(1).getString("msgContent")).getString("message"));

        // Paging backwards from the newest returns only older messages.
        List<JSONObject> older = db.selectMsg("tpl_1", 10, false, 2000L);
        assertEquals(1, older.size());
        assertEquals("as1", older.get(0).getString("msgId"));
        // A template with no rows yields null, not an empty list, so callers must check for null.
        assertNull(db.selectMsg("tpl_other", 10, false, 0L));
    }

    /**
     * Builds the JSON string that saveMsg takes. toUsers and converId carry tpl_1, the template
     * the reads use, and msgTime is the value the ordering and the time bound act on.
     */
    private static String record(String msgId, long time, String content) throws Exception {
        JSONObject json = new JSONObject();
        json.put("msgType", 11);
        json.put("msgContent", content);
        json.put("userId", "db_test_ISME9754_guest1");
        json.put("toUsers", "tpl_1");
        json.put("converId", "tpl_1_conv");
        json.put("msgTime", time);
        json.put("msgId", msgId);
        json.put("superMsgType", "1");
        json.put("msgStatus", "1");
        json.put("waiterId", "");
        return json.toString();
    }
}
