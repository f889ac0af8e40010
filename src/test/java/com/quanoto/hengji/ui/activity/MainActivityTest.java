/*
 * Robolectric tests cover MainActivity after login: the Me tab's data and which tab fragments stay
 * hidden, the intro pager shown only on the first open, and a pushed message moving through the
 * broadcast, the database and the message tab, including swipe delete. tab clicks a tab button and
 * idles the main looper. text returns null for a missing view, so waits can poll before a fragment
 * has inflated.
 */
package com.quanoto.hengji.ui.activity;

import static com.quanoto.hengji.ui.activity.LoginActivityTest.loginAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.quanoto.hengji.R;
import com.quanoto.hengji.TestBackend;
import com.quanoto.hengji.db.MessageDao;
import com.quanoto.hengji.ui.fragment.PersonalFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * 主界面：“我”的Tab、首次打开的引导页、推送消息进消息Tab
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestBackend.reset();
    }

    private static String text(View parent, int id) {
        View view = parent.findViewById(id);
        // Returning null instead of throwing lets a wait keep polling until the Me fragment's
        // views exist.
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /** 切换Tab，并让主线程跑完（含界面布局） */
    private static void tab(MainActivity main, int id) {
        main.findViewById(id).performClick();
        // Idling 100 ms lets the fragment transaction and layout for the new tab finish before
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void theMeTabShowsTheAccountsNameAndCounts() {
        MainActivity main = loginAs("13800000001", "111111");
        tab(main, R.id.main_tab_me);
        View decor = main.getWindow().getDecorView();
        TestBackend.await(() -> "主播小美".equals(text(decor, R.id.personal_name)));
        assertEquals("粉丝 2", text(decor, R.id.personal_fans_num));
        assertEquals("关注 0", text(decor, R.id.personal_follow_num));
        assertEquals("ID：10001", text(decor, R.id.personal_id));
        // 只有“我”显示，其余Tab隐藏
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            assertEquals(fragment instanceof PersonalFragment, !fragment.isHidden());
        }
    }

    @Test
    public void theIntroShowsOnTheFirstOpenOnly() {
        MainActivity main = loginAs("13800000003", "333333");
        ViewPager intro = (ViewPager) main.findViewById(R.id.main_intro);
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals(4, intro.getAdapter().getCount());

        // Jumping to page 3 without animation shows the last of the 4 pages. Neighbouring pages
        // stay attached, so the loop keeps only the child whose intro_btn is visible.
        intro.setCurrentItem(3, false);
        View button = null;
        for (int i = 0; i < intro.getChildCount(); i++) {
            View b = intro.getChildAt(i).findViewById(R.id.intro_btn);
            if (b.getVisibility() == View.VISIBLE) {
                button = b;
            }
        }
        button.performClick();
        assertEquals(View.GONE, intro.getVisibility());

        // A fresh MainActivity with no intent still hides the intro, so dismissing it was saved
        // across activity instances.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.main_intro).getVisibility());
    }

    @Test
    public void aPushedMessageIsListedAndASwipeDeleteRemovesItFromTheListAndTheDatabase() {
        MainActivity main = loginAs("13800000003", "333333");
        tab(main, R.id.main_tab_message);
        assertEquals(View.VISIBLE, main.findViewById(R.id.message_empty).getVisibility());
        // Leaving the message tab first matters: returning to it is when the list reloads from the
        // database.
        tab(main, R.id.main_tab_home);

        // 推送服务送来的自定义消息
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "{\"nickName\":\"主播阿杰\",\"title\":\"今晚八点户外直播\"}"));
        // 再切回消息Tab时从数据库刷新
        tab(main, R.id.main_tab_message);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.message_rv);
        assertEquals(View.GONE, main.findViewById(R.id.message_empty).getVisibility());
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("主播阿杰", text(row, R.id.message_item_name));
        assertEquals("今晚八点户外直播", text(row, R.id.message_item_content));

        row.findViewById(R.id.message_delete).performClick();
        // The delete click empties the adapter at once, and the DAO confirms the stored row is
        // gone too.
        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(new MessageDao(main).getAllMessage().isEmpty());
    }
}
