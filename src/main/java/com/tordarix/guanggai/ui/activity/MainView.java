/*
 * A bottom navigation bar of five tab buttons sitting over a view pager. initModule must run
 * first, once the layout is inflated, because it binds the buttons, the pager and the new-friend
 * badge that every other method uses. setButtonColor marks one tab as selected by tinting its icon
 * with the theme colour and every other tab's icon gray. The badge starts visible when the cached
 * new-friend count is positive, and it is hidden when an RxBus Intent with actionType "clearPoint"
 * arrives.
 */
package com.tordarix.guanggai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.base.pay.RxBus;
import com.hjq.base.utils.SharePreferenceManager;
import com.hjq.widget.layout.NoScrollViewPager;
import com.tordarix.guanggai.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class MainView extends RelativeLayout {
    public TextView mAllContactNumber;
    public TextView[] mBtnList;
    public int[] mBtnListID;
    public NoScrollViewPager mViewContainer;
    public Context context;
    /**
     * Icons for the tabs, in the same order as mBtnListID; setButtonColor reads
     * drawbleResouse[index] for every button index, so this array must have at least as many
     * entries as there are ids.
     */
    int[] drawbleResouse={R.drawable.home_msg2,R.drawable.home_txl2,R.drawable.home_renweu2,R.drawable.home_diqiu2,R.drawable.home_mine};
    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * The RxBus subscription goes into the caller's CompositeDisposable, so disposing it there
     * stops the badge listener.
     */
    public void initModule(CompositeDisposable mCompositeDisposable) {
        int[] ids = {R.id.actionbar_1, R.id.actionbar_2, R.id.actionbar_3, R.id.actionbar_4, R.id.actionbar_5};
        this.mBtnListID = ids;
        this.mBtnList = new TextView[ids.length];
        int i = 0;
        // Binds each id to its TextView at the same index, so mBtnList[i] always corresponds to
        // mBtnListID[i].
        while (true) {
            int[] btnIds = this.mBtnListID;
            if (i >= btnIds.length) {
                break;
            }
            this.mBtnList[i] = findViewById(btnIds[i]);
            i++;
        }
        this.mViewContainer = findViewById(R.id.viewpager);
        // With five tabs and a limit of 5 pages on each side, every page is kept alive once it has
        // been created.
        this.mViewContainer.setOffscreenPageLimit(5);
        // Highlights index 3, the fourth tab, whatever item the pager is showing; this must come
        // after mBtnList is filled.
        setButtonColor(3);
        this.mAllContactNumber = findViewById(R.id.all_contact_number);
        // For example, a cached count of 2 shows the badge and a count of 0 hides it.
        if (SharePreferenceManager.getCachedNewFriendNum() > 0) {
            this.mAllContactNumber.setVisibility(View.VISIBLE);
        } else {
            this.mAllContactNumber.setVisibility(View.GONE);
        }
        mCompositeDisposable.add(RxBus.Companion.getDefault().toFlowable(Intent.class).subscribe(new Consumer<Intent>() {
            public void accept(@NonNull Intent intent) throws Exception {
                // Only "clearPoint" changes the badge, and it only hides it; nothing in this class
                // shows it again.
                if ("clearPoint".equals(intent.getStringExtra("actionType"))) {
                    MainView.this.mAllContactNumber.setVisibility(View.GONE);
                }
            }
        }, new Consumer<Throwable>() {
            // Errors are consumed without any action; under RxJava an error still ends the stream,
            // so later "clearPoint" events would no longer reach the badge.
            public void accept(@NonNull Throwable throwable) {
            }
        }));
    }

    /**
     * This replaces View.setOnClickListener, so the listener goes to every tab button rather than
     * to this layout; callers tell the tabs apart by view id.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        for (int i = 0; i < this.mBtnListID.length; i++) {
            this.mBtnList[i].setOnClickListener(onClickListener);
        }
    }

    /**
     * This adds a listener rather than replacing one, so each call stacks another listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.mViewContainer.addOnPageChangeListener(onPageChangeListener);
    }

    public void setViewPagerAdapter(FragmentPagerAdapter fragmentPagerAdapter) {
        this.mViewContainer.setAdapter(fragmentPagerAdapter);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        this.mViewContainer.setCurrentItem(item, smoothScroll);
    }

    /**
     * For example, position 1 selects button 1 with the theme colour and makes buttons 0, 2, 3 and
     * 4 gray; a position outside 0..4 leaves every button unselected and gray.
     */
    public void setButtonColor(int position) {
        int index = 0;
        while (index < this.mBtnListID.length) {
            if (position == index) {
                this.mBtnList[index].setSelected(true);
                Drawable drawable=tintDrawable(getResources().getDrawable(drawbleResouse[index]), ColorStateList.valueOf(ContextCompat.getColor(context,R.color.themecolor)));
                // setCompoundDrawables draws using the bounds already set on the drawable, so
                // without this line the icon would have no size.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                this.mBtnList[index].setCompoundDrawables(null,drawable,null,null);
            } else {
                this.mBtnList[index].setSelected(false);
                Drawable drawable=tintDrawable(getResources().getDrawable(drawbleResouse[index]), ColorStateList.valueOf(Color.GRAY));
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                this.mBtnList[index].setCompoundDrawables(null,drawable,null,null);
            }
            index++;
        }

    }

    /**
     * Wrapping lets the tint apply on older platform versions; callers must use the returned
     * drawable, not the one they passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
