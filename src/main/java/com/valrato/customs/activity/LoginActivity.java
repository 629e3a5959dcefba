/*
 * Drives sign-in in two stages on one activity. login checks the input, stores the credentials and
 * starts a VPN login whose result arrives in onBack, and a code of 5 then sends a user and device
 * check through UserAuth. Every server reply comes back as a message to the single handler.
 * Depending on that reply, the handler opens the main screen, shows an error, or swaps the content
 * view to the device-binding form. That form asks for a code with GetCodeData and binds the device
 * with BindDeviceData, and their replies reach the same handler.
 */
package com.valrato.customs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrato.customs.R;
import com.valrato.customs.callback.BindDeviceCallBack;
import com.valrato.customs.callback.GetCodeCallBack;
import com.valrato.customs.callback.UserAuthCallback;
import com.valrato.customs.servlet.BindDeviceData;
import com.valrato.customs.servlet.GetCodeData;
import com.valrato.customs.servlet.UserAuth;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.VpnManager;

/**
 * 登录：VPN认证后校验用户及设备，设备未绑定时显示设备绑定界面
 */
public class LoginActivity extends BaseActivity implements VpnManager.VpnCallBack {
	private EditText etUserID, etPassword;
	private TextView tvError;
	private ProgressBar pbLogin;
	/**
	 * Holds the ID from the last login attempt; bindDevice overwrites it with the ID typed on the
	 * binding form.
	 */
	private String userID;

	// 设备绑定界面
	private EditText useridEt, phonenoEt, codeEt;
	private TextView errorTxt;
	private ProgressBar bindProcessbar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		// Registers with BaseActivity so finishActivity can close this screen too.
		addActivity(this);
		initView();
	}

	private void initView() {
		etUserID = (EditText) findViewById(R.id.username);
		etPassword = (EditText) findViewById(R.id.pwd);
		tvError = (TextView) findViewById(R.id.tvError);
		pbLogin = (ProgressBar) findViewById(R.id.pbLogin);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				login();
			}
		});
		TextView tvVPN = (TextView) findViewById(R.id.tvVPN);
		tvVPN.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, VPNSetting.class));
			}
		});
	}

	private void login() {
		userID = etUserID.getText().toString().trim();
		String password = etPassword.getText().toString();
		// The user ID is trimmed before this check but the password is not, so a password of
		// spaces passes.
		if ("".equals(userID) || "".equals(password)) {
			tvError.setText("用户ID和密码不能为空");
			return;
		}
		tvError.setText("");
		CommontSharedPreferences.setUserID(userID);
		CommontSharedPreferences.setPassword(password);
		pbLogin.setVisibility(View.VISIBLE);
		// initVPN runs before vpnLogin on every attempt, and this activity is passed as the
		// VpnCallBack that receives onBack.
		VpnManager.getInstance().initVPN(this);
		VpnManager.getInstance().vpnLogin(this, this, userID, password);
	}

	@Override
	public void onBack(int code, String msg) {
		if (code == 5) {
			// VPN已连接，校验用户及设备
			UserAuth userAuth = new UserAuth(new UserAuthCallback(handler));
			userAuth.setLogonName(userID);
			userAuth.setDeviceDes(PublicFunction.getDeviceID());
			userAuth.doWork();
		} else {
			pbLogin.setVisibility(View.GONE);
			tvError.setText(msg);
		}
	}

	/**
	 * Created along with the activity instance, so it exists before any callback can post to it.
	 * For the user check, arg1 of 0 means success and -1 carries the error text in obj; any other
	 * value opens the binding form.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UserAuthCallback.action:
				pbLogin.setVisibility(View.GONE);
				if (msg.arg1 == 0) {
					loginSuccess();
				} else if (msg.arg1 == -1) {
					tvError.setText((String) msg.obj);
				} else {
					showBindDevice();
				}
				break;
			case GetCodeData.action:
				bindProcessbar.setVisibility(View.GONE);
				if (msg.arg1 == -1) {
					errorTxt.setText((String) msg.obj);
				} else if (msg.obj != null) {
					codeEt.setText(msg.obj.toString());
				}
				break;
			case BindDeviceData.action:
				bindProcessbar.setVisibility(View.GONE);
				if (msg.arg1 == 0) {
					loginSuccess();
				} else {
					errorTxt.setText((String) msg.obj);
				}
				break;
			}
		}
	};

	private void loginSuccess() {
		CommontSharedPreferences.setLoginStatus(true);
		startActivity(new Intent(this, MainActicity.class));
		// Finishing here keeps the back button from returning to the login screen once
		// MainActicity is open.
		finish();
	}

	private void showBindDevice() {
		// Replaces the whole login layout, so the login views leave the screen although their
		// fields still point at them.
		setContentView(R.layout.binddevice);
		useridEt = (EditText) findViewById(R.id.useridEt);
		useridEt.setText(userID);
		phonenoEt = (EditText) findViewById(R.id.phonenoEt);
		codeEt = (EditText) findViewById(R.id.codeEt);
		errorTxt = (TextView) findViewById(R.id.errorTxt);
		bindProcessbar = (ProgressBar) findViewById(R.id.bind_processbar);
		Button getcodeBtn = (Button) findViewById(R.id.getcodeBtn);
		getcodeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getCode();
			}
		});
		Button bindBtn = (Button) findViewById(R.id.bindBtn);
		bindBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindDevice();
			}
		});
	}

	private void getCode() {
		String logonName = useridEt.getText().toString().trim();
		String phoneNo = phonenoEt.getText().toString().trim();
		if ("".equals(logonName) || "".equals(phoneNo)) {
			errorTxt.setText("用户ID和手机号码不能为空");
			return;
		}
		errorTxt.setText("");
		bindProcessbar.setVisibility(View.VISIBLE);
		GetCodeData getCodeData = new GetCodeData(new GetCodeCallBack(handler));
		getCodeData.setLogonName(logonName);
		getCodeData.setPhone_no(phoneNo);
		getCodeData.setSms_type(GetCodeData.MSG_TYPE);
		getCodeData.doWork();
	}

	private void bindDevice() {
		// The ID is read again from the form because the user may edit the prefilled value, and it
		// is kept in userID.
		userID = useridEt.getText().toString().trim();
		String code = codeEt.getText().toString().trim();
		if ("".equals(userID) || "".equals(code)) {
			errorTxt.setText("用户ID和验证码不能为空");
			return;
		}
		errorTxt.setText("");
		bindProcessbar.setVisibility(View.VISIBLE);
		BindDeviceData bindDeviceData = new BindDeviceData(new BindDeviceCallBack(handler));
		bindDeviceData.setLogonName(userID);
		// The same device ID that was sent in the user check is bound here.
		bindDeviceData.setDeviceDes(PublicFunction.getDeviceID());
		bindDeviceData.setCheckCode(code);
		bindDeviceData.doWork();
	}
}
