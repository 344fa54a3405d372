/*
 * Persists chat messages and conversation-list summaries in SQLite through the wrapped
 * DbCreatHelper, converting between JSON message objects and table rows. Message rows live in the
 * table named by NDbManger's getTableName and are keyed by msgID. saveMsg uses checkNewMsg to
 * choose between an insert and upDateMsg, and selectMsg or haseMsg read those rows back newest
 * first as JSON objects with the same keys saveMsg accepts. saveLastMsg writes summary rows into
 * two list tables, one keyed by templateId and one keyed by waiterId, each through an
 * insert-or-upDateLastMsg choice, and selectLastMsg reads whichever table the global
 * hasBeenListType selects. Each database method catches and prints its own exceptions, so callers
 * see failures only as a null list, a skipped write or a default boolean.
 */
package cn.xiaoneng.dbcenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.xiaoneng.manager.SDKCoreManager;
import cn.xiaoneng.utils.NtLog;
import cn.xiaoneng.utils.base.GlobalUtilFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class XNDbHelper {
    /**
     * Most recent instance handed out by getInstance; each call replaces it.
     */
    private static XNDbHelper helper = null;
    /**
     * Open helper behind every query; the methods call getWritableDatabase or getReadableDatabase
     * on it for each operation instead of keeping a database handle.
     */
    private DbCreatHelper db = null;

    private XNDbHelper(DbCreatHelper context) {
        this.db = context;
    }

    /**
     * Builds a fresh wrapper around the given helper on every call and stores it in the static
     * field. Two calls with different helpers therefore return two distinct objects, and the field
     * keeps only the last one.
     */
    public static XNDbHelper getInstance(DbCreatHelper context) {
        helper = null;
        helper = new XNDbHelper(context);
        return helper;
    }

    /**
     * Expects a JSON string. An empty string does nothing, and malformed JSON is caught below, so
     * nothing is stored. Missing keys become empty strings through optString instead of failing.
     */
    public void saveMsg(String Msg) {
        try {
            if (!TextUtils.isEmpty(Msg)) {
                JSONObject json = new JSONObject(Msg);
                NtLog.i_ui("XNDbHelper", "数据库 消息存储，msg = " + Msg );
                // Order matches the column list of the insert below: userId goes to fromUser,
                // toUsers to toUser, converId to conversionId and msgId to msgID.
                Object[] bindArgs = new Object[]{
                        json.optString("userId"),
                        json.optString("toUsers"),
                        json.optString("converId"),
                        json.optString("msgTime"),
                        json.optString("msgId"),
                        json.optString("msgContent"),
                        json.optString("msgType"),
                        json.optString("superMsgType"),
                        json.optString("msgStatus"),
                        json.optString("waiterId")};

                SQLiteDatabase dbDatabase = db.getWritableDatabase();
                String sql = NDbManger.getInstance().getTableName();
                // An existing msgID sends the message to upDateMsg, which rewrites only
                // msgContent; every other field of the stored row keeps the value it was first
                // saved with.
                if (checkNewMsg(json.optString("msgId"))) {//新消息

                    dbDatabase.execSQL("insert into "
                            + sql
                            + "(fromUser,toUser,conversionId,msgTime,msgID,msgContent,msgType,superMsgType,msgStatus,waiterId)values(?,?,?,?,?,?,?,?,?,?)", bindArgs);
                    if (GlobalUtilFactory.getGlobalUtil().templateId.equals(json.optString("toUsers"))
                            && Integer.parseInt(json.optString("msgType")) == 13
                            && Integer.parseInt(json.optString("msgType")) == 11
                            && Integer.parseInt(json.optString("msgType")) == 12
                            && Integer.parseInt(json.optString("msgType")) == 17
                            && Integer.parseInt(json.optString("msgType")) == 14
                            && Integer.parseInt(json.optString("msgType")) == 15) {
                    }
                    NtLog.i_ui("XNDbHelper", "数据库 消息存储  新消息存储");
                } else {
                    upDateMsg(Msg);
                    NtLog.i_ui("XNDbHelper", "数据库 消息存储  老消息更新");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces msgContent in each row whose msgID equals the JSON's msgId, and ignores the JSON's
     * other keys. If msgId is absent, optString yields an empty string, so only rows with an empty
     * msgID match.
     */
    public void upDateMsg(String Msg) {
        if (!TextUtils.isEmpty(Msg)) {
            Cursor cu = null;
            try {
                JSONObject json = new JSONObject(Msg);
                String msgContent = json.optString("msgContent");
                String msgId = json.optString("msgId");
                SQLiteDatabase dbDatabase = db.getWritableDatabase();
                ContentValues contentValues = new ContentValues();
                contentValues.put("msgContent", msgContent);
                dbDatabase.update(NDbManger.getInstance().getTableName(), contentValues, "msgID=?", new String[]{msgId});
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                if (cu != null)
                    cu.close();
            }

        }
    }

    /**
     * Records the latest message for a conversation in both list tables: the customer-side row
     * keyed by templateId and the waiter-side row keyed by waiterId. An empty templateId skips
     * both tables, including the waiter one. On insert, unReadMsgCount is stored as passed. On
     * update, upDateLastMsg gets status 1, which writes the new content and time and resets the
     * unread count to "0", so the passed count is not used.
     */
    public void saveLastMsg(String templateId, String templateName, String waiterId, String waiterName, String lastMsgContent,
                            String unReadMsgCount, String lastMsgTime, String tuanduiPic) {
        NtLog.i_ui("XNDbHelper", "数据库 列表存储 最后一条消息");
        try {
            if (!TextUtils.isEmpty(templateId)) {
                SQLiteDatabase dbDatabase;
                {
                    Object[] bindArgs = new Object[]{
                            templateId,
                            templateName,
                            lastMsgContent,
                            unReadMsgCount,
                            lastMsgTime,
                            tuanduiPic};
                    dbDatabase = db.getWritableDatabase();
                    String sql = NDbManger.getInstance().getCustListTableName();
                    // Decides insert versus update for the templateId row. The waiter block below
                    // makes the same choice on its own, so one call can insert into one table and
                    // update the other.
                    if (checkNewMsg(templateId, sql, true)) {//新消息
                        dbDatabase.execSQL("insert into "
                                + sql
                                + "(templateId,templateName,lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)values(?,?,?,?,?,?)", bindArgs);
                    } else {
                        upDateLastMsg(templateId, sql, lastMsgContent, lastMsgTime, 1, true);
                    }
                }
                {
                    // Reuses the dbDatabase opened in the first block; the same tuanduiPic fills
                    // templateIcon in this table too.
                    Object[] bindArgs = new Object[]{
                            waiterId,
                            waiterName,
                            lastMsgContent,
                            unReadMsgCount,
                            lastMsgTime,
                            tuanduiPic};
                    String sql = NDbManger.getInstance().getWaiterListTableName();
                    if (checkNewMsg(waiterId, sql, false)) {//新消息
                        dbDatabase.execSQL("insert into "
                                + sql
                                + "(waiterId,waiterName,lastMsgContent,unReadMsgCount,lastMsgTime,templateIcon)values(?,?,?,?,?,?)", bindArgs);
                    } else {
                        upDateLastMsg(waiterId, sql, lastMsgContent, lastMsgTime, 1, false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns up to pageCount of the newest stored messages sent to target whose msgType is one of
     * six listed values, ordered by msgTime descending. It returns null instead of an empty list
     * when target is empty, when no row matches, or when an exception such as a non-numeric
     * msgTime escapes the row loop to the outer catch.
     */
    public List<JSONObject> haseMsg(String target,int pageCount) {
        Cursor cu = null;
        try {
            NtLog.i_ui("XNDbHelper", "数据库 取消息 : target = " + target);
            SQLiteDatabase dbDatabase = db.getReadableDatabase();
            if (!TextUtils.isEmpty(target)) {
                // pageCount is concatenated into the LIMIT clause. The limit is applied before
                // duplicate msgIDs are dropped, so the returned list can be shorter than
                // pageCount.
                cu = dbDatabase.rawQuery("select * from " + NDbManger.getInstance().getTableName()
                        + " where toUser =? and msgType IN (?,?,?,?,?,?) order by msgTime desc limit " + pageCount + " offset 0", new String[]{
                        target,String.valueOf(11),String.valueOf(12),String.valueOf(13),
                        String.valueOf(15),String.valueOf(14),String.valueOf(17)});
                List<JSONObject> result = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                if (cu != null && cu.getCount() > 0) {
                    while (cu.moveToNext()) {
                        String msgType = cu.getString(cu.getColumnIndex("msgType"));
                        String msgId = cu.getString(cu.getColumnIndex("msgID"));
                        String msgContent = cu.getString(cu.getColumnIndex("msgContent"));
                        String userId = cu.getString(cu.getColumnIndex("fromUser"));
                        String sendtousers = cu.getString(cu.getColumnIndex("toUser"));
                        String converId = cu.getString(cu.getColumnIndex("conversionId"));
                        String superMsgType = cu.getString(cu.getColumnIndex("superMsgType"));
                        String msgstatus = cu.getString(cu.getColumnIndex("msgStatus"));
                        String waiterId = cu.getString(cu.getColumnIndex("waiterId"));
                        // msgTime is stored as text and parsed here, so the JSON carries it as a
                        // number while every other field stays a string.
                        long msgTime = Long.parseLong(cu.getString(cu.getColumnIndex("msgTime")));

                        try {
                            JSONObject js = new JSONObject();
                            js.put("msgType", msgType);
                            js.put("msgContent", msgContent);
                            js.put("msgId", msgId);
                            js.put("userId", userId);
                            js.put("toUsers", sendtousers);
                            js.put("converId", converId);
                            js.put("msgTime", msgTime);
                            js.put("superMsgType", superMsgType);
                            js.put("msgStatus", msgstatus);
                            js.put("waiterId", waiterId);
                            // Rows arrive newest first, so for a repeated msgID the newest copy is
                            // kept and later ones are skipped. ids is a List, so each check scans
                            // all IDs kept so far.
                            if(!ids.contains(msgId)){
                                result.add(js);
                                ids.add(msgId);
                            }
                            NtLog.i_ui("XNDbHelper", "数据库 取消息 : result = " + result.size());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NtLog.i_ui("XNDbHelper", "数据库 取消息 : size = " + result.size());
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return null;
    }

    /**
     * Returns false for a blank ID or one equal to the global converId, and true for any other
     * value; a null argument throws on trim.
     */
    private boolean checkConverID(String converID) {
        if (converID.trim().length() == 0 || converID.equals(GlobalUtilFactory.getGlobalUtil().converId)) {
            return false;
        }
        return true;
    }

    /**
     * Pages backwards through the same message set as haseMsg. lastTime 0 fetches the newest page;
     * any other value fetches only rows with msgTime strictly below it. Passing the msgTime of the
     * oldest message already shown therefore yields the next older page: with lastTime 5000 and
     * pageCount 20, at most 20 rows older than 5000 come back. Null is returned under the same
     * conditions as haseMsg.
     */
    public List<JSONObject> selectMsg(String target, int pageCount,boolean isGroup,long lastTime) {
        Cursor cu = null;
        try {
            NtLog.i_ui("XNDbHelper", "数据库 取消息 : target = " + target + " lastTime" + lastTime + "     nid=" + SDKCoreManager.getInstance().getNtid() + "     uid=" + SDKCoreManager.getInstance().getUserId());
            SQLiteDatabase dbDatabase = db.getReadableDatabase();
            if (!TextUtils.isEmpty(target)) {
                // lastTime is concatenated into the SQL instead of bound, so both branches use the
                // same seven bound arguments.
                String iCanAloneOneToAnalone = lastTime == 0L
                        ? " where toUser =? and msgType IN (?,?,?,?,?,?)"
                        : " where toUser =? and msgType IN (?,?,?,?,?,?) and msgTime < " + lastTime;
                cu = dbDatabase.rawQuery("select * from " + NDbManger.getInstance().getTableName()
                        + iCanAloneOneToAnalone + " order by msgTime desc limit "+pageCount+" offset 0", new String[]{
                        target, String.valueOf(11),
                        String.valueOf(12),String.valueOf(13),String.valueOf(15)
                        ,String.valueOf(14),String.valueOf(17)});
                List<JSONObject> result = new ArrayList<>();
                List<String> ids = new ArrayList<>();
                if (cu != null && cu.getCount() > 0) {
                    while (cu.moveToNext()) {
                        String msgType = cu.getString(cu.getColumnIndex("msgType"));
                        String msgId = cu.getString(cu.getColumnIndex("msgID"));
                        String msgContent = cu.getString(cu.getColumnIndex("msgContent"));
                        String userId = cu.getString(cu.getColumnIndex("fromUser"));
                        String sendtousers = cu.getString(cu.getColumnIndex("toUser"));
                        String converId = cu.getString(cu.getColumnIndex("conversionId"));
                        String superMsgType = cu.getString(cu.getColumnIndex("superMsgType"));
                        String msgstatus = cu.getString(cu.getColumnIndex("msgStatus"));
                        String waiterId = cu.getString(cu.getColumnIndex("waiterId"));
                        long msgTime = Long.parseLong(cu.getString(cu.getColumnIndex("msgTime")));

                        try {
                            JSONObject js = new JSONObject();
                            js.put("msgType", msgType);
                            js.put("msgContent", msgContent);
                            js.put("msgId", msgId);
                            js.put("userId", userId);
                            js.put("toUsers", sendtousers);
                            js.put("converId", converId);
                            js.put("msgTime", msgTime);
                            js.put("superMsgType", superMsgType);
                            js.put("msgStatus", msgstatus);
                            js.put("waiterId", waiterId);
                            if(!ids.contains(msgId)){
                                result.add(js);
                                ids.add(msgId);
                            }
                            // Logs every row, including duplicates that the check above did not
                            // add.
                            NtLog.i_ui("XNDbHelper", "数据库 取消息 : result = " + js.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    NtLog.i_ui("XNDbHelper", "数据库 取消息 : size = " + result.size());
                    return result;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return null;
    }

    /**
     * Reads every row of one list table: the templateId-keyed table when the global
     * hasBeenListType is 0, and the waiterId-keyed table for any other value. Each JSON has all
     * eight keys, and the ID and name keys that belong to the other table stay empty strings. No
     * ordering is applied, and an empty table yields null.
     */
    public List<JSONObject> selectLastMsg() {
        Cursor cu = null;
        try {
            int hasHappenedListType = GlobalUtilFactory.getGlobalUtil().hasBeenListType;
            boolean isCust = (hasHappenedListType == 0);
            SQLiteDatabase dbDatabase = db.getReadableDatabase();
            cu = dbDatabase.rawQuery("select * from " + (isCust ? NDbManger.getInstance().getCustListTableName() : NDbManger.getInstance().getWaiterListTableName()), null);
            List<JSONObject> result = new ArrayList<>();
            if (cu != null && cu.getCount() > 0) {
                while (cu.moveToNext()) {
                    String templateId = "";
                    String templateName = "";
                    String waiterId = "";
                    String waiterName = "";
                    if (isCust) {
                        templateId = cu.getString(cu.getColumnIndex("templateId"));
                        templateName = cu.getString(cu.getColumnIndex("templateName"));
                    } else {
                        waiterId = cu.getString(cu.getColumnIndex("waiterId"));
                        waiterName = cu.getString(cu.getColumnIndex("waiterName"));
                    }
                    String lastMsgContent = cu.getString(cu.getColumnIndex("lastMsgContent"));
                    String unReadMsgCount = cu.getString(cu.getColumnIndex("unReadMsgCount"));
                    String lastMsgTime = cu.getString(cu.getColumnIndex("lastMsgTime"));
                    // Both list tables are read through the templateIcon column, which is the
                    // column saveLastMsg inserts into for each table.
                    String tuanduiPic = cu.getString(cu.getColumnIndex("templateIcon"));
                    try {
                        JSONObject js = new JSONObject();
                        js.put("templateId", templateId);
                        js.put("templateName", templateName);
                        js.put("waiterId", waiterId);
                        js.put("waiterName", waiterName);
                        js.put("lastMsgContent", lastMsgContent);
                        js.put("templateIcon", tuanduiPic);
                        js.put("lastMsgTime", lastMsgTime);
                        js.put("unReadMsgCount", unReadMsgCount);
                        NtLog.i_ui("XNDbHelper", "数据库 取最后一条消息  result = " + js.toString());
                        result.add(js);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return null;
    }

    /**
     * Treats the stored msgContent as a JSON object and writes it back with its sendstatus key set
     * to status. For example, content {"text":"hi"} with status 2 becomes an object holding text
     * and sendstatus 2. Rows whose content is not a JSON object are left unchanged by the inner
     * catch. An empty msgId returns before any query.
     */
    public void upDateMsg(String msgId, int status) {
        NtLog.i_ui("XNDbHelper", "数据库 更新消息状态  msgId = " + msgId + "  status = " + status);
        Cursor cu = null;
        try {
            SQLiteDatabase dbDatabase = db.getWritableDatabase();
            if (TextUtils.isEmpty(msgId)) {
                return;
            }
            cu = dbDatabase.rawQuery("select * from " + NDbManger.getInstance().getTableName() + " where msgID=?", new String[]{msgId});
            if (cu != null && cu.getCount() > 0) {
                while (cu.moveToNext()) {
                    String msgContent = cu.getString(cu.getColumnIndex("msgContent"));
                    try {
                        JSONObject json = new JSONObject(msgContent);
                        json.put("sendstatus", status);
                        msgContent = json.toString();
                        ContentValues cl = new ContentValues();
                        cl.put("msgContent", msgContent);
                        // The update matches by msgID, so when several rows share that ID, each
                        // gets the content built from the row under the cursor, and the last row
                        // visited decides the final value.
                        dbDatabase.update(NDbManger.getInstance().getTableName(), cl, "msgID=?", new String[]{msgId});
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
    }

    /**
     * Updates the row keyed by id in tableName, using templateId as the key column when isCust is
     * true and waiterId otherwise. unReadMsgCount is written for every status, so any status other
     * than 2 resets it to "0". An empty id returns before querying.
     */
    public void upDateLastMsg(String id, String tableName, String lastMsgContent, String lastMsgTime, int status, boolean isCust) {
        NtLog.i_ui("XNDbHelper", "数据库 更新最后一条消息");
        Cursor cu = null;
        try {
            SQLiteDatabase dbDatabase = db.getWritableDatabase();
            if (TextUtils.isEmpty(id)) {
                return;
            }
            cu = dbDatabase.rawQuery("select * from " + tableName + " where " + (isCust ? "templateId" : "waiterId") + "=?", new String[]{id});
            if (cu != null && cu.getCount() > 0) {
                while (cu.moveToNext()) {
                    try {
                        ContentValues cl = new ContentValues();
                        int non = 0;
                        String unReadMsgCount = "0";
                        // status 2 increments the unread counter, 1 and 2 update the last message
                        if (status == 2) {
                            // Worked example: a stored count of "3" with status 2 becomes "4". A
                            // non-numeric stored count throws here, and the empty catch drops the
                            // whole update for that row without logging.
                            non = Integer.valueOf(cu.getString(cu.getColumnIndex("unReadMsgCount")));
                            unReadMsgCount = (non + 1) + "";
                        }
                        if (status == 1 || status == 2) {
                            cl.put("lastMsgContent", lastMsgContent);
                            cl.put("lastMsgTime", lastMsgTime);
                        }
                        cl.put("unReadMsgCount", unReadMsgCount);
                        // Matches by the same key as the query, so each cursor row rewrites all
                        // rows sharing that id.
                        dbDatabase.update(tableName, cl, (isCust ? "templateId" : "waiterId") + "=?", new String[]{id});
                    } catch (Exception e1) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
    }

    /**
     * Removes every message row whose msgID equals msgId; a failure is only printed.
     */
    public boolean deleteMsg(String msgId) {
        NtLog.i_ui("XNDbHelper", "数据库 删除某一条消息 msgId = " + msgId );
        try {
            SQLiteDatabase dbDatabase = db.getWritableDatabase();
            dbDatabase.delete(NDbManger.getInstance().getTableName(), "msgID=?", new String[]{msgId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns false only when at least one message row has this msgID. It returns true when none
     * match and also when the query throws, so saveMsg then tries an insert.
     */
    public boolean checkNewMsg(String msgId) {
        Cursor cu = null;
        try {
            SQLiteDatabase dbDatabase = db.getReadableDatabase();
            cu = dbDatabase.rawQuery("select * from " + NDbManger.getInstance().getTableName() + " where msgID=?", new String[]{msgId});
            if (cu != null && cu.getCount() > 0) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return true;
    }

    /**
     * Runs the same existence test against a list table, keyed by templateId when isCust is true
     * and waiterId otherwise. Unlike the one-argument form, a thrown query returns false here,
     * which steers saveLastMsg to the update path.
     */
    public boolean checkNewMsg(String id, String tableName, boolean isCust) {
        Cursor cu = null;
        try {
            SQLiteDatabase dbDatabase = db.getReadableDatabase();
            cu = dbDatabase.rawQuery("select * from " + tableName + " where " + (isCust ? "templateId" : "waiterId") + "=?", new String[]{id});
            if (cu != null && cu.getCount() > 0) {
                return false;
            }
            if (cu != null)
                cu.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cu != null) {
                cu.close();
            }
        }
        return true;
    }

}
