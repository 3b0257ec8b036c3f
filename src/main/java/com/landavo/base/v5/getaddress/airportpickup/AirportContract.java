/*
 * Pairs a view that shows airports with a presenter that loads them for a state and designation
 * id, and turns a picked airport into a BccAddress.
 */
package com.landavo.base.v5.getaddress.airportpickup;

import com.landavo.api.newmodels.getaddress.Airport;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.base.v5.base.BaseContract;

import java.util.List;

/**
 * Contract between the airport list screen and its presenter.
 */
public interface AirportContract {
    interface View extends BaseContract.View {
        void setAddressPoints(List<Airport> addressPoints);
    }

    interface Presenter extends BaseContract.Presenter {
        void getAirportAddresses(String state, int designationId);

        BccAddress mapAirportDataToBccAddress(Airport airport);
    }
}
