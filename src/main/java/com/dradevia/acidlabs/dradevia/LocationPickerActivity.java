/*
 * The text fields hold the point and its labels: onCreate fills them from the stored selected
 * address, locate fills them from MyLocationService (after the permission prompt when needed), and
 * the user can type them. save checks the values and connectivity, then asks the general-info
 * client which area holds the point. Any answer leads to saveAddress, which builds the Address,
 * stores it and finishes with RESULT_OK; only a network failure keeps the screen open for another
 * try.
 */
package com.dradevia.acidlabs.dradevia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.dradevia.acidlabs.dradevia.Model.livraison.Address;
import com.dradevia.acidlabs.dradevia.Model.livraison.StoredArea;
import com.dradevia.acidlabs.dradevia.Network.RetrofitServiceFacotry;
import com.dradevia.acidlabs.dradevia.UI.Address.Coordinates;
import com.dradevia.acidlabs.dradevia.UI.Address.MapLocation;
import com.dradevia.acidlabs.dradevia.Utils.Const;
import com.dradevia.acidlabs.dradevia.Utils.MyLocationService;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets the delivery address: a point (the device's location, or latitude and longitude typed by
 * the user), a name and an indication. The city of the point comes from location/api/find/city;
 * a point in no served city is kept as an unavailable address. The address is saved as the
 * selected one and returned (extra Const.ADRESSE) to callers that asked for a result.
 */
public class LocationPickerActivity extends AppCompatActivity {

    private EditText etLatitude;
    private EditText etLongitude;
    private EditText etAddressName;
    private EditText etIndication;
    private ProgressBar progressBar;
    private Button btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_picker);
        etLatitude = findViewById(R.id.et_latitude);
        etLongitude = findViewById(R.id.et_longitude);
        etAddressName = findViewById(R.id.et_address_name);
        etIndication = findViewById(R.id.et_indication);
        progressBar = findViewById(R.id.progress_bar);
        btnSave = findViewById(R.id.btn_save);

        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_my_position).setOnClickListener(v -> {
            // Either fine or coarse permission is enough; the prompt appears only when both are
            // missing, and its answer comes back to onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, Const.LOCATION_PERMISSIONS, Const.MY_PERMISSIONS_REQUEST_LOCALISATION);
            } else {
                locate();
            }
        });
        btnSave.setOnClickListener(v -> save());

        // The current address, if any, is the starting point.
        try {
            // Any exception while reading the stored address is printed and leaves the form empty
            // rather than stopping the screen.
            Address current = PreferenceManagerService.getSelectedAddress();
            if (current != null) {
                // A point of exactly 0,0 counts as none: the fields stay empty, and saving them
                // without a new point fails validation.
                if (current.getLatitude() != 0f || current.getLongitude() != 0f) {
                    etLatitude.setText(String.valueOf(current.getLatitude()));
                    etLongitude.setText(String.valueOf(current.getLongitude()));
                }
                etAddressName.setText(current.getAddressName());
                etIndication.setText(current.getIndication());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Const.MY_PERMISSIONS_REQUEST_LOCALISATION) {
            boolean granted = false;
            // One granted entry is enough, e.g. fine denied but coarse granted still locates; an
            // empty result array, as when the request is interrupted, leaves granted false.
            for (int result : grantResults) {
                granted |= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                locate();
            } else {
                Toast.makeText(this, "Autorisez la localisation ou saisissez votre position", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fills the point with the device's location. MyLocationService answers only when a provider
     * is enabled, so that is checked first.
     */
    private void locate() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null || (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            Toast.makeText(this, getString(R.string.connectivity_gps_error), Toast.LENGTH_SHORT).show();
            return;
        }
        // Shown here and hidden only in gotLocation, whichever way that answers.
        progressBar.setVisibility(View.VISIBLE);
        new MyLocationService().getLocation(this, new MyLocationService.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // The fallback answer comes from a timer thread.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    // A null location leaves the fields as they were, so earlier or typed values
                    // survive.
                    if (location == null) {
                        Toast.makeText(LocationPickerActivity.this, "Position introuvable, saisissez-la", Toast.LENGTH_SHORT).show();
                    } else {
                        etLatitude.setText(String.valueOf(location.getLatitude()));
                        etLongitude.setText(String.valueOf(location.getLongitude()));
                    }
                });
            }
        });
    }

    private void save() {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(etLatitude.getText().toString().trim());
            longitude = Double.parseDouble(etLongitude.getText().toString().trim());
        } catch (NumberFormatException e) {
            // Both become NaN even when only one field failed, so a typed latitude with an empty
            // longitude is rejected as a whole.
            latitude = Double.NaN;
            longitude = Double.NaN;
        }
        // Written as a negation so NaN, which fails every comparison, is rejected too; 36.8 and
        // 10.2 pass, while 91 or an "Infinity" entry does not.
        if (!(Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180)) {
            Toast.makeText(this, "Indiquez une position valide", Toast.LENGTH_SHORT).show();
            return;
        }
        // Checked before the request so an offline tap shows the message without disabling the
        // button.
        if (!ConnectivityService.isOnline(this)) {
            Toast.makeText(this, getString(R.string.internet_connection_problem), Toast.LENGTH_SHORT).show();
            return;
        }
        final double lat = latitude;
        final double lng = longitude;
        JsonObject parameters = new JsonObject();
        parameters.addProperty("latitude", lat);
        parameters.addProperty("longitude", lng);
        progressBar.setVisibility(View.VISIBLE);
        // Disabled so repeated taps send no second request; only onFailure enables it again, since
        // every answer ends the screen.
        btnSave.setEnabled(false);
        RetrofitServiceFacotry.getSemsemGeneralInfoApiRetrofitServiceClient().getAddressByLocation(parameters).enqueue(new Callback<StoredArea>() {
            @Override
            public void onResponse(Call<StoredArea> call, Response<StoredArea> response) {
                // An error status is handled like no served city: area is null and the address is
                // saved as unavailable.
                StoredArea area = response.isSuccessful() ? response.body() : null;
                // Retrofit already answers on the main thread here, so runOnUiThread runs the
                // block at once.
                runOnUiThread(() -> saveAddress(lat, lng, area));
            }

            @Override
            public void onFailure(Call<StoredArea> call, Throwable t) {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    btnSave.setEnabled(true);
                    Toast.makeText(LocationPickerActivity.this, getString(R.string.internet_connection_problem), Toast.LENGTH_SHORT).show();
                });
            }
        });
    }

    /**
     * A null area (no served city at the point) gives an unavailable address without a city.
     */
    private void saveAddress(double latitude, double longitude, StoredArea area) {
        Address address = new Address();
        // The Address keeps float coordinates, about seven significant digits, while the
        // MapLocation below keeps the full doubles.
        address.setLatitude((float) latitude);
        address.setLongitude((float) longitude);
        Coordinates coordinates = new Coordinates();
        coordinates.setLatitude(latitude);
        coordinates.setLongitude(longitude);
        address.setMapLocation(new MapLocation(coordinates));
        address.setAddressName(etAddressName.getText().toString().trim());
        address.setIndication(etIndication.getText().toString().trim());
        if (area != null) {
            address.setCityId(area.getId());
            // An empty city rather than null lets the full address fall back to it below.
            address.setCity(area.getName() != null ? area.getName() : "");
            address.setAddress(area.getAdresse());
            // The area's address wins when non-empty; an area with an empty address and name "X"
            // gives the full address "X".
            address.setFullAddress(area.getAdresse() != null && !area.getAdresse().isEmpty() ? area.getAdresse() : address.getCity());
            address.setAvailable(true);
        } else {
            // Without an area the full address is the raw point, e.g. 36.8 and 10.2 give "36.8,
            // 10.2".
            address.setFullAddress(latitude + ", " + longitude);
            address.setAvailable(false);
        }
        // Stored before returning, so screens that did not ask for a result still read the new
        // address from preferences.
        PreferenceManagerService.saveSelectedAddress(address);
        Intent result = new Intent();
        result.putExtra(Const.ADRESSE, address);
        // Only this path sets RESULT_OK; leaving through the back icon finishes with the default
        // RESULT_CANCELED.
        setResult(RESULT_OK, result);
        finish();
    }
}
