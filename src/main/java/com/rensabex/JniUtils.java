package com.rensabex;

import android.content.Context;
import android.view.Display;

import com.easy.other.DisplayUtils;

/**
 * jni
 *
 */
public class JniUtils {
    static{
        try{
            // Every native method in this class needs this library loaded before its first call.
            System.loadLibrary("DianJin-jni");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * native 加密方法
     *
     * @param context 上下文
     * @param input   待加密数据
     * @return 加密后的数据
     */
    public native static byte[] a(Context context, byte[] input);

    /**
     * native 获取密钥
     *
     * @return 密钥
     */
    public native static byte[] a();
    /**
     * native 验签方法
     *
     * @param context 上下文
     * @param data    待验签数据
     * @param in      签名
     * @param salt    密钥
     * @return 验签后
     */
    public native static byte[] b(Context context, byte[] data, byte[] in, byte[] salt);


    /**
     * 获取应用版本号
     *
     * @return 应用version code
     */
    public native static int b();

    /**
     * 获取设备全局唯一id
     *
     * @return 设备id
     */
    public native static byte[] c();

    /**
     * 获取应用签名
     *
     * @return app的签名
     */
    public native static byte[] d();

    /**
     * 获取屏幕分辨率
     *
     * @param context context
     * @return str
     */
    public static byte[] getScreenResolution(Context context) {
        //屏幕宽度:屏幕高度,小的为宽度
        Display display = DisplayUtils.getDisplay(context);
        int width = display.getWidth();
        int height = display.getHeight();
        // Puts the smaller side first so the result does not depend on rotation; a 1920x1080
        // landscape display gives "1080:1920".
        if (width > height) {
            width = height;
            // Reads the width again because the local width was just overwritten with the height.
            height = display.getWidth();
        }
        return (width + ":" + height).getBytes();
    }

    /**
     * 获取包名
     *
     * @return 包名
     */
    public static byte[] getPackageNameBytes(Context context) {
        String packageName = context.getPackageName();
        if(packageName == null || packageName.equals("")){
            packageName = context.getPackageName();
        }
        // Encodes with the platform default charset.
        return packageName.getBytes();
    }

    /**
     * 获取应用id
     *
     * @return appid
     */
    public native static byte[] e();

    /**
     * 获取渠道
     *
     * @return 渠道号
     */
    public native static byte[] f();


    /**
     * 获取请求头token
     *
     * @return token
     */
    public native static byte[] g();

    /**
     * 获取sdk版本号
     *
     * @return sdk版本号
     */
    public native static int h();

    /**
     * 获取平台类型
     *
     * @return 平台类型
     */
    public native static int i();
}
