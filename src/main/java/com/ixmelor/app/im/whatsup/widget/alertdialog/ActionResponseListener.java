/*
 * Receives which button of a yes/no confirmation dialog the user pressed.
 */
package com.ixmelor.app.im.whatsup.widget.alertdialog;

public interface ActionResponseListener {
    public void onPositiveClicked();
    public void onNegativeClicked();
}
