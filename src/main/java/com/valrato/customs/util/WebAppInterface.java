/*
 * Exposes app data and actions to JavaScript in a WebView. Each @JavascriptInterface method
 * returns values read from CommontSharedPreferences, PublicFunction or the device build, starts a
 * phone or SMS intent through the stored Context, or hands navigation and download requests to the
 * WebViewCallBack given at construction. The user id is read once, in the constructor, into a
 * static field, while the other preference values are read on each call. setParams and getParams
 * share one stored string, so a value stored by one page is what any later getParams call returns.
 */
package com.valrato.customs.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * webview 和js交互
 */
public class WebAppInterface {
    Context mContext;
    private static final String TAG = "WebAppInterface";
    private static final String TYPE = "Android";
    /**
     * Static and overwritten by each constructor call, so every instance returns the user id read
     * most recently.
     */
    private static String userid;

    public static final int CONTACTS = 1;//通讯录
    public static final int OTHER = 2;//其他

    //区别 通讯录 其他 功能
    private int webViewType;

    /**
     * Instantiate the interface and set the context
     */
    public WebAppInterface(Context c,WebViewCallBack callBack,int webViewType) {
        mContext = c;
        this.webViewType = webViewType;
        this.callBack=callBack;
        userid = CommontSharedPreferences.getUserID();
    }

    @JavascriptInterface
    public String getUserID() {
        LogUtil.i(TAG, "getUserID()");
        // Returns the value captured at construction; a later change in preferences shows only
        // after a new instance is built.
        return userid;
    }

    @JavascriptInterface
    public String getUserName() {
        LogUtil.i(TAG, "getUserName()");
        return "";
    }

    /**
     * Show a toast from the web page
     */
    @JavascriptInterface
    public void showToast(String toast) {
        LogUtil.i(TAG, "showToast(" + toast + ")");
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void Back() {
        LogUtil.i(TAG, "goBack()");
        // Exposed to pages under the capitalized name Back; closing is left to the host's
        // activityFinish.
        callBack.activityFinish();
    }

    private final int INTERFACEVERSION = 2;

    @JavascriptInterface
    public String getAPPVersion() {
        // Returns an empty string if getVersionName throws.
        String appVersion = "";
        try {
            appVersion = PublicFunction.getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * 获取手机型号
     */
    @JavascriptInterface
    public String getSystemVersion() {
        // Despite the method name, this returns the device model from Build.MODEL, not an OS
        // version.
        return Build.MODEL;
    }

    /**
     * 获得接口版本号
     */
    @JavascriptInterface
    public int getInterfaceVersion() {
        return INTERFACEVERSION;
    }

    @JavascriptInterface
    public void sendMsg(String phone) {
        Log.i(TAG, "sendMsg");
        // ACTION_SENDTO with the smsto: URI opens a messaging app addressed to the given number.
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        mContext.startActivity(sendIntent);
    }

    @JavascriptInterface
    public void callPhone(String phone) {
        Log.i(TAG, "callPhone");
        Uri uri2 = Uri.parse("tel:" + phone);
        // ACTION_DIAL only fills the dialer with the number; the user still places the call.
        Intent intentPhone = new Intent(Intent.ACTION_DIAL, uri2);
        mContext.startActivity(intentPhone);
    }


    @JavascriptInterface
    public String getDeviceId() {
        return PublicFunction.getDeviceID();
    }



    @JavascriptInterface
    public String getDeviceType() {

        return TYPE;
    }

    @JavascriptInterface
    public String getGUID() {
        return CommontSharedPreferences.getUserGUID();
    }

    @JavascriptInterface
    public String getTopGUID() {
        return "";
    }

    @JavascriptInterface
    public String getParentGUID() {
        return CommontSharedPreferences.getPARENT_GUID();
    }


    @JavascriptInterface
    public String getFullPath() {
        return CommontSharedPreferences.getALL_PATH_NAME();
    }



    @JavascriptInterface
    public void reload() {
        callBack.reload();
    }

    /**
     * 是否为顶级部门
     */
    @JavascriptInterface
    public void isTopDep(String bool) {
        LogUtil.i(bool);
        // Case-insensitive: "TRUE" or "True" store true, and any other text, null included, stores
        // false.
        if ("true".equalsIgnoreCase(bool)) {
            CommontSharedPreferences.setTopDepPerferences(true);
        } else {
            CommontSharedPreferences.setTopDepPerferences(false);
        }
    }

    /**
     * 获取参数
     */
    @JavascriptInterface
    public String getParams() {
        return CommontSharedPreferences.getWebviewParams();
    }


    /**
     * 存储参数
     */
    @JavascriptInterface
    public void setParams(String page) {
        CommontSharedPreferences.setWebviewParams(page);
    }

    /**
     * 获得VPN连接状态
     *  return  连接成功true  连接断开false
     */
    @JavascriptInterface
    public boolean checkVpnStatus(){
        // True only when the VPN status equals 5, as decided by VpnManager.checkVpnStatus.
        return VpnManager.checkVpnStatus();
    }

    /**
     * 下载文件
     */
    @JavascriptInterface
    public void downloadFile(String params){
        // The params string reaches the host unchanged; parsing it is up to the WebViewCallBack
        // implementation.
        callBack.downLoadFile(params);
    }

    /**
     * 打开H5页面
     */
    @JavascriptInterface
    public void openWebviewWithOption(String params){
        callBack.openWebview(params);
    }

    /**
     * Set only by the constructor; Back, reload, downloadFile and openWebviewWithOption all call
     * through it.
     */
    private WebViewCallBack callBack;
    public interface WebViewCallBack{
        void activityFinish();
        void reload();
        void openWebview(String params);
        void downLoadFile(String params);
    }
}
