/*
 * LiveData observer that writes each received int to the debug log and changes no state.
 */
package homeactions

import android.util.Log
import androidx.lifecycle.Observer

/** Logs each answer of the VPN service that the view model passes on. */
class ServiceEventObserver : Observer<Int> {
    override fun onChanged(value: Int) {
        Log.d("ServiceEventObserver", "service answered $value")
    }
}
