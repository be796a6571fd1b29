package com.tordarix.guanggai

import com.tordarix.guanggai.chat.application.JGApplication

/** The app as it starts, with its server setting pointed at the stand-in before anything reads it. */
class TestApplication : JGApplication() {
    override fun onCreate() {
        Server.get()
        super.onCreate()
    }
}
