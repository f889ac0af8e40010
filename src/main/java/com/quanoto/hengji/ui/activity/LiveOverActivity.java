/*
 * Shows the summary screen after a live broadcast ends and lets a viewer follow or unfollow the
 * broadcaster. onCreate reads the duration, viewer count, consumption total, creator id, token and
 * role from the intent extras. initView then inflates the layout and fills it differently for the
 * creator and for a viewer. The follow button's current text decides which request onClick sends.
 * Each request disables the button until its response or error arrives, and a success code updates
 * both the label and the follow list shared through App.
 */
package com.quanoto.hengji.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanoto.hengji.http.Api;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.quanoto.hengji.R;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveOverActivity extends Activity implements View.OnClickListener {
    private String access_token;
    private Button btn_focus;
    private Button btn_leave;
    private String creatorID;
    private long liveDuration;
    private String liveTime;
    private App mApp;
    private UserSecurity mUserSecurity;
    private RelativeLayout rl_creator;
    private long total_consume;
    private long total_viewer;
    private TextView tv_coin_value;
    private TextView tv_live_time;
    private TextView tv_total_viewer;
    /**
     * True when the current user is the broadcaster; it decides which summary views initView
     * shows.
     */
    private boolean isCreator;

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = (App) getApplication();
        mUserSecurity = this.mApp.getUserSecurity();
        // getExtras returns null when the intent carries no extras, and every read below would
        // then throw, so this activity must be started with extras set.
        Bundle mBundle = getIntent().getExtras();
        // Missing keys fall back to null for the strings, 0 for the longs and false for isCreator.
        creatorID = mBundle.getString("creatorId");
        access_token = mBundle.getString("access-token");
        liveDuration = mBundle.getLong("liveDuration");
        total_consume = mBundle.getLong("total_consume");
        isCreator = mBundle.getBoolean("isCreator");
        total_viewer = mBundle.getLong("total_viewer");
        Log.e("total_viewer", "" + total_viewer);
        // The formatted text is shown after the duration label in initView.
        liveTime = CommonUtil.formatSecond(liveDuration);
        // Must follow the extras reads, because initView uses isCreator, both totals, liveTime and
        // creatorID.
        initView();
    }

    private void initView() {
        setContentView(R.layout.content_live_over);
        rl_creator = (RelativeLayout) findViewById(R.id.rl_creator);
        tv_coin_value = (TextView) findViewById(R.id.total_koala_coin);
        tv_live_time = (TextView) findViewById(R.id.live_time);
        btn_leave = (Button) findViewById(R.id.btn_ensure_leave);
        btn_focus = (Button) findViewById(R.id.focus_creator);
        tv_total_viewer = (TextView) findViewById(R.id.total_view_creator);
        TextView tv_intro = (TextView) findViewById(R.id.tv_consume);
        TextView tv_total_value = (TextView) findViewById(R.id.total_value);
        // The creator sees the viewer count and total consumption, with the follow button and
        // intro hidden. A viewer sees the count in the coin field, with the creator block hidden.
        if (isCreator) {
            tv_total_viewer.setText("" + total_viewer);
            btn_leave.setBackgroundResource(R.drawable.shape_yellow);
            btn_focus.setVisibility(View.GONE);
            tv_total_value.setText("" + total_consume);
            tv_intro.setVisibility(View.GONE);
            tv_coin_value.setVisibility(View.GONE);
        } else {
            tv_coin_value.setText("" + total_viewer);
            rl_creator.setVisibility(View.GONE);
            tv_total_viewer.setVisibility(View.GONE);
            tv_coin_value.setText("" + total_viewer);
        }
        tv_live_time.setText("直播时长 " + liveTime);
        btn_leave.setOnClickListener(this);
        btn_focus.setOnClickListener(this);
        // Marks the button as followed when the creator id is already in the app's follow list;
        // otherwise its text comes from the layout. onClick relies on this text.
        if (mApp.getFollowList().contains(creatorID)) {
            btn_focus.setText("已关注");
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.focus_creator:
                // Any text other than the exact follow label sends an unfollow. Disabling the
                // button blocks a second request until a response handler re-enables it.
                if (btn_focus.getText().equals("关注主播")) {
                    focusCreator();
                    btn_focus.setEnabled(false);
                    return;
                } else {
                    unFocusCreator();
                    btn_focus.setEnabled(false);
                    return;
                }
            case R.id.btn_ensure_leave:
                finish();
                return;
            default:
                return;
        }
    }

    /**
     * Posts an unfollow for creatorID, with the stored access token, as form parameters. On code
     * 10000 the label reverts and the id leaves the shared follow list. The button is re-enabled
     * after any response, any other code, a JSON parse error or a network error.
     */
    private void unFocusCreator() {
        StringRequest request = new StringRequest(Request.Method.POST, Api.UNFOLLOW_URL, new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String s) {
                Log.e("取消关注", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // The code must arrive as the string "10000": a numeric value would not be
                    // equal, and a missing key throws a JSONException that is caught below.
                    if (object.get("code").equals("10000")) {
                        btn_focus.setText("关注主播");
                        mApp.getFollowList().remove(creatorID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a parse failure, so a received response always leaves the button
                // usable again.
                btn_focus.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError volleyError) {
                btn_focus.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access-token", access_token);
                map.put("followUid", creatorID);
                return map;
            }
        };
        // Volley delivers the callbacks on the main thread by default, which lets them update
        // btn_focus directly.
        App.mRequestQueue.add(request);
    }

    /**
     * Mirrors unFocusCreator against the follow endpoint, with the same parameters and button
     * handling. A success code instead sets the followed label and adds creatorID to the shared
     * follow list.
     */
    private void focusCreator() {
        StringRequest request = new StringRequest(Request.Method.POST, Api.FOLLOW_URL, new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String s) {
                Log.e("关注：", s);
                try {
                    JSONObject object = new JSONObject(s);
                    // The same string comparison applies: only a code of exactly "10000" counts as
                    // success.
                    if (object.get("code").equals("10000")) {
                        btn_focus.setText("已关注");
                        mApp.getFollowList().add(creatorID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                btn_focus.setEnabled(true);
            }
        }, new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError volleyError) {
                btn_focus.setEnabled(true);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("access-token", access_token);
                map.put("followUid", creatorID);
                return map;
            }
        };
        App.mRequestQueue.add(request);
    }
}
