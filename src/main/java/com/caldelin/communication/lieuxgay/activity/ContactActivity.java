/*
 * Contact form that sends an email, subject and message to the server through the parent's send
 * menu. A shared text watcher re-checks the three fields on each edit, showing the send action
 * only when all are filled and rebuilding the encoded POST parameters at that moment. Pressing
 * send first checks the email format.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Patterns;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.MenuSendActivity;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Permet d'envoyer un message pour contacter les administrateurs du site
 */
public class ContactActivity extends MenuSendActivity {
    private EditText emailEditText;
    private EditText objetEditText;
    private EditText messageEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        emailEditText = findViewById(R.id.contact_email_editText);
        emailEditText.addTextChangedListener(textWatcherAfficheActionSend);
        objetEditText = findViewById(R.id.contact_objet_editText);
        objetEditText.addTextChangedListener(textWatcherAfficheActionSend);
        messageEditText = findViewById(R.id.contact_message_editText);
        messageEditText.addTextChangedListener(textWatcherAfficheActionSend);
        messageSuccess = "Message envoyé.";
    }

    @Override
    protected void gestionAffichageActionSend() {
        // The null checks cover calls made before the fields are bound; an empty value in any of
        // the three fields hides the send action.
        if (emailEditText == null || emailEditText.getText().toString().isEmpty() ||
                objetEditText == null || objetEditText.getText().toString().isEmpty() ||
                messageEditText == null || messageEditText.getText().toString().isEmpty()) {
            menuSend.setVisible(false);
        } else {
            menuSend.setVisible(true);
            // Parameters are rebuilt on each qualifying edit so they match the visible text when
            // send is pressed.
            updatePostParams();
        }
    }

    private boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Override
    protected void updatePostParams() {
        List<Pair<String, Object>> requestParams = new ArrayList<>();
        // Keys and order are fixed: action contact, android version, the app token, then the three
        // field values; ParamsHelper.getQuery turns the list into the query string kept in
        // postParams.
        requestParams.add(new Pair<String, Object>("action", "contact"));
        requestParams.add(new Pair<String, Object>("version", "android"));
        requestParams.add(new Pair<String, Object>("token", ApplicationConstants.TOKEN));
        requestParams.add(new Pair<String, Object>("email", emailEditText.getText().toString()));
        requestParams.add(new Pair<String, Object>("objet", objetEditText.getText().toString()));
        requestParams.add(new Pair<String, Object>("message", messageEditText.getText().toString()));

        postParams = ParamsHelper.getQuery(requestParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_send:
                // The format is checked only here, not while typing, so an invalid email still
                // shows the send action but only produces a toast; either way the event is
                // consumed by returning true.
                if (!isValidEmail(emailEditText.getText().toString())) {
                    Toast.makeText(this, "Le format de l'email n'est pas valide", Toast.LENGTH_LONG).show();
                } else {
                    new GetRequestHelper().execute();
                }
                return true;
            case android.R.id.home:
                finish();
                // animation retour
                overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
