/*
 * Wraps one SQLite database named "oil" at schema version 6 that holds the oil_record table, and
 * gives thin insert, update, delete and raw-query helpers over it. getDB hands out one shared
 * instance, made on first use. SQLiteOpenHelper calls onCreate when the database is first created
 * and onUpgrade when the stored version is lower than 6. onUpgrade adds a column only when
 * checkColumnExists does not find its name in the table's stored CREATE text, so it works on a
 * database from any older version without repeating an ALTER.
 */
package com.garvelin.mytodo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garvelin.mytodo.models.OilRecord;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Set by getDB on its first call; later calls reuse it no matter which Context they pass.
     */
    private static DatabaseHelper instance = null;

    /**
     * Callers in this code go through getDB, which fixes the name to "oil" and the version to 6.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建表
        // Keep in step with onUpgrade: a column added here for new installs also needs a guarded
        // ALTER there, or upgraded databases will not have it.
        String sql = "create table if not exists oil_record(" +
                "id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                "uuid VARCHAR(32) NOT NULL," +
                "money DECIMAL(10,2) NOT NULL," +
                "capacity DECIMAL(10,2) NOT NULL," +
                "price DECIMAL(10,2) NOT NULL," +
                "is_full INT DEFAULT 0," +
                "uploaded INT DEFAULT 0," +
                "mileage INT," +
                "oil_at BIGINT," +
                "create_at BIGINT NOT NULL," +
                "remark VARCHAR(1024) DEFAULT ''," +
                "province VARCHAR(64) DEFAULT ''," +
                "city VARCHAR(64) DEFAULT ''," +
                "district VARCHAR(64) DEFAULT '')";
        db.execSQL(sql);

    }

    /**
     * Neither oldVersion nor newVersion is read; each block decides for itself from the current
     * table text, so a block whose column already exists is skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(!checkColumnExists(db, OilRecord.tableName(), "oil_at")){
            String sql = "ALTER TABLE oil_record ADD COLUMN oil_at BIGINT";
            db.execSQL(sql);
            // Existing rows get a refuel time equal to their creation time, so no row is left with
            // a null oil_at.
            sql = "update oil_record set oil_at = create_at";
            db.execSQL(sql);
        }

        if(!checkColumnExists(db, OilRecord.tableName(), "is_full")){
            String sql = "ALTER TABLE oil_record ADD COLUMN is_full INT DEFAULT 0";
            db.execSQL(sql);
        }
        if(!checkColumnExists(db, OilRecord.tableName(), "uploaded")){
            String sql = "ALTER TABLE oil_record ADD COLUMN uploaded INT DEFAULT 0";
            db.execSQL(sql);
        }

        // remark stands in for all four columns, which are added together: if remark exists,
        // province, city and district are assumed to exist too.
        if(!checkColumnExists(db, OilRecord.tableName(), "remark")){
            String sql = "ALTER TABLE oil_record ADD COLUMN remark VARCHAR(1024) DEFAULT ''";
            db.execSQL(sql);
            sql = "ALTER TABLE oil_record ADD COLUMN province VARCHAR(64) DEFAULT ''";
            db.execSQL(sql);
            sql = "ALTER TABLE oil_record ADD COLUMN city VARCHAR(64) DEFAULT ''";
            db.execSQL(sql);
            sql = "ALTER TABLE oil_record ADD COLUMN district VARCHAR(64) DEFAULT ''";
            db.execSQL(sql);
        }
    }

    public static DatabaseHelper getDB(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context, "oil", null, 6);
        }
        return instance;
    }

    /**
     * SQLiteDatabase.insert returns the new row id, or -1 on failure. SQLiteOpenHelper caches the
     * open connection, so calling getWritableDatabase on each call does not reopen the file.
     */
    public long insert(String tableName, ContentValues values) {
        SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
        return sqliteDatabase.insert(tableName, null, values);
    }

    public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
        return sqliteDatabase.update(tableName, values, whereClause, whereArgs);
    }

    public int delete(String tableName, String whereClause, String[] whereArgs) {
        SQLiteDatabase sqliteDatabase = this.getWritableDatabase();
        return sqliteDatabase.delete(tableName, whereClause, whereArgs);
    }

    /**
     * The caller owns the returned cursor and must close it; selectionArgs bind to "?"
     * placeholders in sql, or may be null.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        SQLiteDatabase sqliteDatabase = this.getReadableDatabase();
        return sqliteDatabase.rawQuery(sql, selectionArgs);
    }

    /**
     * Finds the sqlite_master row for the table and tests its CREATE text with LIKE '%column%'.
     * This is a substring match, so any text containing the name counts. SQLite rewrites that text
     * after ADD COLUMN, so columns added earlier are found. Any exception yields false.
     */
    private boolean checkColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;
        Cursor cursor = null;
        try{
            String sql = "select * from sqlite_master where name = ? and sql like ?";
            cursor = db.rawQuery( sql, new String[]{ tableName, "%" + columnName + "%" } );
            result = null != cursor && cursor.moveToFirst();
        }catch (Exception e){
        } finally{
            // The cursor is closed in finally, so it is released even when rawQuery or moveToFirst
            // throws.
            if(null != cursor && !cursor.isClosed()){
                cursor.close();
            }
        }
        return result;
    }
}
