/*
 * Shows the followers of the user in mUserInfo as a paged list. initData and refresh start again
 * at page 1, and loadMore asks for the next page. Every fetch goes through getData, whose callback
 * appends the parsed rows to mUserInfos and notifies mAdapter. The list, the adapter and
 * mCurrentPage therefore have to move together.
 */
package com.quanoto.hengji.ui.fragment;

import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.FansBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.ui.adapter.FansAdapter;
import com.quanoto.hengji.ui.base.BaseListFragment;
import com.quanoto.hengji.widget.AppMessage.AppMessage;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FansListFragment extends BaseListFragment {
    private String TAG = FansListFragment.class.getSimpleName();
    private int mCurrentPage = 1;
    private FansAdapter mAdapter;
    private ArrayList<FansBean> mUserInfos;

    @Override
    public void initData() {
        mTitle.setText("粉丝");
        mUserInfos = new ArrayList<>();
        // The adapter holds the same list that getData appends to, so notifying it is enough to
        // show new rows.
        mAdapter = new FansAdapter(mUserInfo, mUserInfos);
        mAdapter.setOnItemClickListener(listener);
        mRecyclerView.setAdapter(mAdapter);
        mCurrentPage = 1;
        getData(mCurrentPage);
    }

    @Override
    protected void refresh() {
        // The list is cleared before the request because onSuccess only appends; without this, a
        // refresh would show page 1 twice.
        mUserInfos.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentPage = 1;
        getData(mCurrentPage);
    }

    @Override
    protected void loadMore() {
        // a full page (20 items) means there may be another page
        if (mUserInfos.size() == mCurrentPage * 20) {
            // Example: page 1 returns 20 rows, and 20 equals 1*20, so page 2 is requested. If page
            // 2 returns 7 rows, 27 is not 2*20, so the next call shows the no-more-data toast.
            mCurrentPage++;
            getData(mCurrentPage);
        } else {
            ToastUtil.showToast(App.mContext.getString(R.string.TEXT_NO_MORE_DATA));
        }
    }

    /**
     * A tap on a row passes that row's data to seeUserInfo.
     */
    FansAdapter.OnRecyclerViewItemClickListener listener = (view, data) -> seeUserInfo(data);

    private void getData(int currentPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUserInfo.getId());
        params.put("currentPage", String.valueOf(currentPage));
        App.mHttpHandle.getUserFollowers(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The spinner stops before parsing, so it also stops when the code is not "10000"
                // or a key is missing.
                mRefreshLayout.setRefreshing(false);
                try {
                    String code = jsonObject.getString("code");
                    String resultStr = jsonObject.getString("result");
                    // Only code "10000" changes the list; any other code leaves the list untouched.
                    if ("10000".equals(code)) {
                        // "[]" means the requested page has no rows, so an alert is shown instead
                        // while the screen is still open.
                        if (!"[]".equals(resultStr)) {
                            // Gson builds FansBean objects for the element type given by the
                            // TypeToken, and they are added after the rows of earlier pages.
                            ArrayList<FansBean> list = (ArrayList) JsonUtil.parseJsonToList(resultStr, new TypeToken<ArrayList<FansBean>>() {
                            }.getType());
                            mUserInfos.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else if (isAdded()) {
                            // getActivity and getString need the fragment to be attached, which
                            // isAdded checks.
                            AppMessage.makeAlertText(getActivity(), getString(R.string.TEXT_EMPTY)).show();
                        }
                    }
                } catch (JSONException e) {
                    // A missing "code" or "result" key ends up here and leaves the list unchanged.
                    e.printStackTrace();
                }
            }
        });
    }
}
