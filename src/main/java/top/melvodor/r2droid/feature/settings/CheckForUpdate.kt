package top.melvodor.r2droid.feature.settings

import android.content.Context
import android.widget.Toast
import top.melvodor.r2droid.R
import top.melvodor.r2droid.util.UpdateManager

/** Checks for an app update, toasting "no update" when there isn't one or a failure notice on error. */
suspend fun checkForUpdateAndToast(context: Context) {
    try {
        val updateInfo = UpdateManager.checkForUpdate(context)
        // A non-null result shows no toast here; only the no-update case is reported.
        if (updateInfo == null) {
            Toast.makeText(context, context.getString(R.string.update_no_update), Toast.LENGTH_SHORT).show()
        }
    } catch (_: Exception) {
        // Any exception thrown by the check ends in this failure toast.
        Toast.makeText(context, context.getString(R.string.update_check_failed), Toast.LENGTH_SHORT).show()
    }
}
