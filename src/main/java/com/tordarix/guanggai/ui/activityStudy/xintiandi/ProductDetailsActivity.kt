/*
 * Shows one product's details and lets the user chat with its creator or buy it. initView passes
 * this activity to a ProductPresent and asks for the goods detail using the "id" extra, so the
 * reply comes back through successAction or failedAction. successAction fills the banner, the list
 * of detail images and the text fields, and stores the creator in currentId. The chat button opens
 * ChatActivity with currentId as both targetId and serverUserId. The buy button opens PayActivity
 * with the same id and closes this screen when it returns result code 101.
 */
package com.tordarix.guanggai.ui.activityStudy.xintiandi

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import butterknife.OnClick
import cn.bingoogolapple.bgabanner.BGABanner
import com.hjq.base.BaseActivity
import com.hjq.base.HttpData
import com.hjq.base.MyActivity
import com.hjq.base.SpUtils
import com.hjq.base.utils.DateTimeUtils
import com.tordarix.guanggai.R
import com.tordarix.guanggai.chat.activity.ChatActivity
import com.tordarix.guanggai.utils.ImageLoaderUtil
import com.tordarix.mvp.ipresent.ProductPresent
import com.tordarix.mvp.iview.ProductTypeModel
import com.tordarix.mvp.iview.ProductView

/**
 * 类的用途：产品详情界面
 **/

class ProductDetailsActivity : MyActivity() , ProductView{
    var botton_banner: BGABanner? = null

    var ll_content: LinearLayout? = null

    /**
     * Holds the product creator's id after a successful load; until then it stays empty, so chat
     * opened early passes an empty target.
     */
    var currentId="";

    override fun initView() {
        setTitle("产品详情");
        botton_banner=findViewById(R.id.botton_banner);
        ll_content=findViewById(R.id.ll_content)
        botton_banner?.setAutoPlayAble(true);
        // The presenter gets this activity as its view, along with mDisposable, so its result
        // arrives in successAction or failedAction below.
        var present: ProductPresent? = ProductPresent(this,mDisposable);
        present!!.goodsDetail(getString("id"))


    }

    override fun initData() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_product_details;
    }

    @OnClick(R.id.tv_chat,R.id.tv_buy)
    fun onViewClicked(view: View) {
        when (view.id) {
            R.id.tv_chat -> {
                var intent = Intent(this, ChatActivity::class.java)
                intent.putExtra("targetId",currentId)
                intent.putExtra("serverUserId",currentId)
                startActivity(intent)
            }
            R.id.tv_buy -> {
                startActivityForResult(Intent(this,PayActivity::class.java).putExtra("id", getString("id")),
                    object : BaseActivity.OnActivityCallback {
                        override fun onActivityResult(resultCode: Int, data: Intent?) {
                            // Only result code 101 from PayActivity closes this screen; any other
                            // code leaves it open.
                            if (resultCode == 101)
                                finish()
                        }
                    })

            }
        }
    }

    override fun <T : Any?> successAction(data: HttpData<T>, action: String) {
        // A reply with any code other than 200 is ignored here and nothing is shown.
        if (200 == data!!.code) {
            var mainPictureUrls = ArrayList<String>()
            var bean = data.data as ProductTypeModel
            // Collects the main picture URLs in order; the banner set up below shows them.
            for (i in bean.mainPictures.indices) {
                mainPictureUrls.add(bean.mainPictures[i].picUrl)
            }

            // Each extra picture becomes a full-width image view appended to ll_content, so a
            // second successful reply would add the images again rather than replace them.
            for(i in bean.pictures.indices) {
                val imageView = ImageView(this)
                imageView.scaleType = ImageView.ScaleType.FIT_XY
                imageView.adjustViewBounds = true
                imageView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                ImageLoaderUtil.loadImg(imageView,bean.pictures.get(i).picUrl)
                ll_content!!.addView(imageView)
            }
            // The ll_bottom bar is hidden when the id saved under "userId" equals the product's
            // creator.
            if(SpUtils.getString(_mContext,"userId","")==bean.creator){
                findViewById<LinearLayout>(R.id.ll_bottom).visibility=View.GONE
            }

            findViewById<TextView>(R.id.tv_timeupload).text= "创建时间："+ DateTimeUtils.dealDateFormat(bean.createdAt)

            findViewById<TextView>(R.id.tv_productAddress).text="庄园地址："+bean.deliveryAddress.region + bean.deliveryAddress.address

            // Delivery codes 1 to 4 map to three days, one week, half a month and any time; any
            // other value leaves tv_time as it was.
            when(bean.delivery){
                1->
                findViewById<TextView>(R.id.tv_time).text="可发货时间：三天内"
                2->
                    findViewById<TextView>(R.id.tv_time).text="可发货时间：一周内"
                3->
                    findViewById<TextView>(R.id.tv_time).text="可发货时间：半月内"
                4->
                    findViewById<TextView>(R.id.tv_time).text="可发货时间：随时"
            }

            // setData uses item_fresco as the layout of each page, and the adapter below loads
            // each page's URL (model) into that layout's image view without cropping.
            botton_banner?.setData(R.layout.item_fresco,mainPictureUrls,null)

            botton_banner?.setAdapter(BGABanner.Adapter<View, Any> { banner, itemView, model, position ->
                ImageLoaderUtil.loadImgUncropped(itemView.findViewById(R.id.sdv_item_fresco_content) as ImageView, model.toString()) });

            findViewById<TextView>(R.id.tv_name).text=bean.name;
            findViewById<TextView>(R.id.tv_money).text=bean.price;
            findViewById<TextView>(R.id.tv_nums).text=bean.stock;

            findViewById<TextView>(R.id.tv_des).text=bean.description;
            // Set only on a successful reply, so the chat button targets the creator only after
            // the detail has loaded.
            currentId=bean.creator;
        }
    }

    override fun failedAction(errMessage: String?, action: String) {
        toast(errMessage)
    }
}
