package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;

/**
 * The views of one walkthrough page (layout item_walkthrough): the image or GIF and the progress
 * bar shown while it loads.
 */
public final class ItemWalkthroughBinding implements ScreenBinding {
    private final View root;
    public final ImageView ivGifImage;
    public final ProgressBar progressBar;

    private ItemWalkthroughBinding(View root) {
        this.root = root;
        ivGifImage = root.findViewById(R.id.ivGifImage);
        progressBar = root.findViewById(R.id.progressBar);
    }

    public static ItemWalkthroughBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemWalkthroughBinding(inflater.inflate(R.layout.item_walkthrough, parent, attachToParent));
    }

    @NonNull
    @Override
    public View getRoot() {
        return root;
    }
}
