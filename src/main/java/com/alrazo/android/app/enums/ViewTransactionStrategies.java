package com.alrazo.android.app.enums;

/**
 * Names how a page change treats the current fragment and its stack; each constant's own comment
 * gives the rule.
 */
public enum ViewTransactionStrategies {
    UNKNOWN,
    STAY, // just stay on the current fragment and the current stack
    SWITCH, // remove current top page if needed, and then navigate to new top pages
    ADD, // remove current top page if needed, and then navigate to new page
    ADD_TO_STACK, // keep current top page and push new page on the existing stack
    REMOVE_FROM_STACK // deep pop until expected page is on the top
}
