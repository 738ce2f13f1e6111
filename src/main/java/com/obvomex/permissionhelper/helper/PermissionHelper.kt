/*
 * Checks and requests Android runtime permissions through a headless PermissionFragment.
 * isPermissionAvailable reports whether anything is missing, and askPermission attaches the
 * fragment under a fixed tag to request only the missing permissions and report back through
 * Callback. Below API 23 neither method asks for anything. goToSettings opens this app's system
 * details screen, and setThemeColor stores a parsed color in the shared themeColor field.
 */
package com.obvomex.permissionhelper.helper

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import com.obvomex.permissionhelper.ui.fragments.PermissionFragment
import java.lang.ref.WeakReference

class PermissionHelper {

    companion object {
        /**
         * javaClass here is the companion object's class, so the tag is its simple name; the same
         * tag is used both to look up and to add the fragment.
         */
        private val TAG = javaClass.simpleName

        internal var themeColor = Color.BLACK

        fun isPermissionAvailable(context: FragmentActivity, permissions: Array<String>): Boolean {

            // Runtime permissions only exist from Marshmallow on, so older versions count as
            // granted.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PermissionFragment.needPermission(context, permissions).isEmpty()
            } else true
        }

        fun askPermission(context:WeakReference<Context>, permissions: Array<String>, callback: Callback) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // needPermission narrows the requested array to the permissions still missing, so
                // an empty result means nothing is requested.
                val needPermission = PermissionFragment.needPermission(context.get() as FragmentActivity, permissions)
                if (needPermission.isNotEmpty()) {
                    val fragment = PermissionFragment.getInstance(needPermission)

                    fragment.setCallbackListener(callback)


                    // Skip if a permission fragment is already attached
                    val permissionFragment = (context.get()  as FragmentActivity).supportFragmentManager.findFragmentByTag(TAG)
                    // When a tagged fragment is already active, the newly built fragment and its
                    // callback are dropped, so the earlier request keeps running alone.
                    if (permissionFragment != null && permissionFragment.isAdded && !permissionFragment.isDetached)
                        return
                    else
                        if(context.get() != null) {
                            (context.get() as FragmentActivity).supportFragmentManager.executePendingTransactions()
                            (context.get() as FragmentActivity).supportFragmentManager.beginTransaction()
                                .add(fragment, TAG).commitNowAllowingStateLoss()
                        }
                }
            }
        }

        fun goToSettings(activity: FragmentActivity?) {
            activity?.let {
                // The "package" scheme URI points the settings screen at this app, and a null
                // activity does nothing.
                it.startActivity(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", it.packageName, null)
                    )
                )
            }
        }

        fun setThemeColor(color: String) {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException for an unknown string.
            themeColor = Color.parseColor(color)
        }
    }

    /**
     * Only a grant is reported here.
     */
    interface Callback {
        fun onPermissionGranted()
    }
}
