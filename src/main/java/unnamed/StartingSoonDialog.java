package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.ludo.supreme.R;

/**
 * The sheet the lobby shows while a tournament the user registered for is about to start, until
 * the countdown screen opens.
 */
public class StartingSoonDialog extends BottomSheetDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_starting_soon, container, false);
    }
}
