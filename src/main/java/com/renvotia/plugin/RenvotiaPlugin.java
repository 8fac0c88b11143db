/*
 * Exposes several native features to JavaScript through one Cordova plugin: a share sheet, a
 * barcode-scanning strip shown above the web view, a location request handed to MainActivity, and
 * a system beep. execute picks the feature by action name and stores the latest CallbackContext,
 * which share, onActivityResult and the onComplete, onError and onCancel methods answer. Scanning
 * works differently: qrcodeByPart remembers a JavaScript function name, and each decoded text is
 * pushed back by running a call to that function in the web view. The strip and the web view
 * margin are changed inside runOnUiThread.
 */
package com.renvotia.plugin;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.renvotia.www.MainActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.HashMap;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RenvotiaPlugin extends CordovaPlugin {

  /**
   * Replaced on each execute call, so activity results and share outcomes go to the last caller.
   */
  CallbackContext callbackContext;

  /**
   * Set in execute just before share reads it, and holds the application context rather than the
   * activity.
   */
  private Context context;

  private DecoratedBarcodeView barcodeView;

  /**
   * Name of the JavaScript function that receives scanned text. It is set by qrcodeByPart and read
   * by scanCallback.
   */
  private String scanCallBackFunc;

  public RenvotiaPlugin() {}

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
  }

  @Override
  public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

    this.callbackContext = callbackContext;

    if (action.equals("share")) {
      String title = args.getString(0);
      String text = args.getString(1);
      String imageUrl = args.getString(2);
      String url = args.getString(3);

      context = cordova.getActivity().getApplicationContext();
      share(title, text, imageUrl, url, callbackContext);
    }
    else if (action.equals("qrcodeByPart")) {
      // Both scanner actions are skipped when Build.MODEL equals the checked model string, yet
      // execute still returns true for them.
      if (!Build.MODEL.equals("N5S")) {
        this.qrcodeByPart(args.getString(0));
      }
    }
    else if (action.equals("qrcodeByPartClose")) {
      if (!Build.MODEL.equals("N5S")) {
        this.qrcodeByPartClose();
      }
    }
    else if (action.equals("getLocation")) {
      this.getLocation(callbackContext);
    }
    else if (action.equals("systemSound")) {
      this.systemSound();
    }
    return true;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    if (resultCode == 200) {
      // The closed activity must put its text under the "result" extra.
      String res = intent.getExtras().getString("result");//得到新Activity 关闭后返回的数据
      callbackContext.success(res);
    } else  if (resultCode == 404) {
      // 发生错误了
      callbackContext.error(-1);
    }
  }

  private void share(String title, String text, String imageUrl, String url, CallbackContext callbackContext) {
    // All four arguments must be non-empty. Otherwise the share sheet is not shown and the
    // callback gets an error.
    if (title != null && title.length() > 0  && text != null && text.length() > 0 && imageUrl != null && imageUrl.length() > 0 && url != null && url.length() > 0) {

      OnekeyShare oks = new OnekeyShare();

      //关闭sso授权
      oks.disableSSOWhenAuthorize();

      // title标题，微信、QQ和QQ空间等平台使用
      oks.setTitle(title);
      // titleUrl QQ和QQ空间跳转链接
      oks.setTitleUrl(url);
      // text是分享文本，所有平台都需要这个字段
      oks.setText(text);
      // imageUrl网络图片
      oks.setImageUrl(imageUrl);
      // url在微信、Facebook等平台中使用
      oks.setUrl(url);
      // 启动分享GUI
      oks.show(context);
    } else {
      callbackContext.error("Expected one non-empty string argument.");
    }
  }

  /**
   * onComplete, onError and onCancel all answer the stored callbackContext, so each outcome
   * reaches whoever called execute last.
   */
  public void onComplete(int action, HashMap<String, Object> res) {
    callbackContext.success("success");
  }

  public void onError(int action, Throwable t) {
    t.printStackTrace();
    callbackContext.error(t.getMessage());
  }

  public void onCancel(int action) {
    callbackContext.error("cancel");
  }

  public void qrcodeByPartClose() {
    // The strip is found by the id that qrcodeByPart assigns, so closing does nothing when no
    // strip was added.
    barcodeView = (DecoratedBarcodeView)cordova.getActivity().findViewById(1072);
    if (barcodeView != null) {
      cordova.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          barcodeView.pause();
          ViewGroup vg= (ViewGroup)(barcodeView.getParent());
          vg.removeView(barcodeView);
          FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams)webView.getView().getLayoutParams();
          // Clearing the top margin moves the web view back up into the space the removed strip
          // used.
          olp.setMargins(0, 0, 0, 0);
          webView.getView().setLayoutParams(olp);
        }
      });
    }
  }
  public void qrcodeByPart(String callbackStr) {
    scanCallBackFunc = callbackStr;
    // If a strip with this id already exists, only the callback name changes, and the running
    // scanner sends later results to the new function.
    barcodeView = (DecoratedBarcodeView)cordova.getActivity().findViewById(1072);
    if (barcodeView == null) {
      cordova.getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          barcodeView = new DecoratedBarcodeView(cordova.getActivity().getApplicationContext());
	        // The strip takes a quarter of the web view height. For example, 1600 px gives a 400
	        // px strip, and the web view's top margin is set to the same 400 px so the page starts
	        // below it.
	        int wholeHeight = webView.getView().getHeight();

          // This id is how later calls to qrcodeByPart and qrcodeByPartClose find the strip.
          barcodeView.setId(1072);
          cordova.getActivity().addContentView(barcodeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, wholeHeight / 4));
          // zxing-android-embedded 解码
          barcodeView.decodeContinuous(scanCallback);
          // decodeContinuous keeps delivering results to scanCallback, and resume starts the
          // scanning that pause stops.
          barcodeView.resume();

          FrameLayout.LayoutParams olp = (FrameLayout.LayoutParams)webView.getView().getLayoutParams();
          olp.setMargins(0, wholeHeight / 4, 0, 0);
          webView.getView().setLayoutParams(olp);

        }
      });
    }
  }

  /**
   * Called by the decoder for each result, and only non-null text is sent on.
   */
  public BarcodeCallback scanCallback = new BarcodeCallback() {
    @Override
    public void barcodeResult(BarcodeResult result) {
      if(result.getText() != null) {
        // 扫描内容作为转义后的字符串字面量传给 JS 回调
        webView.sendJavascript(scanCallBackFunc + "(" + JSONObject.quote(result.getText()) + ");");
        // Pausing and resuming 1200 ms later keeps the same code from firing again at once, without
        // blocking the UI thread; a strip closed meanwhile stays paused.
        final DecoratedBarcodeView view = barcodeView;
        view.pause();
        view.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (view.getParent() != null) view.resume();
          }
        }, 1200);
      }
    }
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
  };



  public void getLocation(CallbackContext callbackContext) {
	  ((MainActivity)cordova.getActivity()).locationOpen(callbackContext);
  }


  public void systemSound() {
    // A short beep from the platform's own tone generator; it needs no sound file.
    new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
  }
}
