/*
 * One object answers two async results of the main screen: the activity result of the VPN
 * permission request, and the completion of a Play services task that yields a string, which is
 * only logged.
 */
package homeactions

import android.app.Activity
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import com.soldebex.bbeta2025.app.v2ray.service.V2RayServiceManager
import logging.ErrorLogger

/**
 * The VPN permission's result (granted starts the VPN, refused leaves the screen disconnected), and
 * the push token task's result.
 */
class MainResultCallback(private val activity: MainActivity) :
    ActivityResultCallback<ActivityResult>, OnCompleteListener<String> {

    override fun onActivityResult(result: ActivityResult) {
        // Any other code, including RESULT_CANCELED from a dismissed prompt, is treated as a
        // refusal.
        if (result.resultCode == Activity.RESULT_OK) {
            V2RayServiceManager.startV2Ray(activity)
        } else {
            activity.changeUiStateToDisConnected()
        }
    }

    override fun onComplete(task: Task<String>) {
        if (task.isSuccessful) {
            Log.d("MainResultCallback", "push token: ${task.result}")
        } else {
            // A failed task can report a null exception, so a plain Exception is made to keep the
            // log call non-null.
            ErrorLogger.log("MainResultCallback", "onComplete", task.exception ?: Exception("no token"), "token")
        }
    }
}
