/*
 * Adds two hooks to the base card-view callbacks: opening a row's edit menu and showing or hiding
 * the cash tick.
 */
package com.landavo.base.v5.activity.payment.cardlist;

import android.view.View;

import com.landavo.base.v5.activity.core.CabsCardViewInterface;

public interface PaymentCardListCardViewInterface extends CabsCardViewInterface {
    public void openEditMenu(int selectedPosition, View view);
    public void setCashTickVisible(Boolean visible);
}
