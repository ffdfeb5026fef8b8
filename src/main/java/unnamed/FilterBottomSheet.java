package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import in.ludo.supreme.R;

import java.util.ArrayList;

/**
 * The lobby's filter sheet: every filter of the config as a check box, checked as the last
 * applied sheet left them. Apply hands the checked filters to the listener (none: back to the
 * default filters); Clear unchecks all.
 */
public class FilterBottomSheet extends BottomSheetDialogFragment {

    /** Gets the filters checked when the user applies the sheet. */
    public interface OnApplyListener {
        void onApply(ArrayList<FilterItem> selectedFilters);
    }

    private final OnApplyListener listener;
    private final ArrayList<CheckBox> boxes = new ArrayList<>();
    private final ArrayList<FilterItem> shown = new ArrayList<>();

    public FilterBottomSheet() {
        this(null);
    }

    public FilterBottomSheet(OnApplyListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sheet_filters, container, false);
        LinearLayout list = view.findViewById(R.id.filter_options);
        boxes.clear();
        shown.clear();
        if (ApiUtils.filterConfig != null) {
            for (FilterItem item : ApiUtils.filterConfig.filters) {
                CheckBox box = new CheckBox(requireContext());
                box.setText(item.getName());
                box.setChecked(ApiUtils.advancedFilterApplied && ApiUtils.selectedFilterCodes.contains(item.code));
                list.addView(box);
                boxes.add(box);
                shown.add(item);
            }
        }
        view.findViewById(R.id.filter_clear).setOnClickListener(v -> {
            for (CheckBox box : boxes) {
                box.setChecked(false);
            }
        });
        view.findViewById(R.id.filter_apply).setOnClickListener(v -> {
            ArrayList<FilterItem> selected = new ArrayList<>();
            for (int i = 0; i < boxes.size(); i++) {
                if (boxes.get(i).isChecked()) {
                    selected.add(shown.get(i));
                }
            }
            OnApplyListener target = listener != null ? listener
                    : getActivity() instanceof OnApplyListener ? (OnApplyListener) getActivity() : null;
            dismiss();
            if (target != null) {
                target.onApply(selected);
            }
        });
        return view;
    }
}
