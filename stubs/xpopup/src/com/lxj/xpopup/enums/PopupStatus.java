// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): the popup's show/dismiss state.
package com.lxj.xpopup.enums;

public enum PopupStatus {
    Showing, Show, Dismissing, Dismiss
}
