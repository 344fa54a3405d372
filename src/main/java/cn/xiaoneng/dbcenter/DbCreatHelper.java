package cn.xiaoneng.dbcenter;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.xiaoneng.utils.base.GlobalUtilFactory;

/**
 * Opens (and on first use creates) an SDK database in the application's database folder.
 * createSql may hold several statements separated by ";", all run when the file is created.
 * GlobalUtilFactory.appContext must be set first.
 */
public class DbCreatHelper extends SQLiteOpenHelper {

    private final String createSql;

    public DbCreatHelper(String dbName, int version, String createSql) {
        super(GlobalUtilFactory.appContext, dbName, null, version);
        this.createSql = createSql;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : createSql.split(";")) {
            if (sql.trim().length() > 0) {
                db.execSQL(sql);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }
}
