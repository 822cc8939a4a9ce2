/*
 * Shows one catalog item's details and takes it from purchase to a saved download. The item comes
 * from the launching intent's parcelable extra, which is also cached in App.subCategoryBean; when
 * the screen is reopened through a deep link, the item comes from that cache instead. On create, a
 * payment-state request sets Constants.PRODUCT_DOWNLOADED and the buy button label. The buy button
 * then offers to uninstall an installed package with the same name, or places an order, or fetches
 * a download link. A download link passes the storage permission check and goes to a
 * DownloadManager request whose id is kept in downloadId. The completion receiver matches that id
 * and reports the saved path to the server, while the progress dialog opened with the link is
 * dismissed on refusal, failure or the path report's reply.
 */
package com.belviro.ebt.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.squareup.picasso.Picasso
import com.belviro.ebt.App
import com.belviro.ebt.R
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myButtons.CustomButton
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Medium
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Regular
import com.belviro.ebt.entities.DownloadBean
import com.belviro.ebt.entities.PathBean
import com.belviro.ebt.entities.PaymentState
import com.belviro.ebt.entities.SubCategoryBean
import com.belviro.ebt.fragments.PrizeFragment
import com.belviro.ebt.utils.Constants

import ir.metrix.sdk.Metrix
import ir.metrix.sdk.MetrixCurrency

import java.io.File
import java.text.NumberFormat

import okhttp3.ResponseBody

class DetailsActivity : AppCompatActivity() {

    /**
     * Request code for the system uninstall screen; onActivityResult matches it to continue with
     * buy().
     */
    private val UNINSTALL_REQUEST_CODE = 200
    /**
     * Assigned in onCreate before uiHandling runs, so every later use sees it set.
     */
    private lateinit var subCategoryBean: SubCategoryBean
    /**
     * Full download URL, set when download() gets its link and read later by downloadFile().
     */
    private var downloadUrl = ""
    /**
     * Last path segment of downloadUrl, for example "game.apk" from ".../files/game.apk". It names
     * the DownloadManager destination and is reused by insertPathFile to rebuild the same path.
     */
    private var nameAndFormat = ""
    /**
     * Id from DownloadManager.enqueue. The completion receiver ignores every broadcast whose id
     * differs from it.
     */
    private var downloadId = -1L
    /**
     * Created only when download() succeeds; the later dismiss calls in the permission result, the
     * receiver and insertPathFile rely on that order.
     */
    private lateinit var dialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.game_details)

        // Non-null only when the activity is opened through the deep link.
        val data: Uri? = intent.data

        if (data != null) {
            // Deep link of the form varchar://<id>&<success>
            val idAndSuccess: String = data.toString().replace("varchar://", "")
            val parts: List<String> = idAndSuccess.split("&")
            val productId: Int? = parts[0].toIntOrNull()
            val success: Boolean = parts.getOrNull(1)?.toBoolean() ?: false
            if (success) {
                Toast.makeText(this, "موفقیت", Toast.LENGTH_LONG).show()
                // The terms box is checked so that the buy button works without accepting the
                // terms again.
                findViewById<CheckBox>(R.id.acceptTerms).isChecked = true
            } else {
                Toast.makeText(this, "عدم موفقیت", Toast.LENGTH_LONG).show()
                findViewById<CheckBox>(R.id.acceptTerms).isChecked = true
            }

            // The link carries no item data, so App.subCategoryBean must already hold the item
            // from an earlier normal opening.
            subCategoryBean = App.subCategoryBean
        } else {
            // Cached below so that a later deep-link reopen can recover the same item.
            subCategoryBean = intent.getParcelableExtra("subCategoryDetail")
            App.subCategoryBean = subCategoryBean
        }





        findViewById<CustomTextView_Medium>(R.id.txtToolbar).text = subCategoryBean.title
        uiHandling()
    }


    /**
     * Fills the views, registers the download receiver, starts the payment check and wires the
     * buttons. It must run only once per instance, because onDestroy unregisters the receiver
     * once.
     */
    private fun uiHandling() {
        // The image URL is a fixed host prefix plus the item's relative imageUrl; the app icon
        // shows until the image loads.
        Picasso.get().load("https://store.example" + subCategoryBean.imageUrl).placeholder(R.drawable.icon).into(findViewById<ImageView>(R.id.image))
        findViewById<TextView>(R.id.subTitle).text = subCategoryBean.title
        findViewById<TextView>(R.id.descriptionText).text = subCategoryBean.description
        // This receiver gets completion broadcasts for any of the app's downloads, and answers only
        // the one this screen started. It is unregistered in onDestroy.
        registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))

        // Asynchronous; the buy button keeps its layout text until the reply sets the label.
        checkPayment()

        prizeHandling()

        findViewById<Button>(R.id.buy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val acceptTerms: CheckBox = findViewById(R.id.acceptTerms)
                if (acceptTerms.isChecked) {
                    buyHandling()
                } else {
                    Toast.makeText(this@DetailsActivity, "برای ادامه قوانین و شرایط را بپذیرید", Toast.LENGTH_SHORT).show()
                }
            }
        })


        // Opens a title-less, cancelable dialog that shows the item's terms text; its accept
        // button only closes it.
        findViewById<TextView>(R.id.text).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val dialog = Dialog(this@DetailsActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.terms_dialog)
                dialog.setCancelable(true)
                dialog.findViewById<CustomTextView_Medium>(R.id.termsDialog).text = subCategoryBean.termsAndCondition
                // A transparent window background lets the dialog layout's own shape show.
                dialog.window!!.setBackgroundDrawable(
                        ColorDrawable(Color.TRANSPARENT))

                dialog.findViewById<CustomButton>(R.id.accept).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }

        })
    }

    /**
     * Chooses among three paths. If the item's package is installed, a bottom sheet offers to
     * uninstall it. If the item is already paid, it goes to download. Otherwise it places an
     * order.
     */
    private fun buyHandling() {
        if (checkPackageName()) {
            val deleteDialog = BottomSheetDialog(this)
            deleteDialog.setContentView(R.layout.confirm_delete_dialog)
            TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    200F, resources.displayMetrics
            )
            deleteDialog.findViewById<CustomTextView_Regular>(R.id.delete)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    deleteDialog.dismiss()
                    // The !! holds here, because checkPackageName returned true only after an
                    // installed package name equalled this one.
                    requestDeletePackageName(subCategoryBean.packageName!!)
                }
            })
            deleteDialog.findViewById<CustomTextView_Regular>(R.id.cancel)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    deleteDialog.dismiss()
                }
            })
            deleteDialog.show()
        } else {
            if(Constants.PRODUCT_DOWNLOADED){
                download()
            }else {
                buy()
            }
        }
    }

    /**
     * Places an order for the item. For a priced item, the returned string is parsed as a URI and
     * opened with ACTION_VIEW. A price of 0 goes straight to download().
     */
    private fun buy() {
        RetrofitCallBack.callRetrofit(RetrofitClient.service.order(subCategoryBean.id), this, findViewById<ProgressBar>(R.id.loading), object : RetrofitObject<String> {
            override fun onSuccess(body: String) {
                if (subCategoryBean.price != 0) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(body)))
                }else{

                    download()
                }
            }

            override fun onFailure(message: String) {
                Toast.makeText(this@DetailsActivity, message, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Shows PrizeFragment with the item id under "id" in place of the details container. The
     * transaction is added to the back stack, so back returns to the details.
     */
    private fun prizeHandling() {
        findViewById<Button>(R.id.prizes).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val fragment: PrizeFragment = PrizeFragment()
                val bundle: Bundle = Bundle()
                bundle.putInt("id", subCategoryBean.id)
                fragment.arguments = bundle
                supportFragmentManager.beginTransaction().setCustomAnimations(R.anim.activity_fade_in, R.anim.activity_fade_out, R.anim.activity_fade_in, R.anim.activity_fade_out).replace(R.id.details, fragment).addToBackStack(null).commit()
            }

        })
    }

    /**
     * Scans the installed applications linearly and returns true on the first package name equal
     * to the item's. A null item package name matches none.
     */
    private fun checkPackageName(): Boolean {
        val list = packageManager.getInstalledApplications(0)
        for (packageInfo in list) {
            if (packageInfo.packageName == subCategoryBean.packageName) {
                return true
            }
        }
        return false
    }

    private fun requestDeletePackageName(packageName: String) {
        val intent: Intent = Intent(Intent.ACTION_UNINSTALL_PACKAGE)
        intent.data = Uri.parse("package:$packageName")
        // Asks the uninstall screen to report its outcome, which arrives in onActivityResult.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        startActivityForResult(intent, UNINSTALL_REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            UNINSTALL_REQUEST_CODE -> when (resultCode) {
                // After a successful uninstall, the flow continues with an order rather than a
                // direct download. A cancel and RESULT_FIRST_USER show the same message, and other
                // codes do nothing.
                Activity.RESULT_OK -> buy()
                Activity.RESULT_CANCELED -> Toast.makeText(this, "برای خرید باید این بسته را پاک کنید", Toast.LENGTH_SHORT).show()
                Activity.RESULT_FIRST_USER -> Toast.makeText(this, "برای خرید باید این بسته را پاک کنید", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Stores body.state in the global flag that buyHandling reads, then sets the label. A paid or
     * free item gets the download label. Otherwise the price is shown with locale grouping, for
     * example 150000 as "150,000" in an English locale.
     */
    private fun checkPayment() {
        RetrofitCallBack.callRetrofit(RetrofitClient.service.checkPaymentState(subCategoryBean.id),
                this, findViewById<ProgressBar>(R.id.loading), object : RetrofitObject<PaymentState> {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(body: PaymentState) {
                Constants.PRODUCT_DOWNLOADED = body.state
                Log.v("CheckPayment",body.state.toString())
                if (body.state) {
                    findViewById<Button>(R.id.buy).text = "دانلود"
                    // Sends an analytics revenue event with the price in IRR and the item id
                    // whenever the check reports the item as paid.
                    Metrix.getInstance().newRevenue(Constants.ANALYTICS_BUY_PRODUCT, subCategoryBean.price.toDouble(), MetrixCurrency.IRR, subCategoryBean.id.toString())
                } else {
                    if (subCategoryBean.price == 0) {
                        findViewById<Button>(R.id.buy).text = "دانلود"
                    } else {
                        findViewById<Button>(R.id.buy).text = "خرید - " + NumberFormat.getIntegerInstance().format(subCategoryBean.price) + " ریال"
                    }
                }
            }

            override fun onFailure(message: String) {
                Toast.makeText(this@DetailsActivity, message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    /**
     * The returned link is relative and gets the host prefix. A non-cancelable dialog appears
     * before the permission check so that it covers the whole download.
     */
    private fun download() {
        RetrofitCallBack.callRetrofit(RetrofitClient.service.requestDownload(subCategoryBean.id),
                this, findViewById<ProgressBar>(R.id.loading), object : RetrofitObject<DownloadBean> {
            override fun onSuccess(body: DownloadBean) {
                downloadUrl = "https://store.example" + body.link
                dialog = ProgressDialog(this@DetailsActivity)
                dialog.setCancelable(false)
                dialog.setMessage("در حال دانلود فایل ...")
                dialog.show()
                checkPermissionAndDownloadFile()
            }

            override fun onFailure(message: String) {
                Toast.makeText(this@DetailsActivity, message, Toast.LENGTH_SHORT).show()
            }

        })
    }

    private fun checkPermissionAndDownloadFile() {
        // Requests use code 42, and the answer arrives in onRequestPermissionsResult. Both
        // rationale branches make the same request.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this@DetailsActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 42)
            } else {
                ActivityCompat.requestPermissions(this@DetailsActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 42)
            }
        } else {
            downloadFile()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        when (requestCode) {
            42 -> {
                if (grantResults.size != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant, the method re-enters the check, which now passes and starts
                    // downloadFile.
                    checkPermissionAndDownloadFile()
                } else {
                    // Empty results, as after an interrupted request, are handled like a denial
                    // and close the progress dialog.
                    Toast.makeText(this, " برای دانلود فایل و ذخیره آن در حافظه دستگاه، لطفا اجازه دسترسی را صادر کنید", Toast.LENGTH_LONG).show()
                    dialog.dismiss()
                }
            }
            43 -> {
                if (grantResults.size != 0) {
                    when (grantResults[0]) {
                    }
                }
            }
        }
    }

    private fun downloadFile() {
        // Makes sure the hidden ".EBT" folder exists under the external storage root, the same
        // folder used by setDestinationInExternalPublicDir below.
        val file = File(Environment.getExternalStorageDirectory().toString() + "/" + ".EBT")
        if (!file.exists()) {
            file.mkdirs()
        }
        // Takes the final segment after the last "/"; a URL ending in "/" would give an empty
        // name.
        nameAndFormat = downloadUrl.split("/")[downloadUrl.split("/").lastIndex]
        val uri = Uri.parse(downloadUrl)
        val request = DownloadManager.Request(uri)
        request.setTitle(subCategoryBean.title)
        request.allowScanningByMediaScanner()
        // The download is kept off roaming networks, and its notification stays visible during and
        // after the transfer.
        request.setAllowedOverRoaming(false)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        request.setDestinationInExternalPublicDir("/.EBT", nameAndFormat)
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The returned id is stored so that the receiver can recognise this download's completion
        // broadcast.
        downloadId = manager.enqueue(request)
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    private val onComplete: BroadcastReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {

            val downloadManager = context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            val id: Long = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Completion broadcasts for downloads this screen did not enqueue are ignored.
            if (id != downloadId) return

            val query: DownloadManager.Query = DownloadManager.Query()

            query.setFilterById(id)

            val cursor: Cursor = downloadManager.query(query)
            // Any final status other than successful, or no row left as after a cancel from the
            // notification, is reported to the user as cancelled.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))==DownloadManager.STATUS_SUCCESSFUL) {

                     // Only a row with STATUS_SUCCESSFUL leads to the server path report.
                     insertPathFile()

            }else{
                     Toast.makeText(this@DetailsActivity, "دانلود لغو شد", Toast.LENGTH_LONG).show()
                     dialog.dismiss()
            }
            cursor.close()

        }
    }

    override fun onDestroy() {
        // Balances the registration made in uiHandling.
        unregisterReceiver(onComplete)
        super.onDestroy()
    }

    private fun insertPathFile() {
        // Rebuilds the destination path from the same folder and nameAndFormat used in
        // downloadFile, so the reported path matches the saved file.
        val ebt = Environment.getExternalStorageDirectory().toString() + "/" + ".EBT/" + nameAndFormat
        val file = File(ebt)
        // Sends the item id and file path to the server. The progress dialog closes whether the
        // call succeeds or fails.
        RetrofitCallBack.callRetrofit(RetrofitClient.service.insertPathFile(PathBean(subCategoryBean.id, file.path)), this,null, object : RetrofitObject<ResponseBody> {
            override fun onSuccess(body: ResponseBody) {
                Toast.makeText(this@DetailsActivity, "دانلود اتمام یافت", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }

            override fun onFailure(message: String) {
                Toast.makeText(this@DetailsActivity, message, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }
        })

    }
}
