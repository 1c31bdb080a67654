/*
 * Binds the card-recharge screen to the CHINAMOBILE_PAY card type, giving the base class that
 * type, its icon drawable, a channel tag string and the class name as log tag.
 */
package com.evrovan.gamecenter.sdk.fragments;

import com.evrovan.gamecenter.sdk.BaseActivity;
import com.evrovan.gamecenter.sdk.Constants;

/**
 * 移动支付Fragment
 * @see Constants.PayMethod#CHINAMOBILE_PAY
 */
public class MobileFragment extends BaseCardFragment {

    @Override
    protected int getCardType() {
        return Constants.PayMethod.CHINAMOBILE_PAY.getValue();
    }

    @Override
    protected int getCardIconResource() {
        return BaseActivity.getDrawbleIdByName(getActivity(), "sogou_game_sdk_pay_mobile");
    }
    
    @Override
    protected String tag() {
        return "sogou_game_sdk_pay_left_side_4";
    }

    @Override
    protected String logTag() {
        // Called from the base field initializer during construction, so it returns a constant.
        return MobileFragment.class.getSimpleName();
    }
}
