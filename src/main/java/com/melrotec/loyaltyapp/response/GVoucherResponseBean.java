/*
 * Envelope whose Data is the list of vouchers, each read as a GVoucher.
 */
package com.melrotec.loyaltyapp.response;

import com.melrotec.loyaltyapp.model.GVoucher;
import java.util.ArrayList;

public class GVoucherResponseBean extends GBaseResponseBean<ArrayList<GVoucher>> {
}
