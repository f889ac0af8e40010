/*
 * Test-side control of the local backend. reset() starts or reuses a BackendServer on the port
 * taken from hengji.server.url, wipes its data, and clears library singletons left over from
 * earlier tests. offline() swaps the app's request queue for one that fails every request. await()
 * pumps the main looper until a condition holds or ten seconds pass.
 */
package com.quanoto.hengji;

import android.support.v4.content.LocalBroadcastManager;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.quanoto.hengji.global.App;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import butterknife.internal.DebouncingOnClickListener;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * 测试用的后台：每个 JVM 只在 hengji.server.url 的端口上起一次，每个测试前重置数据
 */
public class TestBackend {

    // 每个 Robolectric 沙箱各有一份本类；正在跑的服务器的停止动作放在系统属性里，换沙箱时先停掉旧的
    private static final String RUNNING = "hengji.backend.stop";
    private static BackendServer server;
    private static Runnable stopAction;

    public static synchronized BackendServer reset() {
        // A restart is needed when this sandbox has no server yet, or when the stored stop action
        // belongs to another sandbox's copy of this class.
        if (server == null || System.getProperties().get(RUNNING) != stopAction) {
            Object other = System.getProperties().get(RUNNING);
            // Stopping the other copy's server first frees the port for the bind below.
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            String url = System.getProperty("hengji.server.url");
            server = BackendServer.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
            stopAction = server::stop;
            System.getProperties().put(RUNNING, stopAction);
        }
        server.reset();
        // ButterKnife 的防连点开关靠主线程上 post 的任务复位；上个测试没跑完的复位会让之后的点击全被吞掉
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        // 应用内广播的 LocalBroadcastManager 是进程里的单例，不清掉的话上个测试的页面还在收广播
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        return server;
    }

    /** 断网：换上每个请求都以 NoConnectionError 失败的请求队列（下个测试的 App 会新建队列） */
    public static void offline() {
        // The old queue is stopped so its workers no longer pick up requests.
        App.mRequestQueue.stop();
        // The network lambda throws for every request, so Volley reports an error to each
        // callback.
        App.mRequestQueue = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        App.mRequestQueue.start();
    }

    /**
     * 反复执行主线程 Looper 上到期的任务（Volley 和七牛都在主线程回调），直到条件成立，最多等 10 秒
     */
    public static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs the main-thread tasks that are due. The 10 ms sleep below gives
            // network threads time to post their replies.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("10 秒内条件未成立");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
