/*
 * Stand-in for AKPlacePicker's PlacePicker (com.app.akplacepicker.utilities), written from this
 * app's caller (SearchByLocationActivity): IntentBuilder collects the start position and colours
 * and build(activity) gives the Intent of PlacePickerActivity, the stand-in picker screen. There is
 * no map here, so the Maps key and the zoom are accepted and not used.
 */
package com.app.akplacepicker.utilities;

import android.app.Activity;
import android.content.Intent;

public class PlacePicker {

    static final String EXTRA_LATITUDE = "latitude", EXTRA_LONGITUDE = "longitude",
            EXTRA_ADDRESS_REQUIRED = "addressRequired", EXTRA_FAB_COLOR = "fabColor",
            EXTRA_PRIMARY_TEXT_COLOR = "primaryTextColor";

    public static class IntentBuilder {
        private final Intent extras = new Intent();

        public IntentBuilder setGoogleMapApiKey(String key) {
            return this;
        }

        public IntentBuilder setLatLong(double latitude, double longitude) {
            extras.putExtra(EXTRA_LATITUDE, latitude).putExtra(EXTRA_LONGITUDE, longitude);
            return this;
        }

        public IntentBuilder setMapZoom(float zoom) {
            return this;
        }

        public IntentBuilder setAddressRequired(boolean required) {
            extras.putExtra(EXTRA_ADDRESS_REQUIRED, required);
            return this;
        }

        public IntentBuilder setFabColor(int colorRes) {
            extras.putExtra(EXTRA_FAB_COLOR, colorRes);
            return this;
        }

        public IntentBuilder setPrimaryTextColor(int colorRes) {
            extras.putExtra(EXTRA_PRIMARY_TEXT_COLOR, colorRes);
            return this;
        }

        public Intent build(Activity activity) {
            return new Intent(activity, PlacePickerActivity.class).putExtras(extras);
        }
    }
}
