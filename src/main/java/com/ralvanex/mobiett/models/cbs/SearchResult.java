/*
 * Search result record with upper-case field names and getters only. LAT and LON are kept as
 * strings, so callers must parse them to numbers and handle text that does not parse.
 */
package com.ralvanex.mobiett.models.cbs;

public class SearchResult {
    private String MAHALLE_KOY_ADI;
    private String ADI;
    private String LAT;
    private String LON;
    private String ARANACAK;
    private String ILCE_ADI;

    public String getADI() {
        return ADI;
    }

    public String getARANACAK() {
        return ARANACAK;
    }

    public String getILCE_ADI() {
        return ILCE_ADI;
    }

    public String getLAT() {
        return LAT;
    }

    public String getLON() {
        return LON;
    }

    public String getMAHALLE_KOY_ADI() {
        return MAHALLE_KOY_ADI;
    }
}
