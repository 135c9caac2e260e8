// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, camera and my-location data of a MapView; draws nothing.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    private static final float DEFAULT_ZOOM = 12f;

    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private MapStatus mStatus = new MapStatus(null, DEFAULT_ZOOM);
    private OnMapLoadedCallback mLoadedCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnMapClickListener mMapClickListener;
    private boolean mMyLocationEnabled;
    private MyLocationConfiguration mMyLocationConfiguration;
    private MyLocationData mMyLocationData;

    BaiduMap() {
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
    }

    /**
     * This is only stored, because no tap ever reaches the map here. The SDK's map calls this
     * listener when a drawn marker is tapped, and calls the map-click listener on taps as well.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    /** Applies the change at once (there is no animation). */
    public void animateMapStatus(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        if (update.status != null) {
            LatLng target = update.status.target != null ? update.status.target : mStatus.target;
            float zoom = Float.isNaN(update.status.zoom) ? mStatus.zoom : clampZoom(update.status.zoom);
            mStatus = new MapStatus(target, zoom);
        } else if (update.bounds != null && update.bounds.northeast != null) {
            mStatus = new MapStatus(update.bounds.getCenter(), zoomToFit(update.bounds, update.width, update.height));
        }
    }

    public MapStatus getMapStatus() {
        return mStatus;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        mMyLocationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.mMap = this;
        mOverlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
    }

    /** Stand-in accessor: the overlays now on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return Collections.unmodifiableList(new ArrayList<Overlay>(mOverlays));
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        overlay.mMap = null;
    }

    void notifyMapLoaded() {
        if (mLoadedCallback != null) {
            mLoadedCallback.onMapLoaded();
        }
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** At zoom z the world's 360 degrees are 256 * 2^z pixels wide; the largest z that fits both spans wins. */
    private static float zoomToFit(LatLngBounds bounds, int width, int height) {
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double zoom = MAX_ZOOM;
        if (lngSpan > 0 && width > 0) {
            zoom = Math.min(zoom, Math.log(width * 360.0 / (256.0 * lngSpan)) / Math.log(2));
        }
        if (latSpan > 0 && height > 0) {
            zoom = Math.min(zoom, Math.log(height * 180.0 / (256.0 * latSpan)) / Math.log(2));
        }
        return clampZoom((float) Math.floor(zoom));
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }
}
