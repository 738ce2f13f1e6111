package com.obvomex.ObvoMex.dao;

/**
 * A comment of a card's live chat (a live video's comment stream). It is a discussion comment in
 * every other respect.
 */
public class LiveChatDiscussionMessage extends DiscussionMessage {
}
