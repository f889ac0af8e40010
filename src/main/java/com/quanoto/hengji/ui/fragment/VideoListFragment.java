/*
 * Lists the current user's videos, requested 20 at a time through App.mHttpHandle.getVideos, using
 * the title, RecyclerView, refresh layout and user info fields of BaseListFragment. initData
 * builds the list and adapter and loads page 1. refresh empties the list and loads page 1 again,
 * and loadMore asks for the next page only when every earlier page came back full. Each response
 * stops the refresh spinner, and accepted pages are appended to mLiveInfos, which
 * ProgrammesAdapter shows.
 */
package com.quanoto.hengji.ui.fragment;

import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.RoomBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.ui.adapter.ProgrammesAdapter;
import com.quanoto.hengji.ui.base.BaseListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends BaseListFragment {

    private static final String TAG = VideoListFragment.class.getSimpleName();
    private int mCurrentPage = 1;
    /**
     * Shared with the adapter; refresh clears it in place so the adapter keeps the same list.
     */
    private ArrayList<RoomBean> mLiveInfos;
    private ProgrammesAdapter mAdapter;

    @Override
    public void initData() {
        mTitle.setText("节目");
        // The list and adapter must exist before getData runs, because its callback appends to
        // them.
        mLiveInfos = new ArrayList<>();
        mAdapter = new ProgrammesAdapter(mLiveInfos);
        mRecyclerView.setAdapter(mAdapter);
        mCurrentPage = 1;
        getData(mCurrentPage);
    }

    @Override
    protected void refresh() {
        mLiveInfos.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentPage = 1;
        getData(mCurrentPage);
    }

    @Override
    protected void loadMore() {
        // Assumes 20 items per full page. For example, 20 items after page 1 gives 20 == 1*20, so
        // page 2 is requested. If the list then holds 35, 35 != 2*20 and the no-more-data toast
        // shows.
        if (mLiveInfos.size() == mCurrentPage * 20) {
            mCurrentPage += 1;
            getData(mCurrentPage);
        } else {
            ToastUtil.showToast(App.mContext.getString(R.string.TEXT_NO_MORE_DATA));
        }
    }

    /**
     * 获取数据
     */
    public void getData(int currentPage) {
        HashMap<String, String> map = new HashMap<>();
        // The request is scoped to the signed-in user, whose id comes from mUserInfo.
        map.put("uid", mUserInfo.getId());
        map.put("currentPage", String.valueOf(currentPage));
        App.mHttpHandle.getVideos(map, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Stopped before parsing, so the spinner ends even when the code is rejected or
                // the JSON throws.
                mRefreshLayout.setRefreshing(false);
                try {
                    String code = jsonObject.getString("code");
                    String resultStr = jsonObject.getString("result");
                    // A result that is the literal text "null", or any code other than "10000",
                    // counts as no data, and only a toast shows.
                    if ("10000".equals(code) && !"null".equals(resultStr)) {
                        ArrayList<RoomBean> list;
                        list = (ArrayList) JsonUtil.parseJsonToList(resultStr, new TypeToken<ArrayList<RoomBean>>() {
                        }.getType());
                        // Appends the page; refresh is what empties the list before page 1 is
                        // loaded again.
                        mLiveInfos.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.showToast("暂无数据");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
