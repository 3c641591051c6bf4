// Stand-in for XPopup 2.x (com.lxj:xpopup, not served by the registry): confirm callback of the input popup.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}
