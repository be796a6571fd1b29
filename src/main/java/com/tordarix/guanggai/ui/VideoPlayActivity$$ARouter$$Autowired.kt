/*
 * Copies the "imageUrl" string extra into VideoPlayActivity when ARouter injection runs. The cast
 * throws ClassCastException if any other object is passed.
 */
package com.tordarix.guanggai.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

class `VideoPlayActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(target: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val activity = target as VideoPlayActivity
        // This is null when the intent has no such extra.
        activity.imageUrl = activity.intent.getStringExtra("imageUrl")
    }
}
