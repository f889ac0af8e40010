/*
 * Lists the messages stored through MessageDao in a RecyclerView and shows a placeholder text when
 * there are none. The list is reloaded on pull-to-refresh and each time the fragment becomes
 * visible again. One ArrayList is shared with the adapter: each reload clears it, refills it from
 * the database and then notifies the adapter.
 */
package com.quanoto.hengji.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.MessageBean;
import com.quanoto.hengji.db.MessageDao;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.LogUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.adapter.MessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = MessageFragment.class.getSimpleName();
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mRefreshLayout;//下拉刷新

    private MessageAdapter mAdapter;
    TextView mEmpty;
    private ArrayList<MessageBean> mMessageList;//消息列表
    private App mApplication;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        mEmpty=(TextView)view.findViewById(R.id.message_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.message_rv);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_swipeRefresh);
        Util.setSwipeRefreshLayoutColor(mRefreshLayout);

        // initData loads the first batch before initView creates the adapter, so the adapter
        // starts out with the list already filled.
        initData();
        initView();
        return view;
    }

    private void initData() {
        mApplication = (App) getActivity().getApplication();
        mMessageList = new ArrayList<MessageBean>();
        getData();
    }

    private void initView() {
        // The adapter receives the same list object that getData later fills, so later reloads
        // show up after notifyDataSetChanged.
        mAdapter = new MessageAdapter(mApplication, mMessageList);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // The list is cleared before each reload because getData only appends; without this, each
        // refresh would duplicate every message.
        mMessageList.clear();
        getData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mMessageList.clear();
            getData();
        }
    }

    private void getData() {
        // The empty view is hidden first and shown again only when the DAO returns null or no
        // rows.
        mEmpty.setVisibility(View.GONE);
        MessageDao messageDao = new MessageDao(mApplication);
        List<MessageBean> list = messageDao.getAllMessage();
        if (list != null && list.size() > 0) {
            mMessageList.addAll(list);
            LogUtil.e(TAG, mMessageList.size() + "---");
        }else {
            mEmpty.setVisibility(View.VISIBLE);
        }
        // The refresh spinner is stopped in both branches, including when no messages are found.
        mRefreshLayout.setRefreshing(false);
        // mAdapter is still null on the first load, which runs from initData before initView.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
