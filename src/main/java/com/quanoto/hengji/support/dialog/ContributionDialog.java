/*
 * Shows a live stream's contribution ranking in a bottom panel with pull-to-refresh and paged
 * loading. onCreateDialog inflates the layout, wires the refresh gesture and the tap-to-refresh
 * text, and then loads page 1. Scrolling down to the last item requests the next page through
 * getData, which appends the parsed users to mUserInfos and sets a new adapter over that list.
 * onRefresh resets both mCurrentPage and mUserInfos. Tapping a ranked user fetches that member's
 * profile and opens it in OtherPersonActivity. setLiveID is expected to run before the dialog is
 * created, because getData puts mLiveID into every request URL.
 */
package com.quanoto.hengji.support.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quanoto.hengji.http.Api;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.ui.activity.OtherPersonActivity;
import com.quanoto.hengji.ui.adapter.ContributionAdapter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直播贡献榜
 */
public class ContributionDialog extends DialogFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView mRecyclerView;

    /**
     * Sent as the liveId query parameter on every ranking request.
     */
    private String mLiveID;

    private SwipeRefreshLayout mRefreshLayout;

    private ContributionAdapter mAdapter;

    /**
     * Ranking accumulated across all loaded pages: each non-empty response appends to it, and
     * onRefresh clears it.
     */
    private ArrayList<UserSecurity> mUserInfos;

    /**
     * Last page requested. It starts at 1, is incremented before each load-more request and is
     * reset to 1 by onRefresh.
     */
    private int mCurrentPage = 1;

    /**
     * Text shown when the first page comes back empty; tapping it calls onRefresh.
     */
    private TextView mRefreshTv;

    /**
     * 添加直播ID
     * @param liveID
     */
    public void setLiveID(String liveID) {
        this.mLiveID = liveID;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bottom gravity and MATCH_PARENT width, set below, turn the dialog into a full-width
        // panel anchored to the screen bottom; touching outside closes it.
        Dialog dialog = new Dialog(getActivity(), R.style.full_screen_dialog);
        View mView = View.inflate(getActivity(), R.layout.fragment_contribution, null);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mView);
        dialog.setCanceledOnTouchOutside(true);
        Window mWindow = dialog.getWindow();
        //设置从底部弹出
        mWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = mWindow.getAttributes();
        //设置填充屏幕
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // No vertical offset from the bottom edge.
        lp.y = 0;
        mWindow.setAttributes(lp);

        // The views are looked up before initData, which configures mRefreshLayout and starts the
        // first request.
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.contribution_rv);
        mRefreshLayout = (SwipeRefreshLayout) mView.findViewById(R.id.contribution_refresh);
        mRefreshTv = (TextView) mView.findViewById(R.id.contribution_tv);
        mRefreshTv.setOnClickListener(this);
        mRefreshLayout.setOnRefreshListener(this);
        setLiveID(mLiveID);
        // initData runs before initView, so the list exists before any response can append to it.
        initData();
        initView();
        return dialog;
    }

    /**
     * 加载控件信息
     */
    private void initView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public static final String TAG = "setOnScrollListener";

            // Set by onScrolled from the last scroll delta, so a load starts only after a downward
            // scroll, not when the list just rests at its end.
            boolean isSlidingToLast = false;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // 当不滚动时
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // The bottom check runs only when scrolling stops, once per gesture instead of on
                // every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    int lastVisibleItem = manager.findLastCompletelyVisibleItemPosition();
                    // Example: with 20 items, a load starts when position 19 is the last fully
                    // visible item and the last scroll moved down.
                    int totalItemCount = manager.getItemCount();

                    Log.e(TAG, lastVisibleItem + "---" + totalItemCount);
                    // 判断是否滚动到底部
                    if (lastVisibleItem == (totalItemCount - 1) && isSlidingToLast) {
                        //加载更多功能的代码
                        loadMoreData();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // dx用来判断横向滑动方向，dy用来判断纵向滑动方向
                if (dy > 0) {
                    // 大于0表示，正在向下滚动
                    isSlidingToLast = true;
                } else {
                    // 小于等于0 表示停止或向上滚动
                    isSlidingToLast = false;
                }
            }
        });
    }

    /**
     * 获取数据信息
     */
    private void initData() {
        //设置刷新控件位置
        mRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue
            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, this.getResources().getDisplayMetrics()));

        // The list is created only here; later pages and refreshes reuse this same instance.
        mUserInfos = new ArrayList<>();

        getData(1);
    }

    /**
     * 执行网络请求
     */
    private void getData(final int currentPage) {
        // Only responses with code "10000" change the list. Other codes leave the dialog as it is;
        // JSON errors and network failures only stop the refresh spinner, the latter with a toast.
        String uri = Api.CONTRIBUTION_URL + "?liveId=" + mLiveID + "&currentPage=" + currentPage;
        // This three-argument StringRequest constructor sends a GET.
        StringRequest request = new StringRequest(uri, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                if (s != null) {
                    try {
                        JSONObject object = new JSONObject(s);
                        // getString throws JSONException when code or result is missing, and that
                        // case goes to the catch below.
                        String code = object.getString("code");
                        String result = object.getString("result");
                        if (code.equals("10000")) {
                            // The literal "[]" marks an empty page; any other result is parsed as
                            // a UserSecurity array.
                            if (!"[]".equals(result)) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mRefreshTv.setVisibility(View.GONE);
                                ArrayList<UserSecurity> userInfos = (ArrayList<UserSecurity>) JsonUtil.parseJsonToList(result, new TypeToken<ArrayList<UserSecurity>>() {
                                }.getType());
                                // New rows are appended to the shared list, and a new adapter is
                                // built over all of it. Example: if pages 1 and 2 each return 10
                                // rows, the adapter set after page 2 holds 20.
                                mUserInfos.addAll(userInfos);
                                mAdapter = new ContributionAdapter(mUserInfos);
                                mRecyclerView.setAdapter(mAdapter);
                                // The row click listener is attached again because each response
                                // creates a new adapter.
                                mAdapter.setOnItemClickListener(listener);

                                //关闭下拉刷新进度
                                mRefreshLayout.setRefreshing(false);
                            } else {
                                // An empty first page shows the tap-to-refresh text. Any empty
                                // page stops the refresh spinner.
                                if (currentPage == 1) {
                                    mRefreshTv.setVisibility(View.VISIBLE);
                                }
                                mRefreshLayout.setRefreshing(false);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mRefreshLayout.setRefreshing(false);
                ToastUtil.showToast(App.mContext.getString(R.string.TEXT_NETWORK_ERROR));
            }
        });
        // The request is queued and runs asynchronously; getData returns before either callback
        // runs.
        App.mRequestQueue.add(request);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        // Requests the next page of the ranking.
        getData(++mCurrentPage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty-state text reloads the ranking the same way as a pull-down.
            case R.id.contribution_tv:
                onRefresh();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the list and resetting the page to 1 makes the next response rebuild the
        // ranking from page 1 instead of appending to the old rows.
        mUserInfos.clear();
        mCurrentPage = 1;
        getData(1);
    }

    @Override
    public Dialog getDialog() {
        return super.getDialog();
    }

    /**
     * Handles taps on ranking rows by fetching the tapped user's profile by uid.
     */
    ContributionAdapter.OnRecyclerViewItemClickListener listener = new ContributionAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, UserSecurity userSecurity) {

            //获取用户信息
            String uri = Api.GET_MEMBER_INFO + "?uid=" + userSecurity.getUser().getId();
            StringRequest request = new StringRequest(Request.Method.GET, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        try {
                            JSONObject object = new JSONObject(s);
                            String code = object.getString("code");
                            String result = object.getString("result");
                            // The dialog may have been closed while the profile was loading.
                            if (code.equals("10000") && isAdded()) {
                                // Passing the bean through putExtra requires UserBean to be
                                // Serializable or Parcelable.
                                UserBean userBean = JsonUtil.parseJsonToBean(result, UserBean.class);
                                Intent intent = new Intent(getActivity(), OtherPersonActivity.class);
                                intent.putExtra("person_info", userBean);
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A network failure on the profile request is ignored and nothing is shown.
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }
            });
            App.mRequestQueue.add(request);

        }
    };
}
