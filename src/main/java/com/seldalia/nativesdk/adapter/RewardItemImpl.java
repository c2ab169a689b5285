/*
 * Holds the type and amount from a verified TTAdSdk reward so they can be passed to
 * onUserEarnedReward as a RewardItem.
 */
package com.seldalia.nativesdk.adapter;

import com.google.android.gms.ads.rewarded.RewardItem;

class RewardItemImpl implements RewardItem {

    final RewardShowListener owner;
    final String type;
    final int amount;


    RewardItemImpl(RewardShowListener owner, String type, int amount) {
        this.owner = owner;
        this.type = type;
        this.amount = amount;
    }

    @Override
    public int getAmount() {
        return this.amount;
    }

    @Override
    public String getType() {
        return this.type;
    }
}
