package com.melrotec.loyaltyapp.fragments;

/**
 * Favourites screen of the side menu. It has no content yet.
 */
public class GFavoritesFragment extends GBaseFragment {
}
