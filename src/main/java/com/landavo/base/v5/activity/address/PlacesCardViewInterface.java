package com.landavo.base.v5.activity.address;

import com.landavo.base.v5.activity.core.CabsCardViewInterface;

/**
 * Row callbacks of the place list; besides selection a row can ask to delete a favourite or to
 * create a shortcut for it.
 */
public interface PlacesCardViewInterface extends CabsCardViewInterface {

    void deleteSelectedFavourite(int position);

    void createShortcut(int position);
}
