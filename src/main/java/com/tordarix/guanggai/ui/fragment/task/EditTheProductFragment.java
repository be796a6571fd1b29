/*
 * Lists a shop's products of one status in pages, with one fragment instance per status. typeFrag
 * is 0 for the listed products, whose buttons read take off shelf and edit, and any other value
 * for products to put on shelf and delete. initView builds the presenter and adapter, so it must
 * run before initData. initData reloads page 1, and load-more fetches the next page. successAction
 * dispatches on the action name, and after a status change or delete it reloads the fragments at
 * indexes 0 and 1 of EditTheProductActivity's list.
 */
package com.tordarix.guanggai.ui.fragment.task;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseActivity;
import com.hjq.base.EmptyViewHelper;
import com.hjq.base.GloableValKt;
import com.hjq.base.HttpData;
import com.hjq.base.MyFragment;
import com.tordarix.guanggai.R;
import com.tordarix.guanggai.chat.utils.ToastUtil;
import com.tordarix.guanggai.ui.activity.CopyActivity;
import com.tordarix.guanggai.ui.activityStudy.task.AddShopActivity;
import com.tordarix.guanggai.ui.activityStudy.task.EditTheProductActivity;
import com.tordarix.mvp.ipresent.ProductPresent;
import com.tordarix.mvp.iview.ProductTypeListModel;
import com.tordarix.mvp.iview.ProductTypeModel;
import com.tordarix.mvp.iview.ProductView;

/**
 * 编辑商品的碎片
 */
public class EditTheProductFragment extends MyFragment<CopyActivity> implements ProductView {

    /**
     * The next page to request. It advances only after a successful list response and is reset to
     * 1 by initData.
     */
    int pageNumber=1;
    @BindView(R.id.rcy_shop_list)
    RecyclerView rcyShopList;
    public ProductPresent productPresent;
    public EditTheProductAdapter adapter;
    public int typeFrag;



    @Override
    protected int getLayoutId() {

        return R.layout.fragment_edit_the_product;
    }

    /**
     * Stores the status in the arguments so initView can read it back into typeFrag.
     */
    public static EditTheProductFragment newInstance(int type) {
        EditTheProductFragment fragment = new EditTheProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        pageNumber=1;
        // The status travels to the presenter as a string, for example "0" for the listed tab.
        productPresent.findGoodsByStatus(typeFrag+"",pageNumber);
    }
    @Override
    protected void initView() {
        // The presenter is created here with this fragment as its view, so initData and load-more
        // only work after initView.
        productPresent = new ProductPresent(this,mDisposable);
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeFrag = arguments.getInt("type");
        }
        rcyShopList.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EditTheProductAdapter();
        rcyShopList.setAdapter(adapter);
        // Child clicks reach only the two views registered in the adapter, and their meaning
        // depends on this fragment's typeFrag.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            switch (view.getId()){
                case R.id.ll_bianji:
                    //编辑   status不同 编辑  和 删除
                    if(typeFrag==0){
                        // Editing passes the product id to AddShopActivity and reloads page 1
                        // whatever the result code is.
                        startActivityForResult(new Intent(getActivity(), AddShopActivity.class).putExtra("id", ((ProductTypeModel)adapter.getData().get(position)).getId()),
                                new BaseActivity.OnActivityCallback() {
                                    @Override
                                    public void onActivityResult(int resultCode, @Nullable Intent data) {
                                   initData();
                                    }
                                });
                    }else {
                       //删除
                        productPresent.deleteProduct(((ProductTypeModel)adapter.getData().get(position)).getId());
                    }

                    break;
                case R.id.ll_shangjia:
                      if(typeFrag==0){
                          // Listed products (typeFrag 0) are taken off the shelf, and any other
                          // tab's products are put on.
                          productPresent.underGoods(((ProductTypeModel)adapter.getItem(position)).getId());;
                      }else {
                          productPresent.topGoods(((ProductTypeModel)adapter.getItem(position)).getId());;
                      }

                    break;
            }
        });

        // Pages load automatically near the end of the list, but not when the first page does not
        // fill the screen.
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(false);
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> {
            initLoadMore();
        });
    }

    /**
     * Uses pageNumber as successAction left it, already advanced past the last page received.
     */
    public void initLoadMore(){
        productPresent.findGoodsByStatus(typeFrag+"",pageNumber);
    }


    @Override
    public void successAction(HttpData data, String action) {

        switch (action){
            case "findGoodsByStatus":
                if(data.getCode()==200){

                    ProductTypeListModel productTypeListModel = (ProductTypeListModel) data.getData();

                    //刷新数据
                    if(pageNumber==1) {
                        adapter.setList(productTypeListModel.getList());
                        if(productTypeListModel.getList().size()==0){
                            // An empty first page shows the empty-state view with its message.
                            EmptyViewHelper.setErrEmpty(rcyShopList, "暂无该类商品");
                        }
                    } else {
                        adapter.addData(productTypeListModel.getList());
                    }
                    if(productTypeListModel.getList().size()<GloableValKt.PAGESIZE) {
                        //先判断是否是第一页
                        if (pageNumber == 1) {
                            //说明没有数据了
                            adapter.getLoadMoreModule().loadMoreEnd(true);
                        } else {
                            adapter.getLoadMoreModule().loadMoreEnd();
                        }
                    }else {
                        adapter.getLoadMoreModule().loadMoreComplete();
                    }
                    pageNumber = pageNumber + 1;
                }else {
                       toast(data.getMessage());
                }
                break;
            case "topGoods":
                // A status change moves the product between the two tabs, so both fragments of the
                // host activity reload page 1.
                ToastUtil.shortToast(_mContext, "商品上架成功");
                ((EditTheProductFragment) ((EditTheProductActivity) getActivity()).fragmentList.get(0)).initData();
                ((EditTheProductFragment) ((EditTheProductActivity) getActivity()).fragmentList.get(1)).initData();
                break;

            case "underGoods":
                // A non-200 code shows the server message and skips the refresh.
                if (data.getCode() != 200) { toast(data.getMessage()); break; }
                ToastUtil.shortToast(_mContext, "商品下架成功");
             ((EditTheProductFragment) ((EditTheProductActivity) getActivity()).fragmentList.get(0)).initData();
               ((EditTheProductFragment) ((EditTheProductActivity) getActivity()).fragmentList.get(1)).initData();
                break;

            case "deleteProduct":
                if (data.getCode() != 200) { toast(data.getMessage()); break; }
                ToastUtil.shortToast(_mContext, "商品删除成功");
                ((EditTheProductFragment) ((EditTheProductActivity) getActivity()).fragmentList.get(0)).initData();
                ((EditTheProductFragment) ((EditTheProductActivity) getActivity()).fragmentList.get(1)).initData();
                break;
        }
    }

    @Override
    public void failedAction(String errMessage, String action) {
        // Only a failed list request marks load-more as failed so it can be retried, and since
        // pageNumber was not advanced the retry asks for the same page.
        toast(errMessage);
        if ("findGoodsByStatus".equals(action)) {
            adapter.getLoadMoreModule().loadMoreFail();
        }
    }

    /**
     * An inner class so that the bind can read the enclosing fragment's typeFrag.
     */
    class EditTheProductAdapter extends BaseQuickAdapter<ProductTypeModel, BaseViewHolder> implements LoadMoreModule {

        public EditTheProductAdapter() {
            super(R.layout.adapter_edit_the_product_fragement);
            addChildClickViewIds(R.id.ll_bianji,R.id.ll_shangjia);
        }

        @Override
        protected void convert(BaseViewHolder holder, ProductTypeModel item) {
            TextView tv_shangjia = holder.getView(R.id.tv_shangjia);
            TextView tv_bianji = holder.getView(R.id.tv_bianji);

            // typeFrag is fixed per fragment, so every row of one instance takes the same branch,
            // and recycled rows never mix the two label sets.
            if(typeFrag==0){
                Drawable drawableLeft = getResources().getDrawable(R.drawable.shop_xj);
                tv_shangjia .setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
                tv_shangjia.setText("下架");
                tv_bianji.setText("编辑");
            }else {
                tv_shangjia.setText("上架");
                tv_bianji.setText("删除");
            }
            holder.setText(R.id.tv_comment,item.getName());
        }
    }

}
