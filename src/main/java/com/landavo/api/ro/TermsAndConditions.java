/*
 * One terms item with id, description, link and whether the user agreed to it.
 */
package com.landavo.api.ro;

public class TermsAndConditions {

    public int tncId = 0;
    public String tncDescription = "";

    public String tncUrl = "";
    public boolean agreed = false;

}
