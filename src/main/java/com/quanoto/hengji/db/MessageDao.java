/*
 * Wraps an ORMLite Dao for MessageBean rows keyed by an int id, which the constructor gets once
 * from the shared DatabaseHelper. Each method catches SQLException, prints it and returns a
 * fallback value instead of throwing, so callers see a failure only as 0 or null.
 */
package com.quanoto.hengji.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.quanoto.hengji.bean.MessageBean;

import java.sql.SQLException;
import java.util.List;

public class MessageDao {
    private Context context;
    private DatabaseHelper helper;
    private Dao<MessageBean, Integer> messageDaoOpe;

    /**
     * messageDaoOpe is set only when both lookups succeed, and the other methods use it without
     * checking.
     */
    public MessageDao(Context context) {
        this.context = context;
        try {
            helper = DatabaseHelper.getHelper(context);
            messageDaoOpe = helper.getDao(MessageBean.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void add(MessageBean object) {
        try {
            messageDaoOpe.create(object);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the number of rows removed: 1 for an existing id, and 0 for a missing id or a failed
     * delete.
     */
    public int deleteById(int id) {
        int count = 0;
        try {
            count = messageDaoOpe.deleteById(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns null on a query error but an empty list when the table has no rows, so callers need
     * both checks.
     */
    public List<MessageBean> getAllMessage() {
        List<MessageBean> list = null;
        try {
            list = messageDaoOpe.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    public MessageBean get(int id) {
        MessageBean object = null;
        try {
            object = messageDaoOpe.queryForId(id);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return object;
    }
}
