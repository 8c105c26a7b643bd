// Stand-in for Google Play services' AutocompleteFilter: no filtering options (callers pass null).
package com.google.android.gms.location.places;

/**
 * Has no options in this stub, unlike Play services, whose filter holds type and country limits.
 */
public class AutocompleteFilter {
}
