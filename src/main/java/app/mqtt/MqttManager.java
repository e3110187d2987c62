/*
 * Keeps one MQTT connection over TLS for the app and bridges it to the web page. The lazily built
 * singleton starts a background HandlerThread and then connects. Connect results arrive through
 * the IMqttActionListener callbacks because this object is passed to client.connect, while lost
 * links and incoming messages arrive through MqttCallback. Outgoing data goes from postMessage to
 * the handler thread to publish; incoming payloads and connect or disconnect states go to JsBridge
 * under codes 1 and 11. The connecting flag and reconnectCount are shared by these paths and
 * cleared together by resetConnection.
 */
package app.mqtt;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.nordenia.tdprint.R;
import com.nordenia.tdprint.activity.MainActivity;
import com.nordenia.tdprint.common.MyApplication;
import com.nordenia.tdprint.model.BaseMqttMessage;
import com.nordenia.tdprint.model.MQTTKey;

import app.bluetooth.Log2;
import app.bluetooth.NetworkUtil;
import app.bluetooth.SslSocketFactories;
import app.jsbridge.JsBridge;
import app.ui.dialog.LoadingDialogBuilder;

import com.hjq.base.BaseDialog;
import com.hjq.base.action.HandlerAction;
import com.hjq.toast.ToastUtils;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.Arrays;

import javax.net.ssl.SSLSocketFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttException;

public class MqttManager implements  MqttCallback ,HandlerAction,IMqttActionListener{

    /**
     * Holder idiom: the first get() builds the manager, which connects at once.
     */
    public static class InstanceHolder{
        public static final MqttManager
                instance=new MqttManager();

        public static  MqttManager get(){
            return instance;
        };
    }

    /**
     * Looper thread that runs delayed reconnects and queued publishes off the caller's thread.
     */
    public HandlerThread handlerThread=null;
    public Handler handler =null;

    public  static String serverUri="ssl://broker.example:8883";

    public static String tag="MQTTCLIENT";

    // MQTT客户端
    public MqttAndroidClient client=null;

    // 服务端的账号与密码（可以自定义）
    public String userName="admin";
    public String password="MQTT_PASSWORD";
    // 客户端的连接配置
    public int keepAliveInterval=10;
    /**
     * In seconds; passed with the other settings to a fresh MqttConnectOptions on every connect.
     */
    public int connectionTimeout=20;
    /**
     * False asks the broker to keep the session between connections; automaticReconnect lets the
     * client retry on its own after a lost link.
     */
    public boolean cleanSession=false;
    public boolean automaticReconnect=true;


    public MqttConnectOptions connectOptions;

    public static  String getTag(){
        return tag;
    }
    public static MqttManager getInstance(){
        return InstanceHolder.get();
    }

    public Context context;

    public BaseDialog loadingDialog;

    /**
     * Counts publishes attempted while disconnected since the last connect result.
     */
    public int reconnectCount=0;

    // 是否正在连接，避免重复连接
    public boolean connecting=false;


    /**
     * Acts only when the count is exactly 5: it shows the loading dialog, frees the connecting
     * guard and schedules a connect 10000 ms (10 s) later. The count then stays above 5 until a
     * connect result resets it.
     */
    public final synchronized void retryAfterFailures(){
        if(reconnectCount==5){
            showLoading();
            connecting=false;
            scheduleConnect(Long.valueOf(10000));
        }
    }

    /**
     * Keeps one loading dialog, built from MainActivity.instance with the connect_loading text,
     * and reuses it on later calls.
     */
    public  void showLoading(){
        if(loadingDialog==null){
            Log2.log("showd waite");
            LoadingDialogBuilder di=new LoadingDialogBuilder(MainActivity.instance);
            String content= MyApplication
                    .getContext().getString(R.string.connect_loading);
            di.setMessage(content);
            loadingDialog=di.create();
        }else{
            if(!loadingDialog.isShowing()){
                loadingDialog.show();
            }
        }
    }

    public void initHandler(){
        handlerThread=new HandlerThread("mqttHandler");
        handlerThread.start();
        Looper looper= handlerThread.getLooper();
        // Runs on handlerThread; exceptions are caught so one bad message does not end the loop.
        handler=new Handler(looper){
            @Override
            public void handleMessage(Message msg) {
                try{
                    switch (msg.what){

                        // scheduleConnect sends reconnectMQTT and postMessage sends sendMQTT.
                        case MQTTKey.reconnectMQTT:
                            NetworkUtil.discard("开始连接");
                            connect();
                            break;
                        case MQTTKey.sendMQTT:
                            // msg.obj is the BaseMqttMessage built in postMessage.
                            BaseMqttMessage mqttMessage=(BaseMqttMessage)msg.obj;
                            publish(mqttMessage.getDataValue(),mqttMessage.getTopic());
                            break;
                        default:break;
                    }
                }catch (Exception ee){
                    ee.printStackTrace();
                    Log2.logWithTag(getTag(),"send error "+ee.getMessage());
                }
            }
        };
    }
    /**
     * Queues a publish for the handler thread; does nothing while handler is null.
     */
    public void postMessage(String topic,String message){
        if(handler!=null){
            Message msg=new Message();
            msg.what=MQTTKey.sendMQTT;
            msg.obj=new BaseMqttMessage(topic,message);
            handler.sendMessage(msg);
        }
    }

    public MqttManager(){
        context=MyApplication.getContext();
        // initHandler() runs before connect(), so a failed first attempt can schedule its retry.
        initHandler();
        //创建client实例
        connect();
    }

    public void dismissLoading()
    {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }

    // MQTT建立连接 onSuccess
    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        // Any finished attempt, success or failure, clears the guard and failure count and hides
        // the dialog, so a later connect can proceed.
        resetConnection();
        NetworkUtil.discard("连接成功");
        JsBridge.getInstance().sendToJs(11,"connect");

    }
    // MQTT建立连接 onFailure
    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

        NetworkUtil.discard("连接失败 "+exception.getMessage());

        Log2.log("connect error "+exception.toString());

        // No retry is scheduled here; a later publish failure or connect call starts the next
        // attempt.
        resetConnection();

        JsBridge.getInstance().sendToJs(11,"disconnect");
    }


    public void resetConnection(){
        reconnectCount=0;
        connecting=false;
        dismissLoading();
    }
    // MQTT断开连接
    @Override
    public void connectionLost(Throwable cause) {
        NetworkUtil.discard("连接断开 "+cause.getMessage());
        Log2.log("connect lost "+cause.toString());
        resetConnection();
        JsBridge.getInstance().sendToJs(11,"disconnect");
    }
    // MQTT收到消息
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The payload bytes are decoded with the default charset and passed to JS unchanged under
        // code 1.
        String data = new String(message.getPayload());
        JsBridge.getInstance().sendToJs(1,data);
    }
    @Override
    public void deliveryComplete(IMqttDeliveryToken token) { }

    /**
     * Starts one asynchronous connect unless another is in progress. The client is created once
     * and kept, while the options are rebuilt on each call; when the SSL factory comes back null,
     * no custom socket factory is set. Any exception clears the guard and schedules a retry in
     * 30000 ms (30 s).
     */
    public void connect(){
        try{
            if(connecting){
                NetworkUtil.discard("正在连接");
            }else{
                connecting=true;
                if(client==null){
                    Log2.log("new mclient");
                    client= new MqttAndroidClient(context, serverUri, MyApplication.clientId);
                    client.setCallback(this);
                }
                connectOptions= new MqttConnectOptions();
                connectOptions.setCleanSession(cleanSession);
                connectOptions.setKeepAliveInterval(keepAliveInterval);//设置设置心跳包发送间隔，单位是秒
                connectOptions.setConnectionTimeout(connectionTimeout);//设置连接超时时间，单位是秒
                connectOptions.setUserName(userName);
                connectOptions.setPassword(password.toCharArray());
                connectOptions.setAutomaticReconnect(automaticReconnect);
                SSLSocketFactory socketFactory = SslSocketFactories.createSslSocketFactory(context, "KEYSTORE_PASSWORD");// 数字证书
                if (socketFactory!=null) {
                    connectOptions.setSocketFactory(socketFactory);
                }
                client.connect(connectOptions, context, this);
            }

        }catch (Exception ex){
            Log.e("error",String.valueOf(ex.getMessage()));
            ToastUtils.show(ex.getMessage());
            connecting=false;
            scheduleConnect(Long.valueOf(1000*30));
        }
    }

    /**
     * Posts a reconnect to the handler thread after timeout milliseconds, so handler must already
     * exist.
     */
    public final void scheduleConnect(Long timeout){
        Message message=new Message();
        message.what=MQTTKey.reconnectMQTT;
        handler.sendMessageDelayed(message,timeout);
    }

    /**
     * 取消订阅主题
     * @param topic
     */
    public void unsubscribe(final String[] topic) {
        try {
            client.unsubscribe(topic);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }
    /**
     * 订阅主题
     * @param topic 主题
     * @param qos 服务质量
     */
    public void subscribe(final String[] topic, final int[] qos) {
        try {
            Log.i(tag, "execute subscribe -- qos = " + Arrays.asList(topic));
            client.subscribe(topic, qos);
        } catch (Exception e) {
            Log.e(tag, e.toString());
        }
    }

    /**
     * 默认qos为0
     * @param topic
     */
    public void subscribeDefault(final String[] topic) {
        // Every topic gets QoS 0, and nothing is subscribed while disconnected.
        int[] qos = new int[topic.length];
        for(int i = 0; i < topic.length; i++){
            qos[i] = 0;
        }
        if (isConnected()) {
            subscribe(topic, qos);
        }
    }

    public boolean isConnected(){
        return client!=null &&client.isConnected();
    }
    /**
     * 发布主题
     * @param mqttMessage 消息
     * @param topic 主题
     */
    public final void publish(final String mqttMessage, final String topic) {
        // Sends with QoS 1 and no retain flag. When disconnected the message is not sent, the
        // failure is counted and the user is told; the fifth such failure triggers
        // retryAfterFailures.
        if(isConnected()){
            Log2.logWithTag(tag, "主题 =" + topic + "  发送消息 =" + mqttMessage);
            try {
                client.publish(topic, mqttMessage.getBytes(), 1,false);
            } catch (MqttException e) {
                e.printStackTrace();
            }
        } else {
            Log2.logWithTag(tag, "is not connect ");
            reconnectCount++;
            ToastUtils.show("连接断开，请检查网络");
            retryAfterFailures();
        }
    }
}
