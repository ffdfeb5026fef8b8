package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import in.ludo.supreme.BaseDashboard;
import in.ludo.supreme.R;

/**
 * The app-update dialog for the update in ApiUtils.versionInfo: its version and description, an
 * update button (the store page when the update is on the Play Store, else the server's update
 * link) and, unless the update is forced, a later button. A forced update cannot be closed. On
 * the dashboard, "later" lets the work that waited for the update check go ahead.
 */
public class UpdateDialogFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_app_update, container, false);
        ApiUtils.VersionInfo info = ApiUtils.versionInfo;
        setCancelable(!info.isForceUpdate);

        TextView versionText = view.findViewById(R.id.update_version);
        TextView descriptionText = view.findViewById(R.id.update_description);
        Button updateButton = view.findViewById(R.id.update_now);
        Button laterButton = view.findViewById(R.id.update_later);

        versionText.setText(getString(R.string.dashboard_update_version, info.versionName));
        descriptionText.setText(info.description);
        descriptionText.setVisibility(TextUtils.isEmpty(info.description) ? View.GONE : View.VISIBLE);
        updateButton.setOnClickListener(v -> openUpdate(info));
        laterButton.setVisibility(info.isForceUpdate ? View.GONE : View.VISIBLE);
        laterButton.setOnClickListener(v -> {
            dismiss();
            if (getActivity() instanceof BaseDashboard) {
                ((BaseDashboard) getActivity()).runPostUpdateActions();
            }
        });
        return view;
    }

    private void openUpdate(ApiUtils.VersionInfo info) {
        String packageName = requireContext().getPackageName();
        try {
            if (info.isAvailableOnPlayStore) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } else {
                String url = TextUtils.isEmpty(info.updateUrl) ? info.apkUrl : info.updateUrl;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigUtils.resolveImageUrl(url))));
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
        }
    }
}
