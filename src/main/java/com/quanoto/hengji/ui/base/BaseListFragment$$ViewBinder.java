package com.quanoto.hengji.ui.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.quanoto.hengji.R;

/**
 * Binds the five views of personal_center_base_fragment; findRequiredView throws if any of these
 * ids is missing from the inflated view.
 */
public class BaseListFragment$$ViewBinder<T extends com.quanoto.hengji.ui.base.BaseListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.base_fragment_swipe, "field 'mRefreshLayout'");
    target.mRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.base_fragment_swipe, "field 'mRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.base_fragment_recycler, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.base_fragment_recycler, "field 'mRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.base_fragment_title, "field 'mTitle'");
    target.mTitle = (TextView) finder.castView(view, R.id.base_fragment_title, "field 'mTitle'");
    view = (View) finder.findRequiredView(source, R.id.base_fragment_back, "field 'mBack'");
    target.mBack = (ImageView) finder.castView(view, R.id.base_fragment_back, "field 'mBack'");
    view = (View) finder.findRequiredView(source, R.id.base_fragment_rl, "field 'mLayout'");
    target.mLayout = (RelativeLayout) finder.castView(view, R.id.base_fragment_rl, "field 'mLayout'");
  }

  @Override
  public void unbind(T target) {
    // After unbind the view fields are null, so callbacks that arrive later must not touch them.
    target.mRefreshLayout = null;
    target.mRecyclerView = null;
    target.mTitle = null;
    target.mBack = null;
    target.mLayout = null;
  }
}
