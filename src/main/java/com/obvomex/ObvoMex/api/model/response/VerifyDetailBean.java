/*
 * User verification flags read from the "user" object of the reply. They say whether the user may
 * publish content and which featured feed ids they can self-publish to. PARSER applies Gson to
 * that nested object rather than to the whole reply.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;

import java.util.List;

import org.json.JSONObject;

/**
 * User verification info.
 * 
 */
public class VerifyDetailBean extends Response {
	public final static APIParsingModule<VerifyDetailBean> PARSER = new APIParsingModule<VerifyDetailBean>() {
		@Override
		public final VerifyDetailBean parse(RequestType requestType, JSONObject response, RestError restError) {

			// The response must not be null here, since optJSONObject is called on it directly. A
			// missing "user" key passes null on to parseGson.
			return APIParsingModule.parseGson(response.optJSONObject("user"), restError, VerifyDetailBean.class);
		}
	};

	@Expose
	private boolean can_publish_content;

	@Expose
	private List<Integer> self_publish_featured_feed_ids;

	public List<Integer> getSelf_publish_featured_feed_ids() {
		return self_publish_featured_feed_ids;
	}

	public boolean isCan_publish_content() {
		return can_publish_content;
	}

}
