/*
 * Immutable carrier of four float coin amounts that can travel between Android components as a
 * Parcelable. Values are fixed at construction. The parcel constructor reads them back in the same
 * order writeToParcel writes them, and CREATOR rebuilds instances through that constructor. The
 * no-argument constructor passes a full mask to the defaults constructor, so every amount starts
 * at zero.
 */
package in.cyritro.core.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Coins implements Parcelable {
    public final float addedCoins;
    public final float actualCoins;
    public final float bonusCoins;
    public final float unlockedCoins;

    public Coins(float addedCoins, float actualCoins, float bonusCoins, float unlockedCoins) {
        this.addedCoins = addedCoins;
        this.actualCoins = actualCoins;
        this.bonusCoins = bonusCoins;
        this.unlockedCoins = unlockedCoins;
    }

    public float getAddedCoins() {
        return addedCoins;
    }

    public float getActualCoins() {
        return actualCoins;
    }

    public float getBonusCoins() {
        return bonusCoins;
    }

    public float getUnlockedCoins() {
        return unlockedCoins;
    }

    // Each set bit in the mask replaces the matching argument with its default of 0.
    public Coins(
        float addedCoins, float actualCoins, float bonusCoins, float unlockedCoins, int defaultsMask,
        DefaultConstructorMarker marker
    ) {
        this((defaultsMask & 1) != 0 ? 0.0F : addedCoins, (defaultsMask & 2) != 0 ? 0.0F : actualCoins, (defaultsMask & 4) != 0 ? 0.0F : bonusCoins, (defaultsMask & 8) != 0 ? 0.0F : unlockedCoins);
    }

    public Coins() {
        // Mask 15 is binary 1111, so bits 1, 2, 4 and 8 are all set and each of the four amounts
        // becomes 0.0F whatever arguments are passed.
        this(0.0F, 0.0F, 0.0F, 0.0F, 15, (DefaultConstructorMarker)null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This sequence is the wire format: Coins(Parcel) reads added, actual, bonus and unlocked
        // in exactly this order, so reordering either side silently swaps values.
        parcel.writeFloat(addedCoins);
        parcel.writeFloat(actualCoins);
        parcel.writeFloat(bonusCoins);
        parcel.writeFloat(unlockedCoins);
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors or other special objects.
        return 0;
    }

    public Coins(Parcel parcel) {
        this(parcel.readFloat(), parcel.readFloat(), parcel.readFloat(), parcel.readFloat());
    }

    /**
     * Android looks up a static field named CREATOR to unparcel this type, so the field name must
     * stay as it is.
     */
    public static final CoinsCreator CREATOR = new CoinsCreator(null);

    public static final class CoinsCreator implements Creator<Coins> {
        public CoinsCreator() {
        }

        public CoinsCreator(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public Coins createFromParcel(Parcel parcel) {
            return new Coins(parcel);
        }

        @Override
        public Coins[] newArray(int i) {
            return new Coins[i];
        }
    }


}
