/*
 * Lets the user pick a place on a map and returns it to the caller as an activity result. onCreate
 * wires the toolbar views, the map and location helpers, then seeds the first point: it geocodes
 * an "address" extra if the intent carries extras, otherwise it reads a GPS fix once location
 * permissions are granted. Search, marker drags and location updates all end in setMarker, which
 * redraws the single marker and starts an asynchronous reverse geocode that fills the search box
 * and finalAddress. currentLocation and finalAddress are shared by these paths and read by the
 * save button, which packs them into the result intent.
 */
package com.alvalix.connect.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvalix.connect.AppExecutors;
import com.alvalix.connect.GeocoderTasker;
import com.alvalix.connect.GoogleMapsHelper;
import com.alvalix.connect.LocationHelper;
import com.alvalix.connect.R;
import com.alvalix.connect.Service.TrackGPS;
import com.alvalix.connect.global.Global;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class LocationActivity extends AppCompatActivity
        implements GoogleMapsHelper.OnGlobalLayoutAndMapReadyListener,
        LocationHelper.LocationHelperCallback,
        GoogleMapsHelper.MarkerInteractListener {

    /**
     * Milliseconds the empty-search error stays on the search box before it is cleared.
     */
    public static final long EDITTEXT_ERROR_DURATION = 2000L;

    private GoogleMapsHelper mapsHelper;
    private LocationHelper locationHelper;
    /**
     * Point that will be returned on save. It is replaced by geocoded searches, marker drags and
     * location updates.
     */
    private Location currentLocation;
    private boolean isLocationPassedIn = false;
    private boolean isEdit = false;
    private boolean isLocationPermissionEnabled = false;
    /**
     * Stays true until the first forward geocode starts. While true, the first reverse-geocoded
     * address is geocoded forward again.
     */
    private boolean isFirstTime = true;
    /**
     * Last address produced by reverse geocoding, returned as "extra_location". It stays empty
     * until a lookup succeeds.
     */
    private String finalAddress = "";
    /**
     * The only marker on the map. setMarker removes it before adding a new one.
     */
    private Marker marker;
    private Bundle args;

    private Toolbar mToolbar;
    private ImageView mImgBack;
    private TextView mTxtSave;
    private TextView mTxtTitle;
    private ImageView mImgClear;

    private TrackGPS gps;
    EditText edtSearchAddress;

    /**
     * Clears translucent status and asks the window to draw the bar background. The color is only
     * applied on API 21 and up, because Window.setStatusBarColor does not exist below Lollipop.
     */
    public void setStatusBarColor(Context context){
        int currentApiVersion = Build.VERSION.SDK_INT;

        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        if(currentApiVersion >= Build.VERSION_CODES.LOLLIPOP){
            window.setStatusBarColor(ContextCompat.getColor(context,R.color.red));

        }

    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);

        // set up the toolbar
        mToolbar = findViewById(R.id.toolbar);

        setStatusBarColor(LocationActivity.this);

        mImgBack = findViewById(R.id.ivBack);
        mImgClear = findViewById(R.id.imgClear);

        mTxtTitle = findViewById(R.id.tvTitle);
        mTxtTitle.setText(getString(R.string.location));

        mImgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        mTxtSave = findViewById(R.id.tvSave);
        edtSearchAddress = findViewById(R.id.edt_search_address);


        // Maps setup
        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map helper reports back to this activity both when the map is ready and on marker
        // drags. Dragging is enabled so the user can move the pin by hand.
        mapsHelper = new GoogleMapsHelper(mapFragment, null, this,this);
        mapsHelper.setDraggingEnabled(true);


        // Setup location manager
        locationHelper = new LocationHelper(this);
        locationHelper.setLocationHelperCallback(this);
        // NOTE: This is set again in onResume

        locationHelper.enableLocationUpdate(!isLocationPassedIn && LocationHelper.checkLocationPermissions(this));


        edtSearchAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed. Other actions return
                // false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Stop following the device location
                    if (locationHelper != null) {
                        // Updates are stopped first so that a later device fix cannot move the
                        // marker away from the searched address.
                        locationHelper.enableLocationUpdate(false);
                    }

                    String searchString = edtSearchAddress.getText().toString().trim();

                    // Ignore empty search strings
                    if (TextUtils.isEmpty(searchString)) {
                        edtSearchAddress.setError(getString(R.string.search_error));
                        // Example: an empty or whitespace-only query shows the error, and it is
                        // cleared after EDITTEXT_ERROR_DURATION (2000 ms).
                        edtSearchAddress.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                edtSearchAddress.setError(null);
                            }
                        }, EDITTEXT_ERROR_DURATION);
                        return true;
                    }

                    // Look up the location of the searched address
                    getAddressLocation(searchString);

                    return true;
                }


                return false;
            }
        });

        mImgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearchAddress.setText("");

            }
        });
        mTxtSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Bundle args = new Bundle(1);
                // Saving needs non-empty text in the search box; otherwise a toast asks for an
                // address.
                if (!TextUtils.isEmpty(edtSearchAddress.getText().toString())) {
                    if (currentLocation != null) {
                        // Locale.US forces '.' as the decimal point. Example: latitude 12.3456789
                        // and longitude -45.6 give "12.345679,-45.600000". The grouping flag never
                        // adds commas, because coordinates stay below 1000.
                        String latLongString = String.format(Locale.US, "%1$,.6f,%2$,.6f",
                                currentLocation.getLatitude(),
                                currentLocation.getLongitude());
                        args.putString("extra_location", finalAddress);

                        args.putString("extra_lat_long", latLongString);
                        // The separate latitude and longitude extras use String.valueOf, so they
                        // keep full double precision, unlike the six-decimal pair.
                        args.putString("extra_lat", String.valueOf(currentLocation.getLatitude()));
                        args.putString("extra_long", String.valueOf(currentLocation.getLongitude()));

                        setResult(RESULT_OK, new Intent().putExtras(args));

                        finish();

                    } else {
                        // Without a point, the location and lat/long extras are sent as empty
                        // strings, still with RESULT_OK.
                        args.putString("extra_location", "");
                        args.putString("extra_lat_long", "");
                    }
                    setResult(RESULT_OK, new Intent().putExtras(args));

                    finish();

                } else {
                    Toast.makeText(LocationActivity.this, R.string.please_enter_address, Toast.LENGTH_LONG).show();

                }

            }
        });


        // Any extras at all select the geocoding path, using the "address" string. Without extras,
        // a GPS fix is read if both permissions are held; otherwise permission is requested and
        // the answer arrives in onRequestPermissionsResult.
        if (getIntent().getExtras() != null) {
            getAddressLocation(getIntent().getExtras().getString("address"));

        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            doGetLocation();

        } else {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    Global.PERMISSIONS_REQUEST_LOCATION
            );
        }

    }

    /**
     * Reads one fix through TrackGPS. setMarker ignores a null fix. If no provider is usable,
     * TrackGPS shows its settings prompt.
     */
    private void doGetLocation() {



        gps = new TrackGPS(LocationActivity.this);
        // Check if GPS enabled
        if (gps.canGetLocation()) {
            setMarker(gps.getLocation());

        } else {
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            gps.showSettingsAlert();

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {


        switch (requestCode) {
            case Global.PERMISSIONS_REQUEST_LOCATION:
                // Permissions are re-checked directly instead of reading grantResults. The fix is
                // read only when both fine and coarse location are granted.
                if (ContextCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(LocationActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                doGetLocation();
                break;

            default:
                break;
        }
    }


    /**
     * Closes the keyboard.
     *
     * @param viewToShow The {@link View} that requested to close the keyboard.
     */
    public void closeKeyboard(View viewToShow) {
        // The window token comes from the given view, so any view attached to this window can be
        // passed. Nothing happens if the input service is unavailable.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputManager != null) {
            inputManager.hideSoftInputFromWindow(
                    viewToShow.getApplicationWindowToken(), 0);
        }

    }

    // ************************************ LIFECYCLE **********************************************
    @Override
    protected void onResume() {
        super.onResume();
        if (locationHelper != null) {

            // Enable location updates
            if (!isLocationPassedIn) locationHelper.onResume();
            locationHelper.enableLocationUpdate(!isLocationPassedIn && LocationHelper.checkLocationPermissions(this));


            // Refresh the menu
            invalidateOptionsMenu();

        }
    }

    @Override
    public void onPause() {
        if (locationHelper != null) {
            // The helper is paused and the map settings saved before the superclass pauses the
            // activity.
            locationHelper.onPause();
        }

        if (mapsHelper != null) {
            mapsHelper.saveSettings();
        }


        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

    }



    // ************************************* MENU **************************************************
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_location, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Set the color of the save item's title to be white.
        MenuItem saveMenuItem = menu.findItem(R.id.action_save);
        // The span covers the whole title, from 0 to its length, so the entire "save" label is
        // drawn white.
        SpannableString saveString = new SpannableString(getString(R.string.save));
        saveString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, saveString.length(), 0);

        saveMenuItem.setTitle(saveString);

        return super.onPrepareOptionsMenu(menu);
    }





    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                // Home closes the screen without setting a result.
                return super.onOptionsItemSelected(item);


            case R.id.action_save:


                return true;

            case R.id.action_location_track:
                if (locationHelper != null) {

                    // Flips tracking. The helper then reports the new state through
                    // onTrackingChanged, which refreshes the menu.
                    locationHelper.enableLocationUpdate(!locationHelper.isTracking());

                }


                return true;

            default:

                // Unknown items are logged by id and passed to the superclass.
                Timber.d("onOptionsItemSelected: The MenuItem item id was not handled. %d", item.getItemId());
                return super.onOptionsItemSelected(item);

        }
    }



    // ************************************ LOCATION ***********************************************

    /**
     * Sets the marker on the map using a {@link Location}.
     * If the map is not ready, this method will not do anything.
     *
     * @param location The {@link Location} to apply to the marker's position.
     */
    private void setMarker(Location location) {
        if (location == null) {
            return;
        }


        if (marker != null) {
            // Removing the old marker first keeps at most one marker on the map.
            marker.remove();
        }

        // SetMarkerTitle will update the title once the address has been found.
        setMarkerTitle(location);

        MarkerOptions markerOptions = new MarkerOptions();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());

        markerOptions.position(latLng);
        // The marker is orange and draggable, so onMarkerDragStart and onMarkerDragEnd can fire
        // for it.
        markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
        markerOptions.draggable(true);


        // The reverse geocode above has already started, so the title and search text update even
        // when the map is not ready and no marker is added.
        if (mapsHelper.isGoogleMapReady()) {

            marker = mapsHelper.getGoogleMap().addMarker(markerOptions);

            // Moves the camera to the new point at zoom 14.75.
            mapsHelper.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14.75f));



        }
    }

    /**
     * Sets the marker's title and the search text to the address of the given location.
     */
    private void setMarkerTitle(Location location) {

        // The address is looked up on the processIO executor. The listener below reads marker when
        // the task completes, which is normally after setMarker has stored the newly added marker.
        if (location == null) {
            Timber.w("setMarkerTitle: Location was null when trying to get the String address.");
            return;
        }


        // Start up a new process to get the address from a Geocoder
        GeocoderTasker.get(LocationActivity.this)
                .getAddresses(AppExecutors.get().processIO(), location)
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {

                        if (task.isSuccessful()) {
                            String markerTitle = task.getResult();


                            // The title is only set when both a marker and a result exist.
                            // finalAddress and the search text below are assigned even when the
                            // result is null.
                            if (marker != null && markerTitle != null) {
                                marker.setTitle(markerTitle);


                            }

                            finalAddress = markerTitle;
                            edtSearchAddress.setText(markerTitle);


                            // Only on the first address, this geocodes the text forward.
                            // getAddressLocation clears isFirstTime before calling setMarker
                            // again, so the chain stops after one round trip.
                            if (isFirstTime) {
                                getAddressLocation(markerTitle);
                            }


                        } else {
                            if (task.getException() != null) {
                                Throwable throwable = task.getException();
                                Timber.e(throwable, "onComplete: ");
                            }
                        }
                    }
                });
    }




    // ************************************ PIN DROP ***********************************************


    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The marker is placed only when a location was passed in. setMarker returns early if
        // currentLocation is still null.
        if(isLocationPassedIn)
        setMarker(currentLocation);
    }

    @Override
    public void onMarkerDrag(Marker marker) {


    }

    @Override
    public void onMarkerDragStart(Marker marker) {
        // Stop following the device location when user manually moves the pin
        if (locationHelper != null) {
            locationHelper.enableLocationUpdate(false);
        }
    }

    @Override
    public void onMarkerDragEnd(Marker marker) {
        Timber.d("onMarkerDragEnd:");

        // Update the location of the map marker based on the user input
        if (currentLocation == null) {
            // A Location with an empty provider name only carries the coordinates the user chose.
            currentLocation = new Location("");
        }
        currentLocation.setLatitude(marker.getPosition().latitude);
        currentLocation.setLongitude(marker.getPosition().longitude);


        // Rebuilding the marker at the dropped position also reverse-geocodes the new spot into
        // finalAddress and the search box.
        setMarker(currentLocation);


    }

    // ******************************* LOCATION HELPER CALLBACKS ***********************************

    @Override
    public void onLocationChanged(LocationHelper.LocationResponse response) {

        // When there is no previous point, 1.0 is logged in place of a distance.
        Timber.i("onLocationChanged: CurrentLocation %1$s and new location is %2$s, Distance %3$.6f",
                currentLocation == null ? "" : currentLocation.toString(),
                response.getLocation() != null ? response.getLocation().toString() : "",
                currentLocation == null ? 1.0f : currentLocation.distanceTo(response.getLocation())
        );

        // If this is a new location or if the device has moved more than 50 meters, set new marker
        if (currentLocation == null || (currentLocation.distanceTo(response.getLocation()) > 50.0f)) {
            setMarker(response.getLocation());

        }

        // currentLocation is updated on every fix, so a save returns the newest fix even when the
        // marker was not moved.
        currentLocation = response.getLocation();
    }

    @Override
    public void onTrackingChanged(boolean isTracking) {
        // Update the menu option
        invalidateOptionsMenu();
    }

    @Override
    public void onDebugging(String method, String debugString) {
        // Forwards the helper's debug messages to the log with the calling method name.
        Timber.d("onDebugging: Method: %1$s, Message: \"%2$s\"", method, debugString);
    }



    /**
     * Forward-geocodes an address on the processIO executor. Only the first match is used: the
     * keyboard is closed, currentLocation is replaced and the marker is moved there.
     */
    private void getAddressLocation(final String address) {

        // Cleared before the lookup so that reverse-geocode callbacks started later do not geocode
        // again.
        isFirstTime = false;

        GeocoderTasker.get(this)
                .getLocations(AppExecutors.get().processIO(), address)
                .addOnCompleteListener(new OnCompleteListener<List<Address>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Address>> task) {
                        if (task.isSuccessful()) {

                            List<Address> listLocations = task.getResult();

                            if (listLocations != null && listLocations.size() > 0) {

                                closeKeyboard(edtSearchAddress);
                                Address addressDetails = listLocations.get(0);
                                Location location = new Location("");
                                location.setLatitude(addressDetails.getLatitude());
                                location.setLongitude(addressDetails.getLongitude());
                                currentLocation = location;

                                setMarker(currentLocation);

                            } else {

                                // An empty or null match list shows a snackbar and leaves the
                                // current point unchanged. A failed task is only logged.
                                Snackbar.make(edtSearchAddress, "You must enter an address to search.", Snackbar.LENGTH_SHORT).show();
                            }
                        } else {

                            if (task.getException() != null) {
                                Throwable throwable = task.getException();
                                Timber.e(throwable, "onComplete: ");
                            }
                        }

                    }
                });




    }

}
