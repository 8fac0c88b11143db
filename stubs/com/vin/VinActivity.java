/*
 * Stand-in for a VIN-recognition SDK's screen, which no registry here serves. The VIN is typed
 * into a text field, and the confirm button ends the screen with result 200 and "resVin".
 */
package com.vin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class VinActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText vin = new EditText(this);
        vin.setHint("VIN");
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(200, new Intent().putExtra("resVin", vin.getText().toString()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(vin);
        layout.addView(confirm);
        setContentView(layout);
    }
}
