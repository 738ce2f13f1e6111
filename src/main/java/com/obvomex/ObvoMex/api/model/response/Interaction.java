package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;

/**
 * A notification as the server sends it: who did what (type, the name of a data.InteractionType
 * constant) to whom, about which post, gift or coins. Kept on the device as dao.Interaction.
 */
public class Interaction extends Response {
    private static final long serialVersionUID = 1L;

    /**
     * What coins were given for, in an InteractionTypeUserScoreCoin notification (action is the
     * ordinal).
     */
    public enum coinInteractionType {
        CoinInteractionTypeAccessMerchandise,
        CoinInteractionTypeChallengeCompletion,
        CoinInteractionTypeCreateAccount,
        CoinInteractionTypeCreateComment,
        CoinInteractionTypeCreateDiscussion,
        CoinInteractionTypeDealRedemption,
        CoinInteractionTypeLikeContent,
        CoinInteractionTypeListinSong,
        CoinInteractionTypeLogin,
        CoinInteractionTypePollVote,
        CoinInteractionTypeQuizPlay,
        CoinInteractionTypeReadArticle,
        CoinInteractionTypeRefferal,
        CoinInteractionTypeReffered,
        CoinInteractionTypeShareContent,
        CoinInteractionTypeWatchVideo
    }

    @Expose
    private String _id;
    @Expose
    private String type;
    @Expose
    private int action;
    @Expose
    private String created_at;
    @Expose
    private GuestUser created_by;
    @Expose
    private GuestUser recipient;
    @Expose
    private String group_id;
    @Expose
    private String group_name;
    @Expose
    private String forum_group_name;
    @Expose
    private boolean has_read;
    @Expose
    private int milestone;
    @Expose
    private double quantity;
    @Expose
    private String referer;
    @Expose
    private SwagContent swag;
    @Expose
    private String text;
    @Expose
    private double user_points;

    public String get_id() {
        return _id;
    }

    public String getType() {
        return type;
    }

    public int getAction() {
        return action;
    }

    public String getCreated_at() {
        return created_at;
    }

    public GuestUser getCreated_by() {
        return created_by;
    }

    public GuestUser getRecipient() {
        return recipient;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public String getForum_group_name() {
        return forum_group_name;
    }

    public int getMilestone() {
        return milestone;
    }

    public double getQuantity() {
        return quantity;
    }

    public String getReferer() {
        return referer;
    }

    public SwagContent getSwag() {
        return swag;
    }

    public String getText() {
        return text;
    }

    public double getUser_points() {
        return user_points;
    }

    public boolean getHas_read() {
        return has_read;
    }
}
