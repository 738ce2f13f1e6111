/* Stand-in for the Places SDK's LocationBias (com.google.android.libraries.places:places); written for this project
 * from its callers. */
package com.google.android.libraries.places.api.model;

/** An area that search results should favour. */
public interface LocationBias {
}
