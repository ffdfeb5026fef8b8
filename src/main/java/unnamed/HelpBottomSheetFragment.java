/*
 * Bottom-sheet dialog that shows a help title and an HTML body taken from its arguments. The
 * Companion's newInstance stores them under "title" and "body". onCreateView inflates the layout
 * binding and keeps it in a field. onViewCreated then reads the arguments, fills the views and
 * wires the close button. The binding must be set by onCreateView before onViewCreated runs; the
 * Kotlin null checks throw otherwise.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import in.ludo.supreme.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HelpBottomSheetFragment extends BaseBottomSheetFragment {
    public static final Companion Companion = new Companion(null);
    public FragmentBottomSheetHelpBinding binding;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Style 0 is DialogFragment.STYLE_NORMAL; the theme supplies the sheet's look.
        setStyle(0, R.style.GamesBottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(layoutInflater, "inflater");
        FragmentBottomSheetHelpBinding inflate = FragmentBottomSheetHelpBinding.inflate(layoutInflater, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "FragmentBottomSheetHelpB\u2026flater, container, false)");
        FragmentBottomSheetHelpBinding fragmentBottomSheetHelpBinding = null;
        this.binding = inflate;
        // The check above has already thrown if inflate is null, so only the else branch runs;
        // this keeps Kotlin's lateinit rule.
        if (inflate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
        } else {
            fragmentBottomSheetHelpBinding = inflate;
        }
        return fragmentBottomSheetHelpBinding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Bundle arguments = getArguments();
        // With no arguments bundle, the views keep their layout text and the close button gets no
        // listener.
        if (arguments != null) {
            String helpTitle = arguments.getString("title");
            String how_it_works = getString(R.string.how_it_works);
            Intrinsics.checkNotNullExpressionValue(how_it_works, "getString(R.string.how_it_works)");
            // how_it_works is passed as the fallback to TextHelper.orDefault alongside the title
            // argument.
            String orDefault = TextHelper.orDefault(helpTitle, how_it_works);
            String stringExtra = arguments.getString("body");
            // A missing body becomes empty, and the blank check below treats that as no body, so
            // bodyTv keeps its layout text.
            if (stringExtra == null) {
                stringExtra = "";
            }
            FragmentBottomSheetHelpBinding fragmentBottomSheetHelpBinding = this.binding;
            if (fragmentBottomSheetHelpBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentBottomSheetHelpBinding = null;
            }
            fragmentBottomSheetHelpBinding.titleTv.setText(orDefault);
            if (!StringUtils.isBlank(stringExtra)) {
                FragmentBottomSheetHelpBinding fragmentBottomSheetHelpBinding2 = this.binding;
                if (fragmentBottomSheetHelpBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    fragmentBottomSheetHelpBinding2 = null;
                }
                // The body goes through HtmlHelper.fromHtml, so it may carry markup instead of
                // plain text.
                fragmentBottomSheetHelpBinding2.bodyTv.setText(HtmlHelper.fromHtml(stringExtra, 0));
            }
            FragmentBottomSheetHelpBinding fragmentBottomSheetHelpBinding3 = this.binding;
            if (fragmentBottomSheetHelpBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                fragmentBottomSheetHelpBinding3 = null;
            }
            fragmentBottomSheetHelpBinding3.closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    // The click is recorded before dismissing; an exception from dismiss, such as
                    // one thrown after the state is saved, is reported instead of crashing.
                    ClickHelper.recordClick();
                    try {
                        HelpBottomSheetFragment.this.dismiss();
                    } catch (Exception exception) {
                        ErrorReporter.report(exception);
                    }
                }
            });
        }
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Both strings travel in the arguments bundle, so they survive fragment recreation; a null
         * title or body reads back as missing.
         */
        public final HelpBottomSheetFragment newInstance(String str, String str2) {
            HelpBottomSheetFragment helpBottomSheetFragment = new HelpBottomSheetFragment();
            helpBottomSheetFragment.setArguments(BundleHelper.bundleOf(PairHelper.of("title", str), PairHelper.of("body", str2)));
            return helpBottomSheetFragment;
        }
    }
}
