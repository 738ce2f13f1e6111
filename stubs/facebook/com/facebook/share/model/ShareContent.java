/* Stand-in for the Facebook SDK's ShareContent; written for this project from its callers. */
package com.facebook.share.model;

/** Something that can be shared to Facebook. */
public abstract class ShareContent {

    ShareContent() {
    }
}
