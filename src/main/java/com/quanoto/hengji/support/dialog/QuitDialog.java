/*
 * Dialog subclass whose hooks do nothing, and whose `getContentView` returns null, so it supplies
 * no content view.
 */
package com.quanoto.hengji.support.dialog;

import android.view.View;

/**
 * 退出提示
 */
public class QuitDialog extends BaseDialog
{


    @Override
    protected void initView()
    {

    }

    @Override
    protected void initData()
    {

    }

    @Override
    public View getContentView()
    {
        return null;
    }

    @Override
    public void setID(String sID)
    {

    }
}
