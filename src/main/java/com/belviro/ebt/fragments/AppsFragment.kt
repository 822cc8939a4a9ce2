package com.belviro.ebt.fragments

import com.belviro.ebt.utils.Constants

/**
 * MainActivity's the apps tab: the sub-categories of Constants.APPS_CATEGORY_ID.
 */
class AppsFragment : GameFragment() {
    override val categoryId = Constants.APPS_CATEGORY_ID
}
