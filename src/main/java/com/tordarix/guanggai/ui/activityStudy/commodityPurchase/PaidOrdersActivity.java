/*
 * Lists paid orders. initData asks OrderPresent for the order list, and the result comes back
 * through the OrderView callbacks. A 200 response carrying a list fills the adapter. Each row
 * shows the order's name, amount, formatted creation time and a refund label, and tapping a row
 * opens the order's detail screen with its id. Failures are ignored.
 */
package com.tordarix.guanggai.ui.activityStudy.commodityPurchase;

import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.HttpData;
import com.hjq.base.MyActivity;
import com.hjq.base.utils.DateTimeUtils;
import com.hjq.base.utils.ExtendBaseQucikAdapterFunKt;
import com.tordarix.guanggai.R;
import com.tordarix.library_order.OrderToBePaidDetailActivity;
import com.tordarix.mvp.ipresent.OrderPresent;
import com.tordarix.mvp.iview.OrderModel;
import com.tordarix.mvp.iview.OrderView;

import java.util.List;

public final class PaidOrdersActivity extends MyActivity implements OrderView {
    @BindView(R.id.rcy_list)
    RecyclerView rcyList;
    /**
     * Created along with the activity, so it already exists when initView attaches it and when
     * successAction later fills it.
     */
    private final HistoricalTaskAdapter adapterList = new HistoricalTaskAdapter();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_to_be_paid;
    }

    @Override
    protected void initView() {
        setTitle("已支付订单");
        rcyList.setLayoutManager(new LinearLayoutManager(this));
        rcyList.setAdapter(adapterList);
    }

    @Override
    protected void initData() {
        // Passes this activity as the view that receives the callbacks, and the base class's
        // mDisposable for the request. "88" and "" are passed through unchanged.
        new OrderPresent(this, mDisposable).getOrderList2(this, "88", "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void successAction(HttpData<T> data, String action) {
        // The instanceof check guards the cast that follows. Any other code, or data that is not a
        // list, leaves the list as it was.
        if (data.getCode() == 200 && data.getData() instanceof List) {
            ExtendBaseQucikAdapterFunKt.setRefreshData(adapterList, rcyList, (List<OrderModel>) data.getData());
        }
    }

    @Override
    public void failedAction(String errMessage, String action) {
    }

    class HistoricalTaskAdapter extends BaseQuickAdapter<OrderModel, BaseViewHolder> {

        HistoricalTaskAdapter() {
            super(R.layout.adapter_order_to_be_paid);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderModel item) {
            // The creation time goes through DateTimeUtils.dealDateFormat before it is shown. The
            // refund label is the same fixed text on every row.
            helper.setText(R.id.tv_title, item.getName())
                    .setText(R.id.tv_price, item.getPayAmount())
                    .setText(R.id.tv_createTime, DateTimeUtils.INSTANCE.dealDateFormat(item.getCreatedAt()))
                    .setText(R.id.tv_refund, "申请退款");
            // Each row opens the detail screen of its order.
            helper.getView(R.id.ll_details).setOnClickListener(view ->
                    startActivity(new Intent(PaidOrdersActivity.this, OrderToBePaidDetailActivity.class)
                            .putExtra("orderId", item.getId())));
        }
    }
}
