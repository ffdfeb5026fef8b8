package in.ludo.supreme.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * One reward of a referral step: what has to happen (title, e.g. "Your friend adds money") and
 * what the user gets for it (reward). Parcelled with its step; read and write orders match.
 */
public final class ReferralRewardConfig implements Parcelable {
    @Nullable public final String title;
    @Nullable public final String reward;

    public ReferralRewardConfig(@Nullable String title, @Nullable String reward) {
        this.title = title;
        this.reward = reward;
    }

    public ReferralRewardConfig(Parcel parcel) {
        this(parcel.readString(), parcel.readString());
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getReward() {
        return reward;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(reward);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReferralRewardConfig> CREATOR = new Creator<ReferralRewardConfig>() {
        @Override
        public ReferralRewardConfig createFromParcel(Parcel parcel) {
            return new ReferralRewardConfig(parcel);
        }

        @Override
        public ReferralRewardConfig[] newArray(int size) {
            return new ReferralRewardConfig[size];
        }
    };
}
