/*
 * Model of a swag item a user holds, with quantity, create and expiry dates, id, coin balance and
 * score, filled by Gson from the exposed fields. PARSER_OF_ARRAY walks the "wrap_array" array and
 * runs PARSER on each element, collecting the results into a ResponseList that carries the request
 * error. PARSER logs the error and the raw JSON, then hands off to parseGson. Getters turn the
 * string fields into Date and double values through ConversionHelper. Equality adds an _id
 * comparison to Response's error-based check.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.utils.ConversionHelper;
import com.obvomex.ObvoMex.utils.logs.AndroidLogger;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * Swag item with quantity...
 * 
 */
public class UserSwagContent extends Response {

	public static final APIParsingModule<ResponseList<UserSwagContent>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<UserSwagContent>>() {

		@Override
		public ResponseList<UserSwagContent> parse(RequestType requestType, JSONObject response, RestError restError) {

			final ResponseList<UserSwagContent> responseList = new ResponseList<UserSwagContent>();
			// append RestError
			responseList.setRestError(restError);

			// When there is an error or no body, the returned list is empty but still has the
			// error attached, so callers can check isSuccess.
			if (restError != null || response == null) {
				return responseList;
			}

			final JSONArray innerArray = response.optJSONArray("wrap_array");
			// A missing array leaves the list empty, and optJSONObject passes null to PARSER for
			// any element that is not an object.
			for (int i = 0; innerArray != null && i < innerArray.length(); i++) {
				// build single
				final UserSwagContent singleItem = PARSER.parse(requestType, innerArray.optJSONObject(i), restError);
				responseList.add(singleItem);

			}
			return responseList;
		}
	};

	public final static APIParsingModule<UserSwagContent> PARSER = new APIParsingModule<UserSwagContent>() {
		@Override
		public UserSwagContent parse(RequestType requestType, JSONObject response, RestError restError) {
			if (restError != null) {
				AndroidLogger.logErrorMessage(restError.getMessage());
			}

			if (response != null) {
				// The raw JSON is written through the error-level logger even when parsing
				// succeeds.
				AndroidLogger.logErrorMessage(response.toString());
			}

			return APIParsingModule.parseGson(response, restError, UserSwagContent.class);

		}
	};

	@Expose
	private SwagContent swag;
	@Expose
	private String quantity;
	@Expose
	private String _create_date;
	@Expose
	private String _id;
	@Expose
	private String _expires;
	@Expose
	private String coin_balance;

	@Expose
	private String score;


	/**
	 * Swag content of this item
	 * 
	 * @return
	 */
	public SimpleSwagContent getSwag() {
		return swag;
	}

	/**
	 * Creation date
	 * 
	 * @return
	 */
	public final Date getCreateDate() {
		return ConversionHelper.parseAffinityDate(_create_date);
	}

	public final String getId() {
		return _id;
	}

	public final Date getExpires() {
		return ConversionHelper.parseAffinityDate(_expires);
	}

	/**
	 * Swag item quantity
	 * 
	 * @return
	 */
	public final double getQuantity() {
		// Quantity arrives as a string and is converted to a double on each call.
		return ConversionHelper.stringToDouble(quantity);
	}

	public String getCoin_balance() {
		return coin_balance;
	}

	public void setCoin_balance(String coin_balance) {
		this.coin_balance = coin_balance;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	// Overridden ---------------------------------------------------------------------------------

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		if (!super.equals(obj)) {
			return false;
		}

		final UserSwagContent other = (UserSwagContent) obj;
		// _id must be non-null on this object, because it is dereferenced directly.
		if (!_id.equals(other._id)) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// Combines Response's error hash with _id, which matches the fields equals compares.
		result = prime * result + _id.hashCode();
		return result;
	}


}
