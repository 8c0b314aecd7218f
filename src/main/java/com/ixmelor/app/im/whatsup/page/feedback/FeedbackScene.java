/*
 * Shows a three-field feedback form; a tap on send hands the typed name, email and text to
 * NetworkRequest.sendFeedback and closes the screen.
 */
package com.ixmelor.app.im.whatsup.page.feedback;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.ixmelor.app.im.whatsup.R;
import com.ixmelor.app.im.whatsup.network.NetworkRequest;

/**
 * A form whose send button sends the user's name, email and feedback to the server, then closes.
 */
public class FeedbackScene extends AppCompatActivity
{
    /**
     * The fields are kept from onCreate so the click handler reads what is typed at the moment of
     * the tap.
     */
    private EditText etName;
    private EditText etEmail;
    private EditText etFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_feedback);

        etName = (EditText) findViewById(R.id.etName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etFeedback = (EditText) findViewById(R.id.etFeedback);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The fields are read as they stand; empty ones go out as empty strings, since
                // nothing checks them first.
                NetworkRequest.sendFeedback(etName.getText().toString(),
                        etEmail.getText().toString(), etFeedback.getText().toString());
                // finish follows the send call at once, so the screen closes without waiting for
                // the server, which is why the feedback test checks isFinishing before it waits
                // for the server's entry.
                finish();
            }
        });
    }
}
