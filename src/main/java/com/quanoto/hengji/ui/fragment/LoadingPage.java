/*
 * Stacks four child views in one FrameLayout: loading, error, empty with retry, and the subclass's
 * content. It shows one of them at a time according to mState. Each constructor calls
 * initLoadingPage, which inflates and adds the views, shows the loading view and starts the first
 * fetch. getDataAndRefresh runs the subclass's getData on a new thread, maps its result to a state
 * and posts showPage to the UI thread. Tapping retry on the error or empty view sets the state
 * back to loading and fetches again. createSuccessView is called from the superclass constructor,
 * so the subclass's own field initializers have not yet run when it executes.
 */
package com.quanoto.hengji.ui.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quanoto.hengji.R;
import com.quanoto.hengji.support.util.CommonUtil;

/**
 * 该类的主要作用就是 显示,去加载动画,展示数据并且判断数据是否为空
 * 该类是抽象类,不能直接new
 */
public abstract class LoadingPage extends FrameLayout {

    //四种页面状态控制界面的显示

    //加载
    //成功
    //错误
    //刷新
    enum PageState {
        /**
         * STATE_REFRESH means getData returned the empty marker 1. It shows the empty view with
         * its refresh button.
         */
        STATE_LOADING, STATE_SUCCESS, STATE_ERROR, STATE_REFRESH
    }

    /**
     * Written on the worker thread in getDataAndRefresh and read on the UI thread in showPage.
     */
    private PageState mState = PageState.STATE_LOADING;//默认的页面的状态

    private View loadingView;//相应状态状态的view对象
    private View successView;
    private View errorView;
    private View refreshView;
    private AnimationDrawable mAnimationDrawable;

    //针对一个  FrameLayout 布局 进行 子布局加载的方法 initLoadingPage
    public LoadingPage(Context context) {
        super(context);
        initLoadingPage();//加载不同的界面

    }

    public LoadingPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        initLoadingPage();//加载不同的界面

    }

    public LoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initLoadingPage();//加载不同的界面

    }

    /**
     * 加载页面
     * <p/>
     * 要显示那个页面
     */
    public void initLoadingPage() {

        //加载中页面
        if (loadingView == null) {
            //加载页面
            loadingView = View.inflate(getContext(), R.layout.page_loading, null);
            ImageView imageView = (ImageView) loadingView.findViewById(R.id.loading_image);
            // The loading image's drawable must be an AnimationDrawable, or this cast fails while
            // the object is being constructed.
            mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
        }

        // The null checks reuse views, but every call still adds them, and a view that already has
        // a parent cannot be added again. So this method runs only once per instance, from the
        // constructor.
        this.addView(loadingView);
        //加载错误页面
        if (errorView == null) {
            //加载页面
            errorView = View.inflate(getContext(), R.layout.page_error, null);
            ImageView reload = (ImageView) errorView.findViewById(R.id.error_image);
            reload.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is set to loading and shown first, so the spinner is visible while
                    // the new fetch runs in the background.
                    mState = PageState.STATE_LOADING;
                    showPage();
                    //重新刷新一次
                    getDataAndRefresh();
                }
            });
        }
        this.addView(errorView);


        //加载empty 页面
        if (refreshView == null) {
            //加载页面
            refreshView = View.inflate(getContext(), R.layout.page_empty, null);
            ImageView refresh = (ImageView) refreshView.findViewById(R.id.refresh_image);
            refresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mState = PageState.STATE_LOADING;
                    showPage();
                    //重新刷新一次
                    getDataAndRefresh();
                }
            });
        }
        this.addView(refreshView);

        //成功页面    //强制要求createSuccessView()不能返回null
        if (successView == null) { //只实例化一次
            // This runs during construction, before any subclass fields are initialized, so the
            // subclass must build its view without relying on them.
            successView = createSuccessView();
        }
        if (successView == null) {
            throw new IllegalArgumentException("The method createSuccessView() can not return null");
        }
        this.addView(successView);

        //开始自动显示页面
        showPage();

        //请求数据更新页面显示
        getDataAndRefresh();
    }

    /**
     * 控制页面的显示
     * 4个view的显示
     */
    private void showPage() {
        //先将所有界面设为不可见
        loadingView.setVisibility(INVISIBLE);
        successView.setVisibility(INVISIBLE);
        errorView.setVisibility(INVISIBLE);
        refreshView.setVisibility(INVISIBLE);

        switch (mState) {
            case STATE_LOADING://加载页面可见
                loadingView.setVisibility(VISIBLE);
                mAnimationDrawable.start();
                break;
            case STATE_ERROR:
                errorView.setVisibility(VISIBLE);//错误显示页面
                break;
            case STATE_SUCCESS:
                successView.setVisibility(VISIBLE);//successview 显示
                // The animation is started when the loading view is shown and stopped only when
                // the success view appears.
                mAnimationDrawable.stop();
                break;
            case STATE_REFRESH:
                refreshView.setVisibility(VISIBLE);//刷新页面显示
                break;
            default:
                break;

        }

    }


    /**
     * 根据获取的数据来更新页面的显示
     */
    public void getDataAndRefresh() {

        //子线程加载数据,避免阻塞主线程
        new Thread() {
            @Override
            public void run() {
                super.run();
                // getData runs on a new thread for every call. If calls overlap, the last thread
                // to finish sets the state that is shown.
                Object data = getData();//请求数据来更新页面
                //返回1表示显示刷新页面,null表示错误,其他表示成功
                if (data == Integer.valueOf(1)) {

                    mState = PageState.STATE_REFRESH;
                } else {
                    // Null selects the error view; any other object selects the success view.
                    mState = null == data ? PageState.STATE_ERROR : PageState.STATE_SUCCESS;
                }

                //加载数据后回到主线程
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        //刷新UI
                        showPage();
                    }
                });

            }
        }.start();
    }

    /**
     * 请求数据来更新页面
     *
     * @return 页面数据,返回1显示刷新页面,返回null显示错误页面
     */
    protected abstract Object getData();


    /**
     * This is called once, from the constructor. A null result makes initLoadingPage throw
     * IllegalArgumentException.
     */
    protected abstract View createSuccessView();

}
