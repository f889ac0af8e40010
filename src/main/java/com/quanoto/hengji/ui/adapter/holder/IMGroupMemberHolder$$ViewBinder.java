/*
 * Implements ButterKnife's ViewBinder for IMGroupMemberHolder. bind finds the required
 * item_member_head view in the source and casts it into mHead; unbind clears the field so the
 * holder no longer refers to the view.
 */
package com.quanoto.hengji.ui.adapter.holder;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

@SuppressWarnings("unchecked")
public class IMGroupMemberHolder$$ViewBinder<T extends IMGroupMemberHolder> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.item_member_head, "field 'mHead'");
        target.mHead = finder.castView(view, R.id.item_member_head, "field 'mHead'");
    }

    @Override
    public void unbind(T target) {
        target.mHead = null;
    }
}
