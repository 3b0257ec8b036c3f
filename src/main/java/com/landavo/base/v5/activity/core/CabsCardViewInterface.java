/*
 * Receives a selected object and its position in a list.
 */
package com.landavo.base.v5.activity.core;

public interface CabsCardViewInterface {

    public void setSelectedObject(Object selectedObject);

    public void setSelectedPosition(int position);
}
