package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.internal.apimodels.Analytics;

import java.util.ArrayList;
import java.util.List;

import in.ludo.supreme.R;

/**
 * The grid of the assistant's language picker. Tapping a language that can be chosen highlights
 * it and plays its greeting (utterance id audioId; busy while it plays). When the greeting ends
 * (onItemAudioFinished) the loading overlay shows and the language's audio data is downloaded with
 * autoplay on; the assistant closes the picker once the download completes.
 */
public final class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.LanguageHolder> {

    /** The utterance id of the greetings, so the assistant routes their callbacks here. */
    public final String audioId = "language_picker";
    /** True while a greeting plays; taps are ignored meanwhile. */
    public boolean busy = false;

    private final AnalyticsClient analyticsClient;
    private final AppCompatActivity activity;
    private final int highlightColor;
    private final LottieAnimationView progress;
    private final ConstraintLayout progressBackground;
    private List<LanguageItem> languages = new ArrayList<>();
    private int selectedPosition = RecyclerView.NO_POSITION;
    private String pendingLanguage;

    /**
     * dialog and assistant are the picker and the assistant that opened it; highlightColor is
     * "#RRGGBB".
     */
    public LanguageAdapter(Dialog dialog, AnalyticsClient analyticsClient, AppCompatActivity activity, MisariaAssistant assistant,
                           String highlightColor, LottieAnimationView progress, ConstraintLayout progressBackground) {
        this.analyticsClient = analyticsClient;
        this.activity = activity;
        this.highlightColor = Color.parseColor(highlightColor);
        this.progress = progress;
        this.progressBackground = progressBackground;
    }

    public void setLanguages(List<LanguageItem> languages) {
        this.languages = languages;
        selectedPosition = RecyclerView.NO_POSITION;
        notifyDataSetChanged();
    }

    /** The greeting ended or failed: the chosen language is downloaded. */
    public void onItemAudioFinished() {
        busy = false;
        if (pendingLanguage == null) {
            return;
        }
        String language = pendingLanguage;
        pendingLanguage = null;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBackground != null && progress != null) {
                    progressBackground.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.VISIBLE);
                    progress.playAnimation();
                }
            }
        });
        Analytics.addOnLanguageSelectAction(analyticsClient, language);
        MisariaAssistant.setLanguageFromDownload(language, true);
    }

    @NonNull
    @Override
    public LanguageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_language_item, parent, false);
        return new LanguageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LanguageHolder holder, int position) {
        final LanguageItem item = languages.get(position);
        holder.nativeName.setText(item.getNativeName());
        holder.name.setText(item.getTitle());
        holder.itemView.setAlpha(item.isAvailable() ? 1f : 0.4f);

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(SdkUtils.dpToPx(8, holder.itemView.getContext()));
        if (holder.getAdapterPosition() == selectedPosition) {
            background.setStroke(SdkUtils.dpToPx(3, holder.itemView.getContext()), highlightColor);
        }
        holder.card.setBackground(background);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int clicked = holder.getAdapterPosition();
                if (busy || !item.isAvailable() || clicked == RecyclerView.NO_POSITION) {
                    return;
                }
                selectedPosition = clicked;
                notifyDataSetChanged();
                pendingLanguage = item.getCode();
                MisariaAssistant.playLocalAudio(item.getAudio());
                // A greeting that fails at once has already called onItemAudioFinished.
                busy = pendingLanguage != null;
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    static final class LanguageHolder extends RecyclerView.ViewHolder {
        final ConstraintLayout card;
        final TextView nativeName;
        final TextView name;

        LanguageHolder(View view) {
            super(view);
            card = view.findViewById(R.id.cl_language_item);
            nativeName = view.findViewById(R.id.tv_language_native_name);
            name = view.findViewById(R.id.tv_language_name);
        }
    }
}
