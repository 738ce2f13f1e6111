/*
 * Models a group record with an id, a name, an alt_id and view, message and like counters, parsed
 * from JSON through Gson. PARSER turns one JSON object into an AltGroup. PARSER_OF_ARRAY pulls the
 * "wrap_array" array out of a response and feeds each element through PARSER into a ResponseList
 * that carries the request's RestError. Setters exist only for the counters and the update time,
 * so those fields can be changed locally after parsing.
 */
package com.obvomex.ObvoMex.api.model.response.obvomex;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.exeption.RestError;
import com.obvomex.ObvoMex.api.model.response.APIParsingModule;
import com.obvomex.ObvoMex.api.model.response.Like;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.ResponseList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AltGroup extends Response {


    @Expose
    private String _id;

    @Expose
    private int group_view_count = 0;

    @Expose
    private int friend_view_count;

    public int getFriend_view_count() {
        return friend_view_count;
    }

    public void setFriend_view_count(int friend_view_count) {
        this.friend_view_count = friend_view_count;
    }

    /**
     * Maps the JSON key last_update_time onto this camel-case field, unlike the other fields,
     * which keep their JSON spelling.
     */
    @SerializedName("last_update_time")
    private String lastUpdateTime;

    @Expose
    private String name;

    @Expose
    private String alt_id;

    @Expose
    private int messages_count;

    @Expose
    private int likes_count;

    @Expose
    private int has_liked;

    @Expose
    private List<Like> likes;


    public String getId() {
        return _id;
    }

    public String getName() {
        return name;
    }

    public String getAltId() {
        return alt_id;
    }

    public List<Like> getLikes() {
        // Creates and stores an empty list on first access, so callers never get null and items
        // they add stay on this object.
        if (likes == null) {
            likes = new ArrayList<>();
        }
        return likes;
    }

    public int getGroup_view_count() {
        return group_view_count;
    }

    public void setGroup_view_count(int group_view_count) {
        this.group_view_count = group_view_count;
    }

    public int getMessagesCount() {
        return messages_count;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getHas_liked() {
        return has_liked;
    }

    public void setHas_liked(int has_liked) {
        this.has_liked = has_liked;
    }


    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Object parser
     */
    public static final APIParsingModule<AltGroup> PARSER = new APIParsingModule<AltGroup>() {
        @Override
        public final AltGroup parse(RequestType type, JSONObject json, RestError restError) {
            // Delegates to parseGson with the class token, so the JSON keys must match the field
            // names or their SerializedName values.
            return parseGson(json, restError, AltGroup.class);
        }
    };

    /**
     * Parser for a list of objects wrapped in "wrap_array"
     */
    public static final APIParsingModule<ResponseList<AltGroup>> PARSER_OF_ARRAY = new APIParsingModule<ResponseList<AltGroup>>() {
        @Override
        public final ResponseList<AltGroup> parse(RequestType type, JSONObject json, RestError error) {

            // The error is attached before any parsing, so a failed request still returns a list
            // (empty) that carries the failure.
            ResponseList<AltGroup> response = new ResponseList<AltGroup>();
            response.setRestError(error);
            // Elements are read only when there is no error and a JSON body exists; otherwise the
            // list stays empty.
            if (error == null && json != null) {
                final JSONArray groupsJSON = json.optJSONArray("wrap_array");
                // The null check in the loop condition lets a missing or non-array "wrap_array"
                // give an empty list; for example, a three-element array gives three entries in
                // array order.
                for (int i = 0; groupsJSON != null && i < groupsJSON.length(); ++i) {
                    // optJSONObject yields null for an element that is not an object, and that
                    // null goes to PARSER as is.
                    response.add(AltGroup.PARSER.parse(type, groupsJSON.optJSONObject(i), error));
                }
            }
            return response;
        }

    };

}
