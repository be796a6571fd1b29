package com.tordarix.guanggai.ui.activityStudy.commodityPurchase;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.MyActivity;
import com.tordarix.guanggai.R;
import com.tordarix.library_order.OrderToBePaidDetailActivity;

import java.util.ArrayList;
import java.util.List;

public final class PaidOrdersActivity extends MyActivity {
    @BindView(R.id.rcy_list)
    RecyclerView rcyList;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_to_be_paid;
    }

    @Override
    protected void initView() {
        setTitle("已支付订单");
        rcyList.setLayoutManager(new LinearLayoutManager(this));
        HistoricalTaskAdapter adapterList = new HistoricalTaskAdapter();
        rcyList.setAdapter(adapterList);

        // Ten empty placeholder strings produce ten rows. The item value is never read.
        List<String> stringList = new ArrayList<>();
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
            super(R.layout.adapter_order_to_be_paid);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            // Every row gets the same refund label.
            helper.setText(R.id.tv_refund,"申请退款");
            // Every row opens OrderToBePaidDetailActivity with no extras, so all rows lead to the
            // same detail screen.
            helper.getView(R.id.ll_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(OrderToBePaidDetailActivity.class);
                }
            });
        }
    }
}
