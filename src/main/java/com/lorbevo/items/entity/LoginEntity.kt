package com.lorbevo.items.entity

/**
 * The logged-in user's profile; starts as an empty LoginDataBean.
 */
class LoginEntity : BaseBean<LoginEntity>() {
    var data: ClassEntity.LoginDataBean = ClassEntity.LoginDataBean()
}
