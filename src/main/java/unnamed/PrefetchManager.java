package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;

import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Loads the images the config names (prefetchUrls) into Glide's cache ahead of the screens that
 * show them. The config may name them before the app is ready to load (the splash of a logged-out
 * user); they are kept until start(), which the dashboard calls, and loaded from then on.
 */
public class PrefetchManager {
    public static final PrefetchManager instance = new PrefetchManager();

    private final List<String> pending = new ArrayList<>();
    private boolean started;

    private PrefetchManager() {
    }

    /** Takes the URLs (full or server paths) to prefetch; loads them now once started. */
    public synchronized void prefetch(JSONArray urls) {
        if (urls == null) {
            return;
        }
        for (int i = 0; i < urls.length(); i++) {
            String url = urls.optString(i);
            if (!url.isEmpty()) {
                pending.add(ConfigUtils.resolveImageUrl(url));
            }
        }
        if (started) {
            loadPending();
        }
    }

    /** Loads what was named so far, and from now on whatever is named. */
    public synchronized void start() {
        started = true;
        loadPending();
    }

    private void loadPending() {
        Context context = PreferenceManagerApp.getAppContext();
        if (context == null) {
            return;
        }
        for (String url : pending) {
            try {
                Glide.with(context).load(url).preload();
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
        pending.clear();
    }
}
