/*
 * Adapts the shared card-payment screen of BaseCardFragment to the unicom recharge card by
 * overriding its four hooks: the pay-method value used as card type, the icon found by drawable
 * name, the fragment tag and the log tag.
 */
package com.evrovan.gamecenter.sdk.fragments;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.Constants;

/**
 * 联通充值卡支付Fragment
 * @see Constants.PayMethod#CHINAUINCOM_PAY
 */
public class UnicomFragment extends BaseCardFragment {

    @Override
    protected int getCardType() {
        return Constants.PayMethod.CHINAUINCOM_PAY.getValue();
    }

    @Override
    protected int getCardIconResource() {
        return BaseActivity.getDrawbleIdByName(getActivity(), "sogou_game_sdk_pay_unicom");
    }

    @Override
    protected String tag() {
        return "sogou_game_sdk_pay_left_side_2";
    }

    @Override
    protected String logTag() {
        return UnicomFragment.class.getSimpleName();
    }
}
