package com.lorbevo.items

import android.app.Application
import com.blankj.utilcode.util.Utils

/**
 * The application object. Preferences reads instance as its Context, so it is set first in
 * onCreate. utilcode (toasts, dialling, clipboard) is handed the Application here; the push,
 * sign-in/share and image-loading libraries need no start-up call.
 */
class App : Application() {

    companion object {
        @JvmStatic
        lateinit var instance: App
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }
}
