package `in`.ludo.supreme

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import unnamed.ErrorReporter
import unnamed.UserAddress

/**
 * A screen's view binding: the inflated views, with the root that becomes the screen's content.
 * The binding classes of the screens on BaseActivityKotlin implement it.
 */
interface ScreenBinding {
    val root: View
}

/**
 * Base of the screens that show a view binding: inflates it (the screen gives it through
 * inflateBinding or createBinding), makes its root the content and keeps it as binding. The
 * rest (opening and closing screens, logging, the user's address) is BaseActivityCompat's.
 */
abstract class BaseActivityKotlin<VB : ScreenBinding> : BaseActivityCompat() {

    /** Gets the address that fetchUserAddress resolved. */
    interface AddressCallback {
        fun onAddressResolved(address: UserAddress?)
    }

    private var currentBinding: VB? = null

    /** The screen's binding, from onCreate on. */
    val binding: VB
        get() = checkNotNull(currentBinding) { "${javaClass.simpleName}: binding used before onCreate" }

    fun requireBinding(): VB = binding

    fun viewBinding(): VB = binding

    /** Inflates the screen's binding; a screen overrides this or createBinding. */
    open fun inflateBinding(inflater: LayoutInflater): VB = createBinding(inflater)

    open fun createBinding(inflater: LayoutInflater): VB =
        throw IllegalStateException("${javaClass.simpleName} overrides neither inflateBinding nor createBinding")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflated = inflateBinding(layoutInflater)
        currentBinding = inflated
        setContentView(inflated.root)
    }

    /** Opens the screen; when no app can open the intent it is logged and this screen stays. */
    fun startActivitySafely(intent: Intent, finishAfterStart: Boolean = false) {
        try {
            launchActivity(intent, finishAfterStart)
        } catch (e: ActivityNotFoundException) {
            ErrorReporter.logException(e)
        }
    }

    /** Resolves the user's address from the device location (see requestLocationAccess). */
    fun fetchUserAddress(state: String, callback: AddressCallback) {
        requestLocationAccess(state) { address -> callback.onAddressResolved(address) }
    }

    /**
     * Explains why a permission is needed; onResult gets 0 when the user agrees to be asked again,
     * 1 when not.
     */
    fun showRationaleDialog(message: String, onResult: (Int) -> Unit) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { _, _ -> onResult(0) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onResult(1) }
            .setCancelable(false)
            .show()
    }
}
