/*
 * Stateless dialog button listener that dismisses the dialog it belongs to.
 */
package `in`.ludo.supreme

import unnamed.CustomDialog

object DismissDialogListener : CustomDialog.DialogButtonListener {
    override fun onClick(dialog: CustomDialog) {
        dialog.dismiss()
    }
}
