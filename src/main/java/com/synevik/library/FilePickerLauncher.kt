/*
 * Starts FilePickerActivity from a fragment for file or photo picking after checking storage read
 * permission. The chained setters keep no state on the launcher: they write into the shared
 * FilePickerSettings object, so values set through one launcher apply to any later picker until
 * changed. Only the picker type travels in the intent extras, under EXTRA_PICKER_TYPE, and the
 * result returns to the fragment's onActivityResult under request code 233 or 234.
 */
package com.synevik.library

import android.Manifest
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.synevik.library.core.Callback
import com.synevik.library.ui.screens.filepicker.files.FilePickerActivity

class FilePickerLauncher {
    /**
     * Reused across calls; each pick overwrites EXTRA_PICKER_TYPE.
     */
    private val extras = Bundle()

    fun setSelectionLimit(limit: Int): FilePickerLauncher {
        FilePickerSettings.selectionLimit = limit
        return this
    }

    fun setMinimumCount(count: Int): FilePickerLauncher {
        FilePickerSettings.minimumCount = count
        return this
    }

    fun setMultiple(multiple: Boolean): FilePickerLauncher {
        FilePickerSettings.multiple = multiple
        return this
    }

    /**
     * Results arrive in the fragment's onActivityResult under request code 233.
     */
    fun pickFiles(fragment: Fragment, callback: Callback<Boolean>) {
        val requestCode = 233
        extras.putInt("EXTRA_PICKER_TYPE", 17)
        launchPicker(fragment, requestCode, callback)
    }

    fun pickPhotos(fragment: Fragment, callback: Callback<Boolean>) {
        // The fragment's onActivityResult must check for this request code to get the picked
        // photos and videos.
        extras.putInt("EXTRA_PICKER_TYPE", 18)
        launchPicker(fragment, 234, callback)
    }

    /**
     * A fragment without a context ends here without calling back. onSuccess(true) reports that
     * the activity was started, not that anything was picked.
     */
    private fun launchPicker(fragment: Fragment, requestCode: Int, callback: Callback<Boolean>) {
        val context = fragment.context ?: return
        if (isStoragePermissionMissing(context)) {
            callback.onError("no permissions")
            return
        }
        val i = Intent(fragment.activity, FilePickerActivity::class.java)
        i.putExtras(extras)
        fragment.startActivityForResult(
            i,
            requestCode,
            ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_hc_enter_from_right,
                R.anim.anim_hc_none
            ).toBundle()
        )
        callback.onSuccess(true)
    }

    /**
     * Below API 23 the permission is granted at install, so it never counts as missing.
     */
    private fun isStoragePermissionMissing(context: Context): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.READ_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }

    companion object {
        fun create(): FilePickerLauncher {
            return FilePickerLauncher()
        }
    }
}
