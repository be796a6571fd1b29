/*
 * Builds a five-page tabbed screen inside a fragment. initView fills listName with the tab labels,
 * copies them into titleList and creates one fragment per index into fragmentList. It then gives
 * the pager a FragmentPagerAdapter that serves those prebuilt fragments, and links a
 * RecyclerTabLayout whose CustomRecyclerViewAdapter draws each tab at one fifth of the screen
 * width. The current tab is highlighted, and tapping a tab moves the pager. titleList's size sets
 * the page count, the tab count and the offscreen limit, so the three stay in step.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.hjq.base.MyActivity;
import com.hjq.base.MyFragment;
import com.hjq.widget.layout.NoScrollViewPager;
import com.tordarix.activitieslibrary.yy.YYActivitiesHomeFragment;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.ui.activityStudy.logistics.SharedLogisticsFragment;
import com.tordarix.guanggai.ui.fragment.commodityPurchase.CommodityShowShopFragment;
import com.tordarix.guanggai.ui.fragment.commodityPurchase.YWTaskFragment;
import com.tordarix.guanggai.widget.RecyclerTabLayout;
import com.tordarix.library_videoinformation.UploadVideoFragment;

import java.util.ArrayList;
import java.util.List;

public final class CommodityPurchaseActivity extends MyFragment<MyActivity>
{
    /**
     * Parallel to fragmentList: index i holds the title of page i, and its size is what getCount,
     * getItemCount and the offscreen limit read.
     */
    public ArrayList<String> titleList = new ArrayList<>();
    public ArrayList<Fragment> fragmentList = new ArrayList<>();
    //tab布局
    @BindView(R.id.recycler_tab_layout)
    RecyclerTabLayout recyclerTabLayout;
    //tab页面
    @BindView(R.id.viewpager)
    NoScrollViewPager viewPager;
    public FragmentPagerAdapter mPageAdapter;
    public WindowManager windowManager;
    /**
     * Read once in initView and used only by onBindViewHolder to size every tab.
     */
    public int screenWidth;
    public int screenHeight;
    public static CommodityPurchaseActivity newInstance() {
        return new CommodityPurchaseActivity();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_commodity_purchase;
    }

    @Override
    protected void initView() {
        setTitle("商品购买");
        getTitleBar().getLeftView().setVisibility(View.INVISIBLE);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The display width is taken here, before the adapter is attached, so the tabs can be
        // sized as soon as they are bound.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        listName.add("商品\n购买");
        listName.add("我的\n任务");
        listName.add("我的\n活动");
        listName.add("共享\n物流");
        listName.add("我的\n视频");
        // The bound of 5 matches the five labels added above, and listName.get(i) throws if fewer
        // were added. The index picks the page: 0 shop list, 1 task list, 2 activities home, 3
        // shared logistics, and anything else the video upload page.
        for (int i = 0; i < 5; i++) {
            // Concatenating with "" turns the label into a String, so titleList holds the same
            // text as listName.
            titleList.add(""+listName.get(i));
            if (i == 0) {
                fragmentList.add(CommodityShowShopFragment.newInstance(i));
            }else if(i == 1){
                fragmentList.add(YWTaskFragment.newInstance());
            }else if(i == 2){
                fragmentList.add(new YYActivitiesHomeFragment());
            }else if(i == 3){
                fragmentList.add(SharedLogisticsFragment.newInstance("员外执行",""));
            }else{
                fragmentList.add(new UploadVideoFragment());
            }
        }
        // The adapter hands out the instances built above instead of creating new ones, so each
        // page keeps the fragment created for its index.
        mPageAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public int getCount() {
                return titleList.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }


            // Returning the position keys each cached page by its index.
            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        viewPager.setAdapter(mPageAdapter);
        recyclerTabLayout.setUpWithAdapter(new CustomRecyclerViewAdapter(viewPager));
        // The limit equals the page count (5), so once created, every page is kept alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(titleList.size());
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts whatever the base class reports for the status bar.
        return !super.isStatusBarEnabled();
    }

    @Override
    protected void initData() {

    }

    /**
     * Tab labels. The field initializer runs at construction, so the list already exists when
     * initView fills it before the loop reads it.
     */
    List<String> listName = new ArrayList<>();

    /**
     * Adapter for the tab strip. It is built with the pager so the base class can report the
     * current indicator position used in onBindViewHolder.
     */
    class CustomRecyclerViewAdapter extends RecyclerTabLayout.Adapter<CustomRecyclerViewAdapter.ViewHolder> {

        public CustomRecyclerViewAdapter(ViewPager mViewPager) {
            super(mViewPager);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_custom_recyclerview, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            holder.tv_name.setText(listName.get(position));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(holder.ll_goods_student.getLayoutParams());
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Splits the width into five equal tabs with integer division. For example, a width of
            // 1080 gives (1080-10)/5 = 214 pixels per tab.
            layoutParams.width = (screenWidth-10)/5;
            holder.ll_goods_student.setLayoutParams(layoutParams);
            // The selected tab gets white text on shop_pays, and every other tab gets dark text on
            // rw_tap_bg1.
            if (position == getCurrentIndicatorPosition()) {
                holder.ll_goods_studentbg.setBackgroundResource(R.drawable.shop_pays);
                holder.tv_name.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.tv_name.setTextColor(getResources().getColor(R.color.color_black_333333));
                holder.ll_goods_studentbg.setBackgroundResource(R.drawable.rw_tap_bg1);
            }
            holder.ll_goods_student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's position is read when the click happens rather than taken from
                    // the bound position, so it matches the row as it is at that moment.
                    viewPager.setCurrentItem(holder.getPosition());
                }
            });
        }


        @Override
        public int getItemCount() {
            return titleList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
           LinearLayout ll_goods_student,ll_goods_studentbg;
            TextView tv_name;
            public ViewHolder(View itemView) {
                super(itemView);
                ll_goods_student = itemView.findViewById(R.id.ll_goods_student);
                ll_goods_studentbg = itemView.findViewById(R.id.ll_goods_studentbg);
                // This id is taken from the com.tordarix.mvp R class, so the item layout has to use
                // that id.
                tv_name = itemView.findViewById(com.tordarix.mvp.R.id.tv_name);
            }
        }
    }
}
