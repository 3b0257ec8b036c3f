/*
 * Country entry pairing a numeric calling code with its English name and two- and three-letter
 * region codes.
 */
package com.landavo.api.ro;

public class CountryCode {

    private StringBuilder errors = new StringBuilder();

    public int countryCode;
    public String englishName;
    public String twoLetterISORegionName;
    public String threeLetterISORegionName;

    public CountryCode(int countryCode, String englishName, String twoLetterISORegionName, String threeLetterISORegionName) {

        this.countryCode = countryCode;
        this.englishName = englishName;
        this.twoLetterISORegionName = twoLetterISORegionName;
        this.threeLetterISORegionName = threeLetterISORegionName;
    }
    /**
     * Defaults to code 0 and empty names.
     */
    public CountryCode() {
        this(0, "", "", "");
    }

    public String getError() {
        return errors.toString().trim();
    }

    /**
     * Code 61 with region "AU" gives "61,AU", comma-separated with no spaces.
     */
    public String toCountryCodePair() {
        return countryCode + "," + twoLetterISORegionName;
    }

}
