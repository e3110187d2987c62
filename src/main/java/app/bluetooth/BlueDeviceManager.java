/*
 * Drives Bluetooth setup of nearby devices: it scans for devices whose names contain a fixed
 * substring, connects to the one a JS request names, sends it Wi-Fi credentials and reports the
 * device's reply. resetScan starts a scan whose onFinish callbacks chain further searches;
 * connectDevice looks the target up in the scan results and connectTo opens the link.
 * onConnectSuccess then sends the Wi-Fi config, and the received status line either forwards the
 * device id to JS or ends the attempt as an error. The connected and connecting flags,
 * currentDevice and the device lists are shared by all listeners and public methods, and results
 * reach an optional Callback and the JsBridge.
 */
package app.bluetooth;

import android.content.Context;

import com.calypso.bluelib.bean.MessageBean;
import com.calypso.bluelib.manage.BlueManager;
import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.model.ConnectDeviceBean;
import com.nordenia.tdprint.model.JsConnectDeviceBean;

import blue.device.BlueDevice;
import blue.listener.ConnectListener;
import blue.listener.DiscoveryListener;
import blue.listener.ReceiveListener;
import blue.listener.SendListener;

import app.jsbridge.JsBridge;

import java.util.ArrayList;
import java.util.List;

public class BlueDeviceManager {
    /**
     * Holder idiom: the singleton is built when get() first runs and the JVM initialises this
     * class, so disabled must be set before that first call to have any effect.
     */
    public static class InstanceHolder{
        public static final BlueDeviceManager
                instance=new BlueDeviceManager();
        public static  BlueDeviceManager get(){
            return instance;
        };
    }

    /**
     * Set by initBlue from the application context; stays null when disabled was true at
     * construction.
     */
    public BlueManager blueManager;

    public DiscoveryListener discoveryListener;

    public ConnectListener connectListener;

    public SendListener sendListener;

    public ReceiveListener receiveListener;


    /**
     * True from a successful link until a failure, error or lost connection; checked before
     * closeDevice so only an open link is closed.
     */
    public Boolean connected=false;

    /**
     * The request being served; written by connectTo and read by sendWifiConfig, reconnectIfNeeded
     * and connectDevice.
     */
    public JsConnectDeviceBean currentDevice;

    /**
     * 连接设备时间
     */
    public long lastConnectTime=0;

    /**
     * True from connectTo until the device answers, an error is handled, or disconnect runs; while
     * set, a link success sends the Wi-Fi config and a lost link starts a reconnect.
     */
    public Boolean connecting=false;


    /**
     * Names already added to devices; onFound appends to both lists together, so a name here is
     * never added to devices twice.
     */
    public List<String> foundDeviceSsids=new ArrayList<>();

    /**
     * Scan results that findDevice matches by name; emptied by resetScan but kept across the
     * chained rounds of one scan.
     */
    public List<BlueDevice> devices;

    public Callback callback;


    /**
     * Cap on the searches chained by onFinish: resetScan's search plus up to three more gives four
     * searches in all.
     */
    public Integer maxScanCount=3;
    public Integer scanCount=0;

    public Boolean scanning=false;

    public boolean hasCallback(){
        return callback!=null;
    }

    public static BlueDeviceManager getInstance(){
        return InstanceHolder.get();
    }

    public static boolean disabled;


    /**
     * Builds the device list and registers listeners unless disabled, in which case devices and
     * blueManager stay null.
     */
    public BlueDeviceManager(){
        if(disabled){
            return;
        }
        devices=new ArrayList<>();

        initBlue();
    }

    /**
     * Creates the four listeners that initBlue hands to BlueManager; together they carry the
     * connect, Wi-Fi config and reply steps.
     */
    public void initListeners(){
        discoveryListener=new DiscoveryListener() {
            @Override
            public void onStart() {
                Log2.log("onStartDiscovery()");
            }

            @Override
            public void onFound(BlueDevice blueDevice) {

                if(blueDevice.getName().contains("Grasp")
                ){
                    // WifiScanHandler clears foundDeviceSsids before each resetScan, so a new scan
                    // adds a name seen in an earlier one again.
                    if(!foundDeviceSsids.contains(blueDevice.getName())){
                        Log2.log("add "+blueDevice.getName());
                        foundDeviceSsids.add(blueDevice.getName());
                        devices.add(blueDevice);
                    }
                }
            }

            @Override
            public void onFinish(List<BlueDevice> all, List<BlueDevice> bonded) {
                // Reports the whole accumulated list after every round, not only the devices found
                // in this round.
                notifyDevices(devices);

                // After resetScan, scanCount goes 0 to 1 to 2 to 3 over three finishes, each
                // starting another search; the fourth finish sees 3 < 3 false and stops.
                // cancelScan clears scanning so the next finish ends the chain early.
                if(scanning
                        &&scanCount<
                                maxScanCount){
                    startScan();
                    scanCount=scanCount+1;
                }else {
                    Log2.log("Blue max scan count "+scanCount+" "
                    +scanning);
                }
            }

            @Override
            public void onError(Exception e) {
                notifyError("Error: "+e.getMessage());
            }
        };

        connectListener=new ConnectListener() {
            /***蓝牙连接失败**/
            @Override
            public void onConnectFailed() {
                //连接失败
               Log2.log("onConnectFailed");
               // Cleared first so handleConnectError does not try to close a link that never
               // opened.
               connected=false;
               handleConnectError("ConnectBlueError");
            }
            @Override
            public void onConnecting() {
                //连接中
                Log2.log("onConnectting");
            }
            /***蓝牙连接成功**/
            @Override
            public void onConnectSuccess(String sName) {
                //连接成功
                Log2.log("onConectSuccess");
                connected=true;
                if(hasCallback()){
                    callback.onStatus("ConnectSuc:"+sName);
                }
                // Only a link opened by connectTo continues with the Wi-Fi config; the device's
                // answer is handled in receiveListener.
                if(connecting){
                    sendWifiConfig();
                }
            }
            /***蓝牙出错**/
            @Override
            public void onError(Exception e) {
                //连接异常
                Log2.log("onError");
                connected=false;
                handleConnectError(e.getMessage());
            }

            @Override
            public void onConnectStart() {
                Log2.log("onConnectStart");
            }
        };

        sendListener=new SendListener() {

            @Override
            public void onSuccess(int length, String text) {
                Log2.log("send message is success ! ");
            }


            @Override
            public void onConnectionLost(Exception e) {
                Log2.log("send message is onConnectionLost ! ");
                // While an attempt is running, the lost link is retried through reconnectIfNeeded.
                connected=false;
                reconnectIfNeeded();
            }

            @Override
            public void onError(Exception e) {
                Log2.log("send message is onError ! ");
            }

        };

        receiveListener=new ReceiveListener() {
            @Override
            public void onReceive(String message) {
                //以下是处理消息的逻辑
                Log2.log("recv "+message);
                if(hasCallback()){
                    callback.onMessage(message);
                }
                // Device replies: a line starting status:1 carries the device id, status:0 means
                // the device failed to join the Wi-Fi network.
                if(message.startsWith("status:1")){
                    //显示当前状态

                    onDeviceConnected(message);
                }else if(message.startsWith("status:0")){
                    handleConnectError("WifiConnectError");
                }
            }
            @Override
            public void onConnectionLost(Exception e) {
                Log2.log("receive message is onConnectionLost ! ");
                if(hasCallback()){
                    callback.onStatus("Error: "+e.getMessage());
                }
                connected=false;
                reconnectIfNeeded();
            }

            @Override
            public void onError(Exception e) {
                Log2.log("receive message is onError ! ");
                if(hasCallback()){
                    callback.onStatus("Error: "+e.getMessage());
                }
            }
        };
    }


    /**
     * Wires the listeners into the shared BlueManager obtained from the application context;
     * initListeners runs first so each setter receives the listeners just built.
     */
    public void initBlue(){

        if(disabled){
            return;
        }
        initListeners();
        Context ctx=MyApplication.getInstance();

        blueManager= BlueManager.getInstance(ctx);
        blueManager.setOnDiscoveryListener(discoveryListener);
        blueManager.setOnConnectListener(connectListener);
        blueManager.setOnSendListener(sendListener);
        blueManager.setOnReceiveListener(receiveListener);
        blueManager.setReadVersion(false);
    }

    public void notifyError(String msg){
        if(callback!=null){
            callback.onError(msg);
        }
    }

    /**
     * Wraps the text in a MessageBean and sends it over the open link; success or loss comes back
     * through sendListener.
     */
    public void sendToDevice(String msg){
        MessageBean bean=new MessageBean(msg);
        blueManager.sendMessage(bean,true);
    }

    public void sendWifiConfig(){

        if(currentDevice==null){
            notifyError("bean error");
            return;
        }
        // Example: SSID home and password abc give setwifi-ssid:home-password:abc.
        String msg="setwifi-ssid:"+currentDevice.getSSID()
                +"-password:"+currentDevice.getPassword();
        Log2.log("send msg to blue "+msg);
        sendToDevice(msg);
    }

    public void startScan(){
        Log2.log("start research");
        blueManager.searchDevices();
    }

    /**
     * Restarts scanning from an empty device list: resets the round counter, sets scanning so
     * onFinish keeps chaining searches, and stops any search in progress before starting the first
     * one.
     */
    public void resetScan(){

        if(disabled){
            return;
        }
        scanCount=0;
        scanning=true;
        devices.clear();
        blueManager.stopSearch();
        blueManager.searchDevices();

    }


    public void notifyDevices(List<BlueDevice> devices){
        if(callback!=null){
            callback.onDevicesFound(devices);
        }
    }
    /**
     * 重连设备
     */
    public void reconnectIfNeeded(){

        if(disabled){
            return;
        }

        // Needs currentDevice, which connectTo sets before it sets connecting. A device that a new
        // scan has not found again ends the attempt; findDevice reports it.
        if(connecting){
            Log2.log("start reconnect");
            BlueDevice blueDevice=findDevice(currentDevice);
            if(blueDevice!=null){
                connectTo(currentDevice,blueDevice);
            }else{
                connecting=false;
            }
        }
    }

    /**
     * Ends the current attempt: clears connecting, reports msg unchanged to the callback and with
     * an Error: prefix to JS, and closes the link only if one is open.
     */
    public void handleConnectError(String msg){
        connecting=false;
        if(hasCallback()){
            callback.onStatus(msg);
        }
        showStatus("Error:"+msg);
        if(connected){
            Log2.log("close blue connect");
            blueManager.closeDevice();
        }
    }

    /**
     * Handles a status:1 reply, which needs at least three &-separated parts with key:value pairs
     * at positions 1 and 2. For status:1&uuid:A1&model:M2 it builds a ConnectDeviceBean from A1
     * and M2 and sends it as JSON to JS under code 10; a shorter or differently shaped reply
     * throws and is reported as Data Error.
     */
    public void onDeviceConnected(String message){

        if(hasCallback()){
            callback.onStatus(message);
        }
        try{
            String[] ss=message.split("&");
            String[] uuidKeyValues=ss[1].split(":");
            String[] modelKeyValues=ss[2].split(":");
            Log2.log("uuid "+uuidKeyValues[1]+" type "+modelKeyValues[1]);

            ConnectDeviceBean deviceBean=new ConnectDeviceBean(uuidKeyValues[1],
                    modelKeyValues[1]);

            JsBridge.getInstance().sendToJs(10,
                    JsonUtil.toJson(deviceBean));

        } catch (Exception e) {
            handleConnectError("Data Error");
        }

        // Whether the reply parsed or not, the attempt is over, so connecting is cleared and the
        // Bluetooth link is closed.
        connecting=false;
        if(connected){
            blueManager.closeDevice();
            Log2.log("close blue connect");
        }
    }

    /**
     * Clearing scanning stops onFinish from chaining another search.
     */
    public void cancelScan(){
        Log2.log("cancle blue Search");
        scanning=false;
        scanCount=0;
        blueManager.stopSearch();
    }

    /**
     * Clears connecting first so a later lost link does not reconnect, then closes the link if it
     * is open.
     */
    public void disconnect(){

        if(disabled){
            return;
        }

        connecting=false;
        if(connected){
            blueManager.closeDevice();
        }
    }
    /**
     * Optional listener: onMessage gets raw device lines, onStatus gets connect progress and
     * errors, onError gets scan errors, and onDevicesFound gets the accumulated scan list.
     */
    public interface Callback
    {
        void onMessage(String msg);

        void onError(String msg);

        void onStatus(String msg);

        void onDevicesFound(List<BlueDevice> blueDeviceList);
    }


    /**
     * Forwards a status text to the web page through JsBridge.
     */
    public void showStatus(String msg){
        JsBridge.getInstance().notifyJs(msg);
    }

    /**
     * Entry point for a JS connect request; an SSID missing from the scan results ends here after
     * findDevice's report. While another attempt is under 30000 ms old it only reports Connecting:
     * a request 10 s in is refused, while one 40 s in either resends the Wi-Fi config over a
     * still-open link to the same SSID or starts a new connect.
     */
    public void connectDevice(JsConnectDeviceBean bean){

        if(disabled){
            return;
        }

        BlueDevice blueDevice=null;


        if ((blueDevice=findDevice(bean))!=null){

                if(connecting){
                    // 避免同一时刻连接设备
                    if( (System.currentTimeMillis()-lastConnectTime
                            < 1000*30)){

                        Log2.log("blue connecting");
                        showStatus("Connecting");
                    }else {
                        if(connected && bean.getDeviceSSID()
                                .equals(currentDevice.getDeviceSSID())){
                            sendWifiConfig();
                        }else{
                            Log2.log("start connect dev 123");
                            connectTo(bean,blueDevice);
                        }
                    }
                }else{
                    Log2.log("start connect dev");
                    connectTo(bean,blueDevice);
                }
        }
    }

    /**
     * Records the request and start time before connecting, because onConnectSuccess,
     * connectDevice and reconnectIfNeeded read currentDevice, connecting and lastConnectTime; any
     * running search is stopped first.
     */
    public void connectTo(JsConnectDeviceBean bean,BlueDevice blueDevice){

        if(disabled){
            return;
        }

        currentDevice=bean;
        connecting=true;
        lastConnectTime=System.currentTimeMillis();
        blueManager.stopSearch();
        blueManager.connectDevice(blueDevice.getAddress());
    }

    /**
     * Linear search for the first scan result whose name equals the requested SSID. With no match
     * it reports Error: No Dev to both JS and the callback and returns null, so callers only need
     * the null check.
     */
    public BlueDevice findDevice(JsConnectDeviceBean bean) {

        BlueDevice blueDevice=null;

        for(BlueDevice aDevice:devices){
            if( aDevice.getName()
                    .equals(bean.getDeviceSSID())){
                blueDevice=aDevice;
                break;
            }
        }

        if(blueDevice==null){
            showStatus("Error: No Dev");
            if(hasCallback()) {
                callback.onStatus("Error: No Dev");
            }
            Log2.log("no blue dev "+bean.getDeviceSSID());
            return null;
        }
        return blueDevice;
    }

}
