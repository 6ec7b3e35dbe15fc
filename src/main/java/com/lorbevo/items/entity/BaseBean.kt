/*
 * Serializable base model giving subclasses code, result and msg strings, each empty by default.
 */
package com.lorbevo.items.entity

import cn.droidlover.xdroidmvp.net.IModel
import java.io.Serializable

open class BaseBean<T> : IModel, Serializable {

    var code: String = ""
    var result: String = ""
    var msg: String = ""
}
