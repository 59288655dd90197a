/*
 * Each trailing number equals the constant's ordinal, so inserting or reordering constants would
 * make them wrong.
 */
package com.sylato.fleksy.api;

public enum FieldAction {
    FLFieldAction_SEARCH,   //0
    FLFieldAction_GO,       //1
    FLFieldAction_NEXT,     //2
    FLFieldAction_SEND,     //3
    FLFieldAction_NEW_LINE, //4
    FLFieldAction_DONE,     //5
    FLFieldAction_EMOTICON, //6
    FLFieldAction_NONE		//7
}
