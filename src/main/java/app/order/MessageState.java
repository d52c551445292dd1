package app.order;

/**
 * States of the service desk page.
 */
public enum MessageState {
    NewMessage_Init,
    NewMessage_Theme,
    NewMessage_Comment,
    ViewReplies
}
