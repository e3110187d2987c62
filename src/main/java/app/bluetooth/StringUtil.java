/*
 * True for null or zero-length strings; whitespace-only strings count as non-empty.
 */
package app.bluetooth;

public class StringUtil {


    public static boolean isEmpty(String value){
        if (value==null|| value.length()<=0){
            return true;
        }else {
            return false;
        }
    }
}
