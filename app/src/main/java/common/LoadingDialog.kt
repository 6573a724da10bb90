package common

import android.app.Dialog
import android.content.Context

/** The dialog shown while the rewarded ad loads. */
class LoadingDialog(context: Context) : Dialog(context)
