package com.alrazo.android.app.enums;

// View Pages are different in their behavior
// Gate is the root page which will show up when the tab menu item is clicked
// Detail is a child page of gate
// Popup is a page that is floating above gate
public enum ViewTypes {
    /**
     * Default before a page is given its role as gate, detail or popup.
     */
    NOT_SET,
    GATE,
    DETAIL,
    POPUP
}
