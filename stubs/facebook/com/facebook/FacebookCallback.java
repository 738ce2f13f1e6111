/* Stand-in for the Facebook SDK's FacebookCallback; written for this project from its callers. */
package com.facebook;

/** Hears how a Facebook operation (login, share) ended. */
public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
