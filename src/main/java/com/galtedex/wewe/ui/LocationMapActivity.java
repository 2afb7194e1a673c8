/*
 * Shows a Baidu map either for picking a location to send or for viewing one passed in. If the
 * intent's "latitude" extra is 0 or missing, the activity locates the device, reverse-geocodes the
 * map center after each drag, and lists the center plus nearby places for the user to choose from.
 * Otherwise it marks the given point, hides the list and also marks the device's own fix.
 * followMapCenter, selectedPoi and poiList are shared by the listeners. The send button snapshots
 * the map, saves a JPEG and returns coordinates, address and image path.
 */
package com.galtedex.wewe.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galtedex.wewe.R;
import com.galtedex.wewe.WeweApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import myobfuscated.PoiListAdapter;
import myobfuscated.BitmapUtil;
import myobfuscated.FileConfig;
import myobfuscated.Logger;

/**
 * Description:百度地图
 */
public class LocationMapActivity extends Activity implements
		View.OnClickListener  {
	
	private MapView mapView;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	private PoiSearch poiSearch;
	private TextView sendButton;
	private Button returnButton;
	private ImageView myLocationView;
	private ImageView yourLocationView;
	private ListView poiListView;
	private TextView refreshView;
	private ProgressDialog progressDialog;
	
	private GeoCoder geoCoder = null;
	private List<PoiInfo> poiList;
	private PoiListAdapter poiAdapter;
	/**
	 * Zoom-17 camera move to the first converted fix; built only in pick mode and replayed by the
	 * recenter button.
	 */
	private MapStatusUpdate pendingStatusUpdate;
	/**
	 * Set by the first finished map move, then by each list pick, or in view mode by the device
	 * fix.
	 */
	private LatLng originalLatLng;
	/**
	 * Map center after the last finished move made while following the center.
	 */
	private LatLng currentLatLng;
	/**
	 * Raised by a geocode result and cleared by refreshPoiList, so the list is redrawn only once
	 * per new result.
	 */
	private boolean pendingRefresh;
	
	public LocationReceiver locationReceiver = new LocationReceiver();
	
	/**
	 * Null until the first location fix; each geocode result overwrites its fields and puts it at
	 * index 0 of poiList; sending requires it to be non-null.
	 */
	private PoiInfo selectedPoi = null;
	/**
	 * A map touch sets this true; a list pick sets it false, so the camera move that the pick
	 * causes neither clears the list nor starts a new geocode.
	 */
	private boolean followMapCenter = true;
	/**
	 * Lets only the first finished map move record originalLatLng.
	 */
	boolean initialCenterPending = true;
	/**
	 * Adapter position of the checked row; each geocode result resets it to 0.
	 */
	private int selectedIndex = 0;
	boolean useMyLocation = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);
		
		initMapView();
	}

	/**
	 * The latitude extra picks the mode: the default 0, as in an intent without extras, selects
	 * pick mode. This also happens for a real latitude of exactly 0.
	 */
	private void initMapView() {
		mapView = (MapView)findViewById(R.id.location_bmap_View);
		geoCoder = GeoCoder.newInstance();
		poiSearch = PoiSearch.newInstance();
		myLocationView = (ImageView) findViewById(R.id.location_bmap_myself);
		yourLocationView = (ImageView)findViewById(R.id.location_bmap_yourself);
		sendButton = (TextView) findViewById(R.id.location_send);
		sendButton.setOnClickListener(this);
		returnButton = (Button) findViewById(R.id.location_return);
		returnButton.setOnClickListener(this);
		poiListView = (ListView) findViewById(R.id.location_bmap_listview);
		refreshView = (TextView) findViewById(R.id.location_bmap_refresh);
		poiList = new ArrayList<PoiInfo>();
		poiAdapter=new PoiListAdapter(this, poiList, R.layout.location_map_item);
		poiListView.setAdapter(poiAdapter);
		
		Intent intent = getIntent();
		double latitude = intent.getDoubleExtra("latitude", 0);
		
		MyLocationConfiguration.LocationMode locationMode = MyLocationConfiguration.LocationMode.NORMAL;
		
		baiduMap = mapView.getMap();
		// Starting zoom; later moves use zoom 17.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.0f);
		baiduMap.setMapStatus(msu);
		
		//不显示地图空间 比例尺控件
		mapView.showScaleControl(false);
		
		if(latitude == 0){
			useMyLocation = true;
			baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(
					locationMode,true,null));
			baiduMap.setMyLocationEnabled(true);
			
			// 初始化并绑定点击事件
			bindListeners();

			// 启动定位
			startLocation();
		}else{
			useMyLocation = false;
			double longitude = intent.getDoubleExtra("longitude", 0);
			// Only the part after the first "|" is passed on as a name.
			String address = intent.getStringExtra("address");
			LatLng ll = new LatLng(latitude, longitude);
			baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(ll));
			poiListView.setVisibility(View.GONE);
			refreshView.setVisibility(View.GONE);
			yourLocationView.setVisibility(View.GONE);
			baiduMap.setMyLocationEnabled(true);
			//添加标记点
			addMarker(latitude,longitude,TextUtils.isEmpty(address)?"":address.split("\\|")[1]);
			// 启动定位
			startLocation();
		}
	}
	
	/**
	 * The spinner stays up until the first fix; cancelling it closes the activity. The client asks
	 * for a gcj02 fix with an address every 10 s, and LocationReceiver handles each result.
	 */
	private void startLocation() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在刷新");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Without a fix there is nothing to show, so cancelling leaves the screen.
				finish();
			}
		});
		progressDialog.show();
		
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(locationReceiver); // 定位监听事件
		LocationClientOption option = new LocationClientOption();
		
		option.setOpenGps(true); // 打开gps
		option.setCoorType("gcj02"); // 设置坐标类型
		option.setIsNeedAddress(true); //设置定位结果包含地址信息
		option.setScanSpan(10000); //设置发起定位请求的间隔时间为10000ms
		
		locationClient.setLocOption(option);
		
		locationClient.start();
	}
	
	/**
	 * Used in view mode only; hides send and zooms to the given point at level 17.
	 */
	private void addMarker(double latitude, double longitude, String name) {
		sendButton.setVisibility(View.GONE);
		LatLng ll = new LatLng(latitude, longitude);
		OverlayOptions markerOptions = new MarkerOptions().position(ll)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_myself))
				.zIndex(4).draggable(true);
		
		baiduMap.addOverlay(markerOptions);
		
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17);
		baiduMap.animateMapStatus(u);
	}
	
	private void bindListeners() {
		baiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener(){
			
			@Override
			public void onTouch(MotionEvent event) {
				// Any touch resumes following the center, undoing a list pick.
				followMapCenter = true;
			}
		});
		
		myLocationView.setOnClickListener(new RecenterClickListener());
		poiListView.setOnItemClickListener(new PoiItemClickListener());
		baiduMap.setOnMapStatusChangeListener(new MapStatusListener());
		geoCoder.setOnGetGeoCodeResultListener(new GeoCodeListener());
	}
	
	/**
	 * Does nothing unless a geocode result is waiting; then it redraws the list and swaps the
	 * refresh label for the list.
	 */
	private void refreshPoiList() {
		if (pendingRefresh) {
			poiAdapter.notifyDataSetChanged();
			refreshView.setVisibility(View.GONE);
			poiListView.setVisibility(View.VISIBLE);
			pendingRefresh = false;
		}
	}
	
	class RecenterClickListener implements View.OnClickListener {
		
		private RecenterClickListener() {
		}
		
		@Override
		public void onClick(View v) {
			Logger.d("zh", "currentLL："+String.valueOf(currentLatLng)+"-----originalLL:"+String.valueOf(originalLatLng));
			// When the two fields hold different objects, turns following back on and replays the
			// first-fix camera move.
			if(currentLatLng!=originalLatLng){
				followMapCenter = true;
				baiduMap.animateMapStatus(pendingStatusUpdate);
			}
		}
	}
	
	class PoiItemClickListener implements AdapterView.OnItemClickListener {

		private PoiItemClickListener() {
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.d("zh","点击地址onItemClick....");
			
			// Tapping the already checked row does nothing.
			if(selectedIndex!=position){
				poiAdapter.setSelectedIndex(position);
				// 隐藏 前一个 选中点
				View pView=poiListView.getChildAt(selectedIndex-poiListView.getFirstVisiblePosition());
				if(pView!=null){
					ImageView pImageView=(ImageView) pView.findViewById(R.id.map_location_checked);
					pImageView.setVisibility(View.GONE);
				}
				selectedIndex = position;
				// Stops following before the camera moves, so onMapStatusChangeFinish keeps this
				// list.
				followMapCenter = false;
				PoiInfo poiInfo = poiList.get(position);
				LatLng ll = poiInfo.location;
				originalLatLng = ll;
				
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(ll, 17);
				baiduMap.animateMapStatus(u);
				
				selectedPoi = poiInfo;
				
				ImageView imageview=(ImageView) view.findViewById(R.id.map_location_checked);
				imageview.setVisibility(View.VISIBLE);
			}
		}
	
	}
	
	class MapStatusListener implements BaiduMap.OnMapStatusChangeListener {

		private MapStatusListener() {
		}

		@Override
		public void onMapStatusChangeStart(MapStatus mapStatus) {
			Logger.d("zh","onMapStatusChangeStart:"+followMapCenter);
			// While following, each drag empties the list and shows the refresh label until the
			// new geocode result arrives.
			if (followMapCenter) {
				poiList.clear();
				refreshView.setVisibility(View.VISIBLE);
				poiListView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onMapStatusChange(MapStatus mapStatus) {

		}

		@Override
		public void onMapStatusChangeFinish(MapStatus mapStatus) {
			
			Logger.d("zh","onMapStatusChangeFinish:"+followMapCenter);
			//滑动以后显示
			sendButton.setVisibility(View.VISIBLE);
			// Captures the first settled center once, as the reference for the recenter button.
			if (initialCenterPending) {
				originalLatLng = mapStatus.target;
				initialCenterPending = false;
			}
			
			if (followMapCenter) {
				//可视化中心坐标
				currentLatLng = mapStatus.target;
				// Removes all overlays, including markers added earlier.
				baiduMap.clear();
				LatLng ll = new LatLng(currentLatLng.latitude, currentLatLng.longitude);
				// The result arrives in GeoCodeListener, which rebuilds the list.
				geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(currentLatLng));
				
			}
			
		}
		
	}
	
	class GeoCodeListener implements OnGetGeoCoderResultListener {

		private GeoCodeListener() {
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			Logger.d("zh", "onGetReverseGeoCodeResult:"+result);
			
			// Results before the first fix are dropped, because selectedPoi is still null.
			if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || selectedPoi == null) {
				return;
			}
			
			try {
				// selectedPoi becomes the map center, with the fixed name from string resources.
				selectedPoi.address = result.getAddress();
				selectedPoi.location = result.getLocation();
				selectedPoi.name=getString(R.string.chat_location);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Rebuilds the list with the center entry at 0, followed by any nearby places the
			// result holds.
			poiList.clear();
			poiList.add(selectedPoi);
			
			if(result.getPoiList() != null) {
				poiList.addAll(result.getPoiList());
			}
			
			// The center entry is checked after every refresh.
			selectedIndex = 0;
			poiAdapter.setSelectedIndex(0);
			pendingRefresh = true;
			refreshPoiList();
		}
	}
	
	/**
	 * Runs on every 10 s fix, but all of its work is guarded by selectedPoi being null, so only
	 * the first non-null fix takes effect.
	 */
	public class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			Logger.d("zh", "onReceiveLocation:"+location+"-------"+selectedPoi);
			if (location == null) {
				return;
			}
			
			// The first fix ends the blocking spinner.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			
			if (selectedPoi == null) {
				selectedPoi = new PoiInfo();
				LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
				selectedPoi.location = ll;
				selectedPoi.address = location.getAddrStr();
				
				// Converts the fix from COMMON coordinates for the map camera and markers;
				// selectedPoi.location keeps the unconverted value.
				LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());  
				CoordinateConverter converter  = new CoordinateConverter();  
				converter.coord(sourceLatLng);  
				converter.from(CoordinateConverter.CoordType.COMMON);  
				LatLng desLatLng = converter.convert();
				
				if (useMyLocation) {
					//设置地图可视化中心
					pendingStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(desLatLng, 17);
					baiduMap.animateMapStatus(pendingStatusUpdate);
					
					sendButton.setVisibility(View.VISIBLE);
					
					//反向地理编码
					geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
				}else{
					// View mode marks the device with a separate icon and makes the recenter
					// button jump to it.
					OverlayOptions markerOptions = new MarkerOptions().position(desLatLng)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_yourself))
							.zIndex(4).draggable(true);
					
					baiduMap.addOverlay(markerOptions);
					originalLatLng = desLatLng;
					
					myLocationView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(originalLatLng, 17);
							baiduMap.animateMapStatus(u);
						}
					});
				}
				
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(locationClient != null) {
			locationClient.stop();
			locationClient.unRegisterLocationListener(locationReceiver);
		}
		geoCoder.destroy();
		poiSearch.destroy();
		mapView.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		// Restarts updates that onPause stopped, once startLocation has created the client.
		if(locationClient != null && !locationClient.isStarted()) {
			locationClient.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop on pause, and onResume starts them again.
		if(locationClient != null) {
			locationClient.stop();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_return:
			onBackPressed();
			break;
		case R.id.location_send:
			// Nothing to send until a location fix has set selectedPoi.
			if (selectedPoi == null) {
				break;
			}
			LatLng ll = selectedPoi.location;
			//添加标记为固定位置
			OverlayOptions markerOptions = new MarkerOptions().position(ll)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.location_myself))
					.zIndex(4).draggable(true);
			// Pins the chosen spot so it shows in the snapshot.
			baiduMap.addOverlay(markerOptions);
			//隐藏掉红点
			yourLocationView.setVisibility(View.GONE);
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
			//截屏
			baiduMap.snapshotScope(null, new BaiduMap.SnapshotReadyCallback() {
				@Override
				public void onSnapshotReady(Bitmap bitmap) {
					// Names the file after a 14-digit timestamp under the user folder.
					String filename = FileConfig.basePath+WeweApplication.userFolder+File.separator+
							new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+".jpg";
					
					Logger.i("zh", "bitmap: "+bitmap.getHeight()+">>"+bitmap.getWidth());
					// Writes the snapshot at quality 50.
					BitmapUtil.saveBitmap(bitmap, 50, filename);
					// Reuses the launching intent, so its extras are overwritten with the chosen
					// values and returned with RESULT_OK.
					Intent intent = getIntent();
					try {
						intent.putExtra("latitude", selectedPoi.location.latitude);
						intent.putExtra("longitude", selectedPoi.location.longitude);
						intent.putExtra("address", selectedPoi.address);
						intent.putExtra("map_image_path", filename);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			});
			break;
		default:
			break;
		}
	}
	
}
