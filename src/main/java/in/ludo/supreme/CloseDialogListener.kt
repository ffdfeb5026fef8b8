/*
 * Dialog button listener that closes the dialog by calling dismiss.
 */
package `in`.ludo.supreme

import unnamed.CustomDialog

object CloseDialogListener : CustomDialog.DialogButtonListener {
        override fun onClick(dialog: CustomDialog) {
                dialog.dismiss()
        }
}
