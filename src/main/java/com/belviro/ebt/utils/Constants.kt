/*
 * Holds app-wide settings: server addresses, network timeouts, category ids, analytics event keys,
 * and three mutable values that any code can read or change at run time.
 */
package com.belviro.ebt.utils

object Constants {
    /**
     * The shop server; the system property ebt.api.base points a run at another one.
     */
    val API_BASE_URL: String = System.getProperty("ebt.api.base") ?: "https://shop.example/Api/"
    const val API_BASE_IMAGE_URL = "https://shop.example"
    const val CONNECT_TIME_OUT = 20L
    const val READ_TIME_OUT = 20L
    const val WRITE_TIME_OUT = 20L


    const val GAMES_CATEGORY_ID = 1
    const val APPS_CATEGORY_ID = 2
    const val BOOKS_CATEGORY_ID = 3


    /**
     * Starts empty and keeps whatever was last assigned, shared by every caller.
     */
    var ACCESS_TOKEN : String =""
    /**
     * Starts at 1, the same value as GAMES_CATEGORY_ID.
     */
    var CATEGORY_SELECTED : Int = 1
    var PRODUCT_DOWNLOADED = false

    const val ANALYTICS_SPLASH = "cthzi"

    const val ANALYTICS_LOGIN = "mjmuz"
    const val ANALYTICS_SIGN_UP = "zqend"

    const val ANALYTICS_BUY_PRODUCT = "pxwcp"

    const val ANALYTICS_INSTALL_APP = "hejhz"
    const val ANALYTICS_INSTALL_GAME = "qgzhk"
}
