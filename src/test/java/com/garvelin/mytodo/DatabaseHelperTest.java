/*
 * Builds an old-format oil database by hand, without the columns later schema versions add, marks
 * it version 3, then reads it back through OilRecord.findAll so the app's own database helper has
 * to upgrade it. The assertions check which old values the upgrade carries over and which new
 * columns it fills with defaults.
 */
package com.garvelin.mytodo;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.garvelin.mytodo.models.OilRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class DatabaseHelperTest extends AppTestBase {

    @Test
    public void upgradesAnOlderSchemaToVersion6() {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("oil");
        // The databases directory may not exist yet in a fresh test app, and SQLite cannot create
        // the file without it.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("create table oil_record(id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, uuid VARCHAR(32) NOT NULL,"
                + " money DECIMAL(10,2) NOT NULL, capacity DECIMAL(10,2) NOT NULL, price DECIMAL(10,2) NOT NULL,"
                + " mileage INT, create_at BIGINT NOT NULL)");
        old.execSQL("insert into oil_record(uuid, money, capacity, price, mileage, create_at) values ('a', 100, 13.33, 7.5, 900, 1700000000)");
        old.setVersion(3);
        old.close();

        OilRecord record = OilRecord.findAll(context, "").get(0);

        // The old table has no oil_at column, so this expects the upgrade to copy create_at into
        // it.
        assertEquals(1700000000L, record.oil_at);
        assertEquals(0, record.is_full);
        assertEquals(0, record.uploaded);
        assertEquals("", record.remark);
        assertEquals("", record.province);
        assertEquals(900, record.mileage);
    }
}
