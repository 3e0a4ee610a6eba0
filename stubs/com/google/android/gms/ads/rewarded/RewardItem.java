// Stand-in for the AdMob SDK's RewardItem (not on the class path).
package com.google.android.gms.ads.rewarded;

/** The reward a rewarded ad grants: an amount of some type. */
public final class RewardItem {
    private final int amount;
    private final String type;

    /**
     * A class with a constructor here; in the SDK RewardItem is an interface.
     */
    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    public int getAmount() {
        return amount;
    }

    public String getType() {
        return type;
    }
}
