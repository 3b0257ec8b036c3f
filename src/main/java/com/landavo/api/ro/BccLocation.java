/*
 * One pickup or drop-off stop with passenger count, remark, address, position and customer contact
 * details for that stop. The no-argument constructor makes a pickup. Both constructors set pax to
 * 1, an empty remark and a new BccAddress, and leave geoPoint null. toString returns the address's
 * short form.
 */
package com.landavo.api.ro;

import com.landavo.api.global.LocationType;
import com.landavo.api.newmodels.getaddress.BccAddress;
import com.landavo.api.newmodels.getaddress.GeoPoint;

import java.io.Serializable;

public class BccLocation implements Serializable {
  private static final long serialVersionUID = 1L;

  // Location
  public LocationType locationType;
  public int pax;
  public String remark;
  public BccAddress address;
  public GeoPoint geoPoint;

  // Customer
  public String customerEmail = "";
  public String customerName = "";
  public String customerPhone = "";


  public BccLocation() {
    this(true);
  }
  public BccLocation(boolean isPickup){
    this.locationType = (isPickup) ? LocationType.PICKUP : LocationType.DROP_OFF;
    this.pax = 1;
    this.remark = "";
    this.address = new BccAddress();
  }

  @Override
  public String toString(){
    return address.toShortAddressString();
  }

}
