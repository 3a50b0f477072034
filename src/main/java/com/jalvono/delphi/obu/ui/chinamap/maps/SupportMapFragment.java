/*
 * Hosts a map view in a support fragment. It inflates the layout, configures the map view,
 * attaches a popup overlay, and passes pause, resume, destroy and state-save events on to the map
 * view. onCreate injects members through the activity's injector and creates one map manager for
 * the whole application, stored on the application object. That manager gets a listener that shows
 * toasts for some network and permission codes. The lifecycle methods dereference mMapView, so
 * they rely on onCreateView having run first.
 */
package com.jalvono.delphi.obu.ui.chinamap.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupClickListener;
import com.baidu.mapapi.map.PopupOverlay;
import com.jalvono.delphi.obu.DelphiApplication;
import com.jalvono.delphi.obu.R;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;
import roboguice.util.Ln;

public class SupportMapFragment extends Fragment {

	/**
	 * Codes other than 2 and 3 for network state, and other than 300 for permission state, are
	 * ignored; the application context lets the toast show with no activity attached.
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			if (iError == 2) {
				Toast.makeText(
						DelphiApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(
						DelphiApplication.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						DelphiApplication.getInstance().getApplicationContext(),
						"请输入正确的授权Map Key！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Owned by this fragment: destroyed in onDestroy or when createMapView replaces it.
	 */
	private MapView mMapView = null;

	private MapController mMapController = null;
	protected PopupOverlay pop = null; // 弹出泡泡图层，浏览节点时使用
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final RoboInjector injector = RoboGuice.getInjector(getActivity());
		injector.injectMembersWithoutViews(this);
		iniBaiduMapManagerIfNecessary();
	}

	/**
	 * BaiduMapManager需要提前初始化，单例
	 */
	private void iniBaiduMapManagerIfNecessary() {
		DelphiApplication app = (DelphiApplication) getActivity()
				.getApplication();
		// The null check keeps a single manager for every map fragment, and init runs only when it
		// is first created.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(getActivity()
					.getApplicationContext());
			app.mBMapManager.init(new SupportMapFragment.MyGeneralListener());

		}
	}

	public View createMapView(View rootView) {
		// A view made again (retained fragment, back stack) releases the map view it replaces.
		if (mMapView != null) {
			mMapView.destroy();
		}
		// The layout passed in must contain a view with id bmapsView, or the controller calls
		// below fail.
		mMapView = (MapView) rootView.findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();
		// Each new view starts at zoom level 14 with clicks enabled, built-in zoom buttons hidden
		// and rotation and overlook gestures turned off.
		mMapView.getController().setZoom(14);
		mMapView.getController().enableClick(true);
		mMapView.setBuiltInZoomControls(false);
		
		mMapView.getController().setRotationGesturesEnabled(false);
		mMapView.getController().setOverlookingGesturesEnabled(false);
		// 创建
		PopupClickListener popListener = new PopupClickListener() {
			@Override
			public void onClickedPopup(int index) {
				Ln.d("onClickedPopup(%s)", index);
			}
		};
		// Recreated for each view so the popup is bound to the current map view; its listener only
		// passes the clicked index to Ln.d.
		pop = new PopupOverlay(mMapView, popListener);
		return rootView;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_route_details_map,
				container, false);
		return createMapView(rootView);
		
	}

	@Override
	public void onPause() {
		// The map view is paused before the fragment and resumed before it below, matching the
		// order the fragment lifecycle delivers.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	public void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy() {
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The map view writes its own state into the same bundle after the fragment has saved its
		// state there.
		mMapView.onSaveInstanceState(outState);
	}

	public MapView getMap() {
		return this.mMapView;
	}

	public MapController getMapController() {
		return this.mMapController;
	}
}
