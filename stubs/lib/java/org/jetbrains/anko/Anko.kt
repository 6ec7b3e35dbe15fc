// Stand-in for org.jetbrains.anko (Anko Commons): the helpers the app calls.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.widget.TextView
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    AnkoInternals.internalStartActivity(this, T::class.java, params)

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(AnkoInternals.createIntent(this, T::class.java, params), requestCode)

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Reading gives currentTextColor here; Anko's own getter throws instead.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(v) = setTextColor(v)
