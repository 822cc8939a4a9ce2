package com.belviro.ebt.fragments

/**
 * The drawer's conditions page, also behind the toolbar's question button: dynamic text of Type 2.
 */
class ConditionFragment : RawFragment() {
    override val type = 2
}
