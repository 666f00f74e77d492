/*
 * Shows a message with an OK button. The message travels in the fragment's arguments, so it is
 * still there when the framework recreates the fragment.
 */
package cn.evledex.maillauncher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * A message with an OK button.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Must be called before the dialog is shown, since onCreateDialog reads the message back from
     * these arguments.
     */
    public void setMessage(String message) {
        Bundle args = new Bundle();
        args.putString("message", message);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With a null listener, the OK button only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("message"))
                .setPositiveButton("确定", null)
                .create();
    }
}
