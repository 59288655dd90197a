/*
 * Message kinds; the bracketed numbers equal each constant's ordinal, from DEBUG at 0 to
 * SPACEBAR_STATE_CLEAR at 12. FleksyListenerInterface.onMessageReceived receives the type as a
 * plain int, not as this enum.
 */
package com.sylato.fleksy.api;

public enum MessageType {

    FLMessageType_DEBUG,                       //(0)
    FLMessageType_NO_NEXT_SUGGESTION,          //(1)
    FLMessageType_NO_PREVIOUS_SUGGESTION,      //(2)
    FLMessageType_EVENT,                       //(3)
    FLMessageType_ERROR,                       //(4)
    FLMessageType_ERROR1,                      //(5)
    FLMessageType_ERROR2,                      //(6)
    FLMessageType_ERROR3,                      //(7)
    FLMessageType_ERROR4,                      //(8)
    FLMessageType_BACKSPACE,                   //(9)
    FLMessageType_UPLOAD_DATA_FILE,            //(10)
    FLMessageType_SPACEBAR_STATE_PUNCTUATION,  //(11)
    FLMessageType_SPACEBAR_STATE_CLEAR,        //(12)

}
