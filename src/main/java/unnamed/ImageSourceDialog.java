package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.ludo.supreme.R;

/**
 * A bottom sheet that asks where a photo comes from: the gallery or the camera. The choice goes to
 * the listener as {@link #GALLERY} or {@link #CAMERA} and the sheet closes.
 */
public class ImageSourceDialog extends BottomSheetDialogFragment {
    public static final int GALLERY = 0;
    public static final int CAMERA = 1;

    /** Receives the source the user picked. */
    public interface OnSourceSelected {
        void onSelected(int option);
    }

    private OnSourceSelected listener;

    public ImageSourceDialog() {
        // Used when the system re-creates the sheet; the listener then comes from the host.
    }

    public ImageSourceDialog(Context context, OnSourceSelected listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_image_source, container, false);
        view.findViewById(R.id.imageSourceGallery).setOnClickListener(v -> select(GALLERY));
        view.findViewById(R.id.imageSourceCamera).setOnClickListener(v -> select(CAMERA));
        return view;
    }

    private void select(int option) {
        ClickTracker.trackClick();
        OnSourceSelected target = listener;
        if (target == null && getParentFragment() instanceof OnSourceSelected) {
            target = (OnSourceSelected) getParentFragment();
        } else if (target == null && getActivity() instanceof OnSourceSelected) {
            target = (OnSourceSelected) getActivity();
        }
        dismiss();
        if (target != null) {
            target.onSelected(option);
        }
    }
}
