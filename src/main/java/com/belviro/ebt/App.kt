package com.belviro.ebt

import android.app.Application
import com.belviro.ebt.entities.SubCategoryBean

class App : Application() {

    companion object {
        /**
         * The product that DetailsActivity shows, kept while the buyer is on the payment page, so
         * the varchar:// link that brings them back shows it again.
         */
        lateinit var subCategoryBean: SubCategoryBean
    }
}
