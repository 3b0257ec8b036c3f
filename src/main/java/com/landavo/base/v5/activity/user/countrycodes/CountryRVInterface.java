/*
 * Declares the callback type the country list adapter reports row selections through.
 */
package com.landavo.base.v5.activity.user.countrycodes;

import com.landavo.base.v5.activity.core.CabsCardViewInterface;

public interface CountryRVInterface extends CabsCardViewInterface {
}
