/*
 * Static helpers that send follow and unfollow requests for the id stored under "followUid" in
 * `params`. On code "10000" each helper updates the app's shared follow list, posts the new list
 * size as a `MessageEvent` on the default `EventBus`, and puts `resource` on the given view.
 * `MemberInfoDialog` reads the same list to pick its follow icon. Other codes leave the list and
 * the view untouched.
 */
package com.quanoto.hengji.support.util;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.request.RequestCallback;
import com.quanoto.hengji.message.MessageEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注管理类
 */
public class FollowUtil
{
    /**
     * Also re-read at the start of each call, so the callbacks use the `App` instance current when
     * the request was made.
     */
    private static App mApp = (App) App.mContext;

    /**
     * `view` may be null to skip the UI update. `resource` is applied as an image to image views
     * and as a string to text views.
     */
    public static void followUser(final Map<String, String> params, final View view, final int resource)
    {
        mApp = (App) App.mContext; // 取当前的App
        App.mHttpHandle.followUser(params, new RequestCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                try
                {
                    String code = jsonObject.getString("code");

                    if (code.equals("10000"))
                    {
                        // The size is taken after the add, so the event carries the new count.
                        // Example: 5 followed becomes "6".
                        mApp.getFollowList().add(params.get("followUid"));
                        String size = String.valueOf(mApp.getFollowList().size());
                        EventBus.getDefault().post(new MessageEvent(size));
                        if (view != null)
                        {
                            // The image views match by exact class; any TextView, e.g. the AppCompatTextView a
                            // compat inflater makes, matches the last check.
                            Class<? extends View> viewClass = view.getClass();
                            if (viewClass.equals(ImageView.class))
                            {
                                ((ImageView) view).setImageResource(resource);
                            }
                            if (viewClass.equals(AppCompatImageView.class))
                            {
                                ((AppCompatImageView) view).setImageResource(resource);
                            }
                            // `setText(int)` treats `resource` as a string resource id, so callers
                            // passing a text view must pass a string id. The view is then hidden.
                            if (view instanceof TextView)
                            {
                                ((TextView) view).setText(resource);
                                ((TextView) view).setVisibility(View.GONE);
                            }

                        }
                    }
                }
                catch (JSONException e)
                {
                    // JSON errors are only printed, and the user sees nothing.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirror of `followUser` for unfollowing. The same success code, event and view handling
     * apply.
     */
    public static void unFollowUser(final Map<String, String> params, final View view, final int resource)
    {
        mApp = (App) App.mContext; // 取当前的App
        App.mHttpHandle.unFollowUser(params, new RequestCallback<JSONObject>()
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {

                try
                {
                    String code = jsonObject.getString("code");

                    if (code.equals("10000"))
                    {
                        // `remove(Object)` drops one matching entry and does nothing if the id is
                        // absent. The posted size is read afterwards. Example: 6 becomes "5".
                        mApp.getFollowList().remove(params.get("followUid"));
                        //这里需要判断下class type
                        String size = String.valueOf(mApp.getFollowList().size());
                        EventBus.getDefault().post(new MessageEvent(size));
                        if (view != null)
                        {
                            Class<? extends View> viewClass = view.getClass();
                            if (viewClass.equals(ImageView.class))
                            {
                                ((ImageView) view).setImageResource(resource);
                            }
                            if (viewClass.equals(AppCompatImageView.class))
                            {
                                ((AppCompatImageView) view).setImageResource(resource);
                            }
                            // Unlike following, the text view stays visible after its text
                            // changes.
                            if (view instanceof TextView)
                            {
                                ((TextView) view).setText(resource);

                            }
                        }
                    }

                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }
}
