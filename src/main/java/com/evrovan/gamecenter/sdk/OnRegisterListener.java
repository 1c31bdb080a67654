/*
 * Package-private callback that receives a registration view through onRegister.
 */
package com.evrovan.gamecenter.sdk;

import android.view.View;

interface OnRegisterListener {
    public abstract void onRegister(View regView);
}
