/*
 * Concrete ArrayList of GLeaflet, giving list data a plain, non-generic class type.
 */
package com.melrotec.loyaltyapp.model;

import java.util.ArrayList;

public class GLeaflets extends ArrayList<GLeaflet> {
}
