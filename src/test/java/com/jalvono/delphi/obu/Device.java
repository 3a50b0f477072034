package com.jalvono.delphi.obu;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Polyline;
import com.jalvono.delphi.obu.cloud.Cloud;
import com.jalvono.delphi.obu.data.preference.configuration.AppConfigurationManager;
import com.jalvono.delphi.obu.domain.interactor.login.CloudUrlManager;
import com.jalvono.delphi.obu.domain.request.DelphiRequestHelper;
import com.jalvono.delphi.obu.domain.request.RequestService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import roboguice.RoboGuice;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the device under Robolectric: it starts the cloud stand-in and points the
 * app at it, launches activities as Android would, runs the services the app starts and the main
 * looper until nothing is left to do, and describes the screen on top.
 */
public class Device {

    private static final long TIMEOUT_MS = 20000;

    public final Cloud cloud;
    private final Application application = RuntimeEnvironment.getApplication();
    /** The requests started, with when (real time). */
    private final Map<Integer, Long> requestIds = new java.util.HashMap<Integer, Long>();
    private final List<Activity> shown = new ArrayList<Activity>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private Activity top;
    private final List<Intent> resultRequests = new ArrayList<Intent>();
    private final List<Intent> handedOn = new ArrayList<Intent>();
    private final Map<WebView, Object> loadedPages = new WeakHashMap<WebView, Object>();

    /** Keeps every script the app runs in a web view (the host keeps only the last). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    public Device() throws IOException {
        this(0);
    }

    /** Starts the cloud stand-in on the port (0: a free one) and points the app at it. */
    public Device(int port) throws IOException {
        cloud = Cloud.start(port);
        // An app that ran before has its version stored, so its stored cloud URL stays.
        inject(AppConfigurationManager.class).setAppVersionName("4.9.4(7)");
        inject(CloudUrlManager.class).storeCloudBaseUrl(cloud.baseUrl());
    }

    public <T> T inject(Class<T> type) {
        return RoboGuice.getInjector(application).getInstance(type);
    }

    /** Launches the activity with the intent, then runs until the app is idle. */
    public Activity launch(Class<? extends Activity> activityClass, Intent intent) {
        show(Robolectric.buildActivity(activityClass, intent));
        return runUntilIdle();
    }

    /**
     * Runs the main looper (advancing its clock), the started services and the started activities
     * until none is left, and returns the activity on top.
     */
    public Activity runUntilIdle() {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        int quiet = 0;
        // Idle once three seconds of the app's time (and a little real time) pass with nothing
        // started and no request out.
        while (quiet < 6) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the app did not become idle: top " + top + ", cloud served " + cloud.served());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (top != null) {
                computeScroll(top.getWindow().getDecorView()); // a frame: sliding views move on
            }
            quiet++;
            // Loaders query on their own threads: give them real time to post their results.
            sleep(50);
            Intent service;
            while ((service = shadowOf(application).getNextStartedService()) != null) {
                quiet = 0;
                requestIds.put(RequestService.getRequestId(service), System.currentTimeMillis());
                try {
                    Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service)
                            .create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            Intent next = shadowOf(application).getNextStartedActivity();
            ShadowActivity.IntentForResult forResult;
            while (top != null && (forResult = shadowOf(top).getNextStartedActivityForResult()) != null) {
                if (forResult.requestCode >= 0) {
                    resultRequests.add(forResult.intent);
                }
            }
            if (next != null && (next.getComponent() == null || !next.getComponent().getPackageName().equals(application.getPackageName()))) {
                quiet = 0;
                handedOn.add(next); // an intent for another app: Android hands it on
            } else if (next != null) {
                quiet = 0;
                try {
                    show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            } else if (top != null && top.isFinishing()) {
                quiet = 0;
                ActivityController<? extends Activity> finishing = stack.remove(stack.size() - 1);
                close(finishing);
                if (stack.isEmpty()) {
                    return top;
                }
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.restart().start();
                if (resultRequests.remove(finishing.getIntent())) {
                    // The caller gets the result of the activity it started for one before it resumes.
                    shadowOf(below.get()).receiveResult(finishing.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
                }
                below.resume();
                top = below.get();
            } else if (top != null && finishPageLoads(top.getWindow().getDecorView())) {
                quiet = 0;
            } else if (requestsInProgress()) {
                quiet = 0;
                sleep();
            }
        }
        return top;
    }

    /** Starts the activity over the one on top, as Android does: pauses, then stops the old one. */
    private void show(ActivityController<? extends Activity> controller) {
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (previous != null) {
            previous.pause();
        }
        boolean clearTask = (controller.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        top = controller.setup().get();
        shown.add(top);
        if (previous != null) {
            previous.stop();
        }
        for (ActivityController<? extends Activity> below : new ArrayList<ActivityController<? extends Activity>>(stack)) {
            if (clearTask || below.get().isFinishing()) {
                stack.remove(below);
                close(below);
            }
        }
        stack.add(controller);
    }

    private static void close(ActivityController<? extends Activity> controller) {
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The activities shown since the last call, in order. */
    public List<Activity> takeShown() {
        List<Activity> activities = new ArrayList<Activity>(shown);
        shown.clear();
        return activities;
    }

    /** The intents for other apps (a browser, the dialer, say) handed on since the last call. */
    public List<Intent> takeHandedOn() {
        List<Intent> intents = new ArrayList<Intent>(handedOn);
        handedOn.clear();
        return intents;
    }

    /**
     * Tells each web view's client that its newly loaded page has finished loading, as the web
     * view's engine does; true when one had.
     */
    private boolean finishPageLoads(View view) {
        boolean finished = false;
        if (view instanceof WebView) {
            ShadowWebView page = shadowOf((WebView) view);
            Object load = page.getLastLoadDataWithBaseURL() != null ? page.getLastLoadDataWithBaseURL() : page.getLastLoadedUrl();
            if (load != null && load != loadedPages.get(view) && page.getWebViewClient() != null) {
                loadedPages.put((WebView) view, load);
                page.getWebViewClient().onPageFinished((WebView) view, ((WebView) view).getUrl());
                finished = true;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                finished |= finishPageLoads(((ViewGroup) view).getChildAt(i));
            }
        }
        return finished;
    }

    /** Calls a method of the JavaScript bridge of the page on top, as the page's script would, on the bridge's thread. */
    public Object callPage(String bridgeName, String method, Object... args) throws Exception {
        WebView webView = find(top.getWindow().getDecorView(), WebView.class);
        Object bridge = shadowOf(webView).getJavascriptInterface(bridgeName);
        for (java.lang.reflect.Method candidate : bridge.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterTypes().length == args.length) {
                candidate.setAccessible(true);
                // The web view calls its bridge on a thread of its own, not the main thread.
                java.util.concurrent.FutureTask<Object> call = new java.util.concurrent.FutureTask<Object>(
                        () -> candidate.invoke(bridge, args));
                Thread bridgeThread = new Thread(call, "JavaBridge");
                bridgeThread.start();
                bridgeThread.join();
                runUntilIdle();
                try {
                    return call.get();
                } catch (java.util.concurrent.ExecutionException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /**
     * Taps the view a user can reach (on screen, or within a scroll view's content) that shows the text, or a
     * button described by it, or picks the spinner item that shows it (in a dialog too), then runs until idle.
     */
    public void click(String text) {
        List<View> roots = new ArrayList<View>();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top.getWindow().getDecorView());
        for (View root : roots) {
            View view = findText(root, text);
            if (view != null) {
                // A list row is tapped through its list, as a touch would.
                View row = view;
                while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) {
                    row = (View) row.getParent();
                }
                if (row.getParent() instanceof android.widget.AdapterView && !view.isClickable()) {
                    android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                } else if (view.isEnabled()) {
                    view.performClick(); // a touch on a disabled view does nothing
                }
                runUntilIdle();
                return;
            }
        }
        for (View root : roots) {
            if (anyView(root, view -> tapMarker(view, text)) || anyView(root, view -> pick(view, text))) {
                runUntilIdle();
                return;
            }
        }
        throw new IllegalArgumentException("no view shows " + text);
    }

    /** Taps the marker of that title if the view is a shown Baidu map, as a finger on the map would. */
    private static boolean tapMarker(View view, String title) {
        if (view instanceof com.baidu.mapapi.map.MapView && view.isShown()) {
            com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) view;
            for (com.baidu.mapapi.map.Overlay overlay : new ArrayList<com.baidu.mapapi.map.Overlay>(map.getOverlays())) {
                com.baidu.mapapi.map.ItemizedOverlay<?> items = overlay instanceof com.baidu.mapapi.map.ItemizedOverlay
                        ? (com.baidu.mapapi.map.ItemizedOverlay<?>) overlay : null;
                for (int i = 0; items != null && i < items.size(); i++) {
                    if (title.equals(items.getItem(i).getTitle())) {
                        android.graphics.Point at = map.getProjection().toPixels(items.getItem(i).getPoint(), new android.graphics.Point());
                        long now = android.os.SystemClock.uptimeMillis();
                        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, at.x, at.y - 1, 0));
                        map.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, at.x, at.y - 1, 0));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Picks the item whose drop-down row shows the text if the view is a reachable spinner, as a tap on it and then the row would. */
    private static boolean pick(View view, String text) {
        if (view instanceof android.widget.Spinner && reachable(view)) {
            android.widget.Spinner spinner = (android.widget.Spinner) view;
            for (int i = 0; i < spinner.getCount(); i++) {
                if (findText(spinner.getAdapter().getDropDownView(i, null, spinner), text) != null) {
                    spinner.setSelection(i);
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the action takes on the view or on one in its tree. */
    private static boolean anyView(View view, java.util.function.Predicate<View> action) {
        if (action.test(view)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (anyView(((ViewGroup) view).getChildAt(i), action)) {
                return true;
            }
        }
        return false;
    }

    private static View findText(View view, String text) {
        // A spinner's drop-down row stands in no window until the spinner opens.
        if (view.getVisibility() != View.VISIBLE || view.isAttachedToWindow() && !reachable(view) || view instanceof android.widget.Spinner) {
            return null;
        }
        if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())
                || view.isClickable() && text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the value into the field a user can reach whose hint is given. */
    public void type(String hint, String value) {
        View field = findHint(top.getWindow().getDecorView(), hint);
        if (field == null) {
            throw new IllegalArgumentException("no field hints " + hint);
        }
        ((EditText) field).setText(value);
    }

    private static View findHint(View view, String hint) {
        if (view instanceof EditText && reachable(view) && hint.contentEquals(((EditText) view).getHint())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findHint(((ViewGroup) view).getChildAt(i), hint);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the shown menu item of the id name (e.g. obu__location_menuitem_geofences; home: Home), then runs until idle. */
    public void menu(String idName) {
        int id = idName.equals("home") ? android.R.id.home : top.getResources().getIdentifier(idName, "id", top.getPackageName());
        android.view.MenuItem item = shadowOf(top).getOptionsMenu() == null ? null : shadowOf(top).getOptionsMenu().findItem(id);
        if (item != null && !(item.isVisible() && item.isEnabled())) {
            throw new IllegalArgumentException("the menu item " + idName + " is not shown"); // a user cannot pick it
        }
        shadowOf(top).clickMenuItem(id);
        frames();
        runUntilIdle();
    }

    /** Android scrolls sliding views (a drawer, a panel) as it draws frames; here a second of them is run by hand. */
    private void frames() {
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            computeScroll(top.getWindow().getDecorView());
        }
    }

    /** Whether the view lies within the screen once sliding views have settled. */
    public boolean onScreen(View view) {
        frames();
        return view.getGlobalVisibleRect(new android.graphics.Rect());
    }

    /** Whether a user can reach the view: shown, and on screen or within the content of a scroll view that is. */
    private static boolean reachable(View view) {
        if (!view.isShown()) {
            return false;
        }
        if (view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return true;
        }
        for (android.view.ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
            if (parent instanceof android.widget.ScrollView) {
                return view.getWidth() > 0 && view.getHeight() > 0 && reachable((View) parent);
            }
        }
        return false;
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Presses and releases the Back key on the activity on top, then runs until idle. */
    public void back() {
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runUntilIdle();
    }

    /**
     * Switches the phone's Bluetooth on under the name (null: off) and tells the apps, as the
     * system settings do, then runs until idle.
     */
    public void bluetooth(String name) {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        int state = name == null ? android.bluetooth.BluetoothAdapter.STATE_OFF : android.bluetooth.BluetoothAdapter.STATE_ON;
        shadowOf(adapter).setEnabled(name != null);
        shadowOf(adapter).setState(state);
        if (name != null) {
            adapter.setName(name);
        }
        application.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, state));
        runUntilIdle();
    }

    /** Gives the phone a GPS fix at the point, as its location service would, then runs until idle. */
    public void location(double latitude, double longitude) {
        android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) application.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        runUntilIdle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private boolean requestsInProgress() {
        DelphiRequestHelper helper = inject(DelphiRequestHelper.class);
        for (Map.Entry<Integer, Long> request : requestIds.entrySet()) {
            // A request still running after 15 s (live tracking's polling, say) works in the
            // background, as on a device: the app is idle without it.
            if (helper.isRequestInProgress(request.getKey()) && System.currentTimeMillis() - request.getValue() < 15000) {
                return true;
            }
        }
        return false;
    }

    private static void sleep() {
        sleep(20);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public Activity top() {
        return top;
    }

    /** The screen: activity, action bar title, visible texts, described buttons, and each web page's HTML. */
    public static String describe(Activity activity) {
        StringBuilder text = new StringBuilder("== " + activity.getClass().getName());
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null && actionBar.isShowing() && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0) {
                text.append("\n  title: ").append(actionBar.getTitle());
            }
        }
        describe(activity.getWindow().getDecorView(), text);
        if (activity instanceof FragmentActivity) {
            describeMaps(((FragmentActivity) activity).getSupportFragmentManager(), text);
        }
        return text.toString();
    }

    /** Where each shown (Google) map's camera stands. */
    private static void describeMaps(FragmentManager fragments, StringBuilder text) {
        for (Fragment fragment : fragments.getFragments() == null ? new ArrayList<Fragment>() : fragments.getFragments()) {
            if (fragment instanceof SupportMapFragment && fragment.isVisible() && ((SupportMapFragment) fragment).getMap() != null) {
                GoogleMap map = ((SupportMapFragment) fragment).getMap();
                CameraPosition camera = map.getCameraPosition();
                text.append(String.format(Locale.US, "\n  map: %.4f,%.4f zoom %.1f", camera.target.latitude, camera.target.longitude, camera.zoom));
                try {
                    // The stand-in keeps its shapes to itself; a route is a line on the map.
                    java.lang.reflect.Field shapes = GoogleMap.class.getDeclaredField("shapes");
                    shapes.setAccessible(true);
                    for (Object shape : (List<?>) shapes.get(map)) {
                        if (shape instanceof Polyline && ((Polyline) shape).isVisible()) {
                            text.append(", a line of ").append(((Polyline) shape).getPoints().size()).append(" points");
                        }
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            if (fragment != null && fragment.isAdded()) {
                describeMaps(fragment.getChildFragmentManager(), text);
            }
        }
    }

    /** The visible texts of a view tree (a dialog's, say). */
    public static String describe(View view) {
        StringBuilder text = new StringBuilder();
        describe(view, text);
        return text.toString();
    }

    private static void describe(View view, StringBuilder text) {
        // The host lays a web view out at 0x0 (it measures no page); a shown one lies in the reached container.
        if (!(view instanceof WebView ? view.isShown() : reachable(view))) {
            return;
        }
        if (view instanceof com.baidu.mapapi.map.MapView) {
            com.baidu.mapapi.map.MapView map = (com.baidu.mapapi.map.MapView) view;
            text.append(String.format(Locale.US, "\n  map: %.4f,%.4f zoom %.1f", map.getMapCenter().getLatitudeE6() / 1e6,
                    map.getMapCenter().getLongitudeE6() / 1e6, map.getZoomLevel()));
            for (com.baidu.mapapi.map.Overlay overlay : map.getOverlays()) {
                if (overlay instanceof com.baidu.mapapi.map.RouteOverlay) {
                    text.append(", a route");
                }
                for (int i = 0; overlay instanceof com.baidu.mapapi.map.ItemizedOverlay && i < ((com.baidu.mapapi.map.ItemizedOverlay<?>) overlay).size(); i++) {
                    text.append(", pin ").append(((com.baidu.mapapi.map.ItemizedOverlay<?>) overlay).getItem(i).getTitle());
                }
            }
        } else if (view instanceof WebView) {
            ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
            text.append("\n  page: ").append(page == null ? shadowOf((WebView) view).getLastLoadedUrl() : page.data);
        } else if (view instanceof EditText) {
            text.append("\n  field: ").append(((EditText) view).getHint()).append(" = ").append(((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n  text: ").append(((TextView) view).getText());
        } else if (view.isClickable() && view.getContentDescription() != null) {
            text.append("\n  button: ").append(view.getContentDescription()).append(view.isEnabled() ? "" : " (disabled)");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), text);
            }
        }
    }

    public void stop() {
        cloud.stop();
    }
}
