package com.jalvono.delphi.obu.ui.chinamap.util;

import android.location.Location;

import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.utils.CoordinateConvert;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.jalvono.delphi.obu.domain.model.status.LatLon;

import java.util.List;

/**
 * Static helpers for the Baidu map. GeoPoint holds latitude and longitude as int micro-degrees
 * (E6), and the conversions below move between that form and double degrees.
 */
public class ChinaMapUtils {
	/**
	 * Animates the view to move to a {@link GeoPoint}. If a zoom level is passed in, it will perform a
	 * zoom at the same time.
	 * 
	 * @param mapView
	 *        The {@link MapView} containing the {@link MapController} to perform the action on.
	 * @param point
	 *        The {@link GeoPoint} to move the view to.
	 * @param zoomLevel
	 *        (Optional) The zoom level to set the view scale to. If set to negative value, the zoom level
	 *        will not be altered.
	 */
	public static void animateToGeoPoint(final MapView mapView, final GeoPoint point, final float zoomLevel) {
		final MapController mc = mapView.getController();
		
		// Zero is a valid level and is applied; only a negative value leaves the zoom unchanged.
		if (zoomLevel >= 0) {
			mc.setZoom(zoomLevel);
		}
		
		mc.animateTo(point);
	}
	
	/**
	 * Moves the view to a {@link GeoPoint}. If a zoom level is passed in, it will perform a zoom at the
	 * same time.
	 * 
	 * @param mapView
	 *        The {@link MapView} containing the {@link MapController} to perform the action on.
	 * @param point
	 *        The {@link GeoPoint} to move the view to.
	 * @param zoomLevel
	 *        (Optional) The zoom level to set the view scale to. If set to negative value, the zoom level
	 *        will not be altered.
	 */
	public static void moveToGeoPoint(final MapView mapView, final GeoPoint point, final float zoomLevel) {
		final MapController mc = mapView.getController();
		
		// Zero is a valid level and is applied; only a negative value leaves the zoom unchanged.
		if (zoomLevel >= 0) {
			mc.setZoom(zoomLevel);
		}
		
		mc.setCenter(point);
	}
	
	/**
	 * Calculates the distance between 2 co-ordinates on the view using the Pythagorean Theorem (i.e.
	 * x^2 + y^2 = d^2)
	 * 
	 * @param firstXCoordinate
	 *        The x-coordinate of the first point in pixels
	 * @param firstYCoordinate
	 *        The y-coordinate of the first point in pixels
	 * @param secondXCoordinate
	 *        The x-coordinate of the second point in pixels
	 * @param secondYCoordinate
	 *        The y-coordinate of the second point in pixels
	 * @return the distance between the 2 points in pixels
	 */
	public static double distanceBetweenPixels(final float firstXCoordinate, final float firstYCoordinate,
			final float secondXCoordinate, final float secondYCoordinate) {
		return Math.sqrt(Math.pow(Math.abs(firstXCoordinate - secondXCoordinate), 2) +
				Math.pow(Math.abs(firstYCoordinate - secondYCoordinate), 2));
	}
	
	/**
	 * Calculates the distance between 2 long & lat co-ordinates
	 * 
	 * @param lat1
	 *        latitude coordinate 1
	 * @param lng1
	 *        longitude coordinate 1
	 * @param lat2
	 *        latitude coordinate 2
	 * @param lng2
	 *        longitude coordinate 2
	 * @return the distance between the 2 points in meters
	 */
	public static double distanceBetweenCoordinates(final double lat1, final double lng1, final double lat2,
			final double lng2) {
		// Location.distanceBetween writes the distance in meters into element 0. It needs an array
		// of length at least 1.
		final float[] distanceResultHolder = new float[1];
		Location.distanceBetween(lat1, lng1, lat2, lng2, distanceResultHolder);
		// The float result is widened to double, so it carries only float precision.
		return distanceResultHolder[0];
	}
	
	/**
	 * Zooms the map to fit the supplied {@link GeoPoint} objects. Puts 1/2 extra space round the edge
	 * of
	 * everything (i.e. the map will show the supplied {@link GeoPoint} objects, with 1/4 extra on each
	 * boundary)
	 * 
	 * @param mapView
	 *        The {@link MapView} to zoom
	 * @param points
	 *        The {@link GeoPoint} coordinates to zoom the map to
	 */
	public static void zoomInBounds(final MapView mapView, final List<GeoPoint> points) {
		// With an empty list these sentinels survive the loop. The midpoint then works out to (0,
		// 0), since -1 / 2 is 0 in int division, and the raw span wraps to 1, so the quarter-mile
		// minimum alone sets the zoom.
		int minX = Integer.MAX_VALUE;
		int minY = Integer.MAX_VALUE;
		int maxX = Integer.MIN_VALUE;
		int maxY = Integer.MIN_VALUE;
		
		// Find box that bounds all locations supplied
		for (final GeoPoint point : points) {
			// X tracks latitude and Y tracks longitude, so zoomToSpan below gets the latitude span
			// first.
			minX = Math.min(point.getLatitudeE6(), minX);
			minY = Math.min(point.getLongitudeE6(), minY);
			maxX = Math.max(point.getLatitudeE6(), maxX);
			maxY = Math.max(point.getLongitudeE6(), maxY);
		}
		
		final MapController controller = mapView.getController();		
		// The sum cannot overflow for real coordinates: E6 values stay within ±180,000,000, so any
		// sum of two stays within ±360,000,000.
		final GeoPoint middlePoint = new GeoPoint((maxX + minX) / 2, (maxY + minY) / 2);
		
		controller.setCenter(middlePoint);
		
		// Adjust to add 1/4 to each boundary
		int xSpan = Math.abs(minX - maxX);
		// Adding half the span gives 1.5x, a quarter extra on each side. For example, a span of
		// 1000 becomes 1500; int division drops odd remainders.
		xSpan += xSpan / 2;
		// Ensure that at least 1/4 mile is shown either side of the middle point
		xSpan = Math.max(xSpan, minAllowedXSpan(middlePoint));
		
		int ySpan = Math.abs(minY - maxY);
		ySpan += ySpan / 2;
		// Ensure that at least 1/4 mile is shown either side of the middle point
		ySpan = Math.max(ySpan, minAllowedYSpan(middlePoint));
		
		controller.zoomToSpan(xSpan, ySpan);
	}

	/**
	 * Gets the minimum allowed x axis span for the mapView so that the mapView is never zoomed past 1/4
	 * mile
	 * either side.
	 * 
	 * @param middlePoint
	 *        the {@link GeoPoint} of the middle of the mapView.
	 * @return the minimum allowed x axis span of the mapView.
	 */
	private static int minAllowedXSpan(final GeoPoint middlePoint) {
		// Going 402.335 m (a quarter mile) due north and due south gives about 2 × 0.0036207°,
		// roughly 7241 E6 units of latitude, at any starting latitude.
		final int maxLatE6 = extrapolate(middlePoint.getLatitudeE6(), middlePoint.getLongitudeE6(), 0, 402.335).getLatitudeE6();
		final int minLatE6 = extrapolate(middlePoint.getLatitudeE6(), middlePoint.getLongitudeE6(), 180, 402.335).getLatitudeE6();
		return Math.abs(minLatE6 - maxLatE6);
	}

	/**
	 * Gets the minimum allowed y axis span for the mapView so that the mapView is never zoomed past 1/4
	 * mile
	 * either side.
	 * 
	 * @param middlePoint
	 *        the {@link GeoPoint} of the middle of the mapView.
	 * @return the minimum allowed y axis span of the mapView.
	 */
	private static int minAllowedYSpan(final GeoPoint middlePoint) {
		// The east and west points are a fixed distance apart, so their longitude difference grows
		// as 1/cos(latitude) away from the equator.
		final int maxLngE6 = extrapolate(middlePoint.getLatitudeE6(), middlePoint.getLongitudeE6(), 90, 402.335).getLongitudeE6();
		final int minLngE6 = extrapolate(middlePoint.getLatitudeE6(), middlePoint.getLongitudeE6(), 270, 402.335).getLongitudeE6();
		return Math.abs(minLngE6 - maxLngE6);
	}
	
	/**
	 * Calculates the approximate distance between two coordinates in meters (equirectangular
	 * approximation).
	 * 
	 * @param latStart
	 *        The latitude of the first coordinate.
	 * @param lonStart
	 *        The longitude of the first coordinate.
	 * @param latEnd
	 *        The latitude of the second coordinate.
	 * @param lonEnd
	 *        The longitude of the second coordinate.
	 * @return The distance between the two cooridinates in meters.
	 */
	public static double getDistanceBetweenPointsMeters(final double latStart, final double lonStart, final double latEnd,
			final double lonEnd) {
		final double Lat1 = latStart * (Math.PI / 180);
		final double Long1 = lonStart * (Math.PI / 180);
		final double Lat2 = latEnd * (Math.PI / 180);
		final double Long2 = lonEnd * (Math.PI / 180);
		
		// Longitude difference is scaled by the cosine of the mean latitude. The result is in
		// radians of arc, times 6371 km, then times 1000 for meters.
		final double x = (Long2 - Long1) * Math.cos((Lat1 + Lat2) / 2);
		final double y = Lat2 - Lat1;
		final double d = Math.sqrt(x * x + y * y) * 6371;
		return 1000 * d;
	}
	
	/**
	 * Calculates the {@link GeoPoint} that lies the given distance due north of the given coordinates.
	 * 
	 * @param latStart
	 *        The latitude of the central point
	 * @param lonStart
	 *        The longitude of the central point
	 * @param range
	 *        the range in meters
	 * @return the {@link GeoPoint} at the given range north of the central point.
	 */
	public static GeoPoint geoPointRadiusConverter(final double latStart, final double lonStart, final double range) {
		final double pinPointRadius = 6371; // earth's mean radius in km
		// The bearing is fixed at 0, so sin(bearingRad) is 0. The atan2 term is then 0 for any
		// realistic range, and longitude stays at lonStart.
		final double bearing = 0; // 0 = north, 90 = east, 180 = south, 270 =
		// west
		final double d = range / 1000;
		final double pinPointLat = latStart * (Math.PI / 180);
		final double pinPointLong = lonStart * (Math.PI / 180);
		
		final double bearingRad = bearing * (Math.PI / 180);
		
		final double latEnd = Math.asin(Math.sin(pinPointLat) * Math.cos(d / pinPointRadius) + Math.cos(pinPointLat)
				* Math.sin(d / pinPointRadius) * Math.cos(bearingRad));
		
		final double lonEnd = pinPointLong
				+ Math.atan2(Math.sin(bearingRad) * Math.sin(d / pinPointRadius) * Math.cos(pinPointLat),
						Math.cos(d / pinPointRadius) - Math.sin(pinPointLat) * Math.sin(latEnd));
		
		// The int cast truncates toward zero. For example, 45.1234567° becomes 45123456.
		return new GeoPoint((int) (latEnd * (180 / Math.PI) * 1E6), (int) (lonEnd * (180 / Math.PI) * 1E6));
	}
	
	/**
	 * Calculates the distance between 2 co-ordinates on the view in pixels.
	 * 
	 * @param x1
	 *        x coordinate 1
	 * @param y1
	 *        y coordinate 1
	 * @param x2
	 *        x coordinate 2
	 * @param y2
	 *        y coordinate 2
	 * @return the distance between the 2 points in pixels.
	 */
	public static double getDistanceBetweenPointsPixels(final float x1, final float y1, final float x2, final float y2) {
		return Math.sqrt(Math.pow(Math.abs(x1 - x2), 2.0) + Math.pow(Math.abs(y1 - y2), 2.0));
	}
	
	/**
	 * Calculates the {@link GeoPoint} reached by travelling the given distance along the given course
	 * from a start point given in E6 format.
	 * 
	 * @param startPointLatE6
	 *        The start latitude in E6 format
	 * @param startPointLonE6
	 *        The start longitude in E6 format
	 * @param course
	 *        The course in degrees (0 = north, 90 = east)
	 * @param distance
	 *        The distance in meters
	 * @return the resulting {@link GeoPoint}
	 */
	public static GeoPoint extrapolate(final int startPointLatE6, final int startPointLonE6, final double course,
			final double distance) {
		// Integer E6 values become degrees by double division. For example, 39904200 becomes
		// 39.9042.
		return extrapolate(startPointLatE6 / 1E6, startPointLonE6 / 1E6, course, distance);
	}
	
	/**
	 * Calculates the {@link GeoPoint} reached by travelling the given distance along the given course
	 * from a start point.
	 * 
	 * @param startPointLat
	 *        The start latitude in degrees
	 * @param startPointLon
	 *        The start longitude in degrees
	 * @param course
	 *        The course in degrees (0 = north, 90 = east)
	 * @param distance
	 *        The distance in meters
	 * @return the resulting {@link GeoPoint}
	 */
	public static GeoPoint extrapolate(final double startPointLat, final double startPointLon, final double course,
			final double distance) {
		final double crs = Math.toRadians(course);
		// Meters to nautical miles, then to degrees of arc
		final double d12 = Math.toRadians(distance / 1852.0 / 60.0);
		final double lat1 = Math.toRadians(startPointLat);
		final double lon1 = Math.toRadians(startPointLon);
		
		final double lat = Math.asin(Math.sin(lat1) * Math.cos(d12) + Math.cos(lat1) * Math.sin(d12) * Math.cos(crs));
		final double dlon = Math.atan2(Math.sin(crs) * Math.sin(d12) * Math.cos(lat1),
				Math.cos(d12) - Math.sin(lat1) * Math.sin(lat));
		// Shifting by π before the modulo wraps a result past 180° east back to the western side:
		// 181° becomes -179°.
		final double lon = (lon1 + dlon + Math.PI) % (2 * Math.PI) - Math.PI;
		
		return new GeoPoint((int) (Math.toDegrees(lat) * 1E6), (int) (Math.toDegrees(lon) * 1E6));
	}
	
	/**
	 * Calculate the rough distance in metres contained in a pixel for a given latitude and zoom
	 * level.
	 * An approximation -- the curvature of the Earth and Mercator projection means that
	 * inter-pixel distances shrink slightly towards the north and south poles (relative to cartesian
	 * arithmetic at the current zoom level).
	 * 
	 * @param latitude
	 *        The latitude in degrees
	 * @param zoom
	 *        The zoom level
	 * @return The distance in metres
	 */
	public static double calculateGroundDistance(final double latitude, final double zoom) {
		// This is Earth's equatorial circumference in meters. At zoom 0 the world is 256 px wide,
		// and each zoom level doubles that. For example, at zoom 0 on the equator one pixel is
		// 40075016.686 / 256 ≈ 156543 m, and at zoom 1 it is about 78271 m.
		final double metersAtEquator = 4.0075016686E7;
		final double pixelsAtEquator = 256 * (Math.pow(2, zoom));
		
		return (Math.cos((latitude) * (Math.PI / 180)) * metersAtEquator) / pixelsAtEquator;
	}
	
	/**
	 * Convert a distance in pixels to a distance in metres.
	 * 
	 * @param latitude
	 *        The latitude in degrees
	 * @param zoom
	 *        The zoom level
	 * @param pixels
	 *        The distance in pixels
	 * @return The distance in metres for the number of pixels
	 */
	public static double convertPixelsToDistance(final double latitude, final byte zoom, final int pixels) {
		// The byte zoom widens to double, so only whole zoom levels reach this path.
		return calculateGroundDistance(latitude, zoom) * pixels;
	}
	
	/**
	 * Calculates if the passed in coordinates are inside China's boundaries.
	 * 
	 * @param latLon
	 *        The {@link LatLon} to check.
	 * @return true if the latLon is outside China's boundaries, false if it is inside.
	 */
	public static boolean isGeoPointOutsideChina(final LatLon latLon) {
		return isGeoPointOutsideChina(latLon.latitude, latLon.longitude);
	}
	
	/**
	 * Calculates if the passed in coordinates are inside China's boundaries.
	 * 
	 * @param latAndLong
	 *        The {@link GeoPoint} to check.
	 * @return true if the place is outside China's boundaries, false if it is inside.
	 */
	public static boolean isGeoPointOutsideChina(final GeoPoint latAndLong) {
		return isGeoPointOutsideChina(latAndLong.getLatitudeE6() / 1e6, latAndLong.getLongitudeE6() / 1e6);
	}
	
	/**
	 * The comparisons are strict, so a point exactly on an edge of the box counts as inside. A
	 * true result means outside.
	 */
	private static boolean isGeoPointOutsideChina(double latitude, double longitude) {
		// Rough bounding box around China
		return longitude < 72.0040 || longitude > 137.8347 || latitude < 0.829300 || latitude > 55.8271;
	}
	
	/**
	 * Converts the {@link GeoPoint} from GCJ02 format, returning Baidu09 format. Will do nothing if
	 * the {@link GeoPoint} is outside China.
	 * 
	 * @param GCJ02GeoPoint
	 *        the {@link GeoPoint} in GCJ02 format.
	 * @return the converted {@link GeoPoint} in Baidu09 format.
	 */
	public static GeoPoint convertFromGCJ02ToBaidu09(final GeoPoint GCJ02GeoPoint) {
		GeoPoint Baidu09GeoPoint = GCJ02GeoPoint;
		
		// Only points inside the bounding box are passed to CoordinateConvert. Any others are
		// returned as they came in.
		if (!ChinaMapUtils.isGeoPointOutsideChina(GCJ02GeoPoint)) {
			Baidu09GeoPoint = CoordinateConvert.fromGcjToBaidu(GCJ02GeoPoint);
		}
		
		return Baidu09GeoPoint;
	}
	
	/**
	 * Converts the {@link GeoPoint} from Baidu09 format, returning WGS84 format. Will do nothing if the
	 * {@link GeoPoint} is outside China.
	 * 
	 * @param point
	 *        the {@link GeoPoint} in Baidu09 format.
	 * @return the converted {@link GeoPoint} in WGS84 format.
	 */
	public static GeoPoint convertFromBaidu09ToWGS84(final GeoPoint point) {
		// A point outside the bounding box comes back as the same instance, not a copy.
		GeoPoint convertedPoint = point;
		
		if (!ChinaMapUtils.isGeoPointOutsideChina(convertedPoint)) {
			// The order matters: Baidu09 goes to GCJ02 first, and only then to WGS84.
			GeoPoint convertedGeoPoint = ChinaMapUtils.convertFromBaidu09ToGCJ02(point);
			convertedGeoPoint = ChinaMapUtils.convertFromGCJ02ToWGS84(convertedGeoPoint);
			convertedPoint = convertedGeoPoint;
		}
		
		return convertedPoint;
	}
	
	/**
	 * Converts the {@link GeoPoint} from Baidu09 format, returning GCJ02 format. Will do nothing if
	 * the {@link GeoPoint} is outside China.
	 * 
	 * @param Baidu09GeoPoint
	 *        the {@link GeoPoint} in Baidu09 format.
	 * @return the converted {@link GeoPoint} in GCJ02 format.
	 */
	public static GeoPoint convertFromBaidu09ToGCJ02(final GeoPoint Baidu09GeoPoint) {
		GeoPoint GCJ02GeoPoint = Baidu09GeoPoint;
		
		if (!isGeoPointOutsideChina(GCJ02GeoPoint)) {
			// Longitude is x and latitude is y, so below lat comes from sin(theta) and lng from
			// cos(theta).
			final double x = GCJ02GeoPoint.getLongitudeE6() / 1e6 - 0.0065;
			final double y = GCJ02GeoPoint.getLatitudeE6() / 1e6 - 0.006;
			// 52.35987755982988 = 3000 * PI / 180
			final double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(52.35987755982988 * y);
			final double theta = Math.atan2(y, x) - 0.000003 * Math.cos(52.35987755982988 * x);
			final double lat = z * Math.sin(theta);
			final double lng = z * Math.cos(theta);
			
			// GeoPoint takes latitude first. The int cast truncates toward zero, losing anything
			// below one micro-degree.
			GCJ02GeoPoint = new GeoPoint((int) (1E6 * lat), (int) (1E6 * lng));
		}
		
		return GCJ02GeoPoint;
	}
	
	/**
	 * Converts the {@link GeoPoint} from GCJ02 format, returning WGS84 format. Will do nothing if the
	 * {@link GeoPoint} is outside China.
	 * 
	 * @param point
	 *        the {@link GeoPoint} in GCJ02 format.
	 * @return the converted {@link GeoPoint} in WGS84 format.
	 */
	public static GeoPoint convertFromGCJ02ToWGS84(final GeoPoint point) {
		GeoPoint convertedPoint = point;
		
		if (!ChinaMapUtils.isGeoPointOutsideChina(convertedPoint)) {
			final double GCJ02Lng = (1.0 * point.getLongitudeE6()) / 1E6;
			final double GCJ02Lat = (1.0 * point.getLatitudeE6()) / 1E6;
			
			final double a = 6378245.0;
			final double ee = 0.00669342162296594323;
			// Both transforms take offsets from 105°E and 35°N, not raw coordinates.
			double dLat = transformLat(GCJ02Lng - 105.0, GCJ02Lat - 35.0);
			double dLon = transformLon(GCJ02Lng - 105.0, GCJ02Lat - 35.0);
			final double radLat = GCJ02Lat / 180.0 * Math.PI;
			double magic = Math.sin(radLat);
			magic = 1 - ee * magic * magic;
			final double sqrtMagic = Math.sqrt(magic);
			// These two steps turn the transform outputs into degrees. Latitude uses a(1 - ee) /
			// (1 - ee·sin²φ)^1.5 and longitude uses a / sqrt(1 - ee·sin²φ) · cos φ.
			dLat = dLat * 180.0 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
			dLon = dLon * 180.0 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
			// The offset is evaluated at the GCJ02 position itself and subtracted once.
			final double WGS84Lat = GCJ02Lat - dLat;
			final double WGS84Lng = GCJ02Lng - dLon;
			
			convertedPoint = new GeoPoint((int) (1E6 * WGS84Lat), (int) (1E6 * WGS84Lng));
		}
		
		return convertedPoint;
	}
	
	/**
	 * The argument order is (longitude offset, latitude offset). Math.abs under the square root
	 * keeps westward offsets defined.
	 */
	static double transformLat(final double aX, final double aY) {
		double ret = -100.0 + (2.0 * aX) + (3.0 * aY) + (0.2 * aY * aY) + (0.1 * aX * aY) + (0.2 * Math.sqrt(Math.abs(aX)));
		ret += ((20.0 * Math.sin((6.0 * aX) * Math.PI)) + (20.0 * Math.sin((2.0 * aX) * Math.PI))) * 2.0 / 3.0;
		ret += ((20.0 * Math.sin(aY * Math.PI)) + (40.0 * Math.sin((aY / 3.0) * Math.PI))) * 2.0 / 3.0;
		ret += ((160.0 * Math.sin((aY / 12.0) * Math.PI)) + (320.0 * Math.sin((aY * Math.PI) / 30.0))) * 2.0 / 3.0;
		return ret;
	}
	
	/**
	 * The argument order matches transformLat: aX is the longitude offset and aY is the latitude
	 * offset.
	 */
	static double transformLon(final double aX, final double aY) {
		double ret = 300.0 + aX + (2.0 * aY) + (0.1 * aX * aX) + (0.1 * aX * aY) + (0.1 * Math.sqrt(Math.abs(aX)));
		ret += ((20.0 * Math.sin((6.0 * aX) * Math.PI)) + (20.0 * Math.sin((2.0 * aX) * Math.PI))) * 2.0 / 3.0;
		ret += ((20.0 * Math.sin(aX * Math.PI)) + (40.0 * Math.sin((aX / 3.0) * Math.PI))) * 2.0 / 3.0;
		ret += ((150.0 * Math.sin((aX / 12.0) * Math.PI)) + (300.0 * Math.sin((aX / 30.0) * Math.PI))) * 2.0 / 3.0;
		return ret;
	}
	
	/**
	 * Converts a {@link LatLon} to a {@link GeoPoint}
	 * 
	 * @param latLon
	 *        the {@link LatLon} to convert to a {@link GeoPoint}
	 * @return the {@link GeoPoint} representation of the specified {@link LatLon}
	 */
	public static GeoPoint latLonToGeoPoint(final LatLon latLon) {
		// The int cast truncates toward zero, so anything below one micro-degree is lost.
		return new GeoPoint((int) (latLon.latitude * 1E6), (int) (latLon.longitude * 1E6));
	}
	
	/**
	 * Converts a {@link GeoPoint} to a {@link LatLon}
	 * 
	 * @param geoPoint
	 *        the {@link GeoPoint} to convert to a {@link LatLon}
	 * @param zoomLevel
	 *        the zoom level to store in the {@link LatLon}
	 * @return the {@link LatLon} representation of the specified {@link GeoPoint}
	 */
	public static LatLon geoPointToLatLon(final GeoPoint geoPoint, final float zoomLevel) {
		// The zoom level is only stored alongside the coordinates; it plays no part in the
		// conversion.
		return new LatLon(geoPoint.getLatitudeE6() / 1E6, geoPoint.getLongitudeE6() / 1E6, zoomLevel);
	}
}
