package com.obvomex.ObvoMex.data;

/**
 * What an activity notification (interaction) is about; the server names the type by the
 * constant's name.
 */
public enum InteractionType {
    InteractionTypeComment,
    InteractionTypeLikeMessage,
    InteractionTypeFollow,
    InteractionTypeFollowBack,
    InteractionTypeNewOwnedGroup,
    InteractionTypeNewFriendGroup,
    InteractionTypeMention,
    InteractionTypeMentionPost,
    InteractionTypeReplied,
    InteractionTypeDirectMessage,
    InteractionTypeLikeComment,
    InteractionTypeGift,
    InteractionTypeUserScoreCoin,
    InteractionTypeCoinAwardKarma,
    InteractionTypeCoinAwardShare,
    InteractionTypeDailySession,
    InteractionTypeMatchRequest,
    InteractionTypeMatchReceived,
    InteractionInviteContact,
    InteractionShareCoin,
    InteractionTypeGroupLike,
    InteractionGroupComment,
    InteractionTypeFanwallExpire
}
