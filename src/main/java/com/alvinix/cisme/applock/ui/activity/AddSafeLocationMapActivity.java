package com.alvinix.cisme.applock.ui.activity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.R;
import com.alvinix.cisme.applock.dao.AppLockDbHelper;
import com.alvinix.cisme.applock.dao.model.TrustedLocation;
import com.alvinix.cisme.applock.location.GeofenceRegistrar;
import com.alvinix.cisme.applock.location.LocationCallback;
import com.alvinix.cisme.applock.location.LocationTracker;
import com.alvinix.cisme.applock.util.AnalyticsTracker;
import com.alvinix.cisme.applock.util.LocationUtil;
import com.alvinix.cisme.comodolib.comodonavigationdrawer.activity.BaseDrawerActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class AddSafeLocationMapActivity extends BaseDrawerActivity implements LocationCallback,
        OnCameraChangeListener, OnMapReadyCallback {
    /**
     *마지막으로 지정한 위치
     */
    private Location currentLocation = null;
    private Context context;

    /**
     * 위치 업데이드(트래킹)을 위한 모니터
     */
    private LocationTracker locationTracker = null;

    /**
     * 구글 맵
     */
    GoogleMap googleMap;

    /**
     * 지오펜싱 기본 zoom값
     */
    private final float defaultZoom = 14;

    /**
     * 지오펜싱 조건 accuracy값
     */
    private final int accuracyLimit = 100;

    /**
     * 개체가 지오펜스에 들어갔을 때부터 이 기간이 트리거될 때까지 시간
     */
    private static final int LOITERING_DELAY_MS = 30 * 1000;

    /**
     * 최초 한 번 접근 했었는지 체크 플래그
     */
    private boolean checkForSingleAttempt = true;

    /**
     * 선택한(onMap) 위치
     */
    LatLng selectedLatLng;

    /**
     * 신규 지오펜싱 위치
     */
    MarkerOptions markerOptions;

    /**
     * 지오펜싱 리스트
     */
    private List<Geofence> geofences;
    private List<LatLng> circleCenters;
    private List<Integer> circleRadii;

    /**
     * How many entries at the head of the lists are stored places; an entry after them is the
     * current fix or the tapped point.
     */
    private int storedPlaces;

    /**
     * 위치 추적이 준비될 때까지 보이는 로딩 뷰
     */
    private View loadingView;

    /**
     * 클릭 리스너 처리
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.map_save_btn:
                    // A save is refused when there is no fix or the fix is less accurate than 100
                    // metres. This holds even when a point was tapped on the map.
                    if (currentLocation == null || currentLocation != null && currentLocation.getAccuracy() > accuracyLimit) {
                        Toast.makeText(context, context.getResources().getString(R.string.location_is_not_accurate_enough), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    AnalyticsTracker.trackEvent(AddSafeLocationMapActivity.this, "BUTTON_CLICK", "ADD_LOCATION", "AddSafeLocationMapActivity", 0);

                    /**
                     * 선택한 위치가 없으면 현재 위치를 사용
                     */
                    double latitude;
                    double longitude;
                    if (selectedLatLng != null) {
                        latitude = selectedLatLng.latitude;
                        longitude = selectedLatLng.longitude;
                    } else if (currentLocation != null) {
                        latitude = currentLocation.getLatitude();
                        longitude = currentLocation.getLongitude();
                    } else
                        return;

                    // Line breaks from getAddress are turned into spaces so the stored name is one
                    // line. Coordinates are stored as strings.
                    TrustedLocation currentTrustedLocation = new TrustedLocation(getAddress(latitude, longitude).replace("\n", " "),
                            String.valueOf(longitude), String.valueOf(latitude));
                    SQLiteDatabase db = AppLockDbHelper.getInstance(AddSafeLocationMapActivity.this).getWritableDatabase();
                    // Rows are matched on the exact coordinate strings. A row is inserted only
                    // when the update touched zero rows, so saving the same point twice leaves one
                    // row.
                    String whereClause = " longitude=? and latitude=? ";
                    String[] whereArgs = new String[]{currentTrustedLocation.longitude, currentTrustedLocation.latitude};
                    /**업데이트 되지 않았다면, DB 추가**/
                    if (db.update(AppLockDbHelper.TRUSTED_LOCATION_LIST, AppLockDbHelper.locationToValues(currentTrustedLocation),
                            whereClause, whereArgs) == 0) {
                        db.insert(AppLockDbHelper.TRUSTED_LOCATION_LIST, null, AppLockDbHelper.locationToValues(currentTrustedLocation));
                    }

                    /**지오펜싱 등록
                     * 신뢰 위치 모드이고 저장된 위치가 있을 때만 등록**/
                    if (AppPreferences.getInstance(context).isTrustedLocationType() && AppLockDbHelper.getInstance(AddSafeLocationMapActivity.this).getTrustedLocations().size() != 0) {
                        new GeofenceRegistrar(context, geofences);
                    }
                    finish();
                    break;
                case R.id.map_back_btn:
                    AnalyticsTracker.trackEvent(AddSafeLocationMapActivity.this, "BUTTON_CLICK", "RETURN_WITHOUT_ADD_LOCATION", "AddSafeLocationMapActivity", 0);
                    finish();
                    break;
            }
        }
    };

    /**
     * 좌표에 대한 주소 가져오기
     *
     * @param latitude 위도
     * @param longitude 경도
     * @return 주소
     */
    private String getAddress(double latitude, double longitude) {
        // This not-found text is returned whenever the geocoder throws.
        String address = getString(R.string.address_not_found);
        Geocoder coder = new Geocoder(this, Locale.getDefault());

        List<Address> addresses;
        try {
            // Only one result is asked for. All its address lines are joined, each ending in a
            // newline.
            addresses = coder.getFromLocation(latitude, longitude, 1);

            if (addresses != null) {
                StringBuilder stringBuilder = new StringBuilder("");
                Address addressObject = addresses.get(0);

                for (int i = 0; i <= addressObject.getMaxAddressLineIndex(); i++) {
                    stringBuilder.append(addressObject.getAddressLine(i)).append("\n");
                }
                address = stringBuilder.toString();
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return address;
    }

    /**
     * 지오펜싱 추가
     *
     * @param latitude 위도
     * @param longitude 경도
     */
    void addGeofence(double latitude, double longitude) {
        // circleCenters, circleRadii and geofences are kept parallel: index i in each list
        // describes the same place. removeLastGeofence shrinks all three together.
        circleCenters.add(new LatLng(latitude, longitude));
        circleRadii.add(200);

        // Every radius added is 200 metres. The region is built from the first entry of
        // circleRadii.
        geofences.add(buildGeofence(latitude, longitude, circleRadii.get(0)));
    }

    /**
     * The geofence of a trusted place, identified by its coordinates; ProfileUpdater registers the
     * saved places with it too.
     */
    public static Geofence buildGeofence(double latitude, double longitude, float radius) {
        return new Geofence.Builder()
                .setRequestId(latitude + "," + longitude)
                .setCircularRegion(latitude, longitude, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setLoiteringDelay(LOITERING_DELAY_MS)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
                        Geofence.GEOFENCE_TRANSITION_EXIT |
                        Geofence.GEOFENCE_TRANSITION_DWELL)
                .build();
    }


    /**
     * 현재 맵을 업데이트
     */
    private void updateMap() {

        // getMapAsync delivers the map later through onMapReady, which sets it up through this
        // method. The first call returns early here.
        if (googleMap == null) {
            SupportMapFragment supportMapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map));

            supportMapFragment.getMapAsync(this);
        }

        if (googleMap == null) {
            return;
        }
        Location location = locationTracker.currentLocation;

        if (location != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), defaultZoom));
        }

        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        googleMap.setIndoorEnabled(false);
        googleMap.setMyLocationEnabled(true);
        googleMap.setOnCameraChangeListener(this);

        if (currentLocation != null) {
            LatLng currentLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());

            googleMap.addMarker(new MarkerOptions().position(currentLatLng).title(getAddress(currentLatLng.latitude, currentLatLng.longitude)));
        }

        googleMap.setOnMapClickListener(new OnMapClickListener() {

            @Override
            public void onMapClick(LatLng point) {
                // A tap clears every marker and circle. It then replaces the last geofence with
                // the tapped point, which becomes the location to save.
                googleMap.clear();
                selectedLatLng = point;

                markerOptions = new MarkerOptions().position(selectedLatLng).title(getAddress(selectedLatLng.latitude, selectedLatLng.longitude));
                googleMap.addMarker(markerOptions);
                removeLastGeofence();
                addGeofence(selectedLatLng.latitude, selectedLatLng.longitude);
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
            }
        });
    }

    /**
     * 가장 최근에 등록된 지오펜스 제거
     */
    void removeLastGeofence() {
        // Only the current fix or tapped point is removed, never a stored place.
        if (circleCenters.size() > storedPlaces && circleRadii.size() > storedPlaces && geofences.size() > storedPlaces) {
            circleCenters.remove(circleCenters.size() - 1);
            circleRadii.remove(circleRadii.size() - 1);
            geofences.remove(geofences.size() - 1);
        }
    }

    /**
     * 위치 변경시 호출
     */
    @Override
    public void onLocationChanged(Location location) {
        currentLocation = location;

        // Only the first fix moves the geofence and the map. Later fixes just refresh
        // currentLocation, which the accuracy check on save uses.
        if (checkForSingleAttempt) {
            if (googleMap != null) {
                googleMap.clear();
            }
            removeLastGeofence();
            addGeofence(currentLocation.getLatitude(), currentLocation.getLongitude());
            updateMap();
            checkForSingleAttempt = false;
        }
    }

    /**
     * 로딩바 제거
     */
    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 카메라 상태 변경시 호출
     */
    @Override
    public void onCameraChange(CameraPosition position) {
        // Circles are redrawn on every camera change because clear() removes them. Each call adds
        // one circle per entry.
        for (int i = 0; i < circleCenters.size(); i++) {
            googleMap.addCircle(new CircleOptions()
                    .center(circleCenters.get(i))
                    .radius(circleRadii.get(i))
                    .fillColor(0x40ff0000)
                    .strokeColor(Color.TRANSPARENT)
                    .strokeWidth(2));
        }
    }

    /**
     * 지오펜싱 초기화
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_geofence_example);
        context = this;
        loadingView = findViewById(R.id.loading_view);

        // Attach listeners to your buttons
        ((ImageButton) findViewById(R.id.map_save_btn)).setOnClickListener(mClickListener);
        ((ImageButton) findViewById(R.id.map_back_btn)).setOnClickListener(mClickListener);

        // initialize location tracker
        locationTracker = new LocationTracker(this, this);

        // seed lists
        geofences = new LinkedList<Geofence>();
        circleCenters = new LinkedList<LatLng>();
        circleRadii = new LinkedList<Integer>();
    }

    /**
     * 지도 초기화
     */

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        updateMap();
    }

    /**
     * 화면이 내려갈 때 현재 위치 갱신 하지 않음
     */
    @Override
    protected void onPause() {
        // Updates are removed on pause. The client itself is connected in onStart and disconnected
        // in onStop.
        if (null != locationTracker) {
            if (locationTracker.googleApiClient != null) {
                LocationServices.FusedLocationApi.removeLocationUpdates(locationTracker.googleApiClient, locationTracker);
            }
        }
        super.onPause();
    }

    /**
     * 화면이 보일 때 다시 갱신
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Without Play services nothing is loaded or drawn.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) != ConnectionResult.SUCCESS) {
            return;
        }

        if (LocationUtil.isLocationEnabled(this)) {
            currentLocation = locationTracker.currentLocation;
        }

        List<TrustedLocation> locations = AppLockDbHelper.getInstance(this).getTrustedLocations();
        // The lists are built anew on each resume.
        geofences.clear();
        circleCenters.clear();
        circleRadii.clear();
        storedPlaces = locations.size();

        for (int i = 0; i < locations.size(); i++) {
            // Stored strings are parsed back, passing latitude first.
            addGeofence(Double.valueOf(locations.get(i).latitude), Double.valueOf(locations.get(i).longitude));
        }

        if (selectedLatLng != null) {
            // A point tapped before the pause stays the place to save.
            addGeofence(selectedLatLng.latitude, selectedLatLng.longitude);
        } else if (currentLocation != null) {
            // The current fix is appended after the stored locations, so it is the entry
            // removeLastGeofence drops.
            addGeofence(currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        updateMap();
    }

    /**
     * 화면이 동작하면 위도 경도 받기를 시작
     */
    @Override
    protected void onStart() {
        super.onStart();
        // connect to location tracking
        if (null != locationTracker) {
            if (locationTracker.googleApiClient != null) {
                locationTracker.googleApiClient.connect();
            }
        }
    }

    /**
     * 화면이 내려가면 위도 경도를 받지 않음
     */
    @Override
    protected void onStop() {
        // disconnect from location tracking
        if (null != locationTracker) {
            if (locationTracker.googleApiClient != null) {
                locationTracker.googleApiClient.disconnect();
            }
        }
        super.onStop();
    }

    @Override
    public void onToolbarItemClicked(View view) {

    }
}
