// Replacement for the text module's editing screen, written for this project.
// Lets the user type the text and returns it with the other extras unchanged.
package com.msl.textmodule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TextActivity extends Activity {

    EditText editText;
    Button doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        String text = extras != null ? extras.getString("text", "") : "";

        // the screen is built in code: the module has no layout resources here
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(this);
        editText.setText(text);
        editText.setSelection(editText.getText().length());
        doneButton = new Button(this);
        doneButton.setText("Done");
        root.addView(editText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(doneButton, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    // Returns the extras we were given, with the typed text.
    private void done() {
        Bundle extras = getIntent().getExtras();
        Bundle result = extras != null ? new Bundle(extras) : new Bundle();
        result.putString("text", editText.getText().toString());
        Intent data = new Intent();
        data.putExtras(result);
        setResult(RESULT_OK, data);
        finish();
    }
}
