/*
 * Shows the accounts that the user in mUserInfo follows, using the same paging flow as the
 * follower list. initData and refresh reset to page 1, and loadMore moves on only after a full
 * page. getData sends the request through getUserFollowing, and its callback appends FollowBean
 * rows to the list that AttentionAdapter renders.
 */
package com.quanoto.hengji.ui.fragment;

import com.google.gson.reflect.TypeToken;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.FollowBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.ToastUtil;
import com.quanoto.hengji.ui.adapter.AttentionAdapter;
import com.quanoto.hengji.ui.base.BaseListFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowListFragment extends BaseListFragment {
    private String TAG = FollowListFragment.class.getSimpleName();
    private int mCurrentPage = 1;
    private AttentionAdapter mAdapter;
    private ArrayList<FollowBean> mUserInfos;

    @Override
    public void initData() {
        mTitle.setText("关注");
        mUserInfos = new ArrayList<>();
        // The adapter wraps mUserInfos itself, so the rows that getData appends appear after
        // notifyDataSetChanged.
        mAdapter = new AttentionAdapter(mApplication, mUserInfo, mUserInfos);
        mAdapter.setOnItemClickListener(listener);
        mRecyclerView.setAdapter(mAdapter);
        mCurrentPage = 1;
        getData(mCurrentPage);
    }

    @Override
    protected void refresh() {
        // onSuccess only appends, so the old rows are dropped here before page 1 is loaded again.
        mUserInfos.clear();
        mAdapter.notifyDataSetChanged();
        mCurrentPage = 1;
        getData(mCurrentPage);
    }

    @Override
    protected void loadMore() {
        // a full page (20 items) means there may be another page
        if (mUserInfos.size() == mCurrentPage * 20) {
            // The page number goes up before the request, so getData sends the new page. For
            // example, 40 rows after page 2 lead to a request for page 3.
            mCurrentPage++;
            getData(mCurrentPage);
        } else {
            ToastUtil.showToast(App.mContext.getString(R.string.TEXT_NO_MORE_DATA));
        }
    }

    AttentionAdapter.OnRecyclerViewItemClickListener listener = (view, data) -> seeUserInfo(data);

    private void getData(int currentPage) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", mUserInfo.getId());
        params.put("currentPage", String.valueOf(currentPage));
        App.mHttpHandle.getUserFollowing(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // The refresh spinner stops as soon as any response arrives, before the code is
                // checked.
                mRefreshLayout.setRefreshing(false);
                try {
                    String code = jsonObject.getString("code");
                    String resultStr = jsonObject.getString("result");
                    // Only code "10000" changes the list; any other code leaves the list untouched.
                    if ("10000".equals(code)) {
                        // A result of "[]" means the page has no rows, so a toast is shown and the
                        // list stays as it is.
                        if (!"[]".equals(resultStr)) {
                            ArrayList<FollowBean> list = (ArrayList) JsonUtil.parseJsonToList(resultStr, new TypeToken<ArrayList<FollowBean>>() {
                            }.getType());
                            // The parsed rows are appended to the rows of earlier pages, which
                            // keeps the size check in loadMore equal to page times 20.
                            mUserInfos.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtil.showToast("暂无数据");
                        }
                    }
                } catch (JSONException e) {
                    // A missing key is only logged here, and the list does not change.
                    e.printStackTrace();
                }
            }
        });
    }
}
