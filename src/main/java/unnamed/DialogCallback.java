package unnamed;

/**
 * What a prompt-style dialog reports: its confirming (positive) or its declining (negative)
 * button was pressed. The dialog stays open; the callback closes it when it should.
 */
public interface DialogCallback {
    void onConfirm();

    void onCancel();
}
