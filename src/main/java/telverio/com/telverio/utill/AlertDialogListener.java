package telverio.com.telverio.utill;

/**
 * Called when a button of an AlertDialogTelverio is pressed, after the dialog is dismissed.
 */
public interface AlertDialogListener {
    void OnClick();
}
