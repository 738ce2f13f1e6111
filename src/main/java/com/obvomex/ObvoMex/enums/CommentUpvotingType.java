package com.obvomex.ObvoMex.enums;

/**
 * How the comments of a discussion are voted on: not at all, liked, or voted up and down.
 */
public enum CommentUpvotingType {
    NONE,
    LIKE,
    UP_VOTING
}
