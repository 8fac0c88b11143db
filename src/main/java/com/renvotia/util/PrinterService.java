/*
 * An Android bound service that keeps a Bluetooth RFCOMM connection to a chosen printer. Clients
 * bind, get the instance through LocalBinder, and call setPrintDevice. That call starts a
 * ConnectThread, which creates the socket and connects it off the main thread. The thread reports
 * the outcome to connectHandler, which sets isConnected and logs a line or shows a toast. Callers
 * then read isConnected and getBluetoothSocket to use the link.
 */
package com.renvotia.util;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.IOException;
import java.util.UUID;

public class PrinterService extends Service {

    final IBinder mBinder = new LocalBinder();
	/**
	 * The service record UUID that is passed to createInsecureRfcommSocketToServiceRecord for
	 * every connection.
	 */
	public final static String CONTENT_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    
    String LOG_TAG = "cio-tek-printer-service";

    static Handler mHandler = null;
    
    BluetoothSocket bluetoothSocket;

    //打印机蓝牙映射对象
    BluetoothDevice printDevice;

    //连接指定的蓝牙设备 使用的 uuid
    UUID uuid = UUID.fromString(CONTENT_UUID );
    
    /**
     * Written only by connectHandler, so it stays false until the first connection attempt reports
     * back.
     */
    boolean isConnected = false;

    //打印机连接standby
    public boolean isConnected() {
        return isConnected;
    }

    //获得蓝牙连接实例
    public BluetoothSocket getBluetoothSocket() {
        return bluetoothSocket;
    }

    //获得打印机映射的蓝牙实例
    public BluetoothDevice getPrintDevice() {
        return printDevice;
    }

    //根据蓝牙设备映射打印机
    public void setPrintDevice(BluetoothDevice printDevice) {
        this.printDevice = printDevice;
        // Each call creates a new socket and thread, replacing bluetoothSocket; each thread connects
        // its own socket. isConnected keeps its old value until connectHandler receives the result.
        ConnectThread connectThread = new ConnectThread(printDevice);
        connectThread.start();
    }

   /**
    * Built with the no-argument Handler constructor when the service object is created, so it runs
    * messages on that thread's looper. arg1 1 means connected, -1 means failed, and other values
    * are ignored.
    */
   Handler connectHandler = new Handler() {
       @Override
       public void handleMessage(android.os.Message msg) {
            switch (msg.arg1) {
	            case 1: { //标示配接成功。
                    isConnected = true;
                    Log.i(LOG_TAG, "连接" + printDevice.getName() + "成功");
                    break;
                }
	            case -1: {//标示配接错误。
                    isConnected = false;
                    Toast.makeText(getApplicationContext(), "连接失败", Toast.LENGTH_LONG).show();
                    break;
                }
           }
        }

   };//连接线程处理函数

   @Override
   public void onCreate() {
       Log.d(LOG_TAG, "Service started");
       super.onCreate();
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
       return super.onStartCommand(intent, flags, startId);
   }

    /**
     * Only logs a marker line and writes nothing to the socket.
     */
    public  void print() {
       Log.i(LOG_TAG, "printer =====================");
    }
    
    /**
     * Lets a client in the same process call methods on this service instance directly after
     * binding.
     */
    public class LocalBinder extends Binder {
        public PrinterService getService() {
            return PrinterService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

   /**
    * 连接打印机线程
    */
    private class ConnectThread extends Thread {
        BluetoothDevice device;
        BluetoothSocket socket;

        public ConnectThread(BluetoothDevice device) {
            this.device = device;
            try {
                // The new socket replaces the service's bluetoothSocket at once, before it is
                // connected. If creation throws, socket stays null and run reports a failure.
                bluetoothSocket = socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

       @Override
       public void run() {
           setName("connectThread");
           Message msg = new Message();
           try {
               // A socket that could not be created fails like a connection.
               if (socket == null) throw new IOException("socket not created");
               socket.connect();
               msg.arg1 = 1;
               connectHandler.sendMessage(msg);
           } catch (IllegalArgumentException e) {
               e.printStackTrace();
           } catch (IOException e) {
               e.printStackTrace();
               // The socket is closed before the failure is reported to connectHandler.
               try {
                   if (socket != null) socket.close();
               } catch (IOException closeError) {
                   closeError.printStackTrace();
               }
               msg.arg1 = -1;
               connectHandler.sendMessage(msg);
           }
        }
    }
}
