/*
 * Robolectric tests cover LoginActivity: a seeded account reaching the main screen, a blank
 * password refused before any request, a wrong password reported with the server's message,
 * sign-in from a stored token, and logout. submit fills the form and clicks login. loginAs waits
 * for the login page to finish and builds MainActivity from the intent it started; the other test
 * classes in this package import it as their way in. The first test also checks home-list
 * refreshing, including that a new page is applied to the list only on the main thread.
 */
package com.quanoto.hengji.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.global.App;
import com.quanoto.hengji.http.helper.GlobalHelper;
import com.quanoto.hengji.http.request.HttpResultHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录页：登录、空字段、错误密码、自动登录、退出登录
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    static LoginActivity submit(String mobile, String password) {
        // setupActivity takes the activity through resume, so its form views exist before text is
        // set.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_account)).setText(mobile);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    /** 登录后打开的主界面 */
    static MainActivity loginAs(String mobile, String password) {
        LoginActivity login = submit(mobile, password);
        // A successful login finishes the login page, so waiting for isFinishing is what makes the
        // started intent available to read.
        TestBackend.await(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity is built from the intent the login page started, so it gets that intent's
        // extras.
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    @Test
    public void seededAccountReachesTheMainScreenWithTheHomeListFromTheServer() {
        MainActivity main = loginAs("13800000003", "333333");
        App app = (App) RuntimeEnvironment.getApplication();
        assertEquals("10003", app.getUserSecurity().getId());
        // Account 10003's seeded follows, in the order the server returns them.
        assertEquals(Arrays.asList("10001", "10002"), app.getFollowList());
        assertEquals(app.getUserSecurity().getAuthmark(), GlobalHelper.getUserAccessToken());
        assertEquals("阿花", GlobalHelper.getUserNickName());
        // The auto-login flag is set by a successful login; the logout test checks that it is
        // cleared.
        assertTrue(GlobalHelper.getFirstAuto());

        // 首页列表：后台的直播中和预告两场
        TestBackend.await(() -> main.findViewById(R.id.splash_recyclerView) != null
                && ((RecyclerView) main.findViewById(R.id.splash_recyclerView)).getAdapter().getItemCount() == 2);
        // 阿花也发个预告，下拉刷新出三场；再刷新，回复到来之前划动列表
        Map<String, String> parade = new HashMap<>();
        parade.put("access-token", app.getUserSecurity().getAuthmark());
        // Status "2" makes this a preview, per the test's note; the backend then lists three
        // lives.
        parade.put("status", "2");
        parade.put("title", "周末野餐");
        parade.put("subtitle", "户外");
        parade.put("posterImg", "poster.png");
        // A one-element array lets the lambda record that the callback ran.
        boolean[] sent = {false};
        App.mHttpHandle.startLive(parade, result -> sent[0] = true);
        TestBackend.await(() -> sent[0]);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.splash_recyclerView);
        // Assumes the first support fragment is the home list and that it implements
        // OnRefreshListener.
        SwipeRefreshLayout.OnRefreshListener home = (SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().getFragments().get(0);
        home.onRefresh();
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3);
        // The list is scrolled while a second refresh is in flight. The wait then checks the count
        // settles at 3, with no duplicates from the overlap.
        home.onRefresh();
        list.scrollBy(0, 2000);
        list.scrollBy(0, -2000);
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3);
        // 新的一页只在主线程上放进列表：主线程不动的这两秒里，后台取回了也不动列表
        home.onRefresh();
        // A busy loop on the test thread lets two seconds of real time pass without idling the
        // main looper. The count stays 0 after the refresh cleared the list, even though the
        // backend has answered; only the await below lets the reply be applied.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
            assertEquals(0, list.getAdapter().getItemCount());
        }
        TestBackend.await(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void anEmptyPasswordIsRefusedWithoutARequestAndAWrongOneShowsTheServersMessage() {
        List<String> calls = new ArrayList<>();
        HttpResultHandle http = App.mHttpHandle;
        // A dynamic proxy records each HttpResultHandle method name and then forwards the call to
        // the real handle. This proves the blank-password case sends nothing.
        App.mHttpHandle = (HttpResultHandle) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{HttpResultHandle.class}, (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(http, args);
                });

        // A single space counts as empty: the toast appears and no method is called.
        LoginActivity empty = submit("13800000003", " ");
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        assertFalse(empty.isFinishing());

        LoginActivity wrong = submit("13800000003", "000000");
        TestBackend.await(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong password produces exactly one call, "login", and leaves no signed-in user.
        assertEquals(Arrays.asList("login"), calls);
        assertFalse(wrong.isFinishing());
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertNull(((App) RuntimeEnvironment.getApplication()).getUserSecurity());
    }

    @Test
    public void aStoredTokenSignsInWithoutAsking() {
        loginAs("13800000001", "111111");
        App app = (App) RuntimeEnvironment.getApplication();
        String token = app.getUserSecurity().getAuthmark();
        // Clearing the in-memory user means only the saved token can restore 10001 when the login
        // page reopens.
        app.setUserSecurity(null);

        // 重新打开应用：用保存的令牌取当前用户
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        TestBackend.await(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("10001", app.getUserSecurity().getId());
        assertEquals(token, app.getUserSecurity().getAuthmark());
    }

    @Test
    public void logoutReturnsToTheLoginScreenWhichNoLongerSignsInByItself() {
        MainActivity main = loginAs("13800000003", "333333");
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);

        // App.exit 最后调用 System.exit：这里拦下
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            setting.findViewById(R.id.setting_exit).performClick();
        } catch (SecurityException expected) {
        } finally {
            // The finally block restores the default so later tests are not blocked from exiting.
            System.setSecurityManager(null);
        }
        assertTrue(main.isFinishing());
        assertTrue(setting.isFinishing());
        assertFalse(GlobalHelper.getFirstAuto());
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // A waiting pass that is true at once gives queued work one chance to run. The page must
        // still not finish, which shows logout stopped automatic sign-in.
        TestBackend.await(() -> true);
        assertFalse(login.isFinishing());
    }
}
