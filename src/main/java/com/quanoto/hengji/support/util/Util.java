/*
 * Helpers for RecyclerView load-more detection, refresh colours, dp-to-px conversion, version
 * code, connectivity, timestamps, age from a birthday and profile updates. updateUserInfo posts
 * one field with the stored access token through Volley and, on success, copies the value into
 * SPUtil under the same key. It needs App to hold a signed-in UserSecurity.
 */
package com.quanoto.hengji.support.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.http.request.VolleyRequestUtils;
import com.quanoto.hengji.http.request.VolleyResponse;
import com.quanoto.hengji.lister.ScrollLoadMoreLister;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类
 */
public class Util {

    /**
     * 列表滑到底部停下时加载更多
     */
    public static void setScrollLister(RecyclerView rv, final ScrollLoadMoreLister lister) {
        // Listeners are appended, so calling this twice on one list fires onLoadMore twice per
        // stop.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires whenever scrolling stops and the list cannot move further down (direction
                // 1). It can fire again and again at the bottom, or on a list shorter than the
                // screen, so the lister must ignore duplicate loads.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
                    lister.onLoadMore();
                }
            }
        });
    }

    /**
     * 下拉刷新的颜色
     */
    public static void setSwipeRefreshLayoutColor(SwipeRefreshLayout srl) {
        srl.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which gives 5 instead of 4.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 当前应用的versionCode
     */
    public static int getVersionCode() {
        try {
            // The app's own package is always installed, so the 0 fallback is there only for the
            // checked exception.
            return App.mContext.getPackageManager().getPackageInfo(App.mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and reads as unavailable; isConnected rules out a network
        // that is still connecting.
        return info != null && info.isConnected();
    }

    /**
     * 当前时间 yyyy-MM-dd HH:mm:ss
     */
    public static String getDate() {
        // Same pattern and default time zone that CommonUtil.formatDate parses, so its output
        // feeds straight back into it.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * 由生日算周岁，生日为空时返回0
     */
    public static int getAgeByBirthday(Date birthday) {
        if (birthday == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        // Starts from the difference in years, then takes one off if this year's birthday has not
        // come yet.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // && binds tighter than ||, so this reads: an earlier month, or the same month and an
        // earlier day. With the same month, today's day 10 and birth day 15, a 6-year difference
        // becomes 5.
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return age;
    }

    /**
     * 修改个人信息：成功后保存到本地；修改昵称(2)、签名(5)、认证(6)的页面随后关闭
     */
    public static void updateUserInfo(final Activity activity, final int what, final String key, final String value) {
        Map<String, String> params = new HashMap<>();
        // getUserSecurity must be non-null, meaning a user is signed in, or this throws before any
        // request is sent.
        params.put("access-token", ((App) App.mContext).getUserSecurity().getAuthmark());
        params.put(key, value);
        // The tag is built per field, so key k gives update_k.
        VolleyRequestUtils.requestJSONObjectNormalPost(Api.UPDATE_PERSONAL_INFO, "update_" + key, null, params,
                new VolleyResponse<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Only code "10000" saves the value; any other code leaves local
                            // storage and the screen as they were.
                            if ("10000".equals(result.getString("code"))) {
                                // Saved under the same key that was sent as the parameter name.
                                SPUtil.putString(key, value);
                                // For any other value of what, the calling screen stays open after
                                // success.
                                if (what == 2 || what == 5 || what == 6) {
                                    activity.finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {

                    }
                });
    }
}
