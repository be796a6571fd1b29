/*
 * Shows the user's addresses one page at a time, with pull to refresh and pull to load more. The
 * page field is shared by the refresh and load listeners, by initData and by the delete path: each
 * one sets page and then calls initData, which posts GetAddressByuserApi with that page. Page 1
 * replaces the list and later pages append to it. Deleting an address confirms in a dialog, then
 * sends EditAddressApi with status "1" and reloads from page 1.
 */
package com.tordarix.guanggai.ui.activityStudy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.hjq.base.BaseDialog;
import com.hjq.base.EmptyViewHelper;
import com.hjq.base.HttpData;
import com.hjq.base.MyActivity;
import com.hjq.base.R;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tordarix.guanggai.http.request.mine.EditAddressApi;
import com.tordarix.guanggai.http.request.mine.GetAddressByuserApi;
import com.tordarix.guanggai.http.response.mine.AddresssBean;
import com.tordarix.guanggai.ui.dialog.MessageDialog;

import java.util.List;

public final  class AddresssActivity extends MyActivity {
    @BindView(com.tordarix.guanggai.R.id.rec_list)
    RecyclerView recList;
    /**
     * R here is the imported com.hjq.base.R, so tv_ok must exist in that module's ids. The other
     * views use com.tordarix.guanggai.R explicitly.
     */
    @BindView(R.id.tv_ok)
    TextView tvOk;
    /**
     * Page numbers start at 1. A refresh resets the page to 1, a load more increments it before
     * the request, and a failed request steps it back.
     */
    int page = 1;
    public AddresssAdapter addresssAdapter;
    @BindView(com.tordarix.guanggai.R.id.srl_page)
    SmartRefreshLayout srlPage;
    @Override
    protected int getLayoutId() {
        return com.tordarix.guanggai.R.layout.activity_addresss;
    }

    @Override
    protected void initView() {
        setTitle("我的地址");
        recList.setLayoutManager(new LinearLayoutManager(this));
        addresssAdapter = new AddresssAdapter();
        recList.setAdapter(addresssAdapter);
        srlPage.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // The reset must come before initData, because initData reads page when it builds
                // the request.
                page = 1;
                initData();
            }
        });
        srlPage.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // For example, after page 1 has loaded, pulling up requests page 2. If that
                // request returns a non-200 code, page goes back to 1, so the next pull asks for 2
                // again.
                page++;
                initData();
            }
        });
    }

    @Override
    protected void initData() {
        EasyHttp.post(this)
                .api(new GetAddressByuserApi()
                        .setPageNo(""+page))
                .request(new HttpCallback<HttpData<List<AddresssBean>>>(this) {
                    @Override
                    public void onSucceed(HttpData<List<AddresssBean>> result) {
                        if (result.getCode() == 200) {
                            // A first page replaces the list and clears the no-more-data flag, so
                            // load more works again after a refresh that follows reaching the end.
                            if (page == 1) {
                                srlPage.resetNoMoreData();
                                srlPage.finishRefresh();
                                addresssAdapter.setNewData(result.getData());
                            }else{
                                addresssAdapter.addData(result.getData());
                            }
                            // An empty first page disables load more and shows the empty-list
                            // message. An empty later page only disables load more. Any other page
                            // leaves load more enabled.
                            if(page == 1&&result.getData().size()==0){
                                srlPage.finishLoadMoreWithNoMoreData();
                                EmptyViewHelper.setErrEmpty(recList, "还没有地址哦");
                            } else if (result.getData().isEmpty()) {
                                srlPage.finishLoadMoreWithNoMoreData();
                            } else {
                                srlPage.finishLoadMore();
                            }
                        } else {
                            // A non-200 code shows the server message and ends the refresh or
                            // load. The list is left unchanged and a failed page is asked again.
                            if (page > 1) page--;
                            srlPage.finishRefresh(false);
                            srlPage.finishLoadMore(false);
                            toast(result.getMessage());
                        }
                    }
                });
    }
    class AddresssAdapter extends BaseQuickAdapter<AddresssBean, BaseViewHolder> {
        public AddresssAdapter() {
            super(com.tordarix.guanggai.R.layout.adapter_addresss);
        }

        @Override
        protected void convert(BaseViewHolder helper, AddresssBean item) {
            helper.setText(com.tordarix.mvp.R.id.tv_name, item.getName());
            helper.setText(com.tordarix.guanggai.R.id.tv_top, item.getTel());
            // The four address parts are joined with no separator between them.
            helper.setText(com.tordarix.guanggai.R.id.tv_addres, item.getProvince()+ item.getCity()+ item.getArea()+ item.getAddress());
            // setGone hides the view when passed true, so tv_give is shown only for the address
            // whose isDefault is 1.
            helper.setGone(com.tordarix.guanggai.R.id.tv_give,item.getIsDefault()==1?false:true);
            helper.getView(com.tordarix.guanggai.R.id.ll_xg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Edit passes the address id under the "id" extra.
                    startActivity(new Intent(AddresssActivity.this,UpdateSiteActivity.class)
                            .putExtra("id",item.getAddressId())
                    );
                }
            });

            helper.getView(com.tordarix.guanggai.R.id.ll_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new MessageDialog.Builder(AddresssActivity.this)
                            .setMessage("确定要删除嘛？")
                            .setConfirm(getString(com.tordarix.guanggai.R.string.common_confirm))
                            .setCancel(getString(com.tordarix.guanggai.R.string.common_cancel))
                            .setListener(new MessageDialog.OnListener() {
                                @Override
                                public void onConfirm(BaseDialog dialog) {
                                    // Only a confirm deletes, using this row's id. Cancel just
                                    // closes the dialog.
                                    setDataEdit(item.getAddressId());
                                }

                                @Override
                                public void onCancel(BaseDialog dialog) {
                                }
                            })
                            .show();
                }
            });
        }
    }

    @OnClick(R.id.tv_ok)
    public void onViewClicked() {
        startActivity(UpdateSiteActivity.class);
    }
    /**
     * Sends EditAddressApi with the given id, status "1", isDefault "0" and every other field
     * blank. The dialog's confirm uses it to delete. On a 200 response the list reloads from page
     * 1, and the server message is shown either way.
     */
    public void setDataEdit(String id) {

        EasyHttp.post(this)
                .api(new EditAddressApi()
                        .setAddress("")
                        .setIsDefault("0")
                        .setName("")
                        .setTel("")
                        .setProvince("")
                        .setCity("")
                        .setArea("")
                        .setAddressid(id)
                        .setStatus("1")
                )
                .request(new HttpCallback<HttpData<Void>>(this) {
                    @Override
                    public void onSucceed(HttpData<Void> data) {
                        if (data.getCode() == 200) {
                            page = 1;
                            initData();
                        }
                        toast(data.getMessage());
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the annotated views and the tv_ok click handler to this activity's content after
        // super.onCreate.
        ButterKnife.bind(this);
    }
}
