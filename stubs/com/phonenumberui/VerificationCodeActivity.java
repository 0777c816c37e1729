// Stand-in for the phonenumberui library's VerificationCodeActivity (com.phonenumberui): phone verification is a sign-in service; this screen shows the number and a code field and never verifies.
package com.phonenumberui;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VerificationCodeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Verification");
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView number = new TextView(this);
        number.setText("+" + getIntent().getStringExtra("PhoneCode") + " " + getIntent().getStringExtra("PhoneNumber"));
        root.addView(number);

        EditText code = new EditText(this);
        code.setHint("Verification code");
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        root.addView(code);

        TextView status = new TextView(this);
        Button verify = new Button(this);
        verify.setText("Verify");
        verify.setOnClickListener(v -> status.setText("Verification is not available"));
        root.addView(verify);
        root.addView(status);
        setContentView(root);
    }
}
