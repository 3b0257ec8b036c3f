/*
 * Declares no members of its own; it only narrows CabsCardViewInterface to a separate type.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import com.landavo.base.v5.activity.core.CabsCardViewInterface;

public interface CarTypeRVInterface extends CabsCardViewInterface {
}
