package com.controls;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's location once and hands it to a LocationResult on the main thread: the last
 * known fix if the device has one, else the first new fix from the GPS or network provider. When
 * no fix comes within 20 seconds, the result gets the best last known location, which may be null.
 * Needs the location permission; without it the calls throw a SecurityException.
 */
public class MyLocation {

    private static final long TIMEOUT_MS = 20000;

    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * @return false when no location provider is enabled, so no result will come.
     */
    public boolean getLocation(Context context, final LocationResult result) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        final List<String> providers = new ArrayList<>();
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                providers.add(provider);
            }
        }
        if (providers.isEmpty()) {
            return false;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        final Location lastKnown = lastKnown(locationManager, providers);
        if (lastKnown != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    result.gotLocation(lastKnown);
                }
            });
            return true;
        }

        final LocationListener listener = new LocationListener() {
            boolean delivered;

            @Override
            public void onLocationChanged(Location location) {
                if (delivered) {
                    return;
                }
                delivered = true;
                locationManager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);
                result.gotLocation(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        for (String provider : providers) {
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                locationManager.removeUpdates(listener);
                Location location = null;
                try {
                    location = lastKnown(locationManager, providers);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                result.gotLocation(location);
            }
        }, TIMEOUT_MS);
        return true;
    }

    private static Location lastKnown(LocationManager locationManager, List<String> providers) {
        Location best = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
