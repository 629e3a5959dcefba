/*
 * Drives a Sangfor SSL VPN session through the SangforAuth singleton and reports outcomes to one
 * registered VpnCallBack. initVPN registers this object as the library's delegate. vpnLogin then
 * stores the user id, password and callback in static fields and runs initSslVpn, which resolves
 * the configured server host and passes its address and port to vpnInit. Login is never called
 * straight from vpnLogin: vpnCallback reacts to each result code, sends the stored name and
 * password through doVpnLogin in the init-success case, and forwards status and error text to the
 * callback through doResourceRequest. A reLogin flag kept in CommontSharedPreferences decides
 * whether a logout or L3VPN failure leads to a new login, a retry through processL3vpnFatalErr or
 * a logout broadcast.
 */
package com.valrato.customs.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.MyApplication;
import com.sangfor.ssl.IVpnDelegate;
import com.sangfor.ssl.SFException;
import com.sangfor.ssl.SangforAuth;
import com.sangfor.ssl.common.VpnCommon;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * VPN验证管理类
 */
public class VpnManager implements IVpnDelegate {

    private static final String TAG="VpnManager";
    /**
     * Credentials and callback are static, so each vpnLogin call replaces the values stored by the
     * one before it.
     */
    private static String userid;
    private static String password;
    private static VpnManager vpnManager;
    /**
     * Written by the resolver thread in initSslVpn and read after join; it is reset to null first
     * so that a failed lookup cannot reuse an earlier address.
     */
    private static InetAddress m_iAddr = null;
    private static VpnCallBack mCallBack;

    public static VpnManager getInstance(){
        if (vpnManager==null){
            vpnManager=new VpnManager();
        }
        return vpnManager;
    }

    /**
     * The arguments are stored before init starts because doVpnLogin reads userid and password
     * later, from vpnCallback, not from this call.
     */
    public void vpnLogin(Context mContext,VpnCallBack mCallBack, String userid, String password) {
        VpnManager.userid = userid;
        VpnManager.password = password;
        VpnManager.mCallBack = mCallBack;

        initSslVpn();
    }

    /**
     * VPN初始化
     */
    public void initVPN(Context mContext){
        SangforAuth sfAuth= SangforAuth.getInstance();
        try {
            // Registers this object as the delegate, so vpnCallback and reloginCallback receive
            // the library's events; the login chain started by vpnLogin continues only through
            // those callbacks.
            sfAuth.init(mContext, this, 1);
            // 设置网络连接超时时间
            sfAuth.setLoginParam("Auth.Connect.timeout",String.valueOf(25));
        } catch (SFException e) {
            e.printStackTrace();
        }
    }


    /**
     * VPN初始化
     */
    public boolean initSslVpn(){
        // Returns false when the host cannot be resolved, when vpnInit returns false or when it
        // throws; true only when vpnInit returns true.
        boolean result = false;
        SangforAuth sfAuth= SangforAuth.getInstance();
        int port = 0;
        m_iAddr = null;
        // 在子线程中解析VPN服务器地址,并等待其完成
        Thread t=new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // getByName accepts a literal IP or a host name; on UnknownHostException
                    // m_iAddr stays null and the check below returns false.
                    m_iAddr = InetAddress.getByName(CommontSharedPreferences.getVPNIP());
                    Log.i(TAG, "ip Addr is : " + m_iAddr.getHostAddress());
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
        try {
            // join blocks the caller until the lookup ends, so initSslVpn still returns only after
            // the address is known.
            t.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (m_iAddr == null || m_iAddr.getHostAddress() == null) {
            Log.d(TAG, "vpn host error");
            return result;
        }
        port = CommontSharedPreferences.getVPNPORT();
        try {
            // The resolved address text is turned into a number by VpnCommon.ipToLong and passed
            // with the stored port; any exception leaves result false.
            result = sfAuth.vpnInit(VpnCommon.ipToLong(m_iAddr.getHostAddress()), port);
            if (!result) {
                Log.d(TAG, "vpn init fail, errno is " + sfAuth.vpnGeterr());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Only authType 1 sends the stored name and password, with an empty random code. Type 3 calls
     * vpnLogin(3) without setting parameters here, 0 and 2 do nothing, and other values are only
     * logged. ret reflects only what vpnLogin returned; the result of authentication is handled in
     * vpnCallback.
     */
    private void doVpnLogin(int authType){
        Log.d(TAG, "doVpnLogin authType " + authType);
        boolean ret = false;
        SangforAuth sfAuth= SangforAuth.getInstance();
        switch (authType){
            case 0:
            case 2:
                break;
            case 1:
                sfAuth.setLoginParam("NamePasswordAuth.name", userid);
                sfAuth.setLoginParam("NamePasswordAuth.password", password);
                sfAuth.setLoginParam("NamePasswordAuth.svpn_rand_code", "");
                ret = sfAuth.vpnLogin(1);
                break;
            case 3:
                ret = sfAuth.vpnLogin(3);
                break;
            default:
                Log.w(TAG, "default authType " + authType);
        }
        if (ret) {
            Log.i(TAG, "success to call login method");
        } else {
            Log.i(TAG, "fail to call login method");
        }
    }


    /**
     * With no callback stored, the result is logged and dropped.
     */
    private void doResourceRequest(int type, String textMsg){
        if(mCallBack==null){
            LogUtil.e(TAG,"mCallBack 不能为空");
        }else{
            mCallBack.onBack(type,textMsg);
        }
    }

    /**
     * logout ends the login through vpnLogout, while quit and exitVpn both call vpnQuit.
     */
    public static void logout() throws Exception {
        //释放VPN登录链接和登出
        SangforAuth.getInstance().vpnLogout();
    }

    public static void quit(){
        SangforAuth.getInstance().vpnQuit();
    }

    @Override
    public void reloginCallback(int status, int result) {
        // Only logs: status 0 marks the start of a relogin and 1 its end, where result -1 is
        // logged as success and anything else as failure; no callback is told.
        switch(status){
            case 0:
                Log.e(TAG, "relogin callback start relogin start ...");
                break;
            case 1:
                Log.e(TAG, "relogin callback end relogin ...");
                if(result == -1){
                    Log.e(TAG, "relogin callback, relogin success!");
                }else{
                    Log.e(TAG, "relogin callback, relogin failed");
                }
                break;
            default:

                break;
        }

    }

    @Override
    public void vpnCallback(int vpnResult, int authType) {
        SangforAuth sfAuth= SangforAuth.getInstance();
        // Each result code either continues the login chain, reports to the callback (status from
        // vpnQueryStatus plus error text or a greeting), or starts recovery.
        switch (vpnResult){
            case 1:
                Log.i(TAG, "RESULT_VPN_INIT_SUCCESS, current vpn status is "
                        + sfAuth.vpnQueryStatus());
                // Continues with the name and password login, using the credentials stored by
                // vpnLogin.
                doVpnLogin(1);
                break;
            case -2:
                Log.i(TAG, "RESULT_VPN_INIT_FAIL, error is " + sfAuth
                        .vpnGeterr());
                doResourceRequest(sfAuth.vpnQueryStatus(), sfAuth.vpnGeterr());
                break;
            case -1:
                Log.i(TAG, "RESULT_VPN_AUTH_FAIL, error is " + sfAuth
                        .vpnGeterr());
                doResourceRequest(sfAuth.vpnQueryStatus(), sfAuth.vpnGeterr());
                break;
            case 2:
                // authType 17 ends the chain and reports the greeting; other types go on to
                // doVpnLogin, except 2, which doVpnLogin would ignore anyway.
                if(17 == authType){
                    Log.i(TAG, "welcom to sangfor sslvpn!");
                    doResourceRequest(sfAuth.vpnQueryStatus(), "welcom to sangfor sslvpn!");
                } else {
                    Log.i(TAG, "auth success, and need next auth, next auth type is " + authType);
                    if(authType != 2){
                        doVpnLogin(authType);
                    }
                }
                break;
            case 3:
                Log.i(TAG, "RESULT_VPN_AUTH_LOGOUT");
                // The flag is set to 1 in case -3 just before processL3vpnFatalErr; with it, a
                // logout event logs in again and moves the flag to 2, while any other value
                // broadcasts com.valrato.logout through the application context.
                if (CommontSharedPreferences.getReLogin() == 1) {
                    doVpnLogin(1);
                    //重连状态设置为监听到重连
                    CommontSharedPreferences.setReLogin(2);
                } else {
                    Intent intent = new Intent("com.valrato.logout");
                    MyApplication.mContext.sendBroadcast(intent);
                }
                break;
            case 4:
                Log.i(TAG, "RESULT_VPN_AUTH_CANCEL");
                break;
            case 5:
                Log.i(TAG, "RESULT_VPN_L3VPN_SUCCESS");
                doResourceRequest(sfAuth.vpnQueryStatus(), "welcom to sangfor sslvpn!");
                break;
            case -3:
                Log.i(TAG, "RESULT_VPN_L3VPN_FAIL, error is " + sfAuth.vpnGeterr());
                // With the flag at 0 it becomes 1 and recovery is tried; with any other value it
                // resets to 0 and the error is reported, so failures in a row alternate between a
                // recovery attempt and a report.
                if (CommontSharedPreferences.getReLogin() == 0) {
                    CommontSharedPreferences.setReLogin(1);
                    processL3vpnFatalErr();
                } else {
                    CommontSharedPreferences.setReLogin(0);
                    doResourceRequest(sfAuth.vpnQueryStatus(), sfAuth.vpnGeterr());
                }
                break;
            case -4:
                Log.i(TAG, "fatal err");
                processL3vpnFatalErr();
                break;
            case 12:
                Log.i(TAG, "online");
                break;
            case 13:
                Log.i(TAG, "offline");
                break;
            default:
                Log.i(TAG, "default result, vpn result is " + vpnResult);
        }
    }

    /**
     * Logs out on every run. While the network status equals CommontDataConfig.NET_ERROR it posts
     * itself again on the main looper after 60000 ms; once the check passes it calls vpnLogin(1)
     * without setting the name or password parameters here.
     */
    private void processL3vpnFatalErr(){
        SangforAuth.getInstance().vpnLogout();
        if (CommontDataConfig.NET_ERROR == PublicFunction.getNetworkStatus()) {
            // Tries again in a minute without holding up the thread that delivered the callback.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    processL3vpnFatalErr();
                }
            }, 60000);
        }else{
            SangforAuth.getInstance().vpnLogin(1);
        }
    }

    @Override
    public void vpnRndCodeCallback(byte[] bytes) {

    }

    /**
     * 检查VPN 是否连接成功
     */
    public static boolean checkVpnStatus(){
        boolean bRet = false;
        try {
            SangforAuth m_sfAuth;
            m_sfAuth = SangforAuth.getInstance();
            LogUtil.i(TAG, "当前VPN状态"+m_sfAuth.vpnQueryStatus()  );
            if (m_sfAuth.vpnQueryStatus()== 5) {
                bRet = true;
            }
        } catch (Exception e) {
            bRet=false;
        }

        return bRet;
    }

    public static void exitVpn(){
        SangforAuth m_sfAuth;
        m_sfAuth = SangforAuth.getInstance();
        m_sfAuth.vpnQuit();
    }

    /**
     * type carries the value of vpnQueryStatus, and textMsg carries either the library's error
     * text or a greeting string.
     */
    public interface VpnCallBack{
        void onBack(int type, String textMsg);
    }
}
