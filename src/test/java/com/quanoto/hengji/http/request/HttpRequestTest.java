/*
 * Robolectric tests of the app's HTTP layer against the local backend. They cover a login with
 * form params, and a current-user lookup that fails until the token is set on App and succeeds
 * after. They also check that a dead queue still reaches the callback, and what method and body
 * the two VolleyRequestUtils helpers send. Replies are collected through send(), which blocks in
 * TestBackend.await until the callback fills them in.
 */
package com.quanoto.hengji.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quanoto.hengji.http.Api;

import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.support.util.JsonUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App.mHttpHandle 发出的表单参数和 access-token 请求头到达后台，后台的 JSON（含中文）原样回到 RequestCallback
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Test
    public void formParamsAndTokenHeaderReachTheServerAndTheReplyComesBackIntact() throws Exception {
        TestBackend.reset();
        App app = (App) RuntimeEnvironment.getApplication();

        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000003");
        params.put("password", "333333");
        // The reply is checked on its code and on the nested nickname, so non-ASCII text must
        // survive the round trip.
        JSONObject login = send(callback -> App.mHttpHandle.login(params, callback));
        assertEquals("10000", login.getString("code"));
        // Kept as a raw JSON string so it can later be parsed into the UserSecurity set on App.
        String security = login.getJSONObject("result").getString("userSecurity");
        assertEquals("阿花", login.getJSONObject("result").getJSONObject("userSecurity").getJSONObject("user").getString("nickName"));

        // 应用还没有令牌时，当前用户取不到
        assertEquals("00001", send(callback -> App.mHttpHandle.getUser(null, callback)).getString("code"));

        // 令牌只在请求头里
        app.setUserSecurity(JsonUtil.parseJsonToBean(security, UserSecurity.class));
        // Same call as the one that failed above. Only the App's user security differs between
        // them.
        JSONObject current = send(callback -> App.mHttpHandle.getUser(null, callback));
        assertEquals("10000", current.getString("code"));
        // The nested JSON goes through the app's own JsonUtil, so id and profile fields must map
        // onto the bean.
        UserSecurity user = JsonUtil.parseJsonToBean(current.getJSONObject("result").getString("userSecurity"), UserSecurity.class);
        assertEquals("10003", user.getId());
        assertEquals("阿花", user.getUser().getNickName());
        assertEquals("爱看直播", user.getUser().getSignature());
    }

    @Test
    public void aFailedRequestStillAnswersTheCallback() throws Exception {
        TestBackend.reset();
        TestBackend.offline();
        // With no connection the callback still gets a JSONObject, just one without a code field.
        assertFalse(send(callback -> App.mHttpHandle.login(new HashMap<>(), callback)).has("code"));
    }

    @Test
    public void theStringGetHelperSendsAGetAndTheJsonHelperSendsItsParams() throws Exception {
        TestBackend.reset();
        List<Request<?>> sent = new ArrayList<>();
        // The finished-request listener sees both requests whatever their outcome, so the test
        // inspects what was sent rather than the replies.
        App.mRequestQueue.addRequestFinishedListener(sent::add);
        Map<String, String> params = new HashMap<>();
        params.put("uid", "10001");
        VolleyRequestUtils.requestStringGet(null, Api.GET_MEMBER_INFO, "get", null, null, new VolleyResponse<String>() {
            public void onSuccess(String result) {
            }

            public void onError(VolleyError error) {
            }
        });
        VolleyRequestUtils.requestJSONObjectPost(Api.GET_MEMBER_INFO, "post", null, params, new VolleyResponse<JSONObject>() {
            public void onSuccess(JSONObject result) {
            }

            public void onError(VolleyError error) {
            }
        });
        TestBackend.await(() -> sent.size() == 2);
        // Completion order is not fixed, so the GET is picked out by its tag.
        Request<?> get = sent.get(0).getTag().equals("get") ? sent.get(0) : sent.get(1);
        Request<?> post = sent.get(0) == get ? sent.get(1) : sent.get(0);
        assertEquals(Request.Method.GET, get.getMethod());
        // The JSON helper sends params as a JSON body, read back here as UTF-8.
        assertEquals("10001", new JSONObject(new String(post.getBody(), "UTF-8")).getString("uid"));
    }

    /**
     * Lets each test pass an HttpResultHandle call as a lambda to send().
     */
    private interface Call {
        void send(RequestCallback<JSONObject> callback);
    }

    /**
     * The one-element array lets the lambda store the reply. If the callback never fires within
     * ten seconds, await fails the test.
     */
    private static JSONObject send(Call call) {
        JSONObject[] reply = new JSONObject[1];
        call.send(result -> reply[0] = result);
        TestBackend.await(() -> reply[0] != null);
        return reply[0];
    }
}
