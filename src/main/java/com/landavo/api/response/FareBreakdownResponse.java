package com.landavo.api.response;

import com.landavo.api.ro.TextValuePair;

/**
 * Parts of the fare tariff, each as display text and value.
 */
public class FareBreakdownResponse {
    public TextValuePair flagfall = new TextValuePair();
    public TextValuePair bookingFee = new TextValuePair();
    public TextValuePair kmRate = new TextValuePair();
    public TextValuePair silverExtra = new TextValuePair();
    public TextValuePair maxiExtra = new TextValuePair();
}
