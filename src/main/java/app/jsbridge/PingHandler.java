/*
 * Answers a ping request from the page. It runs the system ping command on the address in the
 * message data and sends back "true" or "false" with type 12.
 */
package app.jsbridge;

import com.nordenia.tdprint.model.JsJavaBean;

import java.io.IOException;

public class PingHandler extends JsHandler {
    @Override
    public void handle(JsJavaBean bean) {
        super.handle(bean);
        // ping waits for the process to finish, so the bridge's single worker thread is held for
        // the whole run.
        boolean result = ping(bean.getMsgData());
        JsBridge.getInstance().sendToJs(12, result + "");
    }
    /**
     * Null or blank input returns false. So does input that starts with "-", which ping would
     * otherwise read as an option.
     */
    public  boolean ping(String  ip){
        Runtime runtime = Runtime.getRuntime();//获取当前程序的运行进对象
        Process process = null;//声明处理类对象
        boolean res = false;//结果
        if (ip == null || ip.trim().isEmpty() || ip.trim().startsWith("-")) {
            return false;
        }
        try {
            // Sends 3 packets 0.2 seconds apart and waits up to 1 second for each reply. The
            // address is passed as its own argument, not through a shell.
            String[] cmd = {"ping", "-c", "3", "-i", "0.2", "-W", "1", ip.trim()};
            System.out.println(String.join(" ", cmd));
            process = runtime.exec(cmd);//PING3次

            // Exit code 0 means at least one reply came back. An I/O error or an interrupt falls
            // through to false, and the process is always destroyed.
            res = process.waitFor()==0;//等于0说明ping成功
            return res;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } finally {
            //关闭资源
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }
}
