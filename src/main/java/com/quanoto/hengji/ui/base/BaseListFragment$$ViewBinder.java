/*
 * Binds the five view fields of BaseListFragment by id from the source view and nulls them on
 * unbind.
 */
package com.quanoto.hengji.ui.base;

import android.view.View;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

public class BaseListFragment$$ViewBinder<T extends com.quanoto.hengji.ui.base.BaseListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the view tree; the quoted field name is
    // only used in that error message.
    view = finder.findRequiredView(source, R.id.base_fragment_swipe, "field 'mRefreshLayout'");
    // castView casts the found view to the field's declared type, so a layout element of another
    // class fails here.
    target.mRefreshLayout = finder.castView(view, R.id.base_fragment_swipe, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.base_fragment_recycler, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.base_fragment_recycler, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.base_fragment_title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.base_fragment_title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.base_fragment_back, "field 'mBack'");
    target.mBack = finder.castView(view, R.id.base_fragment_back, "field 'mBack'");
    view = finder.findRequiredView(source, R.id.base_fragment_rl, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.base_fragment_rl, "field 'mLayout'");
  }

  @Override
  public void unbind(T target) {
    // After unbind, each field is null, and any later access to them from the fragment throws.
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTitle = null;
    target.mBack = null;
    target.mLayout = null;
  }
}
