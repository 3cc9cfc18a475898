/*
 * Gets a device position each time the service is started and stores it in the session together
 * with a city name. onStartCommand first checks for a location manager and the coarse-location
 * permission, and stops at once if either is missing. Otherwise each enabled provider reports its
 * last known fix and then gets a single-update request with this service as the listener. Every
 * fix, cached or fresh, goes through onLocationChanged, so one start can store several positions
 * in turn.
 */
package com.rendanix.aoyuandata.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.rendanix.aoyuandata.bean.home.CityBean;
import com.rendanix.aoyuandata.common.AppSession;

import java.util.List;

/**
 * Finds where the device is through Android's LocationManager and hands it to AppSession, which
 * posts "notity_location".
 */
public class LocationService extends Service implements LocationListener {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        if (manager == null || checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            stopSelf();
            return START_NOT_STICKY;
        }
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                onLocationChanged(last);
            }
            // A null looper makes the callback arrive on the calling thread's looper, which for
            // onStartCommand is the main thread.
            manager.requestSingleUpdate(provider, this, null);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The name stays empty when no geocoder exists, when the lookup throws, or when it returns
        // no locality; the position is stored anyway.
        String name = "";
        try {
            List<Address> found = Geocoder.isPresent() ? new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1) : null;
            if (found != null && !found.isEmpty() && found.get(0).getLocality() != null) {
                name = found.get(0).getLocality();
            }
        } catch (Exception ignored) {
        }
        // CityBean takes longitude before latitude.
        AppSession.getInstance(this).setLocation(new CityBean(name, location.getLongitude(), location.getLatitude()));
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
