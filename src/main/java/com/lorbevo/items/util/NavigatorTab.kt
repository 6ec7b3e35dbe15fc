package com.lorbevo.items.util

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * One tab of a CommonTabLayout: icon when not selected, icon when selected, and title.
 */
class NavigatorTab(private val unselectedIcon: Int, private val selectedIcon: Int, private val title: String) : CustomTabEntity {
    override fun getTabTitle() = title

    override fun getTabSelectedIcon() = selectedIcon

    override fun getTabUnselectedIcon() = unselectedIcon
}
