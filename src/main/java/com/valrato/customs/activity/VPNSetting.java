/*
 * Lets the user pick the VPN port from two radio buttons and saves it through
 * CommontSharedPreferences, closing the screen only when the save succeeds.
 */
package com.valrato.customs.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.valrato.customs.R;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;

public class VPNSetting extends BaseActivity {
    private RadioButton first, secend;
    private Button btnSure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpnsetting);
        addActivity(this);
        initView();
    }

    private void initView() {
        Button btnBack = (Button) findViewById(R.id.backBtn);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        first = (RadioButton) findViewById(R.id.first);
        secend = (RadioButton) findViewById(R.id.secend);
        // The second option starts selected, so unless the user changes it the saved port comes
        // from that button's label.
        secend.setChecked(true);
        btnSure = (Button) findViewById(R.id.btnSure);
        btnSure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnClick();
            }
        });

    }

    private void btnClick() {

        // The first option saves 443. The second saves the number in its own label text, which
        // must be a plain integer or parseInt throws NumberFormatException.
        int port = 443;
        if (!secend.isChecked()) {
            // 使用默认
            port = 443;
        } else {
            // 使用第二个选项的端口
            port = Integer.parseInt(secend.getText().toString().trim());
        }
        // If the save fails, the screen stays open and a toast asks the user to retry.
        boolean state = CommontSharedPreferences.setVPNPORT(port);
        if (state) {
            // 修改成功
            finish();

        } else {
            // 修改失败
            PublicFunction.showToast("修改失败，请重试！", Gravity.BOTTOM,
                    Toast.LENGTH_SHORT);
        }

    }

}
