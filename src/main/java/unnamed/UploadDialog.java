package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import in.ludo.supreme.R;

/**
 * The WhatsApp share contest's dialog, of one of two types. TYPE_UPLOAD: the two screenshots to
 * upload (slot 1 the shared banner, slot 2 the shared text), each picked or cleared by a tap that
 * the listener carries out (it calls back updateItem with ACTION_SET_IMAGE or ACTION_CLEAR), the
 * upload button (open once a screenshot is picked) and the upload's outcome (STATUS_SUCCESS or
 * STATUS_ERROR with the server's message). TYPE_RULES: the contest's rules, with its video when
 * the contest has one.
 */
public class UploadDialog extends DialogFragment {
    public static final int TYPE_UPLOAD = 1;
    public static final int TYPE_RULES = 2;

    // What updateItem does.
    public static final int ACTION_SET_IMAGE = 1;
    public static final int ACTION_CLEAR = 2;
    public static final int STATUS_SUCCESS = 3;
    public static final int STATUS_ERROR = 4;

    private static final String ARG_TYPE = "type";
    private static final String STATE_BANNER_HINT = "banner_hint";
    private static final String STATE_TEXT_HINT = "text_hint";
    private static final String STATE_SIZE_LIMIT = "size_limit";
    private static final String STATE_RULES = "rules";
    private static final String STATE_SHOW_VIDEO = "show_video";
    private static final String STATE_VIDEO_URL = "video_url";
    private static final String STATE_STATUS = "status";
    private static final String STATE_STATUS_MESSAGE = "status_message";
    private static final int SLOT_BANNER = 1;
    private static final int SLOT_TEXT = 2;

    /** What the contest screen does for the dialog. */
    public interface Listener {
        /** Upload the picked screenshots. */
        void onUploadRequested();

        /** The user closed the dialog. */
        void onClose();

        /** Pick a screenshot for the slot (isSelected) or drop the one picked. */
        void onSlotSelected(int slot, boolean isSelected);
    }

    private Listener listener;
    private String bannerHint;
    private String textHint;
    private int imageSizeLimit;
    private List<String> rules;
    private boolean showVideo;
    private String videoUrl;
    /** The picked screenshots' names by slot; null while a slot is empty. */
    private final String[] picked = new String[3];
    private int status;
    private String statusMessage;

    private TextView bannerFile;
    private TextView textFile;
    private TextView submitButton;
    private TextView statusText;

    public UploadDialog() {
    }

    public UploadDialog(Context context, int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_TYPE, type);
        setArguments(args);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBannerHint(String hint) {
        bannerHint = hint;
    }

    public void setTextHint(String hint) {
        textHint = hint;
    }

    public void setImageSizeLimit(int megabytes) {
        imageSizeLimit = megabytes;
    }

    public void setRules(List<String> rules) {
        this.rules = rules;
    }

    /** Offers the contest's video (at url) when show is set. */
    public void setVideoOptions(boolean show, String url) {
        showVideo = show;
        videoUrl = url;
    }

    /**
     * ACTION_SET_IMAGE shows value (the picked file's name) in the slot, ACTION_CLEAR empties the
     * slot; STATUS_SUCCESS and STATUS_ERROR show value as the upload's outcome (slot unused).
     */
    public void updateItem(int slot, int action, @Nullable String value) {
        if (action == ACTION_SET_IMAGE || action == ACTION_CLEAR) {
            if (slot == SLOT_BANNER || slot == SLOT_TEXT) {
                picked[slot] = action == ACTION_SET_IMAGE ? (value != null ? value : "") : null;
            }
        } else {
            status = action;
            statusMessage = value;
        }
        if (getView() != null) {
            render();
        }
    }

    private int type() {
        return getArguments() != null ? getArguments().getInt(ARG_TYPE, TYPE_UPLOAD) : TYPE_UPLOAD;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            bannerHint = savedInstanceState.getString(STATE_BANNER_HINT);
            textHint = savedInstanceState.getString(STATE_TEXT_HINT);
            imageSizeLimit = savedInstanceState.getInt(STATE_SIZE_LIMIT);
            rules = savedInstanceState.getStringArrayList(STATE_RULES);
            showVideo = savedInstanceState.getBoolean(STATE_SHOW_VIDEO);
            videoUrl = savedInstanceState.getString(STATE_VIDEO_URL);
            status = savedInstanceState.getInt(STATE_STATUS);
            statusMessage = savedInstanceState.getString(STATE_STATUS_MESSAGE);
            if (listener == null) {
                if (getParentFragment() instanceof Listener) {
                    listener = (Listener) getParentFragment();
                } else if (getActivity() instanceof Listener) {
                    listener = (Listener) getActivity();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_BANNER_HINT, bannerHint);
        outState.putString(STATE_TEXT_HINT, textHint);
        outState.putInt(STATE_SIZE_LIMIT, imageSizeLimit);
        if (rules != null) {
            outState.putStringArrayList(STATE_RULES, new ArrayList<>(rules));
        }
        outState.putBoolean(STATE_SHOW_VIDEO, showVideo);
        outState.putString(STATE_VIDEO_URL, videoUrl);
        outState.putInt(STATE_STATUS, status);
        outState.putString(STATE_STATUS_MESSAGE, statusMessage);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_whatsapp_upload, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean upload = type() == TYPE_UPLOAD;
        TextView title = view.findViewById(R.id.upload_dialog_title);
        title.setText(upload ? R.string.label_upload_screenshots : R.string.label_contest_rules);
        view.findViewById(R.id.upload_dialog_close).setOnClickListener(v -> {
            ClickTracker.track();
            if (listener != null) {
                listener.onClose();
            } else {
                dismiss();
            }
        });
        view.findViewById(R.id.upload_section).setVisibility(upload ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.rules_section).setVisibility(upload ? View.GONE : View.VISIBLE);
        if (upload) {
            ((TextView) view.findViewById(R.id.upload_banner_hint)).setText(bannerHint);
            ((TextView) view.findViewById(R.id.upload_text_hint)).setText(textHint);
            ((TextView) view.findViewById(R.id.upload_size_limit)).setText(getString(R.string.label_max_filesize_allowed, imageSizeLimit));
            bannerFile = view.findViewById(R.id.upload_banner_file);
            textFile = view.findViewById(R.id.upload_text_file);
            submitButton = view.findViewById(R.id.upload_dialog_submit);
            statusText = view.findViewById(R.id.upload_dialog_status);
            view.findViewById(R.id.upload_slot_banner).setOnClickListener(v -> onSlotTap(SLOT_BANNER));
            view.findViewById(R.id.upload_slot_text).setOnClickListener(v -> onSlotTap(SLOT_TEXT));
            submitButton.setOnClickListener(v -> {
                ClickTracker.track();
                status = 0;
                if (listener != null) listener.onUploadRequested();
                render();
            });
            render();
        } else {
            LinearLayout rulesList = view.findViewById(R.id.rules_list);
            if (rules != null) {
                for (String rule : rules) {
                    TextView row = (TextView) getLayoutInflater().inflate(R.layout.item_contest_rule, rulesList, false);
                    row.setText(rule);
                    rulesList.addView(row);
                }
            }
            View video = view.findViewById(R.id.rules_video);
            video.setVisibility(showVideo && !TextUtils.isEmpty(videoUrl) ? View.VISIBLE : View.GONE);
            video.setOnClickListener(v -> openVideo());
        }
    }

    private void onSlotTap(int slot) {
        ClickTracker.track();
        if (listener != null) {
            listener.onSlotSelected(slot, picked[slot] == null);
        }
    }

    private void render() {
        if (bannerFile == null) {
            return;
        }
        bannerFile.setText(picked[SLOT_BANNER] != null ? picked[SLOT_BANNER] : getString(R.string.label_tap_to_choose));
        textFile.setText(picked[SLOT_TEXT] != null ? picked[SLOT_TEXT] : getString(R.string.label_tap_to_choose));
        boolean any = picked[SLOT_BANNER] != null || picked[SLOT_TEXT] != null;
        submitButton.setEnabled(any);
        submitButton.setBackground(ContextCompat.getDrawable(requireContext(),
                any ? R.drawable.element_bg_white : R.drawable.element_bg_inactive_surface));
        if (status == STATUS_SUCCESS || status == STATUS_ERROR) {
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(!TextUtils.isEmpty(statusMessage) ? statusMessage
                    : getString(status == STATUS_SUCCESS ? R.string.label_upload_done : R.string.label_shares_update_error));
            statusText.setTextColor(ContextCompat.getColor(requireContext(),
                    status == STATUS_SUCCESS ? R.color.color_success : R.color.red));
        } else {
            statusText.setVisibility(View.GONE);
        }
    }

    private void openVideo() {
        ClickTracker.track();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
        } catch (ActivityNotFoundException e) {
            ErrorReporter.logException(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
