/*
 * Activity offering three ways to find a district; each starts a search screen for a result and
 * passes on whether this screen was opened from settings. The location route first asks for the
 * location permission, then checks that location services are on, and if not shows a dialog that
 * leads to system settings; returning from settings re-checks and starts the search. Any return
 * from a search screen sets RESULT_OK here, and when opened from settings the screen also closes.
 */
package com.ui.connectDistrict;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.galbeRen.DialogueEnableLocnSettings;
import com.google.android.material.snackbar.Snackbar;
import com.interfaces.EnableSettingsInterface;
import com.syvonex.R;

/**
 * Hub of the connect flow: search by location, by zip code or by ID. Each search gets the
 * "viaSettings" flag; opened from settings, this screen closes with RESULT_OK once a search
 * returns so that the caller reloads its list.
 */
public class ConnectToDistrict extends AppCompatActivity implements EnableSettingsInterface {

    /**
     * Request codes that tell apart the three kinds of result coming back to this activity.
     */
    public static final int REQUEST_CODE_SEARCH = 100;
    public static final int REQUEST_LOCATION_PERMISSION = 101;
    public static final int REQUEST_LOCATION_SETTINGS = 102;

    TextView tvToolbarTitle, tvAction, tvSearchByLocation, tvSearchByZipCode, tvEnterID;
    ImageView backImg;
    LinearLayout llRootLayout;
    /**
     * Stays false when the extra is absent; it is forwarded to every search and decides whether a
     * finished search closes this screen.
     */
    boolean viaSettingsPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_to_district);

        if (getIntent().hasExtra("viaSettings"))
            viaSettingsPage = getIntent().getBooleanExtra("viaSettings", false);

        initComponent();
        componentEvents();
    }

    private void initComponent() {
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText("Connect to a District");
        tvAction = findViewById(R.id.action);
        tvAction.setVisibility(View.INVISIBLE);
        backImg = findViewById(R.id.titlebar_back_Image);
        llRootLayout = findViewById(R.id.ll_rootLayout);
        tvSearchByLocation = findViewById(R.id.tv_searchByLocation);
        tvSearchByZipCode = findViewById(R.id.tv_searchByZipCode);
        tvEnterID = findViewById(R.id.tv_enterID);
    }

    private void componentEvents() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tvSearchByLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the location search needs the permission and location services before it starts
                if (ContextCompat.checkSelfPermission(ConnectToDistrict.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Both fine and coarse are requested, but only the first result, fine, is
                    // checked in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(ConnectToDistrict.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                } else {
                    searchByLocation();
                }
            }
        });
        tvSearchByZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(SearchByZipCodeActivity.class);
            }
        });
        tvEnterID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch(SearchByIDActivity.class);
            }
        });
    }

    private void startSearch(Class<?> searchScreen) {
        Intent intent = new Intent(this, searchScreen);
        intent.putExtra("viaSettings", viaSettingsPage);
        // Started for a result so that onActivityResult can react when the search screen returns,
        // whatever its result code.
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
    }

    private void searchByLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Checks the system-wide location switch, which is separate from the permission; when it
        // is off, the dialog offers to open location settings through onSettingsButtonClicked.
        if (LocationManagerCompat.isLocationEnabled(lm)) {
            startSearch(SearchByLocationActivity.class);
        } else {
            DialogueEnableLocnSettings dialogue = new DialogueEnableLocnSettings(this, this);
            dialogue.show();
        }
    }

    @Override
    public void onSettingsButtonClicked() {
        // The settings screen's result code is not used; onActivityResult re-checks the location
        // switch instead.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_LOCATION_SETTINGS);
    }

    /**
     * Cancelling does nothing, leaving the user on this screen.
     */
    @Override
    public void onCancelSettingsButtonClicked() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, as from an interrupted request, counts as denied and shows
            // the snackbar.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                searchByLocation();
            } else {
                Snackbar.make(llRootLayout, "Location permission is needed to search by location.", Snackbar.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SEARCH) {
            // Set whatever result code the search returned, so the caller is told to reload after
            // any search.
            setResult(RESULT_OK);
            if (viaSettingsPage)
                finish();
        } else if (requestCode == REQUEST_LOCATION_SETTINGS) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // If the user turned location on in settings, the search starts directly; otherwise
            // nothing happens and the user can tap again.
            if (LocationManagerCompat.isLocationEnabled(lm))
                startSearch(SearchByLocationActivity.class);
        }
    }
}
