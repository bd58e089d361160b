/*
 * Wraps an ArrayOfSearchResult and exposes its inner list directly.
 */
package com.ralvanex.mobiett.models.cbs;

import java.util.ArrayList;

public class CbsSearchResult {

    private ArrayOfSearchResult searchResult;

    public ArrayList<SearchResult> getSearchResult() {
        // Returns null, never an empty list, when either the wrapper or its list is missing.
        return searchResult != null && searchResult.getSearchResult() != null ? searchResult.getSearchResult() : null;
    }

}
