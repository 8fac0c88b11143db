/*
 * Lets the user pick a Bluetooth printer and hands the chosen address back to the calling screen.
 * onCreate wires two lists, one for bonded devices and one for devices found by discovery, and
 * registers searchDevices for discovery and bond broadcasts until onDestroy. Tapping a found
 * device only requests a bond through pair(). When the receiver later sees BOND_BONDED, it
 * refreshes the bonded list, drops the device from the found list and connects through BTHelper.
 * The BTHelper callbacks show progress and keep btAddress current, and both exit paths return that
 * address with RES_CODE_GET_BT_ADDRESS.
 */
package com.renvotia.btprint;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renvotia.util.ClsUtil;
import com.renvotia.util.Constant;
import com.renvotia.www.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙连接界面
 */
public class BluetoothListActivity extends Activity implements  View.OnClickListener {

    private final String LOG_TAG = "ciotest";

    InScrollListView bluetoothPairedList;
    InScrollListView bluetoothUnpairedList;
    Button scanBtn;
    Button backBtn;
    BluetoothAdapter btAdapt;
    boolean bluetoothConnected = false;
    ProgressDialog progressDialog;

    BaseApplication app;
    /**
     * Takes the socket held by BaseApplication when the screen opens and is set to null on each
     * tap of a paired device; the shared socket in BaseApplication is only read here.
     */
    BluetoothSocket bluetoothSocket = null;

    TextView unconnectMsgTextView;
    TextView unconnectUnderMsgTextView;

    /**
     * Last device for which pair() made its ClsUtil calls without an exception.
     */
    BluetoothDevice matchDevice;


    /**
     * pairedDevices is replaced by the adapter's bonded set in getPairedBtList, while scanDevices
     * is the set handed to the found-device adapter.
     */
    Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
    Set<BluetoothDevice> scanDevices = new HashSet<BluetoothDevice>();
    List<String> deviceAddress = new ArrayList<String>();

    /**
     * 已配对列表适配器
     */
    BTListAdapter btListPairedAdapter;
    /**
     * 未配对列表适配器
     */
    BTListAdapter btListUnpairedAdapter;

    BTHelper btHelper;

    /**
     * btAddress holds the address of the last successful connection on this screen and becomes
     * null after a failure. defaultBtAddress comes from the launching intent's btAddress extra and
     * triggers an automatic connect.
     */
    String btAddress = null;
    String defaultBtAddress = null;

    InScrollListView LVInstallMethod;
    InScrollListView LVNoticeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bt_list);


        btHelper = new BTHelper(this);
        // getExtras() returns null when the intent carries no extras, so the caller must always
        // attach an extras bundle, even one without btAddress.
        defaultBtAddress  = getIntent().getExtras().getString("btAddress");
        bluetoothPairedList = (InScrollListView)findViewById(R.id.bluetoothPairedList);
        bluetoothUnpairedList = (InScrollListView)findViewById(R.id.bluetoothUnpairedList);
        unconnectMsgTextView = (TextView)findViewById(R.id.unconnectMsg);
        unconnectUnderMsgTextView = (TextView)findViewById(R.id.unconnectUnderMsg);
        backBtn = (Button)findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);

        scanBtn = (Button)findViewById(R.id.scanBtn);
        scanBtn.setOnClickListener(this);

        btAdapt = BluetoothAdapter.getDefaultAdapter();
        btListPairedAdapter = new BTListAdapter(this, pairedDevices);
        bluetoothPairedList.setAdapter(btListPairedAdapter);
        btListUnpairedAdapter = new BTListAdapter(this, scanDevices);
        bluetoothUnpairedList.setAdapter(btListUnpairedAdapter);
        // A found device is not connected here: the tap only requests a bond with an empty PIN,
        // and the connect happens in searchDevices once the bond state reaches BOND_BONDED.
        bluetoothUnpairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice)btListUnpairedAdapter.getItem(position);
                pair(device.getAddress(), "");
            }
        });

        // onConnecting shows a cancelable spinner and onConnectFinish dismisses it. Success or
        // failure updates the status text and btAddress, which is the value this screen returns on
        // exit.
        btHelper.setConnectCallback(new BTHelper.ConnectCallback() {
            @Override
            public void onConnected(BluetoothDevice device) {
                setConnectedText(device.getName());
                btAddress = device.getAddress();
            }



            @Override
            public void onConnectError(BluetoothDevice device) {
                setConnectErrorText(device.getName());
                btAddress = null;
            }

            @Override
            public void onConnecting() {
                // A new dialog is created for each attempt; the field keeps only the latest one,
                // which is the one onConnectFinish dismisses.
                progressDialog = new ProgressDialog(BluetoothListActivity.this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle("连接蓝牙");
                progressDialog.setMessage("正在连接...");
                progressDialog.setCancelable(true);
                progressDialog.show();
            }

            @Override
            public void onConnectFinish() {
                if(progressDialog != null) progressDialog.dismiss();
            }
        });

        // Connects to the address handed in by the caller before discovery starts and before the
        // lists are filled.
        if(defaultBtAddress != null) {
            btHelper.connectToDevice(defaultBtAddress);
        }

        bluetoothPairedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BluetoothDevice device = (BluetoothDevice)btListPairedAdapter.getItem(position);
                if(bluetoothSocket != null) bluetoothSocket = null;
                // If BaseApplication already holds a socket and its device has the tapped address,
                // no new connect is made and a toast says so; any other device is connected
                // through BTHelper.
                if(app.getBluetoothSocket() != null) {
                    // Devices are matched by address, as two printers may share a name or have none.
                    if (app.getBluetoothDevice().getAddress().equals(device.getAddress())) {
                        toast("设备已经连接");
                    } else {
                        btHelper.connectToDevice(device);
                    }
                }else btHelper.connectToDevice(device);
            }
        });

        //判断是否打开蓝牙
        if(btAdapt != null && !btAdapt.isEnabled()){
            // Asks the user through the system enable dialog with request code 0 and also calls
            // enable() directly.
            Intent turnOn = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(turnOn, 0);
            btAdapt.enable();
        }

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity. SCAN_MODE_CHANGED, STATE_CHANGED and DISCOVERY_FINISHED are delivered but
        // change nothing in onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);//搜索到一个设备
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);//绑定状态改变
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);//改变扫描模式
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);//蓝牙状态改变
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);//搜索以后调用
        registerReceiver(searchDevices, filter);

        startDiscovery(); // 设置扫描蓝牙
        getPairedBtList();

        // Restores the connected state kept in the application object, so reopening the screen
        // shows the printer as connected again.
        app = (BaseApplication)getApplicationContext();
        if(app.getBluetoothSocket() != null) {
            bluetoothSocket = app.getBluetoothSocket();
            setConnectedText(app.getBluetoothDevice().getName());
        }

        LVInstallMethod = (InScrollListView) findViewById(R.id.LVInstallMethod);
        LVNoticeItem = (InScrollListView) findViewById(R.id.LVNoticeItem);
        getResources();
    }


    /**
     * Reads the bonded set from the adapter and passes each entry to the paired adapter's
     * addDevice. It runs at start, on each scan and after each completed bond.
     */
    public void getPairedBtList(){
        pairedDevices = btAdapt.getBondedDevices();
        for(BluetoothDevice bt : pairedDevices){
            btListPairedAdapter.addDevice(bt);
        }
    }

    public void toast(String msg){
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onDestroy(){
        unregisterReceiver(searchDevices);
        super.onDestroy();
    }

    /**
     * Requests a bond with the device at strAddr, setting strPsw as its PIN through ClsUtil.
     * Returns true and records the device in matchDevice when the ClsUtil calls finish without an
     * exception, and false if one throws. True only means the request was made; whether the bond
     * succeeds arrives later as ACTION_BOND_STATE_CHANGED in searchDevices.
     */
    public boolean pair(String strAddr, String strPsw)
    {
        boolean result = false;
        BluetoothAdapter bluetoothAdapter= BluetoothAdapter.getDefaultAdapter();
        if(!bluetoothAdapter.isEnabled())
        {
            bluetoothAdapter.enable();
        }
        if(!BluetoothAdapter.checkBluetoothAddress(strAddr))
        {
            Log.i(LOG_TAG, "蓝牙地址无效");
        }

        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(strAddr);
        if(device.getBondState() != BluetoothDevice.BOND_BONDED)
        {
            try
            {
                Log.i(LOG_TAG, "未绑定");
                ClsUtil.setPin(device.getClass(), device, strPsw);
                ClsUtil.createBond(device.getClass(), device);
                matchDevice=device;
                result=true;
            }
            catch (Exception e)
            {
                Log.i(LOG_TAG, "set pin失败");
                e.printStackTrace();
            }
        }
        else
        {
            try{
                ClsUtil.createBond(device.getClass(), device);
                ClsUtil.setPin(device.getClass(), device, strPsw);
                ClsUtil.createBond(device.getClass(), device);
                matchDevice=device;
                result=true;
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 搜索新设备
     */
    private BroadcastReceiver searchDevices = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //发现设备
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //只取未配对的
                if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.i(LOG_TAG, "扫描到新设备："+device.getName());
                    btListUnpairedAdapter.addDevice(device);
                }
            }else if(BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)){
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                switch(device.getBondState()){
                    case BluetoothDevice.BOND_BONDING:
                        Log.i(LOG_TAG, "正在配对...");
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        // This case finishes the flow started by tapping a found device: it
                        // re-reads the bonded list, removes the device from the found list and
                        // connects at once.
                        Log.i(LOG_TAG, "完成配对...");
                        getPairedBtList();  // 重新显示蓝牙列表
                        btListUnpairedAdapter.removeDevice(device); // 移除未配对列表中已经配对的设备
                        btHelper.connectToDevice(device); // 连接设备
                        break;
                    case BluetoothDevice.BOND_NONE:
                        // Only logs, then falls through to default, which does nothing.
                        Log.i(LOG_TAG, "取消配对");
                    default:
                        break;
                }
            }else if(action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)){

            }
        }
    };


    /**
     * 扫描蓝牙
     */
    public void scanBluetooth(){
        // New devices reach the found list later through ACTION_FOUND broadcasts, while the paired
        // list is re-read at once.
        startDiscovery();
        getPairedBtList();
    }

    public void startDiscovery(){
        Log.i(LOG_TAG, "正在扫描...");
        btAdapt.startDiscovery();
    }

    public void stopDiscovery(){
        // cancelDiscovery is only called while the adapter is on.
        if(btAdapt.isEnabled()) btAdapt.cancelDiscovery();
    }

    /**
     * Both status setters put the device name into the main message and hide the secondary line.
     */
    public void setConnectErrorText(String deviceName){
        unconnectMsgTextView.setText("连接"+deviceName+"失败");
        unconnectUnderMsgTextView.setVisibility(View.INVISIBLE);
    }
    public void setConnectedText(String deviceName){
        unconnectMsgTextView.setText("连接"+deviceName+"成功");
        unconnectUnderMsgTextView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Only the first Back press is handled here; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            //结束Activity&从栈中移除该Activity
            //处理事件内容
            Intent data = new Intent();
            // Returns RES_CODE_GET_BT_ADDRESS, the same as the back button. btAddress is null unless
            // the latest connection on this screen succeeded.
            data.putExtra("btAddress", btAddress);
            setResult(Constant.RES_CODE_GET_BT_ADDRESS,data);//设置结果
            finish();
            //阻止事件继续向下传播
            handled = true;
        }else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * 按钮事件
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.backBtn:
                // Returns the same result and extra as the Back key in onKeyDown.
                Intent data = new Intent();
                data.putExtra("btAddress", btAddress);
                setResult(Constant.RES_CODE_GET_BT_ADDRESS, data);//设置结果
                BluetoothListActivity.this.finish();
                break;
            case R.id.scanBtn:
                scanBluetooth(); // 扫描蓝牙
                break;

            default:
                break;
        }
    }
}
