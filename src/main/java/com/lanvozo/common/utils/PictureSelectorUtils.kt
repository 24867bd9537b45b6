/*
 * Opens the camera or the gallery through a one-off result launcher and copies what comes back
 * into a new .jpg file in the cache. When asked, it re-encodes that file smaller, then hands the
 * callback a list with that one picture. Nothing is called back when the user cancels or no image
 * arrives.
 */
package com.lanvozo.common.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.luck.picture.lib.entity.LocalMedia
import java.io.File

/**
 * Picks a picture with the system camera or gallery. The callback gets it as a LocalMedia whose compressPath is a
 * copy in the cache, re-encoded as JPEG when [compress] and larger than minimumCompressSize KB.
 */
class PictureSelectorUtils {
    fun selectPic(
        fragment: Fragment, isCamera: Boolean, maxSelectNum: Int, compress: Boolean, singleSelect: Boolean,
        minimumCompressSize: Int, callback: (List<LocalMedia>) -> Unit
    ) = selectPic(fragment.requireActivity(), isCamera, maxSelectNum, compress, singleSelect, minimumCompressSize, callback)

    fun selectPic(
        activity: ComponentActivity, isCamera: Boolean, maxSelectNum: Int, compress: Boolean, singleSelect: Boolean,
        minimumCompressSize: Int, callback: (List<LocalMedia>) -> Unit
    ) {
        var launcher: ActivityResultLauncher<Intent>? = null
        // Registering by hand with a fixed key needs no lifecycle owner, so this works after
        // onCreate; the launcher unregisters itself on the first result.
        launcher = activity.activityResultRegistry.register("selectPic", ActivityResultContracts.StartActivityForResult()) { result ->
            launcher?.unregister()
            val data = result.data
            if (result.resultCode != Activity.RESULT_OK || data == null) return@register
            val file = File(activity.cacheDir, "pic_${System.currentTimeMillis()}.jpg")
            val uri = data.data
            if (uri != null) {
                // The returned URI is copied byte for byte. If the resolver gives no stream, no
                // file is written, but the callback still runs with its path.
                activity.contentResolver.openInputStream(uri)?.use { input -> file.outputStream().use { input.copyTo(it) } }
            } else {
                // Without a URI, the camera's small thumbnail Bitmap in the data extra is used;
                // without that, nothing is returned.
                val photo = data.extras?.get("data") as? Bitmap ?: return@register
                file.outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            // The limit is in KB: with minimumCompressSize 200, a 300 KB file (307200 > 204800
            // bytes) is re-encoded at quality 80 over itself.
            if (compress && file.length() > minimumCompressSize * 1024L) {
                BitmapFactory.decodeFile(file.path)?.let { bmp -> file.outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 80, it) } }
            }
            callback(listOf(LocalMedia().apply { path = file.path; compressPath = file.path }))
        }
        launcher.launch(if (isCamera) Intent(MediaStore.ACTION_IMAGE_CAPTURE) else Intent(Intent.ACTION_PICK).setType("image/*"))
    }
}
