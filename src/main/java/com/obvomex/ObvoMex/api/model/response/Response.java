/*
 * Base class for parsed API replies, holding the request type, paging info, a request metadata
 * bundle and an optional RestError. Success, HTTP status code and status message are all derived
 * from that error, and a null error reads as success with status 200 and message "OK". PARSER
 * ignores the JSON body and returns an OKResponse that carries only the error it was given.
 * RestErrorResponse turns a caught exception into a RestError with either an auth-failure or an
 * unknown code. Equality and hashing look only at the error.
 */
package com.obvomex.ObvoMex.api.model.response;

import android.os.Bundle;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class Response implements Serializable {
	private static final long serialVersionUID = 1L;

	public  static final APIParsingModule<Response> PARSER = new APIParsingModule<Response>() {
		@Override
		public final Response parse(RequestType requestType, JSONObject response, RestError restError) {
			final Response responseList = new OKResponse();
			responseList.setRestError(restError);
			return responseList;
		}
	};

	private Bundle mRequstMetadata;
	private PageInfo mPageInfo;
	private RestError  mRestError;
	private RequestType mRequestType;

	protected Response() {
		// Starting from PageInfo.NULL, and mapping null to it in setPageInfo, means getPageInfo
		// never returns null.
		mPageInfo = PageInfo.NULL;
	}

	public final RequestType getRequestType() {
		return mRequestType;
	}

	public final boolean isSuccess() {
		// An error whose code is 0 still counts as success, while a code of 404 makes this false.
		return mRestError == null || mRestError.getErrorCode() == 0;
	}

	public final PageInfo getPageInfo() {
		return mPageInfo;
	}

	public final RestError getRestError() {
		return mRestError;
	}

	public final Bundle getRequstMetadata() {
		return mRequstMetadata;
	}

	public final int getHttpStatusCode() {
		if (mRestError == null) {
			return 200;
		}
		// With an error present, its code is reported as the status, even when that code is 0.
		return mRestError.getErrorCode();
	}

	public final String getHttpStatusMsg() {
		if (mRestError == null) {
			return "OK";
		}
		return mRestError.getErrorMsg();
	}

	// Setters ------------------------------------------------------------------------------------

	public final void setRequestType(RequestType type) {
		mRequestType = type;
	}


	public final void setPageInfo(PageInfo pageInfo) {
		if (pageInfo == null) {
			mPageInfo = PageInfo.NULL;
		} else {
			mPageInfo = pageInfo;
		}

	}

	public final void setRequstMetadata(Bundle metadataBundle) {
		mRequstMetadata = metadataBundle;
	}

	public final void setRestError(RestError restError) {
		mRestError = restError;
	}

	public final boolean hasNoConnection() {
		if (mRestError == null) {
			return false;
		}
		// True only when the error's cause is a Volley NoConnectionError, not when the error
		// itself is one.
		return mRestError.getCause() instanceof NoConnectionError;
	}

	// Conversion ------------------------------------------------------------------------------------

	public final Bundle toBundle() {
		return ConversionHelper.bundleFromObject(this);
	}

	// Overridden ---------------------------------------------------------------------------------

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the error feeds the hash, which matches equals, so responses with equal errors
		// share a hash.
		result = prime * result + ((mRestError == null) ? 0 : mRestError.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// The instanceof test lets two different Response subclasses compare equal when their
		// errors match.
		if (!(obj instanceof Response)) {
			return false;
		}

		Response other = (Response) obj;

		if (mRestError == null) {
			if (other.mRestError != null) {
				return false;
			}
		} else if (!mRestError.equals(other.mRestError)) {
			return false;
		}

		return true;
	}

	// Errors -------------------------------------------------------------------------------------

	public static class RestErrorResponse extends Response {

		public RestErrorResponse(Exception e) {
			super();

			final RestError restError = new RestError(e);
			// The cause of the exception decides the code, so an AuthFailureError passed directly
			// as e falls through to ERROR_UNKNOWN.
			if (e.getCause() instanceof AuthFailureError) {
				restError.setHttpErrorCode(RestError.ERROR_AUTH_FAILURE);
			} else {
				restError.setHttpErrorCode(RestError.ERROR_UNKNOWN);
			}

			setRestError(restError);
		}

	}

	public static class OKResponse extends Response {// intentionally empty
	}
}
