/*
 * Groups the maxi options list contract under CabsCardViewInterface without adding members.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import com.landavo.base.v5.activity.core.CabsCardViewInterface;

public interface MaxiOptionsRVInterface extends CabsCardViewInterface {
}
