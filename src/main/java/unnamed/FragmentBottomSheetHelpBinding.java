package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

/**
 * The views of the help bottom sheet (layout fragment_bottom_sheet_help): title, HTML body and
 * close button.
 */
public final class FragmentBottomSheetHelpBinding {
    private final View root;
    public final TextView titleTv;
    public final TextView bodyTv;
    public final View closeButton;

    private FragmentBottomSheetHelpBinding(View root) {
        this.root = root;
        titleTv = root.findViewById(in.ludo.supreme.R.id.titleTv);
        bodyTv = root.findViewById(in.ludo.supreme.R.id.bodyTv);
        closeButton = root.findViewById(in.ludo.supreme.R.id.closeButton);
    }

    public static FragmentBottomSheetHelpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new FragmentBottomSheetHelpBinding(inflater.inflate(in.ludo.supreme.R.layout.fragment_bottom_sheet_help, parent, attachToParent));
    }

    @NonNull
    public View getRoot() {
        return root;
    }
}
