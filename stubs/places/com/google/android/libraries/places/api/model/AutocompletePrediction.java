/* Stand-in for the Places SDK's AutocompletePrediction; written for this project from its callers. */
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

/** One suggested place for an autocomplete query: its id, its name (primary text) and where it is (secondary). */
public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;

    private AutocompletePrediction(String placeId, String primaryText, String secondaryText) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    public static Builder builder(String placeId) {
        return new Builder(placeId);
    }

    public String getPlaceId() {
        return placeId;
    }

    /** The place's name; with a style, the whole text carries it (null gives plain text). */
    public SpannableString getPrimaryText(CharacterStyle style) {
        return styled(primaryText, style);
    }

    /** Where the place is, e.g. "New South Wales, Australia"; styled as getPrimaryText. */
    public SpannableString getSecondaryText(CharacterStyle style) {
        return styled(secondaryText, style);
    }

    private static SpannableString styled(String text, CharacterStyle style) {
        SpannableString spannable = new SpannableString(text);
        if (style != null && text.length() > 0) {
            spannable.setSpan(CharacterStyle.wrap(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** Builds a prediction. */
    public static final class Builder {

        private final String placeId;
        private String primaryText = "";
        private String secondaryText = "";

        private Builder(String placeId) {
            if (placeId == null) throw new NullPointerException("placeId");
            this.placeId = placeId;
        }

        public Builder setPrimaryText(String primaryText) {
            this.primaryText = primaryText == null ? "" : primaryText;
            return this;
        }

        public Builder setSecondaryText(String secondaryText) {
            this.secondaryText = secondaryText == null ? "" : secondaryText;
            return this;
        }

        public AutocompletePrediction build() {
            return new AutocompletePrediction(placeId, primaryText, secondaryText);
        }
    }
}
