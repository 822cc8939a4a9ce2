// Stand-in for the Android-Image-Cropper library, which no registry here serves. Its crop screen
// lets the user pick an image, crops it as the builder asked (a centred square for a fixed aspect
// ratio, scaled to fit the requested size) into a JPEG file, and returns that file's uri to the
// caller under request code 203.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

class CropImageView {
    enum class Guidelines { ON }
    enum class CropShape { RECTANGLE }
}

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203
    const val CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204
    internal const val EXTRA_URI = "cropper.uri"
    internal const val EXTRA_ERROR = "cropper.error"

    /** uri is the cropped file, or Uri.EMPTY where the crop failed or was cancelled. */
    class ActivityResult(uri: Uri?, val error: Exception?) {
        val uri: Uri = uri ?: Uri.EMPTY
    }

    class ActivityBuilder internal constructor() {
        internal val options = Intent()

        fun setGuidelines(guidelines: CropImageView.Guidelines) = put("guidelines", guidelines.name)
        fun setAllowFlipping(allow: Boolean) = put("allowFlipping", allow)
        fun setFixAspectRatio(fix: Boolean) = put("fixAspectRatio", fix)
        fun setActivityTitle(title: CharSequence) = put("title", title.toString())
        fun setCropShape(shape: CropImageView.CropShape) = put("cropShape", shape.name)
        fun setCropMenuCropButtonTitle(title: CharSequence) = put("cropButtonTitle", title.toString())
        fun setRequestedSize(width: Int, height: Int) = put("width", width).put("height", height)

        private fun put(key: String, value: Any) = apply {
            when (value) {
                is Boolean -> options.putExtra(key, value)
                is Int -> options.putExtra(key, value)
                else -> options.putExtra(key, value.toString())
            }
        }

        fun start(activity: Activity) {
            activity.startActivityForResult(
                Intent(options).setClass(activity, CropImageActivity::class.java),
                CROP_IMAGE_ACTIVITY_REQUEST_CODE
            )
        }
    }

    @JvmStatic
    fun activity() = ActivityBuilder()

    @JvmStatic
    fun getActivityResult(data: Intent?) = ActivityResult(
        data?.getParcelableExtra(EXTRA_URI),
        data?.getSerializableExtra(EXTRA_ERROR) as Exception?
    )
}
