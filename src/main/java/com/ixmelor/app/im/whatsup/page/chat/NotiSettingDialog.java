/*
 * Shows three switches for new-match, new-message and match-left notifications. Each switch writes
 * its value straight into the current user's notification settings when toggled. The constructor
 * sets the order of steps: the window is made titleless before content is set, then the views are
 * found, the listeners attached, and finally init sizes the window and loads the saved values into
 * the switches. ChatScene builds it once and shows it again on each request.
 */
package com.ixmelor.app.im.whatsup.page.chat;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixmelor.app.im.whatsup.R;
import com.ixmelor.app.im.whatsup.user.CurrentUser;

public class NotiSettingDialog extends Dialog
{
    private Switch switchNew;
    private Switch switchMsg;
    private Switch switchLeft;
    public NotiSettingDialog(Context context)
    {
        super(context);
        // Window features must be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_noti_settings);

        findViews();
        setListeners();
        init();
    }

    private void findViews()
    {
        switchNew = (Switch) findViewById(R.id.switchNew);
        switchMsg = (Switch) findViewById(R.id.switchMsg);
        switchLeft = (Switch) findViewById(R.id.switchLeft);
    }

    private void setListeners()
    {
        switchNew.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CurrentUser.get(getContext()).getNotificationSettings().setNewMatchToggle(isChecked);
            }
        });

        switchMsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CurrentUser.get(getContext()).getNotificationSettings().setNewMessageToggle(isChecked);

            }
        });

        switchLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                CurrentUser.get(getContext()).getNotificationSettings().setChateeLeftToggle(isChecked);

            }
        });
    }

    private void init()
    {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        // Copying the current attributes first keeps everything except width and height, so the
        // dialog spans the screen width and is only as tall as its content.
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setAttributes(lp);

        // The listeners are already attached, so any setChecked call that changes a switch fires
        // its listener, which writes the same loaded value back.
        switchNew.setChecked(CurrentUser.get(getContext()).getNotificationSettings().showNewMatch());
        switchMsg.setChecked(CurrentUser.get(getContext()).getNotificationSettings().showNewMessage());
        switchLeft.setChecked(CurrentUser.get(getContext()).getNotificationSettings().showChateeLeft());
    }
}
