/*
 * Shows the user's purchase history fetched from the server and, when a row is tapped, opens,
 * installs or downloads that item's file. On activity creation it sets up the list, requests the
 * history, subscribes to HistoryBean events on the default EventBus and registers a receiver for
 * finished downloads. A tapped item is stored in historySelected, and a download goes from the
 * permission check to a DownloadManager request that records downloadId and nameAndFormat. When
 * that download completes, the receiver has insertPathFile send the saved path to the server and
 * reload the list. The progress dialog is created in downloadFile and dismissed by whichever later
 * step ends the download.
 */
package com.belviro.ebt.fragments

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.belviro.ebt.R
import com.belviro.ebt.adapters.HistoryAdapter
import com.belviro.ebt.api.RetrofitCallBack
import com.belviro.ebt.api.RetrofitClient
import com.belviro.ebt.api.RetrofitObject
import com.belviro.ebt.customElements.myTextViews.CustomTextView_Regular
import com.belviro.ebt.entities.HistoryBean
import com.belviro.ebt.entities.PathBean
import com.belviro.ebt.utils.Constants

import java.io.File

import okhttp3.ResponseBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class HistoryFragment : Fragment() {

    //recyclerView
    private var historyItems: MutableList<HistoryBean> = ArrayList()
    /**
     * Set on every tap; downloadFile and insertPathFile read it later, so a second tap during a
     * download replaces the item whose path gets saved.
     */
    private lateinit var historySelected: HistoryBean
    private lateinit var historyAdapter: RecyclerView.Adapter<*>
    /**
     * Matched in onActivityResult to recognise the return from the uninstall screen.
     */
    private val UNINSTALL_REQUEST_CODE = 200
    /**
     * Last segment of the item's apkUrl, for example "/files/book.pdf" gives "book.pdf"; written
     * by downloadFile and read by insertPathFile to rebuild the saved file's path.
     */
    private var nameAndFormat = ""
    /**
     * Holds -1 until the first enqueue, then the id DownloadManager returned for the latest
     * download from this fragment.
     */
    private var downloadId = -1L
    /**
     * Registered in onActivityCreated and unregistered in onDestroyView, so it only fires while
     * the view exists.
     */
    private val onComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctx: Context?, intent: Intent?) {
            val downloadManager = ctx!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val referenceId = intent!!.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
            // Only this page's own download is answered; other screens' downloads complete too.
            if (referenceId != downloadId) return
            // The broadcast carries only the id, so the status is read back from DownloadManager
            // with a query on that id.
            val query = DownloadManager.Query()
            query.setFilterById(referenceId)
            val cursor = downloadManager.query(query)
            // A download cancelled from its notification has no row left.
            if (cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                // On success insertPathFile reports the path and dismisses the dialog in its own
                // callbacks.
                insertPathFile()
            } else {
                Toast.makeText(ctx, "دانلود لغو شد", Toast.LENGTH_LONG).show()
                // The dialog exists here because an id returned by enqueue is stored only after
                // downloadFile has created it.
                dialog.dismiss()
            }
            // Closed on both branches.
            cursor.close()
        }
    }
    private lateinit var dialog: ProgressDialog


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.history_fragment, container, false)
    }

    /**
     * The recycler is set up before getHistory because its onSuccess calls notifyDataSetChanged on
     * the lateinit historyAdapter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        historyRecyclerHandling()

        getHistory()

        // From here HistoryBean events posted on the default bus reach onItemSelected.
        EventBus.getDefault().register(this)

        context!!.registerReceiver(
            onComplete,
            IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        )

    }

    /**###################################################################################
     *****************************Recycler View Section******************************/
    private fun historyRecyclerHandling() {
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.historyRecycler).layoutManager = layoutManager
        // The adapter gets the same historyItems list object, which getHistory later refills in
        // place and then notifies.
        historyAdapter = HistoryAdapter(context!!, historyItems)
        requireView().findViewById<RecyclerView>(R.id.historyRecycler).adapter = historyAdapter

    }


    /**###################################################################################
     *****************************Get History Info******************************/
    private fun getHistory() {

        RetrofitCallBack.callRetrofit(RetrofitClient.getService().getHistory(), context!!, requireView().findViewById(R.id.loading), object :
            RetrofitObject<List<HistoryBean>> {
            override fun onSuccess(body: List<HistoryBean>) {
                // The list is cleared and refilled rather than replaced, because the adapter keeps
                // a reference to this exact list.
                historyItems.clear()
                historyItems.addAll(body)
                historyAdapter.notifyDataSetChanged()
            }

            override fun onFailure(message: String) {
                // If the fragment is no longer attached, context is null and the toast is skipped.
                Toast.makeText(context ?: return, message, Toast.LENGTH_SHORT).show()
            }

        })

    }

    /**
     * MAIN delivery runs this on the UI thread, which the dialogs and toasts below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onItemSelected(historyBean: HistoryBean) {

        historySelected = historyBean
        // Books open their PDF when a local copy is recorded and download it otherwise; other
        // items either install a recorded APK, or (with no local copy) download it, after first
        // offering to uninstall an already installed package of the same name.
        if (historySelected.catId == Constants.BOOKS_CATEGORY_ID) {

            if (historySelected.localStorage.isNullOrEmpty()) {
                checkPermissionAndDownloadFile()
            } else {
                openPdf(historySelected.localStorage!!)
            }

        } else if (historySelected.localStorage.isNullOrEmpty()) {

            // packageName must be non-null for non-book items without a local copy; a match means
            // the installed app must be removed before the download.
            if (checkPackageName(historySelected.packageName!!)) {

                val bottomSheetDialog = BottomSheetDialog(context!!)
                bottomSheetDialog.setContentView(R.layout.confirm_delete_dialog)
                val peekHeight =
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        200f,
                        resources.displayMetrics)
                bottomSheetDialog.findViewById<CustomTextView_Regular>(R.id.delete)!!.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        bottomSheetDialog.dismiss()
                        // After the uninstall screen returns RESULT_OK, onActivityResult continues
                        // with the download.
                        requestDeletePackageName(historyBean.packageName!!)
                    }

                })
                bottomSheetDialog.findViewById<CustomTextView_Regular>(R.id.cancel)!!.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(v: View?) {
                        bottomSheetDialog.dismiss()
                    }

                })
                bottomSheetDialog.show()

            } else {
                checkPermissionAndDownloadFile()
            }

        } else {

            // A non-book item with a recorded path is treated as a downloaded APK and handed to
            // the system installer.
            requestInstall(historySelected.localStorage!!)

        }

    }


    private fun requestInstall(apkPath: String) {

        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(contentUri(File(apkPath)),
            "application/vnd.android.package-archive")
        // The read grant lets the installer open the FileProvider URI; NEW_TASK is needed when
        // starting from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION
        context!!.startActivity(intent)

    }

    private fun openPdf(pdfPath: String) {

        val file = File(pdfPath)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(contentUri(file), "application/pdf")
        // NO_HISTORY keeps the viewer off the back stack; if no app can show PDFs, the caught
        // exception makes the tap do nothing.
        intent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_GRANT_READ_URI_PERMISSION
        val chooser = Intent.createChooser(intent, "Open File")
        try {
            context!!.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
        }

    }

    /** A downloaded file as the manifest's FileProvider hands it to another app. */
    private fun contentUri(file: File): Uri =
        FileProvider.getUriForFile(context!!, context!!.packageName + ".fileprovider", file)

    private fun requestDeletePackageName(packageName: String) {

        // Gives a URI such as "package:com.example.app" that names the app to remove.
        val packageURI = Uri.parse("package:" + packageName)
        val uninstallIntent = Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI)
        // Asks the uninstaller to report its outcome, which arrives in onActivityResult with
        // UNINSTALL_REQUEST_CODE.
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true)
        startActivityForResult(uninstallIntent, UNINSTALL_REQUEST_CODE)

    }

    /**
     * Scans the installed applications with no extra flags and returns true on the first exact
     * package name match, false otherwise.
     */
    private fun checkPackageName(packageName: String): Boolean {

        val packages: List<ApplicationInfo> =
            context!!.packageManager.getInstalledApplications(0)
        for (packageInfo in packages) {
            if (packageInfo.packageName == packageName) return true
        }
        return false

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //Uninstall apk file
        if (requestCode == UNINSTALL_REQUEST_CODE) {

            // Only RESULT_OK goes on to the download; cancellation and RESULT_FIRST_USER show the
            // same message.
            if (resultCode == Activity.RESULT_OK) {

                checkPermissionAndDownloadFile()

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(context!!,
                    "برای خرید باید این بسته را پاک کنید",
                    Toast.LENGTH_SHORT).show()

            } else if (resultCode == Activity.RESULT_FIRST_USER) {
                Toast.makeText(context!!,
                    "برای خرید باید این بسته را پاک کنید",
                    Toast.LENGTH_SHORT).show()
            }

        }

    }


    /**###################################################################################
     *****************************Download File*****************************/

    private fun checkPermissionAndDownloadFile() {
        // When permission is missing, a request with code 42 is made and the flow resumes in
        // onRequestPermissionsResult; otherwise it downloads at once.
        if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) { // Permission is not granted
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity!!,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) { // Should we show an explanation?
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    42)
            } else { // No explanation needed; request the permission
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    42)
            }
        } else { // Permission has already been granted
            downloadFile()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 42) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission was granted
                // Re-enters the check, which now finds the permission granted and calls
                // downloadFile.
                checkPermissionAndDownloadFile()
            } else { // Permission denied
                Toast.makeText(context!!,
                    " برای دانلود فایل و ذخیره آن در حافظه دستگاه، لطفا اجازه دسترسی را صادر کنید",
                    Toast.LENGTH_LONG).show()
            }
        } else if (requestCode == 43) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission was granted
            }
        }
    }

    private fun downloadFile() {

        // Not cancelable, so it stays up until the receiver's cancel branch or one of
        // insertPathFile's callbacks dismisses it.
        dialog = ProgressDialog(context!!)
        dialog.setCancelable(false)
        dialog.setMessage("در حال دانلود فایل ...")
        dialog.show()

        val directory = File(Environment.getExternalStorageDirectory().toString() + "/.EBT")
        if (!directory.exists()) {
            directory.mkdirs()
        }

        // The file keeps the name and extension of the URL's last path segment.
        val nameAndFormatList = historySelected.apkUrl.split("/")
        nameAndFormat = nameAndFormatList.last()
        // apkUrl is appended directly to the base address, so it must be a path.
        val url =
            Uri.parse("https://shop.example" + historySelected.apkUrl)
        val request = DownloadManager.Request(url)
        request.setTitle(historySelected.title)
        request.allowScanningByMediaScanner()
        request.setAllowedOverRoaming(false)
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Saves into the same ".EBT" folder under external storage that insertPathFile rebuilds
        // from nameAndFormat.
        request.setDestinationInExternalPublicDir("/.EBT", nameAndFormat)
        val downloadManager = activity!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Stored so the receiver answers only this download.
        downloadId = downloadManager.enqueue(request)

    }

    private fun insertPathFile() {

        // Rebuilds the download destination; it depends on nameAndFormat from the latest
        // downloadFile call.
        val file = File(Environment.getExternalStorageDirectory().toString() + "/.EBT/" + nameAndFormat)
        // Sends the selected item's id with the file path; no loading view is passed, since the
        // progress dialog is already showing.
        RetrofitCallBack.callRetrofit(RetrofitClient.getService().insertPathFile(PathBean(historySelected.id, file.path)), context!!, null, object : RetrofitObject<ResponseBody> {
            override fun onSuccess(body: ResponseBody) {

                Toast.makeText(context!!, "دانلود اتمام یافت", Toast.LENGTH_SHORT).show()

                // Refetching from the server makes the row return with its local path, so the next
                // tap opens or installs instead of downloading.
                historyItems.clear()
                getHistory()
                dialog.dismiss()

            }

            override fun onFailure(message: String) {
                Toast.makeText(context!!, message, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }

        })

    }

    // Pairs with the registrations in onActivityCreated, made once per view.
    override fun onDestroyView() {
        // Undoes both registrations from onActivityCreated; a later onActivityCreated registers
        // them again.
        EventBus.getDefault().unregister(this)
        context!!.unregisterReceiver(onComplete)
        super.onDestroyView()
    }

}
