/*
 * Shows a non-cancelable alert with a fixed title and a message chosen by string resource id; its
 * single OK button only closes it. The static show method passes the id through the arguments
 * Bundle, and onCreateDialog reads it back, so the message survives recreation of the dialog.
 */
package com.sec.free.vpn.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import com.sec.free.vpn.R

class VpnNotSupportedDialog : AppCompatDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val bundle = requireArguments()
        // Reads the resource id that show stored under MESSAGE_ID_KEY.
        val messageId = bundle.getInt(MESSAGE_ID_KEY)
        return AlertDialog.Builder(requireActivity())
            .setTitle(R.string.vpn_not_supported_title)
            .setMessage(messageId)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok, { _, _ -> })
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
    }

    companion object {
        private var DIALOG_TAG = "Dialog"
        private var MESSAGE_ID_KEY = "org.strongswan.android.VpnNotSupportedError.MessageId"

        fun show(activity: AppCompatActivity, messageid: Int) {
            // A finishing activity gets no dialog.
            if (activity.isFinishing) {
                return
            }
            // Any exception thrown while building or showing the dialog is caught and discarded,
            // so the caller continues unaffected.
            try {
                val bundle = Bundle()
                bundle.putInt(MESSAGE_ID_KEY, messageid);
                val dialog = VpnNotSupportedDialog();
                dialog.setArguments(bundle);
                dialog.show(activity.getSupportFragmentManager(), DIALOG_TAG);
            } catch (ex: Exception) {
            }
        }
    }
}
