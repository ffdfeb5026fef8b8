/*
 * Shows a payment screen as an expandable list in which each payment instrument from
 * PaymentOptions becomes a header row that expands to exactly one child view, built for the
 * instrument's type (cards, netbanking, wallet, upi or quick). getChildItemViewType turns the
 * group index into a view type, and onCreateChildViewHolder turns it back to pick the instrument
 * and inflate the matching layout. onBindChildViewHolder then fills that layout with rows for
 * saved cards, banks, wallets, installed UPI apps or quick-pay options. Taps that pick a way to
 * pay call PaymentOptionListener.onPaymentOptionSelected with the chosen option and a type string,
 * and many of them also push an analytics event. Expand state is kept both in the base adapter
 * (setExpandedGroups, expand, collapse) and in headerExpanded, and the selected saved card is
 * shared state in selectedCardToken.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import ayalma.ir.expandablerecyclerview.ExpandableRecyclerView;

import in.ludo.supreme.R;
import in.ludo.supreme.utils.PreferenceManagerApp;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group and child items are typed as String in the base adapter's generics, but nothing here
 * stores them: group count, child count and view types are all computed from paymentMethods by
 * index.
 */
public class PaymentInstrumentAdapter extends ExpandableRecyclerView.Adapter<PaymentInstrumentAdapter.InstrumentViewHolder, PaymentInstrumentAdapter.HeaderViewHolder, String, String> {

    /**
     * Used for every inflation, image load, installed-app query, analytics call and sheet built in
     * this adapter, including inside click listeners that run long after binding.
     */
    public Context context;
    /**
     * Source of all instruments, where group index i maps to getPaymentInstruments().get(i). Click
     * listeners look the instrument up again by the captured index, so the list's order has to
     * stay fixed while the adapter is shown.
     */
    public PaymentOptions paymentMethods;
    /**
     * Saved cards listed under the cards instrument; an empty list hides the saved-cards container
     * entirely.
     */
    public ArrayList<SavedCard> savedCards;
    /**
     * Receives each chosen option together with a type string, and is also handed to the new-card
     * and more-banks sheets so they report through the same path.
     */
    public PaymentOptionListener paymentCallback;
    /**
     * Token of the saved card whose CVV box is open. A tap compares it with equals and the row
     * drawing compares it with equalsIgnoreCase.
     */
    public String selectedCardToken = "";
    public final ImageLoader imageLoader;
    /**
     * Built on the first tap of the more-banks button and reused afterwards, keeping the option
     * list and type of the header that created it.
     */
    public PaymentOptionsSheet paymentOptionsSheet;
    /**
     * Built on the first tap of add-card and reused afterwards, keeping the instrument type and
     * new option captured at that first tap.
     */
    public NewCardSheet newCardSheet;
    /**
     * Mirror of the base adapter's expanded groups, keyed by header index. onBindGroupViewHolder
     * reads it to draw the arrow, because the arrow's own tag is reset on every bind and cannot
     * carry the state.
     */
    private final SparseBooleanArray headerExpanded = new SparseBooleanArray();

    /**
     * savedCards is kept by reference, so later changes to the caller's list appear on the next
     * bind without being copied in.
     */
    public PaymentInstrumentAdapter(Context context, PaymentOptions paymentMethods, PaymentOptionListener paymentCallback, ArrayList<SavedCard> savedCards) {
        AppConfig.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        this.context = context;
        this.paymentMethods = paymentMethods;
        this.paymentCallback = paymentCallback;
        this.savedCards = savedCards;

        // The first instrument starts expanded
        SparseBooleanArray expandState = new SparseBooleanArray();
        // Group 0 is marked in both the base adapter's state and headerExpanded, so the first
        // header's content is open and its arrow is drawn turned on the very first bind.
        expandState.put(0,true);
        headerExpanded.put(0, true);
        setExpandedGroups(expandState);

    }

    /**
     * The instrument is looked up at viewType-1, so a viewType of 0 would index -1 and throw.
     */
    @Override
    public InstrumentViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        // getChildItemViewType returns group+1, so subtracting 1 recovers the group: view type 3
        // selects instrument 2, whose type then picks the layout.
        PaymentOptions.Instrument instrument = this.paymentMethods.getPaymentInstruments().get(viewType-1);
        View child = getViewForType(instrument, parent);
        return new InstrumentViewHolder(child);
    }

    @Override
    public HeaderViewHolder onCreateGroupViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches the header itself; parent only
        // supplies the layout params.
        View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_payment_instrument, parent,false);
        return new HeaderViewHolder(titleView);
    }

    @Override
    public void onBindChildViewHolder(InstrumentViewHolder viewHolder, final int headerIndex, final int childIndex) {
        // headerIndex selects the instrument; childIndex is always 0 because each group has a
        // single child.
        super.onBindChildViewHolder(viewHolder, headerIndex, childIndex);

        PaymentOptions.Instrument instrument = this.paymentMethods.getPaymentInstruments().get(headerIndex);

        // Each case writes only to the holder fields whose ids exist in that instrument's layout.
        switch (instrument.getType()) {
            case "cards":
            {
                if (!savedCards.isEmpty()) {

                    viewHolder.savedCardsContainer.setVisibility(View.VISIBLE);

                    // Holders are recycled, so card rows from an earlier bind are removed before
                    // rebuilding; otherwise each rebind would append another copy of every card.
                    if (viewHolder.savedCardsContainer.getChildCount() > 0) {
                        viewHolder.savedCardsContainer.removeAllViews();
                    }

                    for (final SavedCard card: savedCards) {

                        // Inflated with no parent, so the row's LinearLayout params are set by
                        // hand further down.
                        View view = LayoutInflater.from(context).inflate( R.layout.card_item, null, false);

                        final LinearLayout cvvContainer = view.findViewById(R.id.cvv_container);
                        RelativeLayout root = view.findViewById(R.id.container);
                        TextView cardNumber = view.findViewById(R.id.card_number);
                        final TextView cvvInvalid = view.findViewById(R.id.cvv_invalid);
                        final EditText cvvEdit = view.findViewById(R.id.cvv_edit);
                        ImageView activeIcon = view.findViewById(R.id.active_icon);
                        ImageView brandLogo = view.findViewById(R.id.brand_logo);

                        // The card's brand string picks a bundled icon through CardBrands.
                        imageLoader.loadDrawable(context, CardBrands.fromBrand(card.getCard_brand()).icon, brandLogo);
                        Button payNow = view.findViewById(R.id.pay_now);


                        // Typing in the CVV box hides the invalid-CVV message that a failed Pay
                        // now tap showed.
                        cvvEdit.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                                cvvInvalid.setVisibility(View.GONE);

                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });
                        payNow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The check is numeric rather than on length: an empty box fails,
                                // and a typed "045" becomes 45 before it is compared with
                                // CardBrands.getMinCvv for the card's brand.
                                if (TextUtils.isEmpty(cvvEdit.getText()) || Integer.parseInt(cvvEdit.getText().toString()) < CardBrands.getMinCvv(card.getCard_brand())) {
                                    cvvInvalid.setVisibility(View.VISIBLE);
                                }
                                else {
                                    // If a JSONException occurs, it is reported and the option is
                                    // still sent with whichever params were put before it.
                                    JSONObject params = new JSONObject();
                                    try {
                                        params.put("cardToken", card.getCard_token());
                                        params.put("cardSecurityCode", cvvEdit.getText().toString());
                                    } catch (JSONException e) {
                                        ErrorReporter.report(e);
                                    }

                                    // The instrument's new-card option carries the saved card's
                                    // payment. It is filled with this card's token and CVV, brand
                                    // logo and card number, and it is sent with the instrument's
                                    // own type.
                                    PaymentOptions.Instrument.Option savedCardOption = paymentMethods.getPaymentInstruments().get(headerIndex).getNewOption();
                                    savedCardOption.setParams(params);
                                    savedCardOption.setLogo(CardBrands.fromBrand(card.getCard_brand()).logo);
                                    savedCardOption.setName(card.getCard_number());
                                    paymentCallback.onPaymentOptionSelected(savedCardOption, paymentMethods.getPaymentInstruments().get(headerIndex).getType());
                                }

                            }
                        });

                        root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Tapping the card that is already selected does nothing. Tapping
                                // another card stores its token and rebinds the whole list, which
                                // rebuilds every card row so only the new one shows its CVV box.
                                // The full rebind also rebinds expanded headers, replaying their
                                // arrow animation.
                                if (!selectedCardToken.equals(card.getCard_token())) {

                                    selectedCardToken = card.getCard_token();
                                    notifyDataSetChanged();

                                }

                            }
                        });

                        cardNumber.setText(card.getCard_number());

                        if (selectedCardToken.equalsIgnoreCase(card.getCard_token())) {
                            cvvContainer.setVisibility(View.VISIBLE);
                            imageLoader.loadDrawable(context, R.drawable.checked_circle, activeIcon);
                        }
                        else {
                            cvvContainer.setVisibility(View.GONE);
                            imageLoader.loadDrawable(context, R.drawable.unchecked_circle, activeIcon);
                        }


                        // Margins are in pixels: each card row gets 32px below it.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 32);
                        root.setLayoutParams(params);

                        viewHolder.savedCardsContainer.addView(view);

                    }


                }
                else {
                    viewHolder.savedCardsContainer.setVisibility(View.GONE);
                }

                // The listener is set again on every bind, but the sheet behind it is created only
                // once.
                viewHolder.addCardButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickHelper.onViewClicked();

                        if (newCardSheet == null) {
                            newCardSheet = new NewCardSheet(context, paymentCallback, paymentMethods.getPaymentInstruments().get(headerIndex).getType(), paymentMethods.getPaymentInstruments().get(headerIndex).getNewOption());
                        }

                        newCardSheet.show();

                        // Every analytics payload in this adapter has the same base: uid, a fixed
                        // package name, the current time from TimeUtils.now and the screen name.
                        HashMap<String, Object> analyticsParams = new HashMap<>();
                        analyticsParams.put("uid", PreferenceManagerApp.getUid());
                        analyticsParams.put("packageName", "example.paymentapp");
                        analyticsParams.put("date", new Date(TimeUtils.now()));
                        analyticsParams.put("screenName", "payment");
                        AnalyticsManager.getInstance().with(context).pushEvent("EVENT_CLICK_CCDC_ADDNEW", analyticsParams);

                    }
                });




                break;
            }
            case "netbanking":
            {
                // Cleared for the same reason as the saved-card rows: recycled holders would
                // otherwise stack bank tiles.
                if (viewHolder.netbankingContainer.getChildCount() > 0) {
                    viewHolder.netbankingContainer.removeAllViews();
                }

                for (final PaymentOptions.Instrument.Option option: instrument.getOptions()) {
                    // Only quick options get a tile here; the full option list, quick or not, is
                    // reached through the more-banks sheet.
                    if (option.isQuickOption()) {
                        View view = LayoutInflater.from(context).inflate(R.layout.upi_item, null, false);
                        TextView name = view.findViewById(R.id.name);
                        ImageView logo = view.findViewById(R.id.logo);

                        Glide.with(context).load(option.getLogo()).into(logo);
                        name.setText(option.getName());

                        LinearLayout upiContainer = view.findViewById(R.id.option_container);

                        upiContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {



                                HashMap<String, Object> analyticsParams = new HashMap<>();
                                analyticsParams.put("uid", PreferenceManagerApp.getUid());
                                analyticsParams.put("packageName", "example.paymentapp");
                                analyticsParams.put("date", new Date(TimeUtils.now()));
                                analyticsParams.put("screenName", "payment");
                                // t carries the bank's display name.
                                analyticsParams.put("t", option.getName());
                                AnalyticsManager.getInstance().with(context).pushEvent("EVENT_CLICK_NETBANKING", analyticsParams);


                                // The type passed on is the instrument's own type, looked up again
                                // by headerIndex at click time.
                                paymentCallback.onPaymentOptionSelected(option, paymentMethods.getPaymentInstruments().get(headerIndex).getType());
                            }
                        });
                        // Each tile gets 32px of right padding to space it from the next.
                        upiContainer.setPadding(0, 0, 32, 0);

                        viewHolder.netbankingContainer.addView(view);
                    }

                }

                viewHolder.moreNetbankingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickHelper.onViewClicked();

                        // Lazily created on the first tap, then shown again on later taps.
                        if (paymentOptionsSheet == null) {
                            paymentOptionsSheet = new PaymentOptionsSheet(context, paymentMethods.getPaymentInstruments().get(headerIndex).getOptions(), paymentCallback, paymentMethods.getPaymentInstruments().get(headerIndex).getType());
                        }

                        paymentOptionsSheet.show();


                    }
                });


                break;
            }
            case "wallet":
            {
                if (viewHolder.walletContainer.getChildCount() > 0) {
                    viewHolder.walletContainer.removeAllViews();
                }

                // count is the option's position in the list. With three wallets, positions 0 and
                // 1 get the 32px bottom margin and position 2 gets none.
                int count = 0;
                for (final PaymentOptions.Instrument.Option option: instrument.getOptions()) {
                    View view = LayoutInflater.from(context).inflate(R.layout.wallet_item, null, false);
                    TextView name = view.findViewById(R.id.wallet_title);
                    ImageView logo = view.findViewById(R.id.wallet_logo);

                    Glide.with(context).load(option.getLogo()).into(logo);
                    name.setText(option.getName());

                    RelativeLayout walletContainer = view.findViewById(R.id.wallet_root);
                    walletContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {



                            HashMap<String, Object> analyticsParams = new HashMap<>();
                            analyticsParams.put("uid", PreferenceManagerApp.getUid());
                            analyticsParams.put("packageName", "example.paymentapp");
                            analyticsParams.put("date", new Date(TimeUtils.now()));
                            analyticsParams.put("screenName", "payment");
                            analyticsParams.put("t", option.getName());
                            AnalyticsManager.getInstance().with(context).pushEvent("EVENT_CLICK_PAYMENT_WALLET", analyticsParams);

                            paymentCallback.onPaymentOptionSelected(option, paymentMethods.getPaymentInstruments().get(headerIndex).getType());
                        }
                    });
                    // Every wallet but the last gets a bottom margin
                    if (count < paymentMethods.getPaymentInstruments().get(headerIndex).getOptions().size()-1) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.setMargins(0, 0, 0, 32);
                        walletContainer.setLayoutParams(params);
                    }

                    viewHolder.walletContainer.addView(view);
                    count++;
                }

                break;
            }
            case "upi":
            {
                // Collect the packages of installed apps that handle UPI payments
                Intent upiIntent = new Intent(Intent.ACTION_VIEW);
                upiIntent.setData(Uri.parse("upi://pay"));
                List<ResolveInfo> upiApps = context.getPackageManager().queryIntentActivities(upiIntent, 0);

                // Only package names are kept, so an app with several matching activities counts
                // once.
                Set upiOptions = new HashSet<String>();

                for(ResolveInfo info: upiApps) {
                    upiOptions.add(info.activityInfo.packageName);
                }


                if (viewHolder.upiContainer.getChildCount() > 0) {
                    viewHolder.upiContainer.removeAllViews();
                }

                boolean hasUpi = false;
                for (final PaymentOptions.Instrument.Option option: paymentMethods.getPaymentInstruments().get(headerIndex).getOptions()) {

                    // An option is shown only when its getPaymentMethod value equals the package
                    // name of one of those apps.
                    if (upiOptions.contains(option.getPaymentMethod())) {
                        View upi = LayoutInflater.from(context).inflate(R.layout.upi_item, null, false);
                        TextView name = upi.findViewById(R.id.name);
                        ImageView logo = upi.findViewById(R.id.logo);

                        Glide.with(context).load(option.getLogo()).into(logo);
                        name.setText(option.getName());

                        LinearLayout upiContainer = upi.findViewById(R.id.option_container);

                        upiContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {



                                HashMap<String, Object> analyticsParams = new HashMap<>();
                                analyticsParams.put("uid", PreferenceManagerApp.getUid());
                                analyticsParams.put("packageName", "example.paymentapp");
                                analyticsParams.put("date", new Date(TimeUtils.now()));
                                analyticsParams.put("screenName", "payment");
                                analyticsParams.put("t", option.getName());
                                AnalyticsManager.getInstance().with(context).pushEvent("EVENT_CLICK_UPI", analyticsParams);

                                paymentCallback.onPaymentOptionSelected(option, paymentMethods.getPaymentInstruments().get(headerIndex).getType());
                            }
                        });
                        upiContainer.setPadding(0, 0, 32, 0);

                        viewHolder.upiContainer.addView(upi);
                        hasUpi = true;
                    }


                }

                // When no option matched an installed app, a single add-UPI tile takes the place
                // of the list.
                if (!hasUpi) {
                    View addUpi = LayoutInflater.from(context).inflate(R.layout.add_upi_item, null, false);
                    LinearLayout addUpiButton = addUpi.findViewById(R.id.option_container);
                    addUpiButton.setPadding(0, 0, 32, 0);
                    viewHolder.upiContainer.addView(addUpi);
                }

                break;
            }
            case "quick":
            {

                // Cleared on each bind so recycled holders do not stack quick-pay rows.
                if (viewHolder.quickContainer.getChildCount() > 0) {
                    viewHolder.quickContainer.removeAllViews();
                }

                // view is declared outside the loop and reassigned by each handled type. The
                // default case uses continue, so an unknown type never adds the previous option's
                // view again or adds a null.
                View view = null;
                for (final PaymentOptions.Instrument.Option option :  instrument.getOptions()) {

                    // A fresh params object per option, with a 32px bottom margin, is applied to
                    // the netbanking, wallet and upi tiles.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 0, 32);


                    switch (option.getType()) {
                        case "netbanking": {


                            view = LayoutInflater.from(context).inflate(R.layout.quick_pay_item, null, false);
                            TextView name = view.findViewById(R.id.quick_title);
                            ImageView logo = view.findViewById(R.id.quick_logo);
            
                            // TextUtils.isEmpty covers both null and an empty URL, and either
                            // falls back to the bundled bank drawable; wallet and upi tiles always
                            // go through Glide.
                            if (TextUtils.isEmpty(option.getLogo())) {
                                imageLoader.loadDrawable(context, R.drawable.net_bank, logo);
                            }
                            else {
                                Glide.with(context).load(option.getLogo()).into(logo);
                            }
                            name.setText(option.getName());

                            RelativeLayout quickContainer = view.findViewById(R.id.quick_root);

                            quickContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {




                                    // Quick tiles report the option's own type rather than the
                                    // instrument type quick.
                                    paymentCallback.onPaymentOptionSelected(option, option.getType());

                                    logQuickPayClick("netbanking");

                                }
                            });

                            quickContainer.setLayoutParams(params);

                            break;
                        }
                        case "wallet":
                        case "upi": {

                            view = LayoutInflater.from(context).inflate(R.layout.quick_pay_item, null, false);
                            TextView name = view.findViewById(R.id.quick_title);
                            ImageView logo = view.findViewById(R.id.quick_logo);

                            Glide.with(context).load(option.getLogo()).into(logo);
                            name.setText(option.getName());

                            RelativeLayout quickContainer = view.findViewById(R.id.quick_root);

                            quickContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {




                                    paymentCallback.onPaymentOptionSelected(option, option.getType());

                                    logQuickPayClick(option.getType());

                                }
                            });

                            quickContainer.setLayoutParams(params);

                            break;
                        }
                        case "cards": {

                            view = LayoutInflater.from(context).inflate(R.layout.card_item, null, false);

                            final LinearLayout cvvContainer = view.findViewById(R.id.cvv_container);
                            RelativeLayout root = view.findViewById(R.id.container);
                            TextView cardNumber = view.findViewById(R.id.card_number);
                            final TextView cvvInvalid = view.findViewById(R.id.cvv_invalid);
                            final EditText cvvEdit = view.findViewById(R.id.cvv_edit);
                            ImageView activeIcon = view.findViewById(R.id.active_icon);
                            ImageView brandLogo = view.findViewById(R.id.brand_logo);

                            // The brand key for the icon is the logo string if it is set, else the
                            // name, else an empty string.
                            String logoUrl = option.getLogo() != null ? option.getLogo() : (option.getName() != null ? option.getName() : "");

                            imageLoader.loadDrawable(context, CardBrands.fromBrand(logoUrl).icon, brandLogo);
                            Button payNow = view.findViewById(R.id.pay_now);


                            cvvEdit.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                    cvvInvalid.setVisibility(View.GONE);

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
                            payNow.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {



                                    // Same numeric CVV check as for saved cards, with the minimum
                                    // looked up from the option's logo string.
                                    if (TextUtils.isEmpty(cvvEdit.getText()) || Integer.parseInt(cvvEdit.getText().toString()) < CardBrands.getMinCvv(option.getLogo())) {
                                        cvvInvalid.setVisibility(View.VISIBLE);
                                    }
                                    else {

                                        try {
                                            // The CVV is written into the option's own params
                                            // object, so a later tap replaces the cardSecurityCode
                                            // value; the type passed on is the literal cards.
                                            option.getParams().put("cardSecurityCode", cvvEdit.getText().toString());
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        paymentCallback.onPaymentOptionSelected(option, "cards");

                                        logQuickPayClick(option.getType());

                                    }

                                }
                            });


                            cardNumber.setText(option.getName());
                            
                            // Quick cards have no selection step: the CVV box is open from the
                            // start and the selection icon is hidden.
                            cvvContainer.setVisibility(View.VISIBLE);
                            activeIcon.setVisibility(View.GONE);

                            break;
                        }
                        default:
                            continue;
                    }

                    // Reached only from the netbanking, wallet, upi and cards cases.
                    viewHolder.quickContainer.addView(view);
                }

                break;
            }
        }

    }

    /**
     * Holders are recycled, so rotation and tag are reset on every bind before an expanded header
     * is re-marked.
     */
    @Override
    public void onBindGroupViewHolder(final HeaderViewHolder viewHolder, final int headerIndex) {
        super.onBindGroupViewHolder(viewHolder, headerIndex);

        final PaymentOptions.Instrument instrument =  this.paymentMethods.getPaymentInstruments().get(headerIndex);

        viewHolder.title.setText(instrument.getTitle());
        viewHolder.arrow.setRotation(0);
        viewHolder.arrow.setTag("Collapsed");

        // The arrow follows the tracked expand state. Only header 0 starts expanded, matching the
        // expand state set up in the constructor.
        if (headerExpanded.get(headerIndex)) {
            // The animation runs on every bind of an expanded header, so the arrow turns from 0
            // to 180 each time that row is rebound.
            rotateArrow(viewHolder.arrow, 0, 180).start();
            viewHolder.arrow.setTag("Expanded");
        }

        viewHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickHelper.onViewClicked();

                // A "Collapsed" tag calls expand and turns the arrow 0→180; anything else calls
                // collapse and turns it back 180→0.
                if (viewHolder.arrow.getTag().toString().equals("Collapsed")) {
                    // expand and collapse change the base adapter's state; headerExpanded is
                    // written alongside so the next bind of this header draws the arrow to match.
                    expand(headerIndex);
                    headerExpanded.put(headerIndex, true);
                    rotateArrow(viewHolder.arrow, 0, 180).start();
                    viewHolder.arrow.setTag("Expanded");
                }
                else {
                    collapse(headerIndex);
                    headerExpanded.put(headerIndex, false);
                    rotateArrow(viewHolder.arrow, 180, 0).start();
                    viewHolder.arrow.setTag("Collapsed");
                }
                // Logged after every toggle; logCardsMenuClick itself ignores every instrument but
                // cards.
                logCardsMenuClick(instrument);
            }
        });

    }



    /**
     * Always 1, whatever group is.
     */
    @Override
    public int getChildItemCount(int group) {
        // The single child holds all of the instrument's rows in its own containers.
        return 1;
    }

    @Override
    public int getGroupItemCount() {
        // There is one group fewer than there are instruments: with 5 instruments, groups 0 to 3
        // are shown and the instrument at index 4 gets no header.
        return this.paymentMethods.getPaymentInstruments().size() - 1;
    }


    /**
     * Header row made of the title, the clickable header area and the arrow. The arrow's tag,
     * Collapsed or Expanded, drives the click toggle.
     */
    public class HeaderViewHolder  extends RecyclerView.ViewHolder  {

        public TextView title;
        public RelativeLayout header;
        public ImageView arrow;

        public HeaderViewHolder(final View view) {
            super(view);

            title = view.findViewById(R.id.title);
            header = view.findViewById(R.id.payment_header);
            arrow = view.findViewById(R.id.arrow);
        }

    }

    /**
     * One holder class serves every instrument layout. findViewById returns null for ids missing
     * from the inflated layout, so fields for other types stay null and only the matching bind
     * case uses them.
     */
    public class InstrumentViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout addCardButton;
        public LinearLayout savedCardsContainer;
        public LinearLayout netbankingContainer;
        public LinearLayout moreNetbankingButton;
        public LinearLayout upiContainer;
        public LinearLayout walletContainer;
        public LinearLayout quickContainer;

        public InstrumentViewHolder(View childView) {
            super(childView);

            addCardButton = childView.findViewById(R.id.add_card_button);
            savedCardsContainer = childView.findViewById(R.id.saved_card_container);
            netbankingContainer = childView.findViewById(R.id.banks_container);
            moreNetbankingButton = childView.findViewById(R.id.more_banks_button);
            upiContainer = childView.findViewById(R.id.upi_container);
            walletContainer = childView.findViewById(R.id.wallet_container);
            quickContainer = childView.findViewById(R.id.quick_container);

        }

    }

    /**
     * Returns the animator unstarted so each caller starts it. It animates the view's rotation
     * property from startAngle to endAngle over 200 ms, slowing toward the end.
     */
    public ObjectAnimator rotateArrow(View view, float startAngle, float endAngle) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "rotation", startAngle, endAngle);
        objectAnimator.setDuration(200L);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        return objectAnimator;
    }

    /**
     * Adds one to group: 0 gives 1, 2 gives 3.
     */
    @Override
    public int getChildItemViewType(int group, int position) {
        // Because each group gets its own view type, RecyclerView never hands a holder built for
        // one instrument's layout to another instrument, whose containers would be missing.
        return group + 1;
    }

    /**
     * Maps the instrument type to its layout. Any other type leaves child null, which
     * RecyclerView.ViewHolder rejects with an IllegalArgumentException when
     * onCreateChildViewHolder wraps it.
     */
    public final View getViewForType(PaymentOptions.Instrument instrument, ViewGroup parent) {
        View child = null;

        switch (instrument.getType()) {
            case "cards": {

                child = inflateCardsView(parent);

                break;
            }
            case "netbanking": {

                child = inflateNetbankingView(parent);

                break;
            }
            case "wallet": {
                child = inflateWalletView(parent);
                break;
            }
            case "upi": {
                child = inflateUpiView(parent);
                break;
            }
            case "quick": {
                child = inflateQuickView(parent);
                break;
            }
        }

        return child;
    }

    /**
     * Each instrument layout has to contain the container ids that InstrumentViewHolder looks up
     * and the matching bind case uses.
     */
    public final View inflateCardsView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.cards_instrument, parent,false);
    }

    public final View inflateNetbankingView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.netbanking_instrument, parent, false);
    }
    public final View inflateUpiView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.upi_instrument, parent,false);
    }
    public final View inflateWalletView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.wallet_instrument, parent,false);
    }

    public final View inflateQuickView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.quick_pay_instrument, parent,false);
    }



    /**
     * t is the tapped option's type, and every quick-pay tap shares the same event name.
     */
    public void logQuickPayClick(String t) {

        HashMap<String, Object> analyticsParams = new HashMap<>();
        analyticsParams.put("uid", PreferenceManagerApp.getUid());
        analyticsParams.put("packageName", "example.paymentapp");
        analyticsParams.put("date", new Date(TimeUtils.now()));
        analyticsParams.put("screenName", "payment");
        analyticsParams.put("t", t);
        AnalyticsManager.getInstance().with(context).pushEvent("EVENT_CLICK_QUICKPAY", analyticsParams);

    }

    /**
     * A null instrument or any type other than cards logs nothing; putting the constant first in
     * equals also copes with a null type.
     */
    public void logCardsMenuClick(PaymentOptions.Instrument instrument) {

        if (instrument != null && "cards".equals(instrument.getType())) {

            HashMap<String, Object> analyticsParams = new HashMap<>();
            analyticsParams.put("uid", PreferenceManagerApp.getUid());
            analyticsParams.put("packageName", "example.paymentapp");
            analyticsParams.put("date", new Date(TimeUtils.now()));
            analyticsParams.put("screenName", "payment");
            AnalyticsManager.getInstance().with(context).pushEvent("EVENT_CLICK_CCDC_MENU", analyticsParams);

        }

    }


}
