/*
 * Envelope whose Data is a list of countries, each read as FetchCountryData.
 */
package com.melrotec.loyaltyapp.response;

import com.melrotec.loyaltyapp.model.FetchCountryData;
import java.util.List;

public class GFetchCountryResponse extends GBaseResponseBean<List<FetchCountryData>> {
}
