package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Stand-in for the Baidu location SDK's LocationClient, handed on to android.location.LocationManager. Each
// start()/requestLocation() gives one result: the last known location of the GPS or network provider, or
// else a single update from the network provider (GPS when network is off). Coordinates are the platform's
// (WGS84). Province/city/district come from android.location.Geocoder when present, else stay null.
// Results reach the listeners on the main thread, only while the client is started. Without an enabled
// provider or the location permission, the result is a failure (type 62, latitude/longitude Double.MIN_VALUE).
public class LocationClient {
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private volatile boolean started;
    private LocationListener pendingUpdate;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        synchronized (this) {
            if (pendingUpdate != null) {
                manager.removeUpdates(pendingUpdate);
                pendingUpdate = null;
            }
        }
    }

    public void restart() {
        stop();
        start();
    }

    /** Asks for one result; does nothing unless started. */
    public void requestLocation() {
        if (!started) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null) {
                    deliver(last);
                    return;
                }
            }
            String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    ? LocationManager.NETWORK_PROVIDER
                    : manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER : null;
            if (provider == null) {
                deliver(null);
                return;
            }
            synchronized (this) {
                if (pendingUpdate != null) {
                    return;
                }
                pendingUpdate = new SingleUpdate();
                manager.requestSingleUpdate(provider, pendingUpdate, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            deliver(null);
        }
    }

    private class SingleUpdate implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            synchronized (LocationClient.this) {
                if (pendingUpdate != this) {
                    return;
                }
                pendingUpdate = null;
            }
            deliver(location);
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
    }

    /** Builds the result for a platform location (null = failure), looking up the address off the main thread. */
    private void deliver(final Location location) {
        final BDLocation result = new BDLocation();
        if (location == null) {
            post(result);
            return;
        }
        result.setLatitude(location.getLatitude());
        result.setLongitude(location.getLongitude());
        result.setLocType(LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        if (!Geocoder.isPresent()) {
            post(result);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Address> addresses = new Geocoder(context, Locale.getDefault())
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        result.setProvince(address.getAdminArea());
                        result.setCity(address.getLocality());
                        result.setDistrict(address.getSubLocality());
                    }
                } catch (Exception e) {
                    // No address: province, city and district stay null.
                }
                post(result);
            }
        }, "LocationClient-geocoder").start();
    }

    private void post(final BDLocation result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                List<BDAbstractLocationListener> copy;
                synchronized (listeners) {
                    copy = new ArrayList<>(listeners);
                }
                for (BDAbstractLocationListener listener : copy) {
                    listener.onReceiveLocation(result);
                }
            }
        });
    }
}
