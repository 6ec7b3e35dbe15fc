package com.lorbevo.items.entity

/**
 * One record; starts as an empty SingleDataBean so data is never null in code.
 */
class ObjectEntity : BaseBean<ObjectEntity>() {
    var data: ClassEntity.SingleDataBean = ClassEntity.SingleDataBean()
}
