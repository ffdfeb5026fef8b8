/*
 * Supplies the deposit screen's view binding by inflating DepositBinding with the inflater that
 * the BaseActivityKotlin base passes in.
 */
package in.cyritro.core;

import android.view.LayoutInflater;

import unnamed.DepositBinding;

public class BaseDepositActivity extends BaseActivityKotlin<DepositBinding> {

    @Override
    public DepositBinding createBinding(LayoutInflater inflater) {
        DepositBinding inflate = DepositBinding.inflate(inflater);
        return inflate;
    }
}
