/*
 * Dialog button listener that closes the dialog by calling cancel.
 */
package `in`.ludo.supreme

import unnamed.CustomDialog

object CancelDialogListener : CustomDialog.DialogButtonListener {

        override fun onClick(dialog: CustomDialog) {
                dialog.cancel()
        }
}
