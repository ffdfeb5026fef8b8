/*
 * Parcelable record of one numbered referral step, with a title, description, image URL and an
 * optional list of reward configs. All fields are final, and every one except the number may be
 * null. writeToParcel writes the number, the three strings and the typed list in that order, and
 * the Parcel constructor reads them back in the same order. CREATOR wraps that constructor for the
 * framework. The no-argument constructor uses the defaults mask to build a step numbered 0 with
 * every reference null.
 */
package in.ludo.supreme.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ReferralStep implements Parcelable {
    public final int number;
    @Nullable public final String title;
    @Nullable public final String description;
    @Nullable public final String imageUrl;
    @Nullable public final List<ReferralRewardConfig> rewardConfig;

    public ReferralStep(int number, @Nullable String title,
                        @Nullable String description,
                        @Nullable String imageUrl,
                        @Nullable List<ReferralRewardConfig> rewardConfig

    ) {
        this.number = number;
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
        this.rewardConfig = rewardConfig;
    }


    public int getNumber() {
        return number;
    }
    @Nullable
    public String getTitle() {
        return title;
    }
    @Nullable
    public String getDescription() {
        return description;
    }

    @Nullable
    public String getImageUrl() {
        return imageUrl;
    }
    @Nullable
    public List<ReferralRewardConfig> getRewardConfig() {
        return rewardConfig;
    }

    // Each set bit in the mask replaces the matching argument with its default (0 or null).
    public ReferralStep(
            int number, String title, String description, String imageUrl, List<ReferralRewardConfig> rewardConfig, int defaultsMask,
            DefaultConstructorMarker marker
    ) {
        this((defaultsMask & 1) != 0 ? 0 : number, (defaultsMask & 2) != 0 ? null : title, (defaultsMask & 4) != 0 ? null : description, (defaultsMask & 8) != 0 ? null : imageUrl, (defaultsMask & 16) != 0 ? null : rewardConfig);
    }

    public ReferralStep() {
        // 31 is binary 11111, covering all five bits 1 through 16, so every argument is replaced
        // by 0 or null.
        this(0, null, null, null, null, 31, (DefaultConstructorMarker)null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(number);
        // writeString accepts null, so a null title, description or imageUrl comes back as null.
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(imageUrl);
        // A null list is written as a marker that createTypedArrayList reads back as null, so a
        // missing list stays missing; each element is written by ReferralRewardConfig's own parcel
        // code.
        parcel.writeTypedList(rewardConfig);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ReferralStep(Parcel parcel) {
        // Reads must mirror writeToParcel's order exactly; createTypedArrayList returns a new
        // ArrayList, not the list instance that was written.
        this(parcel.readInt(), parcel.readString(), parcel.readString(), parcel.readString(),parcel.createTypedArrayList(ReferralRewardConfig.CREATOR));
    }
    /**
     * Android looks up a static field named CREATOR to unparcel this type, so the name is fixed.
     */
    public static final ReferralStepCreator CREATOR = new ReferralStepCreator(null);

    public static final class ReferralStepCreator implements Creator<ReferralStep> {
        public ReferralStepCreator() {
        }

        public ReferralStepCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public ReferralStep createFromParcel(Parcel parcel) {
            return new ReferralStep(parcel);
        }

        @Override
        public ReferralStep[] newArray(int i) {
            return new ReferralStep[i];
        }
    }
}
