/*
 * Hosts five pages in a non-swiping pager under a custom RecyclerTabLayout strip. initView fills
 * the titles and fragments at matching indexes, and a FragmentPagerAdapter serves the fragments
 * from that list. CustomRecyclerViewAdapter draws each tab at one fifth of the screen width,
 * highlights the tab at the indicator position and switches pages on tap. All five pages are kept
 * alive by setting the offscreen limit to the page count.
 */
package com.tordarix.guanggai.ui.fragment.task;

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

import com.hjq.base.MyFragment;
import com.hjq.widget.layout.NoScrollViewPager;
import com.tordarix.activitieslibrary.zz.ZZActivitiesHomeFragment;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.ui.activity.CopyActivity;
import com.tordarix.guanggai.ui.activityStudy.logistics.SharedLogisticsFragment;
import com.tordarix.guanggai.widget.RecyclerTabLayout;
import com.tordarix.library_videoinformation.UploadVideoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务界面
 */
public final class TaskFragment extends MyFragment<CopyActivity> {

    @BindView(R.id.recycler_tab_layout)
    RecyclerTabLayout recyclerTabLayout;
    @BindView(R.id.viewpager)
    NoScrollViewPager viewPager;

    public static TaskFragment newInstance() {
        return new TaskFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_task;
    }
    /**
     * titleList and fragmentList are filled in the same loop and must stay equal in length and
     * order, because the pager's count comes from titleList while its items come from
     * fragmentList.
     */
    public ArrayList<String> titleList=new ArrayList<>();
    public ArrayList<Fragment> fragmentList=new ArrayList<>();
    public FragmentPagerAdapter mPageAdapter;
    public int screenWidth ;
    public int screenHeight ;
    public WindowManager windowManager;
    /**
     * The tab labels with an embedded line break. The tab strip reads these directly, while its
     * count comes from titleList.
     */
    List<String> listName=new ArrayList<>();
    @Override
    protected void initData() {
    }

    @Override
    public boolean isStatusBarEnabled() {
        // Inverts the base class setting for this page.
        return !super.isStatusBarEnabled();
    }

    @Override
    protected void initView() {
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // The screen width is kept so each tab can take a fixed share of it.
        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        listName.add("上架\n商品");
        listName.add("执行\n任务");
        listName.add("共享\n物流");
        listName.add("发布\n活动");
        listName.add("我的\n视频");
        // The index picks the fragment: 0 the product display page with type 0, 1 to 3 the task,
        // logistics and activities pages, and 4 the video upload page.
        for(int i=0;i<5;i++){
            titleList.add(listName.get(i)+"");
            if(i==0){
                fragmentList.add(CommodityShowFragment.newInstance(i));
            }else {
                if (i == 1) {
                    fragmentList.add(PerformTaskFragment.newInstance());
                }else if(i==2){
                    fragmentList.add(SharedLogisticsFragment.newInstance("",""));
                }else if(i==3){
                    fragmentList.add(ZZActivitiesHomeFragment.newInstance("庄主活动", ""));
                }else {
                    fragmentList.add(new UploadVideoFragment());
                }
            }
        }
        // The fragments come from the list built above, and the item id is the position, so each
        // index keeps its fragment.
        mPageAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }


            @Override
            public int getCount() {
                return titleList.size();
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        };
        viewPager.setAdapter(mPageAdapter);
        recyclerTabLayout.setUpWithAdapter(new CustomRecyclerViewAdapter(viewPager));
        // A limit equal to the page count (5) keeps every page alive, so switching tabs does not
        // recreate them.
        viewPager.setOffscreenPageLimit(titleList.size());
    }

    class CustomRecyclerViewAdapter extends RecyclerTabLayout.Adapter<CustomRecyclerViewAdapter.ViewHolder> {

        public CustomRecyclerViewAdapter(ViewPager viewPager) {
            super(viewPager);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_custom_recyclerview, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tv_name.setText(listName.get(position));
            // 将LayoutParams转换为LinearLayout.LayoutParams
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(holder.ll_goods_student.getLayoutParams());
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // With a 1080 px wide screen each tab is (1080 - 10) / 5 = 214 px, using integer
            // division.
            layoutParams.width = (screenWidth -10) / 5;
            holder.ll_goods_student.setLayoutParams(layoutParams);
            // The tab at the strip's current indicator position gets the selected background and
            // white text, and all other tabs get the plain background and dark text.
            if (position == this.getCurrentIndicatorPosition()) {
               holder.ll_goods_studentbg.setBackgroundResource(R.drawable.rw_tap_bg2);
                holder.tv_name.setTextColor(getResources().getColor(R.color.white));
            }else{
                holder.tv_name.setTextColor(getResources().getColor(R.color.color_black_333333));

                holder.ll_goods_studentbg.setBackgroundResource(R.drawable.rw_tap_bg1);
            }


            holder.ll_goods_student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the bound value, so
                    // the tap goes to the tab's current index.
                    viewPager.setCurrentItem(holder.getPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return titleList.size();
        }

        /**
         * Caches the tab's outer layout, background layout and label so binds avoid repeated
         * lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            LinearLayout ll_goods_studentbg;
            LinearLayout ll_goods_student;
            TextView tv_name;
            public ViewHolder(View itemView) {
                super(itemView);
                ll_goods_student =   itemView.findViewById(R.id.ll_goods_student);

                ll_goods_studentbg =   itemView.findViewById(R.id.ll_goods_studentbg);
                tv_name = itemView.findViewById(R.id.tv_name);

            }
        }
    }
}
