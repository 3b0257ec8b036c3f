/*
 * Defines the two sides of the address-picking screen: the View receives address lists, chosen
 * addresses and switches between the pickup and destination fields, while the Presenter looks up
 * an address, loads saved address points and posts one back to the server.
 */
package com.landavo.base.v5.getaddress;

import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.base.BaseContract;

import java.util.List;

public interface AddressContract {
    interface View extends BaseContract.View{
        void setAddressPoints(List<BccAddress> addressPoints);
        void setAddress(GetAddressActivity.AddressType addressType, BccAddress bccAddress);
        void setDestinationAddressPoints(BccAddress bccAddress);
        void setPickUpAddressPoints(BccAddress bccAddress);
        void pickupLayout();
        void destinationLayout();
        /**
         * The presenter treats a false return as "stay open" and then moves focus to the other
         * address field.
         */
        boolean finishOnBothAddressAvailable();
        void updateHomeWorkView(BccAddress bccAddress, GetAddressActivity.AddressType addressType);
    }

    interface Presenter extends BaseContract.Presenter{
        void requestGoogleAddress(GetAddressActivity.AddressType pickup, String placeId, boolean isPlaceId);
        void postAddressPoint(BccAddress bccAddress, String type, GetAddressActivity.AddressType addressType, int addressPointID);
        void getAddressPoints(List<BccAddress> addressPoints);
    }
}
