/*
 * Response whose data payload is one string, empty until set.
 */
package com.lorbevo.items.entity

class StringEntity : BaseBean<StringEntity>() {
    var data: String = ""
}
