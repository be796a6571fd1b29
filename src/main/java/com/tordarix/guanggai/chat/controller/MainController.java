/*
 * Builds the home pager from a fixed array of fragment instances and keeps the tab bar and the
 * pager in step: tab i opens page i, and a page selected by swiping tints its tab. The third page
 * depends on the stored user type. The messages and contacts fragments are kept in fields so that
 * tab clicks, and the contacts page resuming, can make them reload.
 */
package com.tordarix.guanggai.chat.controller;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager.widget.ViewPager;

import com.hjq.base.SpUtils;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.activity.MainActivity;
import com.tordarix.guanggai.chat.activity.fragment.ContactsFragment;
import com.tordarix.guanggai.chat.activity.fragment.ConversationListFragment;
import com.tordarix.guanggai.ui.activity.MainView;
import com.tordarix.guanggai.ui.activityStudy.commodityPurchase.CommodityPurchaseActivity;
import com.tordarix.guanggai.ui.fragment.mine.MineFragment;
import com.tordarix.guanggai.ui.fragment.task.TaskFragment;
import com.tordarix.guanggai.ui.fragment.xintiandi.XinTianDiFragment;

/**
 * The home's five pages (messages, contacts, the role's task page, 新天地, mine) and its tab bar:
 * a tab click shows its page, the shown page's tab is tinted. Starts on 新天地.
 */
public class MainController implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * The order must match the pages array, since TABS[i] selects page i.
     */
    private static final int[] TABS = {R.id.actionbar_1, R.id.actionbar_2, R.id.actionbar_3,
            R.id.actionbar_4, R.id.actionbar_5};

    private final MainView mMainView;
    private final ConversationListFragment mConversationFragment = new ConversationListFragment();
    private final ContactsFragment mContactsFragment = new ContactsFragment();
    /**
     * Created once in the constructor; the pager adapter's getItem hands out these instances.
     */
    private final Fragment[] mPages;

    public MainController(MainView mainView, MainActivity activity) {
        mMainView = mainView;
        // 庄主 ("0") carry out tasks, 员外 buy and publish
        Fragment taskPage = "0".equals(SpUtils.getString(activity, "type"))
                ? TaskFragment.newInstance() : CommodityPurchaseActivity.newInstance();
        mPages = new Fragment[]{mConversationFragment, mContactsFragment, taskPage,
                XinTianDiFragment.newInstance(), MineFragment.Companion.newInstance()};
        mMainView.setViewPagerAdapter(new FragmentPagerAdapter(activity.getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return mPages[position];
            }

            @Override
            public int getCount() {
                return mPages.length;
            }
        });
        mMainView.setCurrentItem(3, false);
        // the new-friend badge: the requests are asked for whenever the contacts page resumes with the home
        mContactsFragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                mContactsFragment.loadData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click whose id is not in TABS does nothing.
        for (int i = 0; i < TABS.length; i++) {
            if (v.getId() == TABS[i]) {
                mMainView.setCurrentItem(i, false);
                mMainView.setButtonColor(i);
                // The messages page refreshes on every click of its tab, and refresh returns early
                // while its view is missing. The contacts page reloads only once its view exists.
                if (i == 0) {
                    mConversationFragment.refresh();
                } else if (i == 1 && mContactsFragment.getView() != null) {
                    mContactsFragment.loadData();
                }
                return;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swipes reach only this listener, so it keeps the tint correct without a tab click.
        mMainView.setButtonColor(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
