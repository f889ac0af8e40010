/*
 * ORMLite row of the message table with a generated int id and three string columns. With getters
 * only, instances come from the ORM or from Gson, as in PushMessageReceiver.
 */
package com.quanoto.hengji.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息，保存在数据库中
 */
@DatabaseTable(tableName = "message")
public class MessageBean {

    /**
     * The database assigns id on insert, so a freshly parsed instance holds 0 until stored.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField
    private String nickName;
    @DatabaseField
    private String headImage;
    @DatabaseField
    private String title;

    public int getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public String getTitle() {
        return title;
    }
}
