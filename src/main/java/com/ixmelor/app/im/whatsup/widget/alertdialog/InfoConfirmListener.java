/*
 * Receives the press of the single OK button on an information dialog.
 */
package com.ixmelor.app.im.whatsup.widget.alertdialog;

public interface InfoConfirmListener {
    public void onOKClicked();
}
