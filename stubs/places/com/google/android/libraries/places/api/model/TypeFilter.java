/* Stand-in for the Places SDK's TypeFilter; written for this project from its callers. */
package com.google.android.libraries.places.api.model;

/** Restricts autocomplete results to one kind of place. */
public enum TypeFilter {
    /** Cities and towns. */
    CITIES
}
