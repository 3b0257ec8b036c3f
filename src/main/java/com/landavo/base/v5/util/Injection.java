/*
 * Returns the car type string unchanged as the car number.
 */
package com.landavo.base.v5.util;

public class Injection {

	public static String carNumber(String carType) {
		return carType;
	}
	
}
