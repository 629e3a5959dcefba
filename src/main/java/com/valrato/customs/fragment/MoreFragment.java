/*
 * Builds the settings screen that shows the signed-in user's display name and ID and the app
 * version, with rows to clear web data, check for updates, open the QR share screen, refresh base
 * data, and log out. A refresh shows a progress dialog and starts a user update that reports back
 * through the fragment's handler; a success there chains into a department update, whose result
 * dismisses the dialog with a toast. Background work never touches views directly: it posts a
 * message, and the handler updates the UI on the main thread. The refresh and logout flows share
 * one lazily created progress dialog.
 */
package com.valrato.customs.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.R;
import com.valrato.customs.activity.LoginActivity;
import com.valrato.customs.activity.MainActicity;
import com.valrato.customs.activity.QrcodeShow;
import com.valrato.customs.bean.User;
import com.valrato.customs.customview.CustomProgressDialog;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UpdateBaseData;
import com.valrato.customs.util.UrlConfig;
import com.valrato.customs.util.VpnManager;
import com.bridanix.autoupdatelib.VersionCheck;

/**
 * <code>类描述</code> 更多
 */
public class MoreFragment extends Fragment {
	/**
	 * Set in onAttach by casting the host, so a host that is not MainActicity throws
	 * ClassCastException there; used as the context for the progress dialog.
	 */
	private MainActicity activity;

	private TextView tvName, tvNo;
	/**
	 * Written on the background thread in initData and read only by the handler after message
	 * 10000 arrives.
	 */
	private User user;
	private RelativeLayout rlCleardata;
	private RelativeLayout rlCheckVision;
	private RelativeLayout rlRefresh;
	private TextView tvCurrentVision;
	private Button btnExit;

	private RelativeLayout rlShare;

    CustomProgressDialog progressDialog;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.more, container, false);

		initView(view);
		// Must follow initView, since the message it posts makes the handler write into tvName and
		// tvNo.
		initData();

		return view;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (MainActicity) activity;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view) {

        tvName = (TextView) view.findViewById(R.id.username);
		tvNo = (TextView) view.findViewById(R.id.EmcNo);
		tvCurrentVision = (TextView) view.findViewById(R.id.tv_currentVision);
		// If the version name cannot be read, the label keeps its layout text and the rest of the
		// screen still builds.
		try {
			tvCurrentVision.setText("V."
					+ PublicFunction.getVersionName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		rlCleardata = (RelativeLayout) view.findViewById(R.id.set_cleardata);
		rlCleardata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearData();
			}
		});
		rlCheckVision = (RelativeLayout) view.findViewById(R.id.Rl_CheckVision);
		rlCheckVision.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		rlShare = (RelativeLayout) view.findViewById(R.id.tdb_share);
		rlShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
              share();
			}
		});
		rlRefresh = (RelativeLayout) view.findViewById(R.id.rlRefresh);
		rlRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});

		btnExit = (Button) view.findViewById(R.id.exit_btn);
		btnExit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("退出程序").setMessage("确认要退出吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						logout();
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				dialog.show();
			}
		});

	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				// Builds the user from the stored display name, then hands off to the handler so
				// the text views are set on the main thread.
				user = new User();
				user.setEXTEND1(CommontSharedPreferences.getDISPLAY_NAME());
				Message msg = handler.obtainMessage();
				msg.what = 10000;
				msg.sendToTarget();
			}
		}.start();
	}

	private void clearData() {
		Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle("清空数据").setMessage("确认要清空数据吗？")
		.setPositiveButton("清空", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Only records a flag in shared preferences; no data is removed by this class.
				CommontSharedPreferences.setWebViewClear(true);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();

	}

	private void checkUpdate() {
		// A network status of NET_ERROR means there is no connection, so no update check is started.
		if (PublicFunction.getNetworkStatus() == CommontDataConfig.NET_ERROR) {
			PublicFunction.showToast("网络未连接", Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			// The update URL is looked up through UrlConfig using the update_version string as the
			// key, and the check runs against this app's package name.
			VersionCheck check=new VersionCheck(getActivity(),
					UrlConfig.getString(getString(R.string.update_version)),
					getActivity().getPackageName(),0L);
			check.start();
		}
	}

	private void refresh() {
		if (PublicFunction.getNetworkStatus() == CommontDataConfig.NET_ERROR) {
			PublicFunction.showToast("网络未连接", Gravity.CENTER, Toast.LENGTH_SHORT);
		} else {
			// The dialog stays up until the handler reports success or failure of the chained
			// updates.
			showProcessDialog("更新数据", "正在更新...");
			updateUser();
		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 2001:
				// arg1 0 moves on to the department update and -1 ends the refresh as failed; any
				// other arg1 is ignored, so the progress dialog stays shown.
				switch (msg.arg1) {
				case 0:
					updateDepartment();
					break;
				case -1:
					updateFail();
					break;
				}
				break;
			case 2002:
				// The department result ends the refresh: arg1 0 shows the success toast and -1
				// the failure toast, and both dismiss the dialog.
				switch (msg.arg1) {
				case 0:
					updateSuccess();
					break;

				case -1:
					updateFail();
					break;
				}
				break;

			case 10000:
				// Guards against running before initData's thread has assigned the user.
				if (user != null) {
					tvName.setText(user.getEXTEND1());
					tvNo.setText("ID:" + CommontSharedPreferences.getUserID());
					}
				break;

			default:
				break;
			}

		}
	};

	public void updateUser() {
		UpdateBaseData.updateUser(handler,
				CommontSharedPreferences.getServerContactsLastQueryTime());

	}

	public void updateDepartment() {
		UpdateBaseData.updateDepartment(handler,
				CommontSharedPreferences.getServerDepLastQueryTime());

	}

	public void updateSuccess() {
       dismissProgressDialog();
		PublicFunction.showToast("更新成功", Gravity.CENTER, Toast.LENGTH_SHORT);

	}
	public void updateFail() {
		dismissProgressDialog();
		PublicFunction.showToast("更新失败", Gravity.CENTER, Toast.LENGTH_SHORT);
	}

	private void share() {
		Intent intent = new Intent(getActivity(), QrcodeShow.class);
		startActivity(intent);
	}

    private void showProcessDialog(String title,String message){
        // Reused across calls, so a refresh and a logout share one dialog instance.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(activity);
        }
        progressDialog.setMessage(message);
        // Shows the dialog only while the host is alive; if show throws anyway, the user is sent
        // back to the login screen.
        if (activity != null&&!activity.isFinishing()) {

            try{
                progressDialog.show();
            }catch (Exception e){
                e.printStackTrace();
                finishMainActivity();
            }

        }
    }

    public void dismissProgressDialog(){
        if (progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    private void logout() {
        showProcessDialog("退出系统","正在退出...");

        // With the VPN connected, the relogin and logout flags are set before VpnManager.logout is
        // called; if the VPN is not connected, or that call throws, the app goes straight to the
        // login screen.
        if (VpnManager.checkVpnStatus()){
            CommontDataConfig.logoutBoolean = true;
            CommontSharedPreferences.setReLogin(0);
            try {
                VpnManager.logout();
            }catch (Exception e){
                finishMainActivity();
            }}
            else{
               finishMainActivity();
        }
    }

    private void finishMainActivity(){
        // Dismissing first keeps the dialog from being left attached to the activity that is about
        // to finish.
        dismissProgressDialog();
        Intent intent=new Intent(getActivity(),LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
    }
}
