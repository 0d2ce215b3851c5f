/*
 * Works in two modes, chosen by EXTRA_SHOW in the starting intent. In pick mode the fields are
 * filled from the newest last known location on first creation, and the address is filled later by
 * a background geocoder lookup. Send checks the coordinates and returns them with any address.
 * Show mode puts the received coordinates in read-only fields and offers only opening them in a
 * maps app. Both send and open in maps read the fields through readLatLng, so both reject
 * out-of-range or unparsable input in the same way.
 */
package com.dordarex.spikaenterprisev2.chat;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dordarex.spikaenterprisev2.R;
import com.dordarex.spikaenterprisev2.base.BaseActivity;
import com.dordarex.spikaenterprisev2.dialogs.BasicDialog;
import com.dordarex.spikaenterprisev2.utils.LogCS;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Locale;

/**
 * Picks a location to send (result for request 7: "LATLNG" and, when known, "ADDRESS") or shows a
 * received one. There is no map view: the coordinates are shown as text, filled from the device's
 * last known location or typed in, and a maps app can open them.
 */
public class LocationActivity extends BaseActivity {

    /**
     * Selects show mode; without it the screen is a picker whose result answers request 7.
     */
    private static final String EXTRA_SHOW = "SHOW_LOCATION";
    private static final String EXTRA_LAT = "LAT";
    private static final String EXTRA_LNG = "LNG";

    private EditText etLatitude;
    private EditText etLongitude;
    private EditText etAddress;

    public static void startLocationActivity(Activity activity) {
        Intent intent = new Intent(activity, LocationActivity.class);
        activity.startActivityForResult(intent, 7);
    }

    /**
     * Started without a result, since this mode cannot send anything back.
     */
    public static void startShowLocationActivity(Activity activity, double lat, double lng) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra(EXTRA_SHOW, true);
        intent.putExtra(EXTRA_LAT, lat);
        intent.putExtra(EXTRA_LNG, lng);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        setToolbar(R.id.tToolbar, R.layout.custom_home_toolbar);
        showOnlyMenuToolbar();
        setMenuLikeBack();
        setToolbarTitle(getString(R.string.location));

        etLatitude = findViewById(R.id.etLatitude);
        etLongitude = findViewById(R.id.etLongitude);
        etAddress = findViewById(R.id.etAddress);
        Button btnMyLocation = findViewById(R.id.btnMyLocation);
        Button btnSendLocation = findViewById(R.id.btnSendLocation);

        findViewById(R.id.btnOpenInMaps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMaps();
            }
        });

        // Show mode keeps only the disabled coordinate fields and the open in maps button.
        if (getIntent().getBooleanExtra(EXTRA_SHOW, false)) {
            double lat = getIntent().getDoubleExtra(EXTRA_LAT, 0);
            double lng = getIntent().getDoubleExtra(EXTRA_LNG, 0);
            etLatitude.setText(String.valueOf(lat));
            etLongitude.setText(String.valueOf(lng));
            etLatitude.setEnabled(false);
            etLongitude.setEnabled(false);
            etAddress.setVisibility(View.GONE);
            btnMyLocation.setVisibility(View.GONE);
            btnSendLocation.setVisibility(View.GONE);
        } else {
            btnMyLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A manual tap reports failure in a dialog; the automatic fill at creation
                    // stays silent.
                    if (!fillWithLastKnownLocation()) {
                        BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.location), getString(R.string.chat_no_last_location));
                    }
                }
            });
            btnSendLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendLocation();
                }
            });
            // Only on first creation, so the field contents restored by the framework are not
            // overwritten after a recreation.
            if (savedInstanceState == null) {
                fillWithLastKnownLocation();
            }
        }
    }

    /**
     * Fills the fields with the newest last known location of any enabled provider, and the
     * address from the geocoder when the device has one. Returns false when there is none.
     */
    private boolean fillWithLastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;

        Location best = null;
        try {
            // getProviders(true) lists only enabled providers. The newest fix wins by getTime(),
            // so a network fix 1 minute old beats a GPS fix 10 minutes old.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException e) {
            LogCS.e("LOCATION PERMISSION: " + e.toString());
            return false;
        }
        if (best == null) return false;

        etLatitude.setText(String.valueOf(best.getLatitude()));
        etLongitude.setText(String.valueOf(best.getLongitude()));
        // The coordinates are shown at once; the address arrives later, if at all.
        fillAddress(best.getLatitude(), best.getLongitude());
        return true;
    }

    private void fillAddress(final double lat, final double lng) {
        if (!Geocoder.isPresent()) return;
        // Built on the application context, since the lookup may finish after this activity is
        // gone.
        final Geocoder geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                try {
                    // A blocking lookup that can use the network, so it runs in doInBackground;
                    // only the first match is used.
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
                    if (addresses == null || addresses.isEmpty()) return null;
                    Address address = addresses.get(0);
                    StringBuilder sb = new StringBuilder();
                    // The index is inclusive, and it is -1 for an address with no lines, which
                    // leaves an empty string that onPostExecute ignores.
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        if (sb.length() > 0) sb.append(", ");
                        sb.append(address.getAddressLine(i));
                    }
                    return sb.toString();
                } catch (Exception e) {
                    LogCS.e("GEOCODER: " + e.toString());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String address) {
                // The address is written only into an empty field, so typed text, or an address
                // from an earlier lookup, is kept.
                if (!isFinishing() && !TextUtils.isEmpty(address) && etAddress.getText().length() == 0) {
                    etAddress.setText(address);
                }
            }
        }.execute();
    }

    /**
     * The typed coordinates, or null (after telling the user) when they are not a valid position.
     */
    private LatLng readLatLng() {
        try {
            // An empty field or text like "abc" throws and falls through to the error dialog.
            double lat = Double.parseDouble(etLatitude.getText().toString().trim());
            double lng = Double.parseDouble(etLongitude.getText().toString().trim());
            // Also rejects NaN, since every comparison with it is false; a latitude of 91 or a
            // longitude of -181 fails here.
            if (lat >= -90 && lat <= 90 && lng >= -180 && lng <= 180) {
                return new LatLng(lat, lng);
            }
        } catch (NumberFormatException ignored) {
        }
        BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.chat_invalid_coordinates));
        return null;
    }

    private void sendLocation() {
        LatLng latLng = readLatLng();
        if (latLng == null) return;

        Intent intent = new Intent();
        // LatLng is Parcelable, so the caller reads it back with getParcelableExtra.
        intent.putExtra("LATLNG", latLng);
        String address = etAddress.getText().toString().trim();
        // An empty or blank address is left out, not sent as "".
        if (!TextUtils.isEmpty(address)) {
            intent.putExtra("ADDRESS", address);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    private void openInMaps() {
        LatLng latLng = readLatLng();
        if (latLng == null) return;

        String position = latLng.latitude + "," + latLng.longitude;
        // The q parameter repeats the position so the maps app marks the point rather than only
        // centring on it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + position + "?q=" + position));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            BasicDialog.startOneButtonDialog(getActivity(), getString(R.string.error), getString(R.string.chat_no_map_app));
        }
    }
}
