package com.tordarix.guanggai.ui

import com.alibaba.android.arouter.facade.service.SerializationService
import com.alibaba.android.arouter.facade.template.ISyringe
import com.alibaba.android.arouter.launcher.ARouter

/**
 * Fills VideoPlayActivity.imageUrl from the intent extra. It is null when the extra is absent.
 */
class `VideoPlayActivity$$ARouter$$Autowired` : ISyringe {
    private var serializationService: SerializationService? = null
    override fun inject(`object`: Any?) {
        serializationService = ARouter.getInstance().navigation(SerializationService::class.java)
        val substitute = `object` as VideoPlayActivity
        substitute.imageUrl = substitute.intent.getStringExtra("imageUrl")
    }
}
