/*
 * Holds a list of search results under the field name SearchResult, returned as is.
 */
package com.ralvanex.mobiett.models.cbs;

import java.util.ArrayList;

public class ArrayOfSearchResult {

    private ArrayList<SearchResult> SearchResult;

    public ArrayList<SearchResult> getSearchResult() {
        return SearchResult;
    }
}
