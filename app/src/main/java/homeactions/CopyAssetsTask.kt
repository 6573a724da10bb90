/*
 * Lists the top level of the assets and streams each entry into a file of the same name in folder,
 * overwriting any existing file.
 */
package homeactions

import com.soldebex.bbeta2025.app.ui.home.MainActivity
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/** Copies the app's asset files into [folder]. */
class CopyAssetsTask(
    continuation: Continuation<*>?,
    private val activity: MainActivity,
    private val folder: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val assets = activity.assets
        for (name in assets.list("").orEmpty()) {
            try {
                // Opening a directory entry throws FileNotFoundException, which skips it; other
                // I/O errors are not caught here.
                assets.open(name).use { input -> File(folder, name).outputStream().use { input.copyTo(it) } }
            } catch (e: FileNotFoundException) {
                // a folder of assets, not a file
            }
        }
    }
}
