package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * Legal texts and consent check boxes of the sign-up form.
 */
public class StaticPagesResponse extends Response {
    private static final long serialVersionUID = 1L;

    @Expose
    private String terms_of_service;
    @Expose
    private String privacy_policy;
    @Expose
    private String additional_policy_text;
    @Expose
    private boolean additional_policy_show;
    @Expose
    private boolean additional_policy_required;
    @Expose
    private boolean additional_policy_box_checked_by_default;
    @Expose
    private String email_optin_text;
    @Expose
    private boolean optin_text_show;
    @Expose
    private boolean optin_text_required;
    @Expose
    private boolean email_box_checked_by_default;

    public String getTerms_of_service() {
        return terms_of_service;
    }

    public String getPrivacy_policy() {
        return privacy_policy;
    }

    public String getAdditional_policy_text() {
        return additional_policy_text;
    }

    public boolean isAdditional_policy_show() {
        return additional_policy_show;
    }

    public boolean isAdditional_policy_required() {
        return additional_policy_required;
    }

    public boolean isAdditional_policy_box_checked_by_default() {
        return additional_policy_box_checked_by_default;
    }

    public String getEmail_optin_text() {
        return email_optin_text;
    }

    public boolean isOptin_text_show() {
        return optin_text_show;
    }

    public boolean isOptin_text_required() {
        return optin_text_required;
    }

    public boolean isEmail_box_checked_by_default() {
        return email_box_checked_by_default;
    }
}
