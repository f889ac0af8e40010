/*
 * Application subclass whose onCreate fills the static fields other classes read directly: the app
 * Context, a main-thread Handler, the Volley RequestQueue, the HTTP handler and the Qiniu
 * UploadManager. It also starts crash reporting, push, leak watching and the Tencent IM SDK.
 * VolleyRequestUtils casts App.mContext back to App, so these statics are usable only after
 * onCreate has run. Instance fields hold session state set by screens, such as user security, the
 * Qiniu token, the follow list and the creator flag, plus a list of registered activities that
 * exit() finishes before ending the process.
 */
package com.quanoto.hengji.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quanoto.hengji.bean.UserSecurity;
import com.quanoto.hengji.http.Api;
import com.quanoto.hengji.http.request.HttpResultHandle;
import com.quanoto.hengji.http.request.HttpResultHandleImpl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.UploadManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.TIMManager;
import com.tencent.bugly.imsdk.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class App extends Application {

    /**
     * Set to this Application in onCreate; isSameBackground, isSameDrawable and VolleyRequestUtils
     * need it to be non-null.
     */
    public static Context mContext;
    public static RequestQueue mRequestQueue;

    private static final String TAG = App.class.getSimpleName();
    public static HttpResultHandle mHttpHandle;
    /**
     * Read by VolleyRequestUtils on every request; when it is set, its authmark is sent as the
     * access-token header.
     */
    private UserSecurity userSecurity;
    public static Handler mHandler;
    public static UploadManager mUploadManager;
    private String mQiniuToken;
    private List<String> mFollowList;
    private boolean isCreator = false;
    private int enterIndex = 0;
    private boolean handleMemberRoomSuccess = false;
    /**
     * Keeps strong references to registered activities until removeActivity is called; exit()
     * walks this list.
     */
    private List<Activity> mActivityList = new LinkedList();
    private static RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mHandler = new Handler();
        mFollowList = new ArrayList();

        /**
         * 初始化Bugly
         */
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true);

        /**
         * 获取请求队列
         */
        mRequestQueue = Volley.newRequestQueue(this);
        mHttpHandle = new HttpResultHandleImpl();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
        // The upload zone uses only the authority of SERVER_URL, meaning the host and an optional
        // port, with the scheme and path dropped. The zone therefore follows whatever API server
        // is configured.
        mUploadManager = new UploadManager(new com.qiniu.android.storage.Configuration.Builder()
                .zone(new FixedZone(new String[]{Uri.parse(Api.SERVER_URL).getAuthority()})).build());
        com.qiniu.android.collect.Config.isUpload = false; // 不向七牛上报上传日志
        /**
         * 初始化极光推送
         */
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        //初始化内存泄漏检测工具
        refWatcher = LeakCanary.install(this);

        //初始化腾讯聊天，接口配置
        TIMManager.getInstance().init(mContext);
        long avChatOption = 0L;
        avChatOption |= 5L;
        TIMManager.getInstance().initFriendshipSettings(avChatOption, null);
    }


    /**
     * Forwards to the RefWatcher created in onCreate; calling it before onCreate throws
     * NullPointerException.
     */
    public static void watch(Object watchedReference) {
        refWatcher.watch(watchedReference);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "WL_DEBUG onConfigurationChanged");
    }
    //当系统运行内存较低的时候会执行的方法，开发者一般在这个方法中去进行一些内存的释放操作
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.d(TAG, "WL_DEBUG onLowMemory");
        System.gc();
    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        Log.d(TAG, "WL_DEBUG onTerminate");
    }
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d(TAG, "WL_DEBUG onTrimMemory");
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    // 注册过的界面销毁时移除，列表不再持有它
    public void removeActivity(Activity activity) {
        mActivityList.remove(activity);
    }

    /**
     * Finishes every registered non-null activity, then exits the process with status 0 from the
     * finally block, so the process ends even if a finish() call throws.
     */
    public void exit() {
        try {
            for (Activity activity : mActivityList) {
                if (activity != null)
                    activity.finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            System.exit(0);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here because attachBaseContext comes before onCreate, and onCreate
        // starts SDKs whose classes may sit in secondary dex files.
        super.attachBaseContext(base);
        //分包设置
        MultiDex.install(this);
    }

    public void enterPlusPlus() {
        enterIndex++;
    }

    public void setHandleMemberRoomSuccess(boolean handleMemberRoomSuccess) {
        this.handleMemberRoomSuccess = handleMemberRoomSuccess;
    }

    public UserSecurity getUserSecurity() {
        return userSecurity;
    }

    public void setUserSecurity(UserSecurity userSecurity) {
        this.userSecurity = userSecurity;
    }

    public boolean isCreator() {
        return isCreator;
    }

    public void setCreator(boolean isCreator) {
        this.isCreator = isCreator;
    }

    public String getQiniuToken() {
        return mQiniuToken;
    }

    public void setQiniuToken(String qiniuToken) {
        this.mQiniuToken = qiniuToken;
    }

    /**
     * Returns the field itself, not a copy; after setFollowList it is whatever list the caller
     * passed, which may be null.
     */
    public List<String> getFollowList() {
        return mFollowList;
    }

    public void setFollowList(List<String> followList) {
        this.mFollowList = followList;
    }

    /**
     * 用于判断控件的背景是否相同
     *
     * @param view 要判断的控件
     * @param ID   控件原有的背景ID
     * @return
     */
    public static boolean isSameBackground(View view, int ID) {
        // Compares ConstantState because drawables loaded from the same resource share one, and
        // getCurrent picks the active child of a state list drawable. The view must have a
        // background and App must already be created, or this throws NullPointerException.
        return view.getBackground().getCurrent().getConstantState().equals(mContext
                .getResources().getDrawable(ID).getConstantState());
    }

    /**
     * 用于判断控件的图片是否相同
     *
     * @param view 要判断的控件
     * @param ID   控件原有的图片ID
     * @return
     */
    public static boolean isSameDrawable(ImageView view, int ID) {
        // Same check as isSameBackground, applied to the ImageView's image drawable, which must be
        // non-null.
        return view.getDrawable().getCurrent().getConstantState().equals(mContext
                .getResources().getDrawable(ID).getConstantState());
    }
}
