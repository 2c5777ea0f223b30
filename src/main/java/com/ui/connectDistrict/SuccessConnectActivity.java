/*
 * Shows a confirmation screen once connecting is done. Its single button opens MainActivity and
 * finishes this screen, so back navigation does not return here.
 */
package com.ui.connectDistrict;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.controls.ButtonPlusSemiBold;
import com.syvonex.R;
import com.ui.MainActivity;

public class SuccessConnectActivity extends AppCompatActivity {

    ButtonPlusSemiBold btn_LetsGo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_succonnect);

        initComponent();

    }

    private void initComponent() {
        btn_LetsGo = (ButtonPlusSemiBold) findViewById(R.id.btn_letsGo);

        btn_LetsGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing right after starting MainActivity takes this confirmation off the back
                // stack.
                Intent intent = new Intent(SuccessConnectActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

    }
}
