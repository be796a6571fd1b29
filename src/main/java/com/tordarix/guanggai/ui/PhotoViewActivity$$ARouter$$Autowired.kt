package com.tordarix.guanggai.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Copies intent extras into PhotoViewActivity's fields. The cast throws if the target is any other
 * type.
 */
class `PhotoViewActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as PhotoViewActivity
        activity.imageUrl = activity.intent.getStringExtra("imageUrl")
        // This is null when the extra is absent. The cast does not check the element type.
        activity.imageUrlList = activity.intent.getSerializableExtra("imageUrlList") as ArrayList<String>?
    }
}
