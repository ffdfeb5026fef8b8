/*
 * A dialog with two layouts, chosen in onCreate by whether a Coupon was passed. With a coupon it
 * shows the coupon's code, sub-heading, HTML info and an Apply button; without one it shows a form
 * for typing a code. User actions leave through the Callback2 listener: onApply for the shown
 * coupon, onSubmit (via ApplyClickListener) for a typed code, and onDismiss2 when the dialog
 * closes. The caller reports a rejected code with showError, and CouponTextWatcher clears that
 * error look on the next edit. setBottomSpaceVisibility and showError do nothing until onCreate
 * has set binding.
 */
package unnamed;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.FragmentActivity;

import in.ludo.supreme.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CouponDialog extends BaseDialog {
    public final FragmentActivity activity;
    public static final Companion Companion;
    public static final int MODE_NEW;
    public static final int MODE_APPLIED;
    /**
     * Null until onCreate inflates the layout; each helper below checks it before touching views.
     */
    public CouponDialogBinding binding;
    public Coupon coupon;
    /**
     * May be null; every callback site checks it before calling.
     */
    public Callback2 listener;

    static {
        Companion = new Companion(null);
        MODE_NEW = 0;
        MODE_APPLIED = 1;
    }

    /**
     * mContext must be non-null (checked here). A null coupon selects the code entry layout in
     * onCreate.
     */
    public CouponDialog(FragmentActivity mContext, int mode, Coupon coupon, Callback2 lisner) {
        super(mContext, R.style.CouponDialogTheme);
        Checks.checkParameterNotNull(mContext, "mContext");
        this.activity = mContext;
        this.coupon = coupon;
        this.listener = lisner;
    }

    /**
     * Static getters that Companion.getModeApplied and Companion.getModeNew delegate to.
     */
    public static final int getModeApplied() {
        return CouponDialog.MODE_APPLIED;
    }

    /**
     * Static accessors used by ApplyClickListener, CouponTextWatcher and the anonymous listeners
     * below to read this dialog's fields.
     */
    public static final Callback2 getListener(CouponDialog dialog) {
        return dialog.listener;
    }

    public static final Coupon getCoupon(CouponDialog dialog) {
        return dialog.coupon;
    }

    public static final int getModeNew() {
        return CouponDialog.MODE_NEW;
    }

    public static final FragmentActivity getActivity(CouponDialog dialog) {
        return dialog.activity;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = getWindow();
        if (window != null) {
            // Colour 0 is fully transparent, so nothing is painted behind the inflated layout's
            // own background.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        // Inflation happens here, not in the constructor. If it yields null, the dialog gets no
        // content or button handlers but still registers the dismiss listener further down.
        this.binding = CouponDialogBinding.inflate(this.getLayoutInflater());
        CouponDialogBinding viewBinding = this.binding;
        if (viewBinding != null) {
            this.setContentView(viewBinding.getRoot());
            // A non-null coupon selects the details layout; otherwise the entry form is built.
            if (this.coupon != null) {
                TextView header = viewBinding.tvHeader;
                Checks.checkExpressionNotNull(header, "tvHeader");
                header.setText(this.activity.getString(R.string.coupon_details));
                TextView headerCaps = viewBinding.tvHeader;
                Checks.checkExpressionNotNull(headerCaps, "tvHeader");
                headerCaps.setAllCaps(false);
                // The entry row and its error line are hidden so that only the coupon's details
                // show.
                LinearLayout codeLayout = viewBinding.llCouponCode;
                Checks.checkExpressionNotNull(codeLayout, "llCouponCode");
                codeLayout.setVisibility(View.GONE);
                TextView errorText = viewBinding.tvErrorCc;
                Checks.checkExpressionNotNull(errorText, "tvErrorCc");
                errorText.setVisibility(View.GONE);
                TextView codeText = viewBinding.tvCouponCode;
                Checks.checkExpressionNotNull(codeText, "tvCouponCode");
                codeText.setVisibility(View.VISIBLE);
                TextView subText = viewBinding.tvCouponSub;
                Checks.checkExpressionNotNull(subText, "tvCouponSub");
                subText.setVisibility(View.VISIBLE);
                TextView infoText = viewBinding.tvCouponInfo;
                Checks.checkExpressionNotNull(infoText, "tvCouponInfo");
                infoText.setVisibility(View.VISIBLE);
                TextView applyText = viewBinding.tvApply;
                Checks.checkExpressionNotNull(applyText, "tvApply");
                applyText.setVisibility(View.VISIBLE);
                TextView codeLabel = viewBinding.tvCouponCode;
                Checks.checkExpressionNotNull(codeLabel, "tvCouponCode");
                Coupon current = this.coupon;
                // Code and sub-heading are copied straight from the coupon; a null value shows as
                // empty text.
                codeLabel.setText(current != null ? current.getCode() : null);
                TextView subLabel = viewBinding.tvCouponSub;
                Checks.checkExpressionNotNull(subLabel, "tvCouponSub");
                current = this.coupon;
                subLabel.setText(current != null ? current.getSubHeading() : null);
                current = this.coupon;
                if (current != null) {
                    current.getInfo();
                }
                current = this.coupon;
                // Info is parsed as HTML in legacy mode (flag 0) only when it is non-empty. With
                // null or empty info, tvCouponInfo stays visible but keeps the text the layout
                // gave it.
                if (!TextUtils.isEmpty(current != null ? current.getInfo() : null)) {
                    TextView infoLabel = viewBinding.tvCouponInfo;
                    Checks.checkExpressionNotNull(infoLabel, "tvCouponInfo");
                    current = this.coupon;
                    Checks.checkNotNull(current);
                    infoLabel.setText(HtmlCompat.fromHtml(current.getInfo(), 0));
                }

                viewBinding.tvApply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        ClickHelper.onViewClicked();
                        // onApply fires only when both a coupon and a listener are set, but the
                        // dialog is dismissed in every case.
                        if (CouponDialog.getCoupon(CouponDialog.this) != null) {
                            CouponDialog.Callback2 callback = CouponDialog.getListener(CouponDialog.this);
                            if (callback != null) {
                                Coupon coupon = CouponDialog.getCoupon(CouponDialog.this);
                                Checks.checkNotNull(coupon);
                                callback.onApply(coupon);
                            }
                        }

                        CouponDialog.this.dismissDialog();
                    }
                });
                current = this.coupon;
                // isApplied is boxed so that a null coupon compares unequal to TRUE. Only
                // isApplied() == true hides Apply; every other case leaves it visible.
                if (Checks.areEqual(current != null ? Boolean.valueOf(current.isApplied()) : null, Boolean.TRUE)) {
                    TextView applyView = viewBinding.tvApply;
                    Checks.checkExpressionNotNull(applyView, "tvApply");
                    applyView.setVisibility(View.GONE);
                } else {
                    TextView applyView = viewBinding.tvApply;
                    Checks.checkExpressionNotNull(applyView, "tvApply");
                    applyView.setVisibility(View.VISIBLE);
                }
            } else {
                // Code entry form: the detail views and Apply are hidden and the input row is
                // shown.
                TextView header = viewBinding.tvHeader;
                Checks.checkExpressionNotNull(header, "tvHeader");
                header.setText(this.activity.getString(R.string.enter_coupon_code));
                TextView headerCaps = viewBinding.tvHeader;
                Checks.checkExpressionNotNull(headerCaps, "tvHeader");
                headerCaps.setAllCaps(true);
                TextView codeText = viewBinding.tvCouponCode;
                Checks.checkExpressionNotNull(codeText, "tvCouponCode");
                codeText.setVisibility(View.GONE);
                TextView subText = viewBinding.tvCouponSub;
                Checks.checkExpressionNotNull(subText, "tvCouponSub");
                subText.setVisibility(View.GONE);
                TextView infoText = viewBinding.tvCouponInfo;
                Checks.checkExpressionNotNull(infoText, "tvCouponInfo");
                infoText.setVisibility(View.GONE);
                TextView applyText = viewBinding.tvApply;
                Checks.checkExpressionNotNull(applyText, "tvApply");
                applyText.setVisibility(View.GONE);
                LinearLayout codeLayout = viewBinding.llCouponCode;
                Checks.checkExpressionNotNull(codeLayout, "llCouponCode");
                codeLayout.setVisibility(View.VISIBLE);
                TextView errorText = viewBinding.tvErrorCc;
                Checks.checkExpressionNotNull(errorText, "tvErrorCc");
                // INVISIBLE rather than GONE keeps the error line's space, so showError does
                // not shift the layout.
                errorText.setVisibility(View.INVISIBLE);
                EditText codeInput = viewBinding.etCc;
                Checks.checkExpressionNotNull(codeInput, "etCc");
                // Focus drives the input row's selected state, each edit clears a shown error, and
                // Submit checks for empty text before forwarding the code.
                codeInput.setOnFocusChangeListener(new FocusChangeListener(viewBinding));
                viewBinding.etCc.addTextChangedListener(new CouponTextWatcher(viewBinding, this));
                viewBinding.tvSubmit.setOnClickListener(new ApplyClickListener(viewBinding, this));
            }

            // Close is wired in both layouts and goes through dismissDialog, so a tap does nothing
            // while the activity is finishing or the dialog is not showing.
            viewBinding.btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ClickHelper.onViewClicked();
                    CouponDialog.this.dismissDialog();
                }
            });
        }

        // When a listener is set, onDismiss2 reaches it whatever caused the dismissal: Apply,
        // Close, or a dismiss called from outside.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(DialogInterface dialog) {
                CouponDialog.Callback2 callback = CouponDialog.getListener(CouponDialog.this);
                if (callback != null) {
                    callback.onDismiss2();
                }
            }
        });
    }

    /**
     * visibility takes a View constant such as VISIBLE, INVISIBLE or GONE. The call has no effect
     * before onCreate has inflated the binding.
     */
    public final void setBottomSpaceVisibility(int visibility) {
        CouponDialogBinding viewBinding = this.binding;
        if (viewBinding != null) {
            FrameLayout bottomSpace = viewBinding.flBottomSpace;
            Checks.checkExpressionNotNull(bottomSpace, "flBottomSpace");
            bottomSpace.setVisibility(visibility);
        }
    }

    /**
     * Dismissal is skipped while the activity is finishing or when the dialog is not showing.
     */
    public final void dismissDialog() {
        if (!this.activity.isFinishing() && this.isShowing()) {
            this.dismiss();
        }
    }

    /**
     * The dialog is shown only while the activity is not finishing and the dialog is not already
     * visible, so repeated calls show it once.
     */
    public final void showDialog() {
        if (!this.activity.isFinishing() && !this.isShowing()) {
            this.show();
        }
    }

    /**
     * errorMsg must be non-null. The entry row is switched to its error look: activated on,
     * selected off, the error line visible with the message, and the input and Submit text in the
     * coupon_error colour. Nothing happens before onCreate.
     */
    public final void showError(String errorMsg) {
        Checks.checkParameterNotNull(errorMsg, "errorMsg");
        CouponDialogBinding viewBinding = this.binding;
        if (viewBinding != null) {
            LinearLayout codeLayout = viewBinding.llCouponCode;
            Checks.checkExpressionNotNull(codeLayout, "llCouponCode");
            codeLayout.setActivated(true);
            LinearLayout codeLayoutSelected = viewBinding.llCouponCode;
            Checks.checkExpressionNotNull(codeLayoutSelected, "llCouponCode");
            codeLayoutSelected.setSelected(false);
            TextView errorText = viewBinding.tvErrorCc;
            Checks.checkExpressionNotNull(errorText, "tvErrorCc");
            errorText.setVisibility(View.VISIBLE);
            TextView errorLabel = viewBinding.tvErrorCc;
            Checks.checkExpressionNotNull(errorLabel, "tvErrorCc");
            errorLabel.setText(errorMsg);
            viewBinding.etCc.setTextColor(ContextCompat.getColor(this.activity, R.color.coupon_error));
            viewBinding.tvSubmit.setTextColor(ContextCompat.getColor(this.activity, R.color.coupon_error));
        }
    }

    /**
     * Receives the dialog's outcomes: onApply carries the displayed coupon, onSubmit carries the
     * typed code, and onDismiss2 reports that the dialog closed.
     */
    public interface Callback2 {
        void onApply(Coupon coupon);

        void onDismiss2();

        void onSubmit(String code);
    }

    /**
     * Static holder mirroring the mode getters. The DefaultConstructorMarker overload only
     * delegates to the no-argument constructor, and the static initializer uses that overload.
     */
    public static final class Companion {
        public Companion() {
            super();
        }

        public final int getModeApplied() {
            return CouponDialog.getModeApplied();
        }

        public final int getModeNew() {
            return CouponDialog.getModeNew();
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
