/*
 * Builds an iOS-style alert from a fixed layout through a chained API: construct it, call
 * builder() to inflate the view and create the Dialog, chain the title, message and button
 * setters, then call show(). builder() hides every part. Each setter records a show flag, and
 * show() runs setLayout to make only the flagged parts visible before displaying. builder() has to
 * come before any setter, because the setters use the views and the dialog it creates. If nothing
 * is set, show() falls back to a default title and a single confirm button that dismisses.
 */
package com.quanoto.hengji.support.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.support.util.TextUtil;

/**
 * ios自定义风格提示框
 */

public class IOSAlertDialog {
    private Context mContext;
    private Dialog dialog;
    private TextView txt_title_ltv;
    private TextView txt_msg_amtv;
    private TextView btn_neg_lbtn;
    private TextView btn_pos_lbtn;
    private ImageView img_line;
    private Display display;
    /**
     * These four flags are set by the setters and read only by setLayout to decide which parts
     * become visible.
     */
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    public IOSAlertDialog(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Kept for builder(), which sizes the alert from the display width.
        display = windowManager.getDefaultDisplay();
    }

    public IOSAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.dialog_view_alertdialog, null);

        // 获取自定义Dialog布局中的控件
        LinearLayout alertdialog_layout_ll = (LinearLayout) view.findViewById(R.id.alertdialog_layout_ll);
        txt_title_ltv = (TextView) view.findViewById(R.id.txt_title_ltv);
        txt_title_ltv.setVisibility(View.GONE);
        txt_msg_amtv = (TextView) view.findViewById(R.id.txt_msg_amtv);
        txt_msg_amtv.setVisibility(View.GONE);
        btn_neg_lbtn = (TextView) view.findViewById(R.id.btn_neg_lbtn);
        btn_neg_lbtn.setVisibility(View.GONE);
        btn_pos_lbtn = (TextView) view.findViewById(R.id.btn_pos_lbtn);
        btn_pos_lbtn.setVisibility(View.GONE);
        img_line = (ImageView) view.findViewById(R.id.img_line);
        img_line.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(mContext, R.style.AlertDialogStyle);
        dialog.setContentView(view);

        // 调整dialog背景大小
        alertdialog_layout_ll.setLayoutParams(new FrameLayout.LayoutParams((int) (display.getWidth() * 0.75), FrameLayout.LayoutParams.WRAP_CONTENT));
        // Returning this lets the setters be chained. The panel above is 75% of the display width,
        // so a 1080px-wide display gives 810px.
        return this;
    }


    public IOSAlertDialog setTitle(String title) {
        showTitle = true;
        // An empty title is replaced by "标题"; any other value, including null, goes to setText
        // unchanged.
        if ("".equals(title)) {
            txt_title_ltv.setText("标题");
        } else {
            txt_title_ltv.setText(title);
        }
        return this;
    }


    public IOSAlertDialog setMsg(String msg) {
        return setMsg(msg, true);
    }


    public IOSAlertDialog setMsg(String msg, boolean isTextCenter) {
        showMsg = true;

        // Centering is only ever applied, never undone, so passing false keeps the layout's own
        // gravity.
        if (isTextCenter) {
            txt_msg_amtv.setGravity(Gravity.CENTER);
        }

        // The text is set only when TextUtil.isValidate accepts it; otherwise the view keeps
        // whatever text it had.
        if (TextUtil.isValidate(msg)) {
            txt_msg_amtv.setText(msg);
        }

        return this;
    }


    public IOSAlertDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }


    public IOSAlertDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }


    public IOSAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        // Text that fails the check, or is empty, falls back to "确定".
        if (TextUtil.isValidate(text) && !"".equals(text)) {
            btn_pos_lbtn.setText(text);
        } else {
            btn_pos_lbtn.setText("确定");
        }
        btn_pos_lbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed whether or not a listener is given.
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        return this;
    }


    public IOSAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if (TextUtil.isValidate(text) && !"".equals(text)) {
            btn_neg_lbtn.setText(text);
        } else {
            btn_neg_lbtn.setText("取消");
        }
        // Like the positive button, this one always dismisses, here after calling any listener.
        btn_neg_lbtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dialog.dismiss();
        });
        return this;
    }


    /**
     * Runs on each show() and only ever makes parts visible, never hides them, so the flags
     * recorded by the setters decide the final look.
     */
    private void setLayout() {
        // With neither a title nor a message set, the title shows "提示" so the alert is not blank.
        if (!showTitle && !showMsg) {
            txt_title_ltv.setText("提示");
            txt_title_ltv.setVisibility(View.VISIBLE);
        }

        if (showTitle) {
            txt_title_ltv.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            txt_msg_amtv.setVisibility(View.VISIBLE);
        }

        // With no button set, a default positive button appears that only dismisses the dialog.
        if (!showPosBtn && !showNegBtn) {
            btn_pos_lbtn.setText("确定");
            btn_pos_lbtn.setVisibility(View.VISIBLE);
            btn_pos_lbtn.setOnClickListener(v -> dialog.dismiss());
        }

        // The divider line appears only when both buttons are shown.
        if (showPosBtn && showNegBtn) {
            btn_pos_lbtn.setVisibility(View.VISIBLE);
            btn_neg_lbtn.setVisibility(View.VISIBLE);
            img_line.setVisibility(View.VISIBLE);
        }

        if (showPosBtn && !showNegBtn) {
            btn_pos_lbtn.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && showNegBtn) {
            btn_neg_lbtn.setVisibility(View.VISIBLE);
        }
    }

    public Context getContext() {
        return mContext;
    }


    public void show() {
        // Visibility is applied before the window appears, so the first frame already shows the
        // final layout.
        setLayout();
        dialog.show();
    }
}
