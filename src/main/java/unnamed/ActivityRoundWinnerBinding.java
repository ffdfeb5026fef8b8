package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import in.ludo.supreme.R;
import in.ludo.supreme.ScreenBinding;
import in.ludo.supreme.utils.customviews.customCountdownView.CountdownView;

/**
 * The views of the MTT round result screen (layout activity_round_winner): the top four players
 * (rank, picture, name, score, prize), the round progress with the next round's countdown for a
 * won round, the notice of a lost round, the last MTT winner, and the Play Online button.
 */
public final class ActivityRoundWinnerBinding implements ScreenBinding {
    private final View root;
    public final CountdownView countdownView;
    public final TextView topHeading;
    public final TextView scoreHeader;
    public final TextView prizeHeader;
    public final LinearLayout rank1Layout;
    public final TextView rank1;
    public final ImageView profileImage1;
    public final TextView userName1;
    public final TextView score1;
    public final TextView prize1;
    public final LinearLayout rank2Layout;
    public final TextView rank2;
    public final ImageView profileImage2;
    public final TextView userName2;
    public final TextView score2;
    public final TextView prize2;
    public final LinearLayout rank3Layout;
    public final TextView rank3;
    public final ImageView profileImage3;
    public final TextView userName3;
    public final TextView score3;
    public final TextView prize3;
    public final LinearLayout rank4Layout;
    public final TextView rank4;
    public final ImageView profileImage4;
    public final TextView userName4;
    public final TextView score4;
    public final TextView prize4;
    public final LinearLayout winnerGroup;
    public final TextView roundProgressionTxtView;
    public final ProgressBar progressBar;
    public final ImageView progressImgView;
    public final ImageView timerImage;
    public final TextView nextRoundTimeTxtView;
    public final LinearLayout roundLostGroup;
    public final TextView moreChanceTextView;
    public final LinearLayout lastWinnerGroup;
    public final ImageView lastWinnerImage;
    public final TextView lastWinnerHeader;
    public final TextView lastWinnerText;
    public final Button playOnlineButton;

    private ActivityRoundWinnerBinding(View root) {
        this.root = root;
        countdownView = root.findViewById(R.id.countdownView);
        topHeading = root.findViewById(R.id.topHeading);
        scoreHeader = root.findViewById(R.id.scoreHeader);
        prizeHeader = root.findViewById(R.id.prizeHeader);
        rank1Layout = root.findViewById(R.id.rank1Layout);
        rank1 = root.findViewById(R.id.rank1);
        profileImage1 = root.findViewById(R.id.profileImage1);
        userName1 = root.findViewById(R.id.userName1);
        score1 = root.findViewById(R.id.score1);
        prize1 = root.findViewById(R.id.prize1);
        rank2Layout = root.findViewById(R.id.rank2Layout);
        rank2 = root.findViewById(R.id.rank2);
        profileImage2 = root.findViewById(R.id.profileImage2);
        userName2 = root.findViewById(R.id.userName2);
        score2 = root.findViewById(R.id.score2);
        prize2 = root.findViewById(R.id.prize2);
        rank3Layout = root.findViewById(R.id.rank3Layout);
        rank3 = root.findViewById(R.id.rank3);
        profileImage3 = root.findViewById(R.id.profileImage3);
        userName3 = root.findViewById(R.id.userName3);
        score3 = root.findViewById(R.id.score3);
        prize3 = root.findViewById(R.id.prize3);
        rank4Layout = root.findViewById(R.id.rank4Layout);
        rank4 = root.findViewById(R.id.rank4);
        profileImage4 = root.findViewById(R.id.profileImage4);
        userName4 = root.findViewById(R.id.userName4);
        score4 = root.findViewById(R.id.score4);
        prize4 = root.findViewById(R.id.prize4);
        winnerGroup = root.findViewById(R.id.winnerGroup);
        roundProgressionTxtView = root.findViewById(R.id.roundProgressionTxtView);
        progressBar = root.findViewById(R.id.progressBar);
        progressImgView = root.findViewById(R.id.progressImgView);
        timerImage = root.findViewById(R.id.timerImage);
        nextRoundTimeTxtView = root.findViewById(R.id.nextRoundTimeTxtView);
        roundLostGroup = root.findViewById(R.id.roundLostGroup);
        moreChanceTextView = root.findViewById(R.id.moreChanceTextView);
        lastWinnerGroup = root.findViewById(R.id.lastWinnerGroup);
        lastWinnerImage = root.findViewById(R.id.lastWinnerImage);
        lastWinnerHeader = root.findViewById(R.id.lastWinnerHeader);
        lastWinnerText = root.findViewById(R.id.lastWinnerText);
        playOnlineButton = root.findViewById(R.id.playOnlineButton);
    }

    public static ActivityRoundWinnerBinding inflate(LayoutInflater inflater) {
        return new ActivityRoundWinnerBinding(inflater.inflate(R.layout.activity_round_winner, null, false));
    }

    @Override
    public View getRoot() {
        return root;
    }
}
