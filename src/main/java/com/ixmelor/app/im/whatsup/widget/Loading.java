/*
 * Shows a modal, indeterminate progress dialog that the user cannot cancel, titled and worded from
 * string resources unless the caller supplies its own text.
 */
package com.ixmelor.app.im.whatsup.widget;

import android.app.ProgressDialog;
import android.content.Context;

import com.ixmelor.app.im.whatsup.R;

public class Loading extends ProgressDialog {

	public Loading(Context ctx) {
		this(ctx, ctx.getResources().getString(R.string.processing), ctx.getResources().getString(R.string.pleasewait));
	}

	public Loading(Context ctx, String title, String message) {
		super(ctx);
		
		setTitle(title);
		setMessage(message);
		setCancelable(false);
		setIndeterminate(true);
	}

}
