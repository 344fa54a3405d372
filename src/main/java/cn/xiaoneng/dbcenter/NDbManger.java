package cn.xiaoneng.dbcenter;

import android.text.TextUtils;

import cn.xiaoneng.utils.NtLog;

/**
 * Owns the message database of the logged-in account: one database file per ntid, holding the
 * message table and the two latest-message lists (by template and by waiter). XNDbHelper reads
 * and writes them; getNDBHelper is null until createDb has run.
 */
public class NDbManger {

    private static final int DB_VERSION = 1;
    private static final String TABLE_MSG = "nt_message";
    private static final String TABLE_CUST_LIST = "nt_cust_list";
    private static final String TABLE_WAITER_LIST = "nt_waiter_list";

    private static NDbManger instance = null;

    private DbCreatHelper dbCreatHelper;
    private XNDbHelper dbHelper;
    private String ntid;

    public static synchronized NDbManger getInstance() {
        if (instance == null) {
            instance = new NDbManger();
        }
        return instance;
    }

    private NDbManger() {
    }

    /**
     * Opens the database of this ntid. Calling it again for the same ntid keeps the open one; a
     * different ntid closes the previous account's database first.
     */
    public synchronized void createDb(String ntid) {
        if (TextUtils.isEmpty(ntid)) {
            return;
        }
        if (ntid.equals(this.ntid) && dbHelper != null) {
            return;
        }
        if (dbCreatHelper != null) {
            dbCreatHelper.close();
        }
        NtLog.i_logic("NDbManger", "createDb ntid = " + ntid);
        dbCreatHelper = new DbCreatHelper(getDbName(ntid), DB_VERSION, getCreateSql());
        dbHelper = XNDbHelper.getInstance(dbCreatHelper);
        this.ntid = ntid;
    }

    public XNDbHelper getNDBHelper() {
        return dbHelper;
    }

    public String getTableName() {
        return TABLE_MSG;
    }

    public String getCustListTableName() {
        return TABLE_CUST_LIST;
    }

    public String getWaiterListTableName() {
        return TABLE_WAITER_LIST;
    }

    /**
     * Closes the open database; the next getInstance starts with none.
     */
    public synchronized void destroyInstance() {
        if (dbCreatHelper != null) {
            dbCreatHelper.close();
        }
        dbCreatHelper = null;
        dbHelper = null;
        ntid = null;
        instance = null;
    }

    /**
     * 例如 ntid "ab_1000_guest:1" 的库名为 "nt_msg_ab_1000_guest_1.db"
     */
    private static String getDbName(String ntid) {
        return "nt_msg_" + ntid.replaceAll("[^A-Za-z0-9_]", "_") + ".db";
    }

    /**
     * msgTime is an integer column, so ordering and "msgTime < ?" compare numbers.
     */
    private static String getCreateSql() {
        return "create table if not exists " + TABLE_MSG + "(_id integer primary key autoincrement,"
                + "fromUser TEXT,toUser TEXT,conversionId TEXT,msgTime INTEGER,msgID TEXT,msgContent TEXT,"
                + "msgType TEXT,superMsgType TEXT,msgStatus TEXT,waiterId TEXT);"
                + "create table if not exists " + TABLE_CUST_LIST + "(_id integer primary key autoincrement,"
                + "templateId TEXT,templateName TEXT,lastMsgContent TEXT,unReadMsgCount TEXT,"
                + "lastMsgTime TEXT,templateIcon TEXT);"
                + "create table if not exists " + TABLE_WAITER_LIST + "(_id integer primary key autoincrement,"
                + "waiterId TEXT,waiterName TEXT,lastMsgContent TEXT,unReadMsgCount TEXT,"
                + "lastMsgTime TEXT,templateIcon TEXT)";
    }
}
