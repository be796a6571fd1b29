/*
 * Shows a task detail screen with a list of ten placeholder rows. Each row is an inflated
 * adapter_end_task_details layout, and convert binds nothing onto it.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.MyActivity;
import com.tordarix.guanggai.R;

import java.util.ArrayList;
import java.util.List;

public final class EndTaskDetailsActivity extends MyActivity {
    @BindView(R.id.recy_list)
    RecyclerView recyList;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_end_task_details;
    }

    @Override
    protected void initView() {
        setTitle("任务详情");
        recyList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is attached before the data is replaced, so the rows appear as soon as
        // replaceData runs.
        HistoricalTaskAdapter adapterList = new HistoricalTaskAdapter();
        recyList.setAdapter(adapterList);
        List<String> stringList = new ArrayList<>();
        // Only the count matters: ten empty strings give ten rows, because convert ignores the
        // item.
        for (int i = 0; i < 10; i++) {
            stringList.add("");
        }
        adapterList.replaceData(stringList);
    }

    @Override
    protected void initData() {

    }

    class HistoricalTaskAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        HistoricalTaskAdapter() {
            super(R.layout.adapter_end_task_details);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {

        }
    }
}
