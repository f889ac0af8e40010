/*
 * Process-wide ORMLite SQLite helper for hengji.db that owns the message table mapped by
 * MessageBean. getHelper lazily creates a single instance. onCreate builds the table, and
 * onUpgrade drops and rebuilds it.
 */
package com.quanoto.hengji.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanoto.hengji.bean.MessageBean;

import java.sql.SQLException;

/**
 * 数据库，保存推送消息
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "hengji.db";
    /**
     * Raising this number triggers onUpgrade, which discards every stored message.
     */
    private static final int DB_VERSION = 1;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Synchronized, so two threads asking first at the same time cannot build two helpers. Only
     * the application context is kept, so the static field never holds an Activity.
     */
    public static synchronized DatabaseHelper getHelper(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // An SQLException is printed and swallowed, so the caller sees no failure.
            TableUtils.createTable(connectionSource, MessageBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The true flag ignores errors when the table is absent; onCreate then rebuilds it
            // empty.
            TableUtils.dropTable(connectionSource, MessageBean.class, true);
            onCreate(database, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
