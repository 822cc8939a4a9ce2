package com.belviro.ebt.fragments

import com.belviro.ebt.utils.Constants

/**
 * MainActivity's the books tab: the sub-categories of Constants.BOOKS_CATEGORY_ID.
 */
class BookFragment : GameFragment() {
    override val categoryId = Constants.BOOKS_CATEGORY_ID
}
