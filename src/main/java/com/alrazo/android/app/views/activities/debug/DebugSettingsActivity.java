/*
 * Debug screen for changing the app's base domain. It fills a text field with the URL stored in
 * PreferenceUtil. On apply, it writes the text to both the static Consts field and the preference,
 * shows a restart notice and closes.
 */
package com.alrazo.android.app.views.activities.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alrazo.android.app.R;
import com.alrazo.android.app.common.Consts;
import com.alrazo.android.app.utils.PreferenceUtil;

public class DebugSettingsActivity extends AppCompatActivity {

    EditText urlEditText;
    Button applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_debug_settings_activity);

        urlEditText = findViewById(R.id.urlEditText);
        applyButton = findViewById(R.id.applyButton);

        initializeUrlEditText();

        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is taken as typed, with no checks, so an empty field stores an empty
                // domain. The static field changes code in this process that reads it later; the
                // preference keeps the value for later getUrl calls.
                Consts.URL_ALRAZO_DOMAIN = urlEditText.getText().toString();
                PreferenceUtil.instance(DebugSettingsActivity.this).putUrl(Consts.URL_ALRAZO_DOMAIN);

                Toast.makeText(DebugSettingsActivity.this, "앱을 재시작해야함", Toast.LENGTH_LONG).show();
                finish();
            }
        });

    }

    private void initializeUrlEditText() {
        urlEditText.setText(PreferenceUtil.instance(DebugSettingsActivity.this).getUrl());
        // Selecting all lets the first keystroke replace the old URL.
        urlEditText.selectAll();
    }
}
