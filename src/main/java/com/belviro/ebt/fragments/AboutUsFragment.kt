package com.belviro.ebt.fragments

/**
 * The drawer's about-us page: dynamic text of Type 4.
 */
class AboutUsFragment : RawFragment() {
    override val type = 4
}
