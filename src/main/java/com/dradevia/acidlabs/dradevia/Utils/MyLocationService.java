/*
 * Fetches one device location and hands it to a LocationResult callback. getLocation registers
 * listeners on whichever GPS and network providers are enabled and arms a 20-second timer. The
 * first fix from either listener cancels the timer, delivers the location and removes both
 * listeners. If no fix arrives in time, GetLastLocation removes the listeners and delivers the
 * newer of the last known GPS and network locations, or null. When neither provider is enabled or
 * neither location permission is granted, getLocation returns early and no callback is made.
 */
package com.dradevia.acidlabs.dradevia.Utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Timer;
import java.util.TimerTask;

public class MyLocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Replaced on each getLocation call; gotLocation forwards every result to it.
     */
    private LocationResult locationResult;
    private LocationManager lm;
    private Timer timer1;
    private Context context;

    private final LocationListener locationListenerNetwork = new LocationListener() {
        public void onLocationChanged(Location location) {
            try {
                // Cancelling the timer keeps GetLastLocation from delivering a second result after
                // this fix.
                timer1.cancel();
            } catch (Exception e) {
            }
            try {
                gotLocation(location);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both listeners are removed so that only this first fix is delivered.
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerGps);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private final LocationListener locationListenerGps = new LocationListener() {
        public void onLocationChanged(Location location) {
            try {
                timer1.cancel();
            } catch (Exception e) {
            }
            gotLocation(location);
            lm.removeUpdates(this);
            lm.removeUpdates(locationListenerNetwork);
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };
    private boolean gps_enabled=false;
    private boolean network_enabled=false;
    /**
     * Holds the outcome of the most recent check for either location permission.
     */
    private boolean isPermessed=false;

    public MyLocationService() {
    }


    /**
     * Caches the LocationManager on first use; each call replaces the context and callback and
     * registers the listeners again.
     */
    public void getLocation(Context context,LocationResult result)
    {
        //I use LocationResult callback class to pass location value from MyLocationService to user code.
        this.context=context;
        locationResult=result;
        if(lm==null)
            lm=(LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

        //exceptions will be thrown if provider is not permitted.
        try{gps_enabled=lm!=null?lm.isProviderEnabled(LocationManager.GPS_PROVIDER):false;}catch(Exception e){}
        try{network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);}catch(Exception e){}

        //don't start listeners if no provider is enabled
        if(!gps_enabled && !network_enabled)
            return ;

        // Either fine or coarse permission is enough; with neither, the method returns before any
        // listener or timer is set up.
        if(gps_enabled){
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isPermessed=false;
                return ;
            }
            isPermessed=true;
            // Minimum time and distance of 0 ask for updates as often as the provider produces
            // them.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        }
        if(network_enabled) {
            if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                isPermessed=false;
                return ;
            }
            isPermessed=true;
            lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        }

        timer1=new Timer();
        // Fallback after 20000 ms if no listener has delivered a fix.
        timer1.schedule(new GetLastLocation(), 20000);
    }


    /**
     * Callback a caller implements to receive the location, or null when none could be found.
     */
    public static abstract class LocationResult{
        public abstract void gotLocation(Location location);
    }



    /**
     * Runs on the Timer's own background thread, so the callback can be invoked off the main
     * thread on this path.
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            // Cancelling the timer ends its thread; the listeners are removed so a late fix cannot
            // deliver a second result.
            timer1.cancel();
            lm.removeUpdates(locationListenerGps);
            lm.removeUpdates(locationListenerNetwork);

            Location net_loc=null, gps_loc=null;
            if(gps_enabled) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    isPermessed=false;
                    return;
                }
                isPermessed=true;
                    gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }

            if(network_enabled){
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    isPermessed=false;
                    return ;
                }
                isPermessed=true;
                if(isPermessed)
                    net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            //if there are both values use the latest one
            if(gps_loc!=null && net_loc!=null){
                if(gps_loc.getTime()>net_loc.getTime())
                    gotLocation(gps_loc);
                else
                    gotLocation(net_loc);
                return;
            }

            if(gps_loc!=null){
                gotLocation(gps_loc);
                return;
            }
            if(net_loc!=null){
                gotLocation(net_loc);
                return;
            }
            // Reached when neither provider has a last known location, so the callback receives
            // null.
            gotLocation(null);
        }
    }




    /**
     * The GoogleApiClient callbacks have empty bodies, so connection events change nothing here.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Called from both listeners and the timer task; the callback must have been set by
     * getLocation first.
     */
    public void gotLocation(Location location){
        locationResult.gotLocation(location);
    }

}
