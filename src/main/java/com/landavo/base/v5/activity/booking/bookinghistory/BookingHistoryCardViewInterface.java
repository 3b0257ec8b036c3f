/*
 * Tap callback for the history adapter; it inherits all of its methods from CabsCardViewInterface.
 */
package com.landavo.base.v5.activity.booking.bookinghistory;

import com.landavo.base.v5.activity.core.CabsCardViewInterface;

public interface BookingHistoryCardViewInterface extends CabsCardViewInterface  {
}
