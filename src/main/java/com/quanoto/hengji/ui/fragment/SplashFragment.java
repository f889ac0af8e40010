/*
 * Loads a paged list of rooms from the server and shows them in a swipe-to-refresh RecyclerView.
 * requestData fetches the first page with a blocking HttpUtil.doGet call, and loadMore fetches
 * later pages through App.mHttpHandle.getRoom with a callback. Both paths accept a response only
 * when "code" is "10000", parse "result" into RoomBean objects and append them to mRoomList, which
 * SplashAdapter displays. A pull-to-refresh empties that list, resets the page counter and asks
 * the LoadingPage to fetch again. Scrolling to the end asks for the next page only when the list
 * looks like it holds exactly full pages.
 */
package com.quanoto.hengji.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.quanoto.hengji.http.Api;
import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.HttpUtil;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.lister.ScrollLoadMoreLister;
import com.quanoto.hengji.support.util.CommonUtil;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.LogUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.adapter.SplashAdapter;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the live room list inside a LoadingPage. The first page is fetched through
 * LoadingPage.getData and later pages through loadMore; both append to mRoomList, and pages are
 * assumed to hold 10 rooms.
 */
public class SplashFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag for the log line that prints each loadMore response.
     */
    private String TAG = SplashFragment.class.getSimpleName();
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private SplashAdapter mAdapter;
    private ArrayList<RoomBean> mRoomList;
    /**
     * One-based number of the last page requested; onRefresh sets it back to 1.
     */
    private int mCurrentPage = 1;
    /**
     * Returned from getData when the first page parses to an empty list, so LoadingPage can tell
     * it apart from null, which means the request or parse failed.
     */
    private static final int NO_DATA_PAGE = 1;
    /**
     * Built once and returned from every onCreateView call, so a recreated view gets back the same
     * page and its loaded state.
     */
    protected LoadingPage mLoadingPage;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists so the adapter and both fetch paths share this one list;
        // onRefresh clears it in place instead of replacing it, so the adapter's reference stays
        // valid.
        mRoomList = new ArrayList<>();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the existing LoadingPage rather than building and fetching a new one.
        if (mLoadingPage == null) {
            mLoadingPage = new LoadingPage(getContext()) {
                @Override
                protected View createSuccessView() {
                    return getSuccessView();
                }

                @Override
                protected Object getData() {
                    return requestData();
                }
            };
        }
        return mLoadingPage;
    }

    /**
     * Returns null when the response is empty, a key is missing, the JSON is malformed or "code"
     * is not "10000". Returns NO_DATA_PAGE for an empty list, and otherwise the parsed list, which
     * LoadingPage uses to pick its state.
     */
    private Object requestData() {
        ArrayList<RoomBean> roomList = null;
        String url = Api.ROOM_URL;
        // A null or empty body is treated as a failed request; parsing is skipped and null is
        // returned.
        String result = HttpUtil.doGet(url);
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // getString throws JSONException when a key is absent; the catch below leaves
                // roomList null.
                String code = jsonObject.getString("code");
                String resultStr = jsonObject.getString("result");
                if ("10000".equals(code)) {
                    Type listType = new TypeToken<ArrayList<RoomBean>>() {
                    }.getType();
                    roomList = (ArrayList) JsonUtil.parseJsonToList(resultStr, listType);
                    if (roomList.size() == 0) {
                        return NO_DATA_PAGE;
                    }
                    // roomList is reassigned above, so the lambda cannot capture it; this
                    // effectively final copy hands the same list to the posted block.
                    ArrayList<RoomBean> page = roomList;
                    // The list, the adapter and refresh layout are changed through runOnUIThread
                    // so the RecyclerView never sees the list change off the main thread.
                    CommonUtil.runOnUIThread(() -> {
                        // Appends rather than replaces, because onRefresh has already emptied the
                        // list before a reload.
                        mRoomList.addAll(page);
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.setRefreshing(false);
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return roomList;
    }

    /**
     * LoadingPage calls this through createSuccessView to build the loaded view. It sets
     * mRefreshLayout and mAdapter, which the block posted by requestData and the callback in
     * loadMore both use later.
     */
    public View getSuccessView() {
        View view = View.inflate(getContext(), R.layout.fragment_splash, null);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.splash_swipe);
        mRefreshLayout.setOnRefreshListener(this);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.splash_recyclerView);
        Util.setScrollLister(mRecyclerView, scrollLister);
        Util.setSwipeRefreshLayoutColor(mRefreshLayout);

        // The adapter is created only once, so later views reuse it and it keeps pointing at
        // mRoomList.
        if (mAdapter == null) {
            mAdapter = new SplashAdapter(getActivity(), mRoomList);
        }
        mRecyclerView.setAdapter(mAdapter);
        return view;
    }

    /**
     * Assumes 10 rooms per full page. For example, after page 1 returns 10 rooms, 10 == 1*10, so
     * page 2 is requested. If page 2 adds only 7, then 17 != 2*10, and the no-more-data alert
     * shows instead.
     */
    private ScrollLoadMoreLister scrollLister = new ScrollLoadMoreLister() {
        @Override
        public void onLoadMore() {
            if (mRoomList.size() == mCurrentPage * 10) {
                mCurrentPage++;
                loadMore(mCurrentPage);
            } else {
                AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_NO_MORE_DATA)).show();
            }
        }
    };

    /**
     * 下一页
     *
     * @param currentPage
     */
    private void loadMore(int currentPage) {
        HashMap<String, String> map = new HashMap();
        // The server takes the page number as a string parameter.
        map.put("currentPage", String.valueOf(currentPage));
        App.mHttpHandle.getRoom(map, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LogUtil.e(TAG, jsonObject.toString());
                try {
                    String code = jsonObject.getString("code");
                    String resultStr = jsonObject.getString("result");
                    if ("10000".equals(code)) {
                        Type listType = new TypeToken<ArrayList<RoomBean>>() {
                        }.getType();
                        ArrayList<RoomBean> list = (ArrayList) JsonUtil.parseJsonToList(resultStr, listType);
                        // An empty page changes nothing, including the refresh indicator.
                        if (list.size() > 0) {
                            mRoomList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.setRefreshing(false);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears and notifies first so old rows vanish at once. The page is reset so the next
        // load-more check counts from page 1. getDataAndRefresh then runs requestData again, which
        // appends the fresh first page and stops the spinner.
        mRoomList.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentPage = 1;
        mLoadingPage.getDataAndRefresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        App.watch(this);
    }
}
