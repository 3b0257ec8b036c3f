/*
 * Static helpers that map state labels to referral-code prefixes and subsidy schemes, and order a
 * scheme list so the user's own state comes first. getACCCState and getSubsidyData use the same
 * table of scheme ids 1 to 9 in opposite directions.
 */
package com.landavo.base.v5.activity.user.userutil;

import com.landavo.api.ro.taxisubsidy.SubsidySchemeModel;

import java.util.ArrayList;

public class Utils {
    /**
     * NSW gives "NC" only when the length is exactly 8, else "N"; for example, length 8 gives "NC"
     * and length 6 gives "N". Any state not listed gives "". A null state throws
     * NullPointerException from the switch.
     */
    public static String getReferralCodePrefix(int promoCodeTextLength, String selectedState){
        switch(selectedState){
            case "NSW":
                return promoCodeTextLength == 8?"NC":"N";
            case "SA":
                return "S";
            case "VIC":
                return "V";
            default:
                return "";
        }
    }

    /**
     * matches must cover the whole string, so "0412" is true while "" and "04 12" are false; null
     * input throws.
     */
    public static boolean isDigitOnly(String mobileNo) {
        return mobileNo.matches("\\d+");
    }

    /**
     * Returns "" when the given state equals the scheme's own state, ignoring case (for example
     * "vic" against "VIC"). Otherwise it turns schemeId into its state label, and an id outside 1
     * to 9 also leaves "".
     */
    public static String getACCCState(SubsidySchemeModel  subsidySchemeData, String accc_state){
        String schemeState = "";
        if(accc_state.equalsIgnoreCase(subsidySchemeData.state)){
            schemeState = "";
        } else {
            switch (subsidySchemeData.schemeId){
                case 1:
                    schemeState = "national";
                    break;
                case 2:
                    schemeState = "SA";
                    break;
                case 3:
                    schemeState = "VIC";
                    break;
                case 4:
                    schemeState = "NSW";
                    break;
                case 5:
                    schemeState = "ACT";
                    break;
                case 6:
                    schemeState = "QLD";
                    break;
                case 7:
                    schemeState = "TAS";
                    break;
                case 8:
                    schemeState = "NT";
                    break;
                case 9:
                    schemeState = "WA";
                    break;
            }
        }
        return schemeState;
    }

    /**
     * Builds a new model with only schemeId and name filled in. An unmatched label returns a model
     * whose fields keep their defaults, and a null label throws from the switch.
     */
    public static SubsidySchemeModel getSubsidyData(String accc_state){
        SubsidySchemeModel schemeModel = new SubsidySchemeModel();
        switch (accc_state){
            case "national":
                schemeModel.schemeId = 1;
                schemeModel.name = "Interstate travel voucher";
                break;
            case "SA":
                schemeModel.schemeId = 2;
                schemeModel.name = "SATT voucher";
                break;
            case "VIC":
                schemeModel.schemeId = 3;
                schemeModel.name = "MPTP card";
                break;
            case "NSW":
                schemeModel.schemeId = 4;
                schemeModel.name = "TTSS dockets";
                break;
            case "ACT":
                schemeModel.schemeId = 5;
                schemeModel.name = "TTSS Smartcard";
                break;
            case "QLD":
                schemeModel.schemeId = 6;
                schemeModel.name = "TTSS Smartcard";
                break;
            case "TAS":
                schemeModel.schemeId = 7;
                schemeModel.name = "TAS Smartcard";
                break;
            case "NT":
                schemeModel.schemeId = 8;
                schemeModel.name = "NTTSS Smartcard";
                break;
            case "WA":
                schemeModel.schemeId = 9;
                schemeModel.name = "TUSS Smartcard";
                break;
        }

        return schemeModel;
    }

    /**
     * Copies the list, moving each model whose state matches (ignoring case) to index 0. Later
     * matches go in front of earlier ones: [A NSW, B VIC, C NSW] with "nsw" becomes [C, A, B]. The
     * input list is not modified.
     */
    public static ArrayList<SubsidySchemeModel> getFilteredList(String accc_state, ArrayList<SubsidySchemeModel> subsidySchemeModelArrayList){

        ArrayList<SubsidySchemeModel> list = new ArrayList<SubsidySchemeModel>();
        for(SubsidySchemeModel model : subsidySchemeModelArrayList){
            list.add(model);
            if(accc_state.equalsIgnoreCase(model.state)){
                list.remove(model);
                list.add(0,model);
            }
        }
        return list;
    }
}
