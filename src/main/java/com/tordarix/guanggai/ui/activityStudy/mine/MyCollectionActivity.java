/*
 * Shows the user's collected items as two pages, news and video, in a view pager driven by a row
 * of custom tabs. initView fills listName, copies it into titleList, and builds the fragment list.
 * It then binds both the pager adapter and the tab adapter, and both read these shared lists by
 * position. Each tab is sized from the screen width, which initView also captures.
 */
package com.tordarix.guanggai.ui.activityStudy.mine;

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
import com.hjq.widget.layout.NoScrollViewPager;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.ui.fragment.mine.CollectionNewFragment;
import com.tordarix.guanggai.ui.fragment.mine.CollectionVideoFragment;
import com.tordarix.guanggai.widget.RecyclerTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 *  收藏
 */
@SuppressWarnings("deprecation")
public final class MyCollectionActivity extends MyActivity {

    /**
     * Set in initView. Only screenWidth is used afterwards, to size each tab.
     */
    public WindowManager windowManager;
    public int screenWidth;
    public int screenHeight;

    @BindView(R.id.recycler_tab_layout)
    RecyclerTabLayout recyclerTabLayout;
    @BindView(R.id.viewpager)
    NoScrollViewPager viewpager;
    /**
     * Copied from listName. Its size drives the page count, the tab count and the offscreen limit.
     */
    public ArrayList<String> titleList = new ArrayList<>();
    /**
     * The order must match titleList, so the fragment at index i is shown under title i.
     */
    public ArrayList<Fragment> fragmentList = new ArrayList<>();
    public FragmentPagerAdapter mPageAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_the_product;
    }

    @Override
    protected void initView() {
        setTitle("我的收藏");
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        screenWidth=windowManager.getDefaultDisplay().getWidth();
        screenHeight=windowManager.getDefaultDisplay().getHeight();
        listName.add("收藏的资讯");
        listName.add("收藏的视频");
        // The bound 2 equals the number of names added just above. A third name would not get a
        // title unless this bound changed.
        for (int i = 0; i < 2; i++) {
            titleList.add(""+listName.get(i));
        }
        fragmentList.add(CollectionNewFragment.newInstance(0));
        fragmentList.add(CollectionVideoFragment.newInstance(1));
        mPageAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            public Fragment getItem(int position) {
                return fragmentList.get(position);
            }
            public CharSequence getPageTitle(int position) {
                return titleList.get(position);
            }
            public int getCount() {
                return titleList.size();
            }

            @Override
            public long getItemId(int position) {
                // Returning the position means each fragment is identified by its index.
                // Reordering fragmentList would therefore attach a cached fragment to the wrong
                // index.
                return position;
            }
        };
        //将适配器和TabLayout绑定在一起
        viewpager.setAdapter(mPageAdapter);
        recyclerTabLayout.setUpWithAdapter(new CustomRecyclerViewAdapter(viewpager));
        // With two pages, a limit of 2 keeps both fragments loaded while either one is shown.
        viewpager.setOffscreenPageLimit(titleList.size());
    }

    @Override
    protected void initData() {
    }

    /**
     * This field initializer runs at construction, before initView adds the two names. Tab labels
     * are read straight from this list, while the counts come from titleList.
     */
    List<String> listName =new ArrayList<>();
    class CustomRecyclerViewAdapter extends RecyclerTabLayout.Adapter<CustomRecyclerViewAdapter.ViewHolder> {
        public CustomRecyclerViewAdapter(ViewPager viewPager){
            super(viewPager);
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int position){
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_edit_the_product, parent, false);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position){
            holder.tv_name.setText(listName.get(position));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(holder.ll_goods_student.getLayoutParams());
            lp.gravity = Gravity.CENTER_VERTICAL;
            // Each tab gets half the screen less 10 px. For example, a 1080 px width gives
            // (1080-10)/2 = 535 px per tab, so the two tabs span 1070 px.
            lp.width = (screenWidth-10)/ 2;
            holder.ll_goods_student.setLayoutParams(lp);
            // Only the tab at the indicator position reported by the base adapter gets the
            // highlighted background and white text. Every other tab is reset to white, because
            // recycled holders may carry the old style.
            if (position == getCurrentIndicatorPosition()){
                holder.tv_name.setBackgroundResource(R.drawable.button_bg61942f);
                holder.tv_name.setTextColor(getResources().getColor(R.color.white));
            }else {
                holder.tv_name.setTextColor(getResources().getColor(R.color.color_black_333333));
                holder.tv_name.setBackgroundResource(R.color.white);
            }
            holder.ll_goods_student.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the bound position, so
                    // a recycled holder still switches to its current page.
                    viewpager.setCurrentItem(holder.getPosition());
                }
            });
        }
        @Override
        public int getItemCount(){
            return titleList.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{

            LinearLayout ll_goods_student;
            TextView tv_name ;

            public ViewHolder(View itemView){
                super(itemView);
                ll_goods_student=itemView.findViewById(R.id.ll_goods_student);
                // The text view id comes from the R class of another package, not this app's R.
                tv_name =  itemView.findViewById(com.tordarix.mvp.R.id.tv_name);
            }
        }
    }
}
