/*
 * Dialog-style screen that offers a fresh VPN login or a return to the login screen. The login
 * button shows the loading view and asks VpnManager to log in with the stored user ID and
 * password. The result arrives in onBack, which hides the loading view and closes the screen on
 * success.
 */
package com.valrato.customs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrato.customs.R;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.VpnManager;

public class VpnShotdownActivity extends BaseActivity implements VpnManager.VpnCallBack {
    private Button btnExit, btnSure;
    private LinearLayout llLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shotdown);
        addActivity(this);
        // Sizes the window to full width and the height of its content.
        this.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        initView();
    }

    private void initView() {
        btnSure = (Button) findViewById(R.id.btnLogin);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // llLoading is assigned at the end of initView, before any click can arrive, so it
                // is already set when this runs.
                llLoading.setVisibility(View.VISIBLE);
                VpnManager.getInstance().vpnLogin(VpnShotdownActivity.this,
                        VpnShotdownActivity.this,
                        CommontSharedPreferences.getUserID(),
                        CommontSharedPreferences.getPassword());
            }
        });
        btnExit = (Button) findViewById(R.id.btnExit);
        btnExit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Exit opens LoginActivity and closes this screen without attempting a VPN login.
                Intent intent = new Intent(VpnShotdownActivity.this,
                        LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        llLoading = (LinearLayout) findViewById(R.id.llLoading);
        llLoading.setVisibility(View.GONE);
    }

    @Override
    public void onBack(int code, String msg) {

        llLoading.setVisibility(View.GONE);
        // Only code 5 counts as success; any other code keeps the screen open so the user can
        // retry or exit.
        if (code == 5) {
            PublicFunction.showToast("VPN登录成功", Gravity.BOTTOM,
                    Toast.LENGTH_LONG);
            finish();
        } else {
            PublicFunction.showToast("VPN登录失败", Gravity.BOTTOM,
                    Toast.LENGTH_LONG);
        }

    }

}
