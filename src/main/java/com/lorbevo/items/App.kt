package com.lorbevo.items

import android.app.Application

/**
 * The application object. Preferences reads instance as its Context, so it is set first in
 * onCreate. The push, sign-in/share and image-loading libraries need no start-up call.
 */
class App : Application() {

    companion object {
        @JvmStatic
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
    }
}
