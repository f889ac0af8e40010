/*
 * Support fragment showing a paged list with pull-to-refresh in the personal_center_base_fragment
 * layout. onCreateView inflates and binds the views, and onViewCreated then wires scrolling to the
 * bottom to loadMore and pulling down to refresh. It also reads the user and title flag from the
 * arguments. onResume calls initData every time the fragment resumes. Subclasses supply initData,
 * loadMore and refresh. seeUserInfo requests a member's details and opens OtherPersonActivity with
 * the parsed result.
 */
package com.quanoto.hengji.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.android.volley.RequestQueue;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.UserBean;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.lister.ScrollLoadMoreLister;
import com.quanoto.hengji.support.util.JsonUtil;
import com.quanoto.hengji.support.util.Util;
import com.quanoto.hengji.ui.activity.OtherPersonActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys: USER holds a Serializable UserBean; SHOW_TITLE is a boolean read with
     * Bundle's default of false when absent.
     */
    public static final String USER = "user";
    public static final String SHOW_TITLE = "show_title";

    /**
     * Filled by ButterKnife.bind in onCreateView, so these are null before that call.
     */
    @Bind(R.id.base_fragment_swipe)
    public SwipeRefreshLayout mRefreshLayout;
    @Bind(R.id.base_fragment_recycler)
    public RecyclerView mRecyclerView;
    //标题
    @Bind(R.id.base_fragment_title)
    public TextView mTitle;
    //返回键
    @Bind(R.id.base_fragment_back)
    public ImageView mBack;
    //标题布局
    @Bind(R.id.base_fragment_rl)
    public RelativeLayout mLayout;
    //Application
    public App mApplication;
    //请求队列
    public RequestQueue mRequestQueue;
    //参数中传入的用户
    public UserBean mUserInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.personal_center_base_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so every bound field is available here. getArguments() must not
        // be null or this method throws; a missing USER entry only leaves mUserInfo null.
        super.onViewCreated(view, savedInstanceState);
        //设置滚动加载监听
        Util.setScrollLister(mRecyclerView, scrollLister);
        //配置刷新颜色
        Util.setSwipeRefreshLayoutColor(mRefreshLayout);
        //设置刷新监听
        mRefreshLayout.setOnRefreshListener(this);
        //获取请求队列
        mRequestQueue = App.mRequestQueue;
        //获取Application实例
        mApplication = (App) getActivity().getApplication();
        //获取当前用户
        mUserInfo = (UserBean) getArguments().getSerializable(USER);
        //是否显示标题
        boolean showTitle = getArguments().getBoolean(SHOW_TITLE);
        // When false, nothing is changed, so the title row keeps whatever visibility the layout
        // gives it.
        if (showTitle) {
            //显示标题
            mLayout.setVisibility(View.VISIBLE);
        }

        //设置返回监听
        mBack.setOnClickListener(backListener);
    }

    /**
     * onResume follows onViewCreated, so initData can rely on the bound views, mRequestQueue and
     * mUserInfo.
     */
    @Override
    public void onResume() {
        super.onResume();
        // This also runs when coming back from another screen, such as OtherPersonActivity, so
        // initData reloads the list from page 1 instead of adding to it.
        initData();
    }


    //滚动到最下方的监听
    private ScrollLoadMoreLister scrollLister = new ScrollLoadMoreLister() {
        @Override
        public void onLoadMore() {
            // Called each time the scroll listener reports the end of the list; this class adds no
            // guard against repeated calls while a load is pending.
            loadMore();
        }
    };

    //返回监听
    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pops the host activity's support fragment back stack rather than finishing the
            // activity.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    };

    //实现该方法初始化数据
    public abstract void initData();



    /**
     * 查看用户信息
     */
    public void seeUserInfo(UserBean data) {
        //发送请求
        HashMap<String, String> params = new HashMap<>();
        // data must not be null; its id is sent under the key "uid".
        params.put("uid", data.getId());

        App.mHttpHandle.getMemberInfo(params, new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    // getString throws JSONException when "code" or "result" is missing, which the
                    // catch below reaches.
                    String code = jsonObject.getString("code");
                    String resultStr = jsonObject.getString("result");

                    // Only code 10000 opens the profile, and only while this screen is still
                    // open; any other code is ignored without feedback, and a missing key only
                    // prints the JSONException.
                    if (code.equals("10000") && isAdded()) {
                        UserBean userInfo = JsonUtil.parseJsonToBean(resultStr, UserBean.class);
                        //跳转页面
                        Intent intent = new Intent(mApplication, OtherPersonActivity.class);
                        // The parsed bean travels as the "person_info" extra, which works because
                        // UserBean is Serializable, as the USER argument cast shows.
                        intent.putExtra("person_info", userInfo);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 加载
     */
    protected abstract void loadMore();

    /**
     * 刷新
     */
    protected abstract void refresh();

    /**
     * 刷新动作
     */
    @Override
    public void onRefresh() {
        //调用刷新方法
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the fragment to App.watch after the super call.
        App.watch(this);
    }
}
