package com.obvomex.ObvoMex.api.exeption;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Failure of an API call: the HTTP status (or one of the codes below) and the server's message.
 * Response.isSuccess() treats a code of 0 as success.
 */
@JsonAdapter(RestError.NotSerialized.class)
public class RestError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    /**
     * Codes for failures that have no HTTP status of their own.
     */
    public static final int ERROR_UNKNOWN = -1;
    public static final int ERROR_AUTH_FAILURE = 401;

    private int errorCode;
    private String errorMsg;

    public RestError(Exception cause) {
        super(cause);
        errorCode = ERROR_UNKNOWN;
        if (cause != null) {
            errorMsg = cause.getMessage();
        }
    }

    public RestError(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setHttpErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The server's error text (the raw body when it sent one), else the cause's message.
     */
    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String getMessage() {
        return errorMsg != null ? errorMsg : super.getMessage();
    }

    @Override
    public int hashCode() {
        return 31 * errorCode + (errorMsg == null ? 0 : errorMsg.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RestError)) {
            return false;
        }
        RestError other = (RestError) obj;
        return errorCode == other.errorCode
                && (errorMsg == null ? other.errorMsg == null : errorMsg.equals(other.errorMsg));
    }

    /**
     * An error belongs to one call and is never part of a model's JSON, so Gson writes it as null
     * and skips it when reading.
     */
    static final class NotSerialized extends TypeAdapter<RestError> {
        @Override
        public void write(JsonWriter out, RestError value) throws IOException {
            out.nullValue();
        }

        @Override
        public RestError read(JsonReader in) throws IOException {
            in.skipValue();
            return null;
        }
    }
}
