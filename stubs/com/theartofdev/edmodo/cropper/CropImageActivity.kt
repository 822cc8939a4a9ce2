// Stand-in crop screen of the Android-Image-Cropper library (see CropImage.kt): asks the system for
// an image, then crops and scales it as CropImage.activity() asked and returns the file.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

class CropImageActivity : Activity() {
    private val pickRequest = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        if (savedInstanceState == null) {
            startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), pickRequest)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = data?.data
        if (requestCode != pickRequest || resultCode != RESULT_OK || picked == null) {
            setResult(RESULT_CANCELED)
        } else {
            try {
                setResult(RESULT_OK, Intent().putExtra(CropImage.EXTRA_URI, crop(picked)))
            } catch (e: IOException) {
                setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, Intent().putExtra(CropImage.EXTRA_ERROR, e))
            }
        }
        finish()
    }

    /**
     * Unlike the library's screen, where the user drags the crop window, this stub crops unasked:
     * the centred square when fixAspectRatio is set, else the whole image, shrunk to fit the width
     * and height extras and never enlarged.
     */
    private fun crop(picked: Uri): Uri {
        val source = contentResolver.openInputStream(picked).use { BitmapFactory.decodeStream(it) }
            ?: throw IOException("not an image: $picked")
        var x = 0
        var y = 0
        var width = source.width
        var height = source.height
        if (intent.getBooleanExtra("fixAspectRatio", false)) {
            val side = minOf(width, height)
            x = (width - side) / 2
            y = (height - side) / 2
            width = side
            height = side
        }
        val scale = minOf(
            1f,
            intent.getIntExtra("width", width).toFloat() / width,
            intent.getIntExtra("height", height).toFloat() / height
        )
        val cropped = Bitmap.createBitmap(source, x, y, width, height)
        val scaled = Bitmap.createScaledBitmap(cropped, maxOf(1, (width * scale).toInt()), maxOf(1, (height * scale).toInt()), true)
        val file = File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg")
        file.outputStream().use { scaled.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }
}
