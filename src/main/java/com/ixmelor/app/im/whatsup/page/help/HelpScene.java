/*
 * Shows the fixed help layout and nothing else; it keeps no state and has no actions.
 */
package com.ixmelor.app.im.whatsup.page.help;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ixmelor.app.im.whatsup.R;

/**
 * Says how the app is used.
 */
public class HelpScene extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_help);
    }
}
