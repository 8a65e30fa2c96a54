/*
 * Envelope whose Data is the list of coupons, each read as a GCoupon.
 */
package com.melrotec.loyaltyapp.response;

import com.melrotec.loyaltyapp.model.GCoupon;
import java.util.ArrayList;

public class GCouponResponseBean extends GBaseResponseBean<ArrayList<GCoupon>> {
}
