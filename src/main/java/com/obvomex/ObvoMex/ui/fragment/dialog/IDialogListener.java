package com.obvomex.ObvoMex.ui.fragment.dialog;

/**
 * Told which button of a ButtonDialogFragment was pressed.
 */
public interface IDialogListener {

    /**
     * @param tag    the dialog's tag (the third argument of ButtonDialogFragment.Builder), or null
     * @param action the tag of the pressed button, as given to addButton
     */
    void onDialogAction(String tag, String action);
}
