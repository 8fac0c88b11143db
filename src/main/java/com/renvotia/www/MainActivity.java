/*
 * Hosts the Cordova web page and connects it to two barcode scanners and to Tencent location. On
 * an "N5S" device, a broadcast receiver registered in onCreate and removed in onDestroy passes
 * each scanned barcode to the page by calling a JavaScript function. On other devices, a camera
 * scanner view found by id is paused and resumed along with the lifecycle and by click handlers.
 * Its results go to a RenvotiaPlugin callback. For location, locationOpen starts Tencent updates
 * and stores the Cordova callback. A fix, or an immediate start failure, becomes JSON that
 * locationBackJson returns after stopping updates and resetting the shared locationState.
 */
package com.renvotia.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.renvotia.plugin.RenvotiaPlugin;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.mob.MobSDK;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaActivity;
import org.json.JSONObject;

public class MainActivity extends CordovaActivity implements TencentLocationListener {

    /* Lifecycle. */

    // Extend onCreate.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent onCreate must run first, because loadUrl uses launchUrl, which Cordova fills
        // from the app config there.
        super.onCreate(savedInstanceState);

        // Loading HTML page.
        loadUrl(launchUrl);

        // Registration Mob.
        MobSDK.init(this, "YOUR_MOB_APP_KEY", "YOUR_MOB_APP_SECRET");

        // Initialize scanner receiver.
        if ( android.os.Build.MODEL.equals("N5S") ) {

            // The receiver exists only when the model is "N5S". onDestroy tests the same
            // condition, so registering and unregistering stay paired.
            intentFilter = new IntentFilter("nlscan.action.SCANNER_RESULT");
            intentFilter.addAction("nlscan.action.SCANNER_RESULT");
            scannerReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The state extra must equal "ok" for the barcode to be forwarded. Any other
                    // state, including a missing one, drops the broadcast without telling the
                    // page.
                    String SCAN_BARCODE1     = intent.getStringExtra("SCAN_BARCODE1");
                    String SCAN_STATE        = intent.getStringExtra("SCAN_STATE");
                    if("ok".equals(SCAN_STATE)){
                        //Success to read barcode; pass it as a quoted JS string literal.
                        appView.sendJavascript("thimfone_scanner(" + JSONObject.quote(SCAN_BARCODE1) + ")");
                    }
                }
            };
            registerReceiver(scannerReceiver, intentFilter);

        }

    }

    // Extend onDestroy.
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Remove register.
        if ( android.os.Build.MODEL.equals("N5S") ) {

            // scannerReceiver is non-null here only because onCreate registered it under the
            // identical model test.
            unregisterReceiver(scannerReceiver);

        }

    }

    // Extend resume.
    @Override
    protected void onResume() {
        super.onResume();

        // Resume scanner view.
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        // The view is looked up again on every call and is null when the current layout has no
        // scanner. That is why each handler checks for null before using it.
        if ( null != barcodeView ) {
            barcodeView.resume();
        }

    }

    // Extend pause.
    @Override
    protected void onPause() {
        super.onPause();

        // Pause scanner view.
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        if ( null != barcodeView ) {
            barcodeView.pause();
        }

    }

    /* Scanner for N4. */

    public void pause(View view) {
        // The View parameter gives this method the signature an android:onClick attribute needs.
        // The same holds for resume and triggerScan.
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        if ( null != barcodeView ) {
            barcodeView.pause();
        }
    }

    public void resume(View view) {
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        if ( null != barcodeView ) {
            barcodeView.resume();
        }
    }

    public void triggerScan(View view) {
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        if ( null != barcodeView ) {
            // decodeSingle stops after one result and delivers it to scanCallback. Each tap
            // creates a new plugin instance for that callback.
            RenvotiaPlugin scan = new RenvotiaPlugin();
            barcodeView.decodeSingle(scan.scanCallback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        barcodeView = (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
        if ( null != barcodeView) {
            // The scanner view handles the key first. The activity's default handling runs only
            // when the view does not consume it.
            return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }

        return super.onKeyDown(keyCode, event);
    }

    /* Location. */

    // Pending location callback.
    CallbackContext callbackContext;

    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    private TencentLocation nowLocation;
    /**
     * 0 means no request is running, 1 means a request is running or its fix just succeeded, and 2
     * means it failed with locationErrorMsg set.
     */
    private int locationState = 0;
    private String locationErrorMsg;

    @Override
    public void onLocationChanged(TencentLocation location, int error , String reason) {
        // Check error.
        if ( TencentLocation.ERROR_OK == error ) {
            // Save.
            nowLocation = location;
            locationState = 1;
        }else{
            nowLocation = null;
            // Error codes outside these four leave locationState and locationErrorMsg unchanged.
            if( TencentLocation.ERROR_NETWORK == error ) {  // 网络错误
                locationState = 2;
                locationErrorMsg = "网络问题引起的定位失败";
            }else if( TencentLocation.ERROR_BAD_JSON == error ) {  // 地下车库等定位效果差环境错误
                locationState = 2;
                locationErrorMsg = "地下车库电梯内,或未开启gps权限";
            }else if( TencentLocation.ERROR_WGS84 == error ) {  // 坐标系转换的时候经纬度有问题
                locationState = 2;
                locationErrorMsg = "无法将WGS84坐标转换成GCJ-02坐标";
            }else if( TencentLocation.ERROR_UNKNOWN == error ) {  // 未知错误
                locationState = 2;
                locationErrorMsg = "未知原因引起的定位失败";
            }
        }

        if ( locationState == 1 ) {
            // Text fields are quoted and lat and lng are written as bare numbers. For example, a
            // latitude of 39.9 appends ,"lat":39.9. This is the same shape that locationOpen
            // builds from nowLocation.
            String json = "{";
            json += "\"name\":\"" + location.getName()          + "\"";
            json += ",\"address\":\"" + location.getAddress()      + "\"";
            json += ",\"code\":\"" + location.getCityCode()       + "\"";
            json += ",\"province\":\"" + location.getProvince()       + "\"";
            json += ",\"city\":\"" + location.getCity()           + "\"";
            json += ",\"district\":\"" + location.getDistrict()       + "\"";
            json += ",\"town\":\"" + location.getTown()           + "\"";
            json += ",\"village\":\"" + location.getVillage()        + "\"";
            json += ",\"street\":\"" + location.getStreet()         + "\"";
            json += ",\"street_no\":\"" + location.getStreetNo()       + "\"";
            json += ",\"lat\":" + location.getLatitude();
            json += ",\"lng\":" + location.getLongitude() + '}';
            locationBackJson(json);
        }else{
            locationBackJson("{\"error\":true,\"msg\":\"" + locationErrorMsg + "\"}");
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        // Not handled.
    }

    public void locationOpen(final CallbackContext callback) {
        // Checking.
        if ( locationState == 1 ) {
            // A call made while a request is running does not start a second one. It polls until
            // locationBackJson resets the state to 0. It then answers its own callback from
            // nowLocation, which holds the fix on success or null on failure.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While a request is still pending, look again in 100 ms: the UI thread stays
                    // free to deliver the fix that ends it.
                    if ( locationState == 1 ) {
                        appView.getView().postDelayed(this, 100);
                        return;
                    }
                    // The request failed with no fix to answer.
                    if ( nowLocation == null ) {
                        callback.success("{\"error\":true,\"msg\":\"" + locationErrorMsg + "\"}");
                        return;
                    }
                    String json = "{";
                    json += "\"name\":\"" + nowLocation.getName()          + "\"";
                    json += ",\"address\":\"" + nowLocation.getAddress()      + "\"";
                    json += ",\"code\":\"" + nowLocation.getCityCode()       + "\"";
                    json += ",\"province\":\"" + nowLocation.getProvince()       + "\"";
                    json += ",\"city\":\"" + nowLocation.getCity()           + "\"";
                    json += ",\"district\":\"" + nowLocation.getDistrict()       + "\"";
                    json += ",\"town\":\"" + nowLocation.getTown()           + "\"";
                    json += ",\"village\":\"" + nowLocation.getVillage()        + "\"";
                    json += ",\"street\":\"" + nowLocation.getStreet()         + "\"";
                    json += ",\"street_no\":\"" + nowLocation.getStreetNo()       + "\"";
                    json += ",\"lat\":" + nowLocation.getLatitude();
                    json += ",\"lng\":" + nowLocation.getLongitude() + '}';
                    callback.success(json);
                }
            });
        } else {
            // Call.
            this.callbackContext = callback;

            // Initialize.
            locationRequest = TencentLocationRequest.create();
            // The fields read later from the fix are the name, address and administrative areas
            // down to street and street number.
            locationRequest.setRequestLevel( TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA );
            locationManager = TencentLocationManager.getInstance(this);

            // Checking open.
            int error = locationManager.requestLocationUpdates( locationRequest, this );
            // A return of 0 means updates are registered, and the answer arrives later through
            // onLocationChanged. Codes 1 to 3 set state 2 with a message; any other code leaves
            // the state as it was.
            if ( 0 == error ) {
                locationState = 1;
            } else {
                if ( 1 == error ) {  // 设备缺少定位的基本条件
                    locationState = 2;
                    locationErrorMsg = "设备缺少定位的基本条件";
                } else if ( 2 == error ) {  // 配置的 Key 不正确
                    locationState = 2;
                    locationErrorMsg = "配置的 Key 不正确";
                } else if (3 == error) {  // 自动加载libtencentloc.so失败
                    locationState = 2;
                    locationErrorMsg = "自动加载libtencentloc.so失败";
                }
            }

            // Checking.
            if ( locationState != 1 ) {
                // When startup fails, the caller is answered at once. Because locationBackJson
                // resets the state to 0, the next call tries again.
                locationBackJson("{\"error\":true,\"msg\":\"" + locationErrorMsg + "\"}");
            }
        }

    }

    /**
     * Needs locationManager and callbackContext from an earlier locationOpen that started a
     * request. Updates are removed first so that no further fix can answer the same callback. The
     * state is then reset so the next locationOpen starts a fresh request.
     */
    public void locationBackJson(String json) {
        // Remove monitor.
        locationManager.removeUpdates(this);

        // Initialize.
        locationState = 0;

        // Back result.
        callbackContext.success(json);
    }

    /* Property. */

    // Scanner for N5.
    private BroadcastReceiver scannerReceiver;
    /**
     * Both this field and scannerReceiver are assigned only on an "N5S" device.
     */
    private IntentFilter intentFilter;

    // Scanner for N4.
    private DecoratedBarcodeView barcodeView;

}
