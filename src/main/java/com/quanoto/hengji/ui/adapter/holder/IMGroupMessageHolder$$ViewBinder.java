/*
 * Implements ButterKnife's ViewBinder for IMGroupMessageHolder. bind looks up the required
 * item_msg_name and item_msg_content views in the source and casts them into mName and mContent;
 * unbind sets both fields back to null.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

@SuppressWarnings("unchecked")
public class IMGroupMessageHolder$$ViewBinder<T extends IMGroupMessageHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Name is bound before content. A missing id fails with a message that names the field.
        view = finder.findRequiredView(source, R.id.item_msg_name, "field 'mName'");
        target.mName = finder.castView(view, R.id.item_msg_name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.item_msg_content, "field 'mContent'");
        target.mContent = finder.castView(view, R.id.item_msg_content, "field 'mContent'");
    }

    @Override
    public void unbind(T target) {
        target.mName = null;
        target.mContent = null;
    }
}
