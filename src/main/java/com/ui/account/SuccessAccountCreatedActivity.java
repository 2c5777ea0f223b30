/*
 * Confirms that an account was created and hands the user on to district connection. On create it
 * looks up the views, picks a message from the sign-up type saved in shared preferences, and wires
 * the button that opens ConnectToDistrict and closes this screen.
 */
package com.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.controls.ButtonPlusSemiBold;
import com.syvonex.R;
import com.ui.connectDistrict.ConnectToDistrict;
import com.utils.StoreSharePreference;

public class SuccessAccountCreatedActivity extends AppCompatActivity {

    ButtonPlusSemiBold btnLetsConnect;
    TextView tvSuccessText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sucaccount);

        initComponent();
        componentEvents();
    }


    private void initComponent()
    {
        btnLetsConnect = findViewById(R.id.btn_lets_connect);
        tvSuccessText=findViewById(R.id.tv_successText);

        int signUpType =  StoreSharePreference.SSP().getInt("SignUpType");

        // Types 1 and 2 are the Facebook and Google sign-ups that WelcomeActivity saves after
        // creating an account; any other stored value gets the standard text.
        if(signUpType==1 || signUpType==2)
        {
            tvSuccessText.setText(getResources().getString(R.string.success_accountCreatedTxt_SocialMedia));
        }
        else
        {
            tvSuccessText.setText(getResources().getString(R.string.success_accountCreatedTxt));
        }


    }

    private void componentEvents()
    {
        btnLetsConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SuccessAccountCreatedActivity.this,ConnectToDistrict.class);
                startActivity(intent);
                // Finishing takes this screen off the back stack, so pressing back on the district
                // page does not return here.
                finish();
            }
        });
    }
}
