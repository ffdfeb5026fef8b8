/*
 * Turns the back button of gameplay screens into an exit confirmation. showExitDialog shows an
 * ExitConfirmDialog, and when the player confirms, the dialog is dismissed and the subclass's
 * onExitConfirmed runs. onCreate also creates a LoaderDialog that it does not keep, and runs
 * AppConfig.init.
 */
package in.ludo.supreme;

import android.os.Bundle;

import unnamed.AppSession;
import unnamed.AppConfig;
import unnamed.ExitConfirmDialog;
import unnamed.LoaderDialog;

public abstract class BasePlayingScreen extends BaseActivityCompat {

    public BasePlayingScreen() {
        AppSession.getInstance();
    }

    public void showExitDialog() {

        ExitConfirmDialog dialog = new ExitConfirmDialog();

        dialog.setListener(new ExitConfirmDialog.Listener() {
            @Override
            public void onConfirm(String s) {
                dialog.dismiss();
                onExitConfirmed();
            }
        });

        dialog.show(getSupportFragmentManager(), dialog.getTag());
    }


    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new LoaderDialog(this);
        AppConfig.init();

    }

    /**
     * Called after the confirmation dialog has been dismissed; each subclass decides how leaving
     * the game works.
     */
    public abstract void onExitConfirmed();
}
