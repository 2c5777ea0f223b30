/*
 * Stand-in picker screen for the AKPlacePicker stand-in (PlacePicker.IntentBuilder.build starts
 * it). It has no map: the user sees the position as latitude and longitude, starting at the one
 * given to the builder or else the device's last known location, may change it, and taps
 * "Select this location". The position is looked up with android.location.Geocoder and returned as
 * RESULT_OK with the AddressData extra "ADDRESS_INTENT"; when an address is required and none is
 * found the screen says so and stays. Back returns RESULT_CANCELED. Under Robolectric, give the
 * addresses with shadowOf(activity.getGeocoder()).setFromLocation(list) before "Select".
 * Manifest: <activity android:name="com.app.akplacepicker.utilities.PlacePickerActivity" />
 */
package com.app.akplacepicker.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.akplacepicker.models.AddressData;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Builds its screen in code: colour extras are resource ids, and 0 (the default when absent) picks
 * the built-in colour, then onCreate fills the two fields. Select parses both fields and, on a bad
 * number, only shows a hint. On API 33 and above the Geocoder listener answers, and each answer is
 * handed back through runOnUiThread; below 33 the lookup blocks on the main thread, and any
 * exception becomes the error text. done ignores answers that arrive once the screen is finishing.
 * With no error and no address required, an empty or null list still returns RESULT_OK with an
 * empty AddressData.
 */
public class PlacePickerActivity extends Activity {

    private EditText latitude, longitude;
    private TextView status;
    private boolean addressRequired;
    private Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        geocoder = new Geocoder(this, Locale.getDefault());
        addressRequired = in.getBooleanExtra(PlacePicker.EXTRA_ADDRESS_REQUIRED, false);
        int textColor = color(in.getIntExtra(PlacePicker.EXTRA_PRIMARY_TEXT_COLOR, 0), Color.BLACK);
        int fabColor = color(in.getIntExtra(PlacePicker.EXTRA_FAB_COLOR, 0), Color.rgb(0x15, 0x65, 0xC0));
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(this);
        title.setText("Pick a location");
        title.setTextSize(20);
        title.setTextColor(textColor);
        root.addView(title);
        latitude = field("Latitude", textColor);
        longitude = field("Longitude", textColor);
        root.addView(latitude);
        root.addView(longitude);
        status = new TextView(this);
        status.setTextColor(textColor);
        status.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(status);
        Button select = new Button(this);
        select.setText("Select this location");
        select.setTextColor(Color.WHITE);
        select.setBackgroundColor(fabColor);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select();
            }
        });
        root.addView(select);
        setContentView(root);

        if (in.hasExtra(PlacePicker.EXTRA_LATITUDE)) {
            show(in.getDoubleExtra(PlacePicker.EXTRA_LATITUDE, 0), in.getDoubleExtra(PlacePicker.EXTRA_LONGITUDE, 0));
        } else {
            Location last = lastKnownLocation();
            if (last != null) show(last.getLatitude(), last.getLongitude());
        }
    }

    /** The Geocoder the screen looks positions up with (under Robolectric: program it with ShadowGeocoder). */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    private int color(int res, int fallback) {
        return res != 0 ? getResources().getColor(res) : fallback;
    }

    private EditText field(String hint, int textColor) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setTextColor(textColor);
        e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        return e;
    }

    private void show(double lat, double lng) {
        latitude.setText(String.valueOf(lat));
        longitude.setText(String.valueOf(lng));
    }

    private Location lastKnownLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null) return l;
            }
        } catch (SecurityException e) {
            // no location permission: the user types the position
        }
        return null;
    }

    private void select() {
        final double lat, lng;
        try {
            lat = Double.parseDouble(latitude.getText().toString().trim());
            lng = Double.parseDouble(longitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            status.setText("Enter a latitude and a longitude.");
            return;
        }
        status.setText("Looking up the address…");
        if (Build.VERSION.SDK_INT >= 33) {
            geocoder.getFromLocation(lat, lng, 5, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            done(addresses, null);
                        }
                    });
                }

                @Override
                public void onError(final String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            done(null, message);
                        }
                    });
                }
            });
        } else {
            try {
                done(geocoder.getFromLocation(lat, lng, 5), null);
            } catch (Exception e) {
                done(null, e.getMessage());
            }
        }
    }

    private void done(List<Address> addresses, String error) {
        if (isFinishing()) return;
        if (addresses == null || addresses.isEmpty()) {
            if (error != null) {
                status.setText("The address could not be looked up: " + error);
                return;
            }
            if (addressRequired) {
                status.setText("No address found for this position. Pick another one.");
                return;
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("ADDRESS_INTENT",
                new AddressData(addresses == null ? Collections.<Address>emptyList() : addresses)));
        finish();
    }
}
