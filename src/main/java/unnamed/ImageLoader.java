package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Loads images into views with Glide (LoadImage was another name for it): pictures from a URL,
 * with an optional progress bar that is hidden once the load ends, and the app's own drawables.
 */
public final class ImageLoader {
    private static ImageLoader instance;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static ImageLoader init() {
        return getInstance();
    }

    /** Glide's request manager for the context, for callers that build their own request. */
    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    /** Loads the picture at url into the view; progressBar, if given, is hidden when it ends. */
    public void load(Context context, String url, ImageView imageView, final ProgressBar progressBar) {
        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                AppLogger.log("ImageLoader", "load failed: " + model);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                return false;
            }
        }).into(imageView);
    }

    public void load(Context context, String url, ImageView imageView) {
        load(context, url, imageView, null);
    }

    public void loadImage(Context context, String url, ImageView imageView, ProgressBar progressBar) {
        load(context, url, imageView, progressBar);
    }

    /** Loads one of the app's drawables into the view. */
    public void loadDrawable(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }
}
