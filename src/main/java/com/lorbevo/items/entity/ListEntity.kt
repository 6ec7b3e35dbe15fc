/*
 * Response carrying ClassEntity.SingleDataBean items in data, an empty list by default.
 */
package com.lorbevo.items.entity

import java.io.Serializable

class ListEntity : BaseBean<ListEntity>(), Serializable {
    var data: ArrayList<ClassEntity.SingleDataBean> = ArrayList()
}
