/*
 * Connects two JavaScript actions to native scanning screens: "carNumber" opens PlateActivity and
 * "carVin" opens VinActivity, both with request code 0. The CallbackContext of the latest execute
 * call is kept in a field. onActivityResult answers it with the text the closed screen put into
 * its result extras.
 */
package com.renvotia.plate;

import android.content.Intent;

import com.vin.VinActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class PlatePlugin extends CordovaPlugin {

  /**
   * Overwritten by every execute call, so a result always goes to the most recent caller.
   */
  CallbackContext callbackContext;

  public PlatePlugin() {}

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
    this.callbackContext = callbackContext;

    if (action.equals("carNumber")) {
      Intent intent = new Intent();
      intent.setClass(cordova.getActivity(), PlateActivity.class);
      //启动拍卡 Activity
      cordova.startActivityForResult(this,intent,0);
    }
    else if(action.equals("carVin")) {
      Intent intent = new Intent();
      intent.setClass(cordova.getActivity(), VinActivity.class);
      //启动车辆识别码Activity
      cordova.startActivityForResult(this,intent,0);
    }

    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Only result codes 200 and 404 are handled, and any other code sends nothing. On 200 a
    // non-empty car number wins over a VIN. If both are empty or missing, an empty string is sent.
    if (resultCode == 200) {
      String resCarNumber = intent.getExtras().getString("resCarNumber");//得到信息
      String resVin = intent.getExtras().getString("resVin");//得到信息

      if (resCarNumber != null && resCarNumber.length() != 0) {
        callbackContext.success(resCarNumber); // 返回车牌号码
      }
      else if(resVin != null && resVin.length() != 0) {
        callbackContext.success(resVin); // 返回车辆识别识别码
      }
      else {
        callbackContext.success(""); // 用户同通过点击返回按钮，未选择车牌和不牌
      }


    } else  if (resultCode == 404) {
      // 发生错误了
      callbackContext.error(-1);
    }
  }

}
