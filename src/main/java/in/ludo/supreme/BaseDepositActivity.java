/*
 * Gives the deposit screen its view binding by inflating ActivityDepositBinding from the inflater
 * passed in by the Kotlin base activity.
 */
package in.ludo.supreme;

import android.view.LayoutInflater;

import androidx.annotation.NonNull;

import unnamed.ActivityDepositBinding;

public class BaseDepositActivity extends BaseActivityKotlin<ActivityDepositBinding> {

    @NonNull
    @Override
    public ActivityDepositBinding inflateBinding(@NonNull LayoutInflater inflater) {
        ActivityDepositBinding binding = ActivityDepositBinding.inflate(inflater);
        return binding;
    }
}
