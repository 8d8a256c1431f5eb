/*
 * Lets the user write an error report about one place and prepares the request that sends it. The
 * place id comes from the "idLieu" intent extra, and every edit of the message field calls
 * gestionAffichageActionSend, which shows the inherited send menu item only while the text is
 * non-empty and then rebuilds postParams through updatePostParams. The message itself is read from
 * the field at rebuild time, so postParams always reflects the latest non-empty text.
 */
package com.caldelin.communication.lieuxgay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.caldelin.communication.lieuxgay.R;
import com.caldelin.communication.lieuxgay.activity.parent.MenuSendActivity;
import com.caldelin.communication.lieuxgay.util.ApplicationConstants;
import com.caldelin.communication.lieuxgay.util.ParamsHelper;

import java.util.ArrayList;
import java.util.List;

public class SignalerErreurActivity extends MenuSendActivity {
    /**
     * Identifiant du lieu.
     */
    private Integer idLieu;
    private EditText messageEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signaler_erreur);

        Intent intent = getIntent();
        // Falls back to 0 when the launching intent carries no "idLieu" extra, so the report is
        // then sent with id 0.
        idLieu = intent.getIntExtra("idLieu", 0);

        messageSuccess = "Signalement d'erreur envoyé.";

        messageEditText = findViewById(R.id.signaler_erreur_message_editText);

        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after each change, so the menu visibility and the request body follow the
                // text keystroke by keystroke.
                gestionAffichageActionSend();
            }
        });
    }

    @Override
    protected void gestionAffichageActionSend() {
        // The null guard lets this run before onCreate has assigned the field, in which case the
        // send item simply stays hidden.
        if (messageEditText != null && !messageEditText.getText().toString().isEmpty()) {
            menuSend.setVisible(true);
            // Clearing the field only hides the item; postParams keeps the last non-empty message
            // until the text becomes non-empty again.
            updatePostParams();
        } else
            menuSend.setVisible(false);
    }

    @Override
    protected void updatePostParams() {
        List<Pair> params = new ArrayList<>();
        params.add(new Pair("action", "send_error"));
        params.add(new Pair("version", "android"));
        params.add(new Pair("token", ApplicationConstants.TOKEN));
        // The report text travels under the "cmd" key.
        params.add(new Pair("cmd", messageEditText.getText().toString()));
        params.add(new Pair("id", idLieu));

        postParams = ParamsHelper.getQuery(params);
    }
}
