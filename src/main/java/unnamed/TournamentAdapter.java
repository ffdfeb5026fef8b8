/*
 * Feeds a RecyclerView a mixed list of banners, regular tournaments and private tournaments, plus
 * an optional loading footer, choosing each row type from the item's class. onBindViewHolder fills
 * the card fields both tournament kinds share, then hands off to bindRegularTournament or
 * bindPrivateTournament. Those compare the current time with the tournament's times to pick a
 * countdown, live or ended state, along with the join button's text, look and click action. Each
 * bound countdown view is kept in countdownViews so stopCountdowns can halt them when the adapter
 * is detached, and a finished countdown asks the listener to refresh. Binding the second-to-last
 * item while the footer shows asks for more items, and selectedPosition drives a highlight or dim
 * overlay on each banner and tournament card.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.misaria.sdk.MisariaAssistant;
import com.misaria.sdk.MisariaAssistantException;

import in.ludo.supreme.R;
import in.ludo.supreme.ActivityTournamentLobby;
import in.ludo.supreme.utils.GenericCTAHandler;
import in.ludo.supreme.utils.PreferenceManagerApp;
import in.ludo.supreme.utils.customviews.customCountdownView.CountdownView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TournamentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter position of the highlighted row, or -1 for none; with -1 every selection overlay is
     * hidden, otherwise all cards get an overlay and only this one gets the highlight colour.
     */
    public int selectedPosition = -1;
    public Context context;
    /**
     * Holds BannerItem, Tournament and RegularTournament entries that the adapter reads directly,
     * so the owner must notify the adapter after changing it.
     */
    public ArrayList<Object> items;
    public TournamentActionListener listener;
    /**
     * When true, one extra row past the end of items is reported as the footer, and binding the
     * second-to-last item requests more data.
     */
    public boolean showLoadingFooter = false;
    /**
     * Countdown views seen during binding, keyed by the view's hashCode, so rebinding a recycled
     * holder overwrites its own entry instead of adding another.
     */
    public SparseArray<CountdownView> countdownViews;
    public AppSession appConfig = AppSession.getInstance();
    /**
     * View type ids returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder; they must stay distinct.
     */
    public int VIEW_TYPE_TOURNAMENT = 0, VIEW_TYPE_FOOTER = 1, VIEW_TYPE_BANNER = 2, VIEW_TYPE_PRIVATE_TOURNAMENT = 3;
    /**
     * Sizing factors for the join button and prize text: width is screen width divided by
     * cardWidthDivisor, and height is that width divided by cardHeightRatio.
     */
    public float cardHeightRatio = 2.479F, cardWidthDivisor = 3.400F;

    public TournamentAdapter(Context context, ArrayList<Object> items, TournamentActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        countdownViews = new SparseArray<>();
    }

    /**
     * Stops every stored countdown; entries are not removed, so the same views start again if
     * startCountdown runs on them at a later bind.
     */
    public void stopCountdowns() {
        if (countdownViews == null) {
            return;
        }
        AppLogger.log("TournamentAdapter", "size :  " + countdownViews.size());
        // Walks the array by index and fetches each view through keyAt, because the keys are
        // hashCodes, not positions.
        for (int i = 0, n = countdownViews.size(); i < n; i++) {
            CountdownView countdownView = countdownViews.get(countdownViews.keyAt(i));
            if (countdownView != null) {
                countdownView.stop();
            }
        }
    }

    /**
     * Picks the countdown's visible units from the remaining milliseconds. The icon is reset to
     * the normal one first, so a recycled holder does not keep a red icon from an earlier bind.
     */
    public void updateCountdown(CountdownView countdownView, ImageView icon, long timeRemaining){
        icon.setImageResource(R.drawable.countdown_icon);
        // Over 24 hours (86,400,000 ms) it shows days and hours, e.g. 90,000,000 ms is 1d 1h.
        if (timeRemaining > 86400000) {
            countdownView.showTimeUnits(true, true, false, false, false);
            CountdownConfig.Builder config = new CountdownConfig.Builder();
            config.setDaySuffix("d");
            config.setHourSuffix("h");
            config.setShowDay(Boolean.TRUE);
            config.setShowHour(Boolean.TRUE);
            countdownView.applyConfig(config.build());
        } else if (timeRemaining < 86400000 && timeRemaining > 3600000) {
            countdownView.showTimeUnits(false, true, true, false, false);
            CountdownConfig.Builder config = new CountdownConfig.Builder();
            config.setHourSuffix("h");
            config.setMinuteSuffix("m");
            config.setShowHour(Boolean.TRUE);
            config.setShowMinute(Boolean.TRUE);
            countdownView.applyConfig(config.build());
        } else if (timeRemaining < 3600000) {
            countdownView.showTimeUnits(false, false, true, true, false);
            CountdownConfig.Builder config = new CountdownConfig.Builder();
            config.setMinuteSuffix("m");
            config.setSecondSuffix("s");
            config.setMinuteColor(timeRemaining < 180000 ? context.getResources().getColor(R.color.red) : context.getResources().getColor(in.ludo.supreme.R.color.white));
            config.setSecondColor(timeRemaining < 180000 ? context.getResources().getColor(R.color.red) : context.getResources().getColor(in.ludo.supreme.R.color.white));
            config.setShowMinute(Boolean.TRUE);
            config.setShowSecond(Boolean.TRUE);
            countdownView.applyConfig(config.build());
            if (timeRemaining < 180000){
                //show red countdown icon
                icon.setImageResource(R.drawable.countdown_icon_red);
            }
            else{
                //show white countdown icon
                icon.setImageResource(R.drawable.countdown_icon);
            }
        }
    }

    /**
     * Swaps the countdown for the status text and removes the end listener, so a countdown left on
     * a recycled holder cannot trigger a refresh.
     */
    public final void hideCountdown(TournamentViewHolder viewHolder){
        viewHolder.countdownView.setVisibility(View.GONE);
        viewHolder.statusText.setVisibility(View.VISIBLE);
        viewHolder.countdownView.setOnCountdownEndListener(null);
        viewHolder.countdownIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Null items count as zero rows; with the footer shown, 10 items give 11 rows.
        return items == null ? 0 : showLoadingFooter ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The index one past the last item exists only while the footer is counted, so that index
        // is the footer.
        if (position == items.size()) {
            return VIEW_TYPE_FOOTER;
        }
        else if (items.get(position) instanceof BannerItem) {
            return VIEW_TYPE_BANNER;
        }else if(items.get(position) instanceof Tournament){
            return VIEW_TYPE_PRIVATE_TOURNAMENT;
        }
        return VIEW_TYPE_TOURNAMENT;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row has nothing to bind, so its holder fields are never read.
        if (holder.getItemViewType() == VIEW_TYPE_FOOTER) {
            return;
        } else if (holder.getItemViewType() == VIEW_TYPE_BANNER) {
            BannerViewHolder bannerViewHolder = (BannerViewHolder) holder;
            BannerItem bannerData = (BannerItem) items.get(position);
            bannerViewHolder.bindBanner(appConfig, context, bannerData);
            // The selection overlay is applied on every bind after the banner content, because a
            // recycled holder keeps its previous overlay state.
            bindBannerSelection(bannerViewHolder, position);
        } else if(holder.getItemViewType() == VIEW_TYPE_TOURNAMENT){
            TournamentViewHolder viewHolder = (TournamentViewHolder) holder;
            RegularTournament tournament = (RegularTournament) items.get(position);
            viewHolder.nameText.setText(tournament.getName());
            // The name background and colour are reset on each bind before the type switch,
            // because the mega case replaces the background and a recycled holder would otherwise
            // keep it.
            viewHolder.nameText.setBackground(context.getResources().getDrawable(R.drawable.flat_red_bottom_radius));
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.footerText.setText(tournament.getCardFooterMessage());

            // The footer icon shows only when there is a footer message; a null or empty message
            // hides it.
            if (tournament.getCardFooterMessage() == null || tournament.getCardFooterMessage().isEmpty()) {
                viewHolder.footerIcon.setVisibility(View.GONE);
            } else viewHolder.footerIcon.setVisibility(View.VISIBLE);

            // Edits the layout params objects in place, sizing both the join button and the prize
            // text from screen width. For example, a 1080 px screen gives 1080 / 3.4 = 317 px wide
            // and 317 / 2.479 = 127 px high after int truncation.
            LinearLayout.LayoutParams joinConstraintParams = (LinearLayout.LayoutParams) viewHolder.joinButton.getLayoutParams();
            joinConstraintParams.width = (int) (appConfig.screenWidth / cardWidthDivisor);
            joinConstraintParams.height = (int) (joinConstraintParams.width / cardHeightRatio);
            joinConstraintParams = (LinearLayout.LayoutParams) viewHolder.prizeText.getLayoutParams();
            joinConstraintParams.width = (int) (appConfig.screenWidth / cardWidthDivisor);
            joinConstraintParams.height = (int) (joinConstraintParams.width / cardHeightRatio);

            // MEGA_TOURNAMENT gets a red card and a lighter name background; every other type
            // string, including unknown ones, gets the orange card and the clock footer icon.
            switch (tournament.getTournamentType()){
                case "MEGA_TOURNAMENT":
                    viewHolder.nameText.setBackground(context.getResources().getDrawable(R.drawable.top_radius_light_red));
                    viewHolder.cardLayout.setBackground(context.getResources().getDrawable(R.drawable.background_red));
                    break;
                case "PLAY_WITH_MONEY":
                case "PLAY_FOR_FREE":
                default:
                    viewHolder.cardLayout.setBackground(context.getResources().getDrawable(R.drawable.flat_light_orange_border_radius));
                    viewHolder.footerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clock_background));
                    break;
            }

            // Regular cards have no round count, so the rounds row is hidden.
            viewHolder.roundsRow.setVisibility(View.GONE);

            // Runs after the message check, so the config rule hides the icon even when a footer
            // message exists.
            if (ConfigUtils.shouldHideFooterIcon(context)) {
                viewHolder.footerIcon.setVisibility(View.GONE);
            }

            // The prize pot is keyed by seat count as a string, and the card shows the prize for a
            // full table; e.g. 4 max players looks up key "4".
            String maxPlayers = tournament.getMaxNumberOfPlayers().toString();
            if (tournament.getPrizePot() != null && tournament.getPrizePot().containsKey(maxPlayers)) {
                Float prizeAmount = tournament.getPrizePot().get(maxPlayers);
                // Whole amounts print without decimals and others with one, so 500.0 shows ₹500
                // and 12.5 shows ₹12.5.
                if (prizeAmount % 1 == 0)
                    viewHolder.prizeText.setText(String.format("₹%d", Math.round(prizeAmount)));
                else
                    viewHolder.prizeText.setText(String.format("₹%.1f", prizeAmount));
            } else {
                // Clears any text left from a previous bind when no prize exists for this seat
                // count.
                viewHolder.prizeText.setText("");
            }

            // The info row opens this tournament's prize distribution; the lambda captures this
            // item, and a new listener replaces the old one on each bind.
            viewHolder.infoRow.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPrizeDistributionClick(tournament.getDistribution(), tournament.getEntryFee(), tournament.getMaxNumberOfPlayers(), tournament.getName());
                }
            });

            // Fills the registrations format string from resources with the registration count.
            viewHolder.registrationsText.setText(String.format(context.getResources().getString(R.string.registrations), tournament.getNumRegistrations()));

            // Sets the time-dependent state, join button and countdown; it runs after the shared
            // fields so its status and button settings take effect last.
            bindRegularTournament(tournament, viewHolder, position);

            // Trigger loadMore when the second last item is bound
            if (position == items.size() - 2 && showLoadingFooter) {
                // With 20 items plus the footer, this fires when position 18 binds. A banner at
                // that position never triggers it, because only the tournament branches run this
                // check.
                if (listener != null) {
                    listener.onLoadMore();
                }
            }

            // Registered after binding so stopCountdowns can reach this holder's countdown; the
            // same key is overwritten on rebind.
            countdownViews.put(viewHolder.countdownView.hashCode(), viewHolder.countdownView);
            // The overlay is applied last so it reflects the current selectedPosition.
            bindTournamentSelection(viewHolder, position);
        }else{
            TournamentViewHolder viewHolder = (TournamentViewHolder) holder;
            // Private tournament card: the same layout as the regular one, but sized by
            // getMaxParticipants, with a fixed private background and the rounds row shown.
            Tournament privateTournament = (Tournament) items.get(position);
            viewHolder.nameText.setText(privateTournament.getName());
            viewHolder.nameText.setBackground(context.getResources().getDrawable(R.drawable.flat_red_bottom_radius));
            viewHolder.nameText.setTextColor(context.getResources().getColor(R.color.white));
            viewHolder.footerText.setText(privateTournament.getCardFooterMessage());

            if (privateTournament.getCardFooterMessage() == null || privateTournament.getCardFooterMessage().isEmpty()) {
                viewHolder.footerIcon.setVisibility(View.GONE);
            } else viewHolder.footerIcon.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams joinConstraintParams = (LinearLayout.LayoutParams) viewHolder.joinButton.getLayoutParams();
            joinConstraintParams.width = (int) (appConfig.screenWidth / cardWidthDivisor);
            joinConstraintParams.height = (int) (joinConstraintParams.width / cardHeightRatio);
            joinConstraintParams = (LinearLayout.LayoutParams) viewHolder.prizeText.getLayoutParams();
            joinConstraintParams.width = (int) (appConfig.screenWidth / cardWidthDivisor);
            joinConstraintParams.height = (int) (joinConstraintParams.width / cardHeightRatio);

            // Private cards always use the private background and clock icon whatever their type;
            // the type only affects the join button in bindPrivateTournament.
            viewHolder.cardLayout.setBackground(context.getResources().getDrawable(R.drawable.flat_light_orange_border_radius_private_tournament));
            viewHolder.footerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.clock_background));

            if (ConfigUtils.shouldHideFooterIcon(context)) {
                viewHolder.footerIcon.setVisibility(View.GONE);
            }

            // Looks up the prize pot with the participant cap as a string key and follows the same
            // formatting rules as the regular card.
            String maxPlayers = privateTournament.getMaxParticipants().toString();
            if (privateTournament.getPrizePot() != null && privateTournament.getPrizePot().containsKey(maxPlayers)) {
                Float prizeAmount = privateTournament.getPrizePot().get(maxPlayers);
                if (prizeAmount % 1 == 0)
                    viewHolder.prizeText.setText(String.format("₹%d", Math.round(prizeAmount)));
                else
                    viewHolder.prizeText.setText(String.format("₹%.1f", prizeAmount));
            } else {
                viewHolder.prizeText.setText("");
            }

            viewHolder.infoRow.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onPrizeDistributionClick(privateTournament.getDistribution(), privateTournament.getEntryFee(), privateTournament.getMaxParticipants(), privateTournament.getName());
                }
            });

            viewHolder.registrationsText.setText(String.format(context.getResources().getString(R.string.registrations), privateTournament.getNumRegistrations()));

            // Private cards show their number of rounds as text.
            viewHolder.roundsRow.setVisibility(View.VISIBLE);
            viewHolder.roundsText.setText(String.valueOf(privateTournament.getNumberOfRounds()));

            // Runs after the info row listener above and starts by clearing it, so on private
            // cards the info row ends up with a join action or none.
            bindPrivateTournament(privateTournament, viewHolder, position);

            // Trigger loadMore when the second last item is bound
            if (position == items.size() - 2 && showLoadingFooter) {
                if (listener != null) {
                    listener.onLoadMore();
                }
            }

            countdownViews.put(viewHolder.countdownView.hashCode(), viewHolder.countdownView);
            bindTournamentSelection(viewHolder, position);

        }
    }

    /**
     * Banner rows get their own holder. The footer and both tournament types use
     * TournamentViewHolder, the footer with a different layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_BANNER) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_view, parent, false);
            return new BannerViewHolder(itemView);
        }
        else{
            View view = (viewType == VIEW_TYPE_FOOTER)?
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.removed_item_view, parent, false) :
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.tournament_item_view, parent, false);

            return new TournamentAdapter.TournamentViewHolder(view);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Stops all countdowns when the list releases the adapter, so their timers do not keep
        // running for detached views.
        stopCountdowns();
    }

    /**
     * Called from each countdown's end listener; synchronized so concurrent calls run one at a
     * time. The listener must be set, since it is called without a null check.
     */
    public synchronized void onCountdownFinished(int position) {
        listener.onRefresh();
    }

    /**
     * Holds the banner image, its clickable container and the selection overlay, all looked up
     * from the banner layout.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerImage;
        public ConstraintLayout bannerLayout;
        public View highlightView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.bannerImage);
            bannerLayout = itemView.findViewById(R.id.bannerLayout);
            highlightView = itemView.findViewById(R.id.selectionView);
        }

        public void bindBanner(AppSession appConfig, Context context, BannerItem bannerData) {
            // An animated GIF URL takes precedence. The static image URL is used only when the GIF
            // URL is null or empty, and with neither the image view is not reloaded.
            if (bannerData.getGifUrl() != null && !bannerData.getGifUrl().isEmpty()) {
                RequestBuilder gifRequest = (RequestBuilder) Glide.with(context).asGif()
                        .placeholder(R.drawable.background_red);
                gifRequest.load(bannerData.getGifUrl());
                gifRequest.transition(DrawableTransitionOptions.withCrossFade());
                // A custom target puts the decoded GifDrawable straight into the banner image
                // view.
                gifRequest.into(new ImageViewTarget<GifDrawable>(bannerImage) {
                    @Override
                    public void setResource(GifDrawable resource) {
                        BannerViewHolder.this.bannerImage.setImageDrawable(resource);
                    }
                });
            } else if (bannerData.getImageUrl() != null && !bannerData.getImageUrl().isEmpty()) {
                RequestBuilder imageRequest = (RequestBuilder) Glide.with(context).asDrawable()
                        .placeholder(R.drawable.background_red);
                imageRequest.load(bannerData.getImageUrl());
                imageRequest.transition(DrawableTransitionOptions.withCrossFade());
                imageRequest.into(bannerImage);
            }
            // A tap marks user activity and runs the banner's call-to-action. It then reports the
            // click to the analytics client with the user id, current time, banner code and a
            // fixed location label.
            bannerLayout.setOnClickListener(v -> {
                AppInitializer.onUserAction();

                new GenericCTAHandler(context, bannerData.getCta()).handleCta();

                HashMap<String, Object> eventParams = new HashMap<>();
                eventParams.put("uid", PreferenceManagerApp.getUid());
                eventParams.put("packageName", "com.example.gameapp");
                eventParams.put("date", new Date(TimeUtils.currentTimeMillis()));
                eventParams.put("bannerName", bannerData.getCode());
                eventParams.put("bannerLocation", "Tournament Banners");
                AnalyticsManager.getInstance().getClient(context).pushEvent(AnalyticsManager.getInstance().bannerClickEvent, eventParams);
            });
        }
    }

    /**
     * Looks up every card view once at creation; the footer layout also uses this class, and ids
     * absent from that layout leave their fields null.
     */
    public static class TournamentViewHolder extends RecyclerView.ViewHolder {
        public ConstraintLayout cardLayout, detailsLayout;
        public TextView nameText, footerText;
        public LinearLayout infoRow;
        public ImageView footerIcon, countdownIcon;
        public TextView statusText, prizeText, prizeLabel;
        public TextView registrationsText, ownerLabel;
        public CountdownView countdownView;
        public TextView joinButton;
        public View selectionView;
        public ProgressBar progressBar;
        public LinearLayout roundsRow;
        public TextView roundsText;

        public TournamentViewHolder(View view) {
            super(view);
            cardLayout = view.findViewById(R.id.mainLayout);
            nameText = view.findViewById(R.id.tournamentNameText);
            footerIcon = view.findViewById(R.id.footerIcon);
            countdownIcon = view.findViewById(R.id.countdownIcon);
            infoRow = view.findViewById(R.id.infoRow);
            statusText = view.findViewById(R.id.statusText);
            prizeText = view.findViewById(R.id.prizeText);
            prizeLabel = view.findViewById(R.id.prizeLabel);
            joinButton = view.findViewById(R.id.joinButton);
            detailsLayout = view.findViewById(R.id.detailsLayout);
            countdownView = view.findViewById(R.id.countdownView);
            footerText = view.findViewById(R.id.footerText);
            registrationsText = view.findViewById(R.id.participants);
            ownerLabel = view.findViewById(R.id.owner);
            progressBar = view.findViewById(R.id.progressBar);
            selectionView = view.findViewById(R.id.selectionView);
            roundsRow = view.findViewById(R.id.roundsRow);
            roundsText = view.findViewById(R.id.roundsText);
        }

        /**
         * Asks the assistant SDK to play a finger animation over this whole card at the given
         * position. The two tap-and-join interaction names get a click animation; any other name
         * gets a hover animation.
         */
        public void triggerMisariaAnimation(String animation, int position, ActivityTournamentLobby.ErrorHandler errorHandler) {
            ViewInteraction.Builder misariaModelBuilder = ViewInteraction.Builder.create();
            misariaModelBuilder.setInteractionName(animation);

            if(animation.equals("LOBBY_TAP_AND_JOIN") || animation.equals("LOBBY_TAP_AND_JOIN_2")) {
                misariaModelBuilder.setTargetView(itemView);
                misariaModelBuilder.setPosition(position);
                misariaModelBuilder.setFingerAnimation(MisariaAssistant.MisariaFingerAnim.ANIM_CLICK_BRIGHT);
            } else {
                misariaModelBuilder.setTargetView(itemView);
                misariaModelBuilder.setPosition(position);
                misariaModelBuilder.setFingerAnimation(MisariaAssistant.MisariaFingerAnim.ANIM_HOVER_BRIGHT);
            }
            ViewInteraction misariaModel = new ViewInteraction(misariaModelBuilder);

            // A failed request goes first to the caller's error handler and is then logged and
            // recorded, so the exception does not escape to the caller.
            try {
                MisariaAssistant.requestInteraction(misariaModel);
            } catch (MisariaAssistantException e) {
                errorHandler.handle(e);
                ErrorReporter.log("Misaria crashed in TournamentAdapter");
                ErrorReporter.recordException(e);
            }
        }
    }

    /**
     * Callbacks the host implements: a join for each tournament kind, a refresh after a countdown
     * ends, paging, and opening the prize distribution.
     */
    public interface TournamentActionListener {
        void onTournamentJoin(LudoTournament tournament);
        void onRefresh();
        void onLoadMore();
        void onPrizeDistributionClick(Map<String, Map<String, Float>> distribution, int entryFee, int numSeats, String name);

        void onPrivateTournamentJoin(Tournament tournament);
    }

    /**
     * With no selection the overlay is hidden. Otherwise every banner shows it, the selected one
     * in light purple and the rest in the dim overlay colour, all clickable so the overlay takes
     * the taps.
     */
    public final void bindBannerSelection(BannerViewHolder holder, int position) {
        if (selectedPosition != -1) {
            if(selectedPosition == position) {
                holder.highlightView.setVisibility(View.VISIBLE);
                holder.highlightView.setBackgroundColor(context.getResources().getColor(R.color.moreTransparentPurple));
                holder.highlightView.setClickable(true);
            } else {
                holder.highlightView.setVisibility(View.VISIBLE);
                holder.highlightView.setBackgroundColor(context.getResources().getColor(R.color.misaria_overlay));
                holder.highlightView.setClickable(true);
            }
        } else holder.highlightView.setVisibility(View.GONE);
    }

    /**
     * Applies the same rule as bindBannerSelection to the tournament card's selection view.
     */
    public final void bindTournamentSelection(TournamentViewHolder holder, int position) {
        if (selectedPosition != -1) {
            if(selectedPosition == position) {
                holder.selectionView.setVisibility(View.VISIBLE);
                holder.selectionView.setBackgroundColor(context.getResources().getColor(R.color.moreTransparentPurple));
                holder.selectionView.setClickable(true);
            } else {
                holder.selectionView.setVisibility(View.VISIBLE);
                holder.selectionView.setBackgroundColor(context.getResources().getColor(R.color.misaria_overlay));
                holder.selectionView.setClickable(true);
            }
        } else holder.selectionView.setVisibility(View.GONE);
    }

    /**
     * Resolves the card's state in three windows around the start time T. Up to and including T
     * shows a countdown, up to T + 60,000 ms shows live or ended by registration status, and later
     * shows ended.
     */
    public final void bindRegularTournament(RegularTournament tournament, TournamentViewHolder viewHolder, int position) {
        // Cleared first because the holder may be recycled; branches that set no listener leave
        // the button with no click action.
        viewHolder.joinButton.setOnClickListener(null);
        String freeString = context.getResources().getString(R.string.free);
        // A positive entry fee shows in rupees, e.g. 50 becomes ₹50; zero or less shows the
        // localized free text.
        String joinText = (tournament.getEntryFee() > 0) ? String.format("₹%d", tournament.getEntryFee()) : freeString;
        viewHolder.joinButton.setText(joinText);
        viewHolder.joinButton.setTextColor(context.getResources().getColor(in.ludo.supreme.R.color.white));
        // Mega tournaments get the red button and all others the orange one; the branches below
        // may replace it.
        if(tournament.getTournamentType().equals("MEGA_TOURNAMENT")) viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_red_oval_corner_angled));
        else viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_orange_oval_corner_angled));

        // Before or at the start time it counts down to the start, e.g. 120,000 ms left starts a
        // 2m 0s countdown.
        if (TimeUtils.currentTimeMillis() <= tournament.getStartTime()) {
            startCountdown(viewHolder, tournament.getStartTime() - TimeUtils.currentTimeMillis());

            // A non-empty registration status means the user is registered, so the button reads
            // rejoin and still calls onTournamentJoin.
            if (!tournament.getRegistrationStatus().isEmpty()){
                viewHolder.joinButton.setText(context.getResources().getString(R.string.rejoin));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_colour_proceed_corner));
                viewHolder.joinButton.setOnClickListener(v -> {
                    AppInitializer.onUserAction();
                    if (null != listener) {
                        listener.onTournamentJoin(tournament);
                    }
                });
            } else if(tournament.getNumRegistrations().equals(tournament.getMaxParticipants())) {
                // The counts are compared with equals, so boxed values match by value. A full
                // tournament shows completed, and tapping only shows a toast.
                viewHolder.joinButton.setText(context.getResources().getString(R.string.completed));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
                viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
                viewHolder.joinButton.setOnClickListener(v -> {
                    AppInitializer.onUserAction();
                    Toast.makeText(context, context.getResources().getString(R.string.fully_registered_add_text), Toast.LENGTH_SHORT).show();
                });
            } else {
                // Registration is open: tapping join passes this tournament to the listener.
                viewHolder.joinButton.setOnClickListener(v -> {
                    AppInitializer.onUserAction();
                    if (null != listener) {
                        listener.onTournamentJoin(tournament);
                    }
                });
            }

        } else if (TimeUtils.currentTimeMillis() <= tournament.getStartTime() + 60_000L) {

            // Within one minute after the start (T < now <= T + 60,000 ms) the status text
            // replaces the countdown. For example, 30,000 ms after the start lands here, while
            // 61,000 ms after falls to the ended branch.
            hideCountdown(viewHolder);

            // Tournament has started: show live or ended state
            if (tournament.getRegistrationStatus().isEmpty() || tournament.getRegistrationStatus().equals("TABLE_LEFT")) {
                // Not registered, or status TABLE_LEFT: the card shows as ended.
                viewHolder.statusText.setText(context.getResources().getString(R.string.ended));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reddish_coral));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
                viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
            } else if (tournament.getRegistrationStatus().equals("TABLE_NOT_ASSIGNED") || tournament.getRegistrationStatus().equals("PLAYING_ON_DIFFERENT_TABLE")) {
                // TABLE_NOT_ASSIGNED or PLAYING_ON_DIFFERENT_TABLE: the card shows as live with
                // rejoin text.
                viewHolder.statusText.setText(context.getResources().getString(R.string.live));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_bright));
                viewHolder.joinButton.setText(context.getResources().getString(R.string.rejoin));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_colour_proceed_corner));
            } else {
                // For any other status, isJoinable chooses between a live card with a working join
                // button and an ended card offering comeback.
                if (tournament.isJoinable()) {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.live));
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_bright));
                    viewHolder.joinButton.setText(context.getResources().getString(R.string.join));
                    viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_colour_proceed_corner));
                    viewHolder.joinButton.setOnClickListener(v -> {
                        AppInitializer.onUserAction();
                        if (null != listener) {
                            listener.onTournamentJoin(tournament);
                        }
                    });
                } else {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.ended));
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reddish_coral));
                    viewHolder.joinButton.setText(context.getResources().getString(R.string.comeback));
                    viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
                    viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
                }
            }

        } else { // Tournament is over
            // More than 60,000 ms after the start the card shows as ended. A registered user sees
            // rejoin text, and the button keeps the listener that was cleared at the top.
            viewHolder.statusText.setText(context.getResources().getString(R.string.ended));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reddish_coral));
            viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
            viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
            hideCountdown(viewHolder);
            if (!tournament.getRegistrationStatus().isEmpty())
                viewHolder.joinButton.setText(context.getResources().getString(R.string.rejoin));
        }
    }

    /**
     * Uses the same three-window scheme as bindRegularTournament on different times. It counts
     * down up to and including registration end R, shows live or ended while now is before
     * tournament start S, and shows ended from S on; join taps go to onPrivateTournamentJoin.
     */
    public final void bindPrivateTournament(Tournament privateTournament, TournamentViewHolder viewHolder, int position) {
        viewHolder.joinButton.setOnClickListener(null);
        // Also clears the info row; in the joinable branches below it gets the same join listener
        // as the button.
        viewHolder.infoRow.setOnClickListener(null);
        String freeString = context.getResources().getString(R.string.free);
        String joinText = (privateTournament.getEntryFee() > 0) ? String.format("₹%d", privateTournament.getEntryFee()) : freeString;
        viewHolder.joinButton.setText(joinText);
        viewHolder.joinButton.setTextColor(context.getResources().getColor(in.ludo.supreme.R.color.white));
        if(privateTournament.getTournamentType().equals("MEGA_TOURNAMENT")) viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_red_oval_corner_angled));
        else viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_orange_oval_corner_angled));

        // Counts down to registration close rather than to the start, e.g. R 300,000 ms away shows
        // 5m 0s.
        if (TimeUtils.currentTimeMillis() <= privateTournament.getRegistrationEndTime()) {
            startCountdown(viewHolder, privateTournament.getRegistrationEndTime() - TimeUtils.currentTimeMillis());

            if (!privateTournament.getRegistrationStatus().isEmpty()){
                viewHolder.joinButton.setText(context.getResources().getString(R.string.rejoin));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_colour_proceed_corner));
                // One listener instance is shared by the button and the info row, so both start
                // the same join.
                View.OnClickListener onClickListener = v -> {
                    AppInitializer.onUserAction();
                    if (null != listener) {
                        listener.onPrivateTournamentJoin(privateTournament);
                    }
                };
                viewHolder.joinButton.setOnClickListener(onClickListener);
                viewHolder.infoRow.setOnClickListener(onClickListener);
            } else if(privateTournament.getNumRegistrations().equals(privateTournament.getMaxParticipants())) {
                // A full private tournament gets the completed look: tapping only shows a toast,
                // and the info row keeps no listener.
                viewHolder.joinButton.setText(context.getResources().getString(R.string.completed));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
                viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
                viewHolder.joinButton.setOnClickListener(v -> {
                    AppInitializer.onUserAction();
                    Toast.makeText(context, context.getResources().getString(R.string.fully_registered_add_text), Toast.LENGTH_SHORT).show();
                });
            } else {
                View.OnClickListener onClickListener = v -> {
                    AppInitializer.onUserAction();
                    if (null != listener) {
                        listener.onPrivateTournamentJoin(privateTournament);
                    }
                };
                viewHolder.joinButton.setOnClickListener(onClickListener);
                viewHolder.infoRow.setOnClickListener(onClickListener);
            }

        } else if (TimeUtils.currentTimeMillis() < privateTournament.getTournamentStartTime()) {

            // Registration is closed but the tournament has not started (R < now < S). Unlike the
            // regular card there is no fixed one-minute window; the gap comes from the
            // tournament's own times.
            hideCountdown(viewHolder);

            // Registration closed: show live or ended state
            if (privateTournament.getRegistrationStatus().isEmpty() || privateTournament.getRegistrationStatus().equals("TABLE_LEFT")) {
                viewHolder.statusText.setText(context.getResources().getString(R.string.ended));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reddish_coral));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
                viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
            } else if (privateTournament.getRegistrationStatus().equals("TABLE_NOT_ASSIGNED") || privateTournament.getRegistrationStatus().equals("PLAYING_ON_DIFFERENT_TABLE")) {
                viewHolder.statusText.setText(context.getResources().getString(R.string.live));
                viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_bright));
                viewHolder.joinButton.setText(context.getResources().getString(R.string.rejoin));
                viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_colour_proceed_corner));
            } else {
                // isJoinable chooses between live with join, wired to both the button and the info
                // row, and ended with comeback.
                if (privateTournament.isJoinable()) {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.live));
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.green_bright));
                    viewHolder.joinButton.setText(context.getResources().getString(R.string.join));
                    viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.new_colour_proceed_corner));
                    View.OnClickListener onClickListener = v -> {
                        AppInitializer.onUserAction();
                        if (null != listener) {
                            listener.onPrivateTournamentJoin(privateTournament);
                        }
                    };
                    viewHolder.joinButton.setOnClickListener(onClickListener);
                    viewHolder.infoRow.setOnClickListener(onClickListener);
                } else {
                    viewHolder.statusText.setText(context.getResources().getString(R.string.ended));
                    viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reddish_coral));
                    viewHolder.joinButton.setText(context.getResources().getString(R.string.comeback));
                    viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
                    viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
                }
            }

        } else { // Tournament is over
            // From the start time on (now >= S) the card shows as ended, with rejoin text for a
            // registered user.
            viewHolder.statusText.setText(context.getResources().getString(R.string.ended));
            viewHolder.statusText.setTextColor(context.getResources().getColor(R.color.reddish_coral));
            viewHolder.joinButton.setBackground(context.getResources().getDrawable(R.drawable.oval_comeback));
            viewHolder.joinButton.setTextColor(context.getResources().getColor(R.color.center_purple));
            hideCountdown(viewHolder);
            if (!privateTournament.getRegistrationStatus().isEmpty())
                viewHolder.joinButton.setText(context.getResources().getString(R.string.rejoin));
        }
    }

    /**
     * Only stores the index; overlays change on the next bind, so the caller must notify the
     * adapter for visible rows to update.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Sets units and colours first, then wires the end listener, swaps the status text for the
     * countdown and finally starts it with the remaining milliseconds.
     */
    public final void startCountdown(TournamentViewHolder viewHolder, long timeRemaining) {
        updateCountdown(viewHolder.countdownView, viewHolder.countdownIcon, timeRemaining);

        // Reads the holder's position when the countdown ends rather than at bind time, since the
        // row may have moved; a holder no longer bound reports RecyclerView.NO_POSITION.
        viewHolder.countdownView.setOnCountdownEndListener(cv -> {
           onCountdownFinished(viewHolder.getAbsoluteAdapterPosition());
        });
        viewHolder.countdownView.setVisibility(View.VISIBLE);
        viewHolder.statusText.setVisibility(View.GONE);
        viewHolder.countdownIcon.setVisibility(View.VISIBLE);
        viewHolder.countdownView.start(timeRemaining);
    }
}
