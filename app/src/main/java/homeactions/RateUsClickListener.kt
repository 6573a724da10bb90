package homeactions

import android.app.Dialog
import android.view.View
import com.soldebex.bbeta2025.app.ui.home.MainActivity
import sheets.DialogRateUsBinding

/** The rate-us dialog's Rate button when a rating is pending: opens the store page, as Rate does. */
class RateUsClickListener(activity: MainActivity, binding: DialogRateUsBinding, dialog: Dialog) :
    View.OnClickListener by DialogClickListener(activity, dialog)
