/*
 * Main screen of the app: three fragments sit in a ViewPager driven by bottom tabs, and on
 * creation it starts a version check and refreshes contacts, departments and news pictures when
 * their stored query times are stale. News picture URLs come back through the handler, each
 * picture is downloaded by its own DownLoadFile, and once the saved file count reaches the
 * expected count the news fragment is refreshed. Logout, VPN shutdown and connectivity receivers
 * are registered in onCreate and unregistered in onDestroy; connectivity changes log the VPN in or
 * out with the stored user ID and password. CordovaInterface is implemented with mostly empty
 * methods.
 */
package com.valrato.customs.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.valrato.customs.CommontDataConfig;
import com.valrato.customs.R;
import com.valrato.customs.adapter.GroupMainFragmentPagerAdapter;
import com.valrato.customs.bean.NewsPicture;
import com.valrato.customs.callback.GetNewsPictureUrlCallBack;
import com.valrato.customs.fragment.DepartmentFragment;
import com.valrato.customs.fragment.MoreFragment;
import com.valrato.customs.fragment.NewsFragment;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.DataFormatUtil;
import com.valrato.customs.util.DownLoadFile;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;
import com.valrato.customs.util.UpdateBaseData;
import com.valrato.customs.util.UrlConfig;
import com.valrato.customs.util.VpnManager;
import com.bridanix.autoupdatelib.VersionCheck;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class MainActicity extends FragmentActivity implements
		View.OnClickListener, VpnManager.VpnCallBack, CordovaInterface {

	private static final String TAG = "MainActivity";
	private ViewPager mViewPager;
	private LogoutReceiver receiver;
	private DepartmentFragment departmentFragment;
	private NewsFragment newsFragment;
	private MoreFragment moreFragment;

	private RelativeLayout rlMain;
	private RelativeLayout rlContacts;
	private RelativeLayout rlMore;

	private VPNShowdownReceiver showdownReceiver;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		LogUtil.i(TAG, "start");

		// 添加Activity到堆栈
		BaseActivity.addActivity(this);
		Config.init(this);
		// Every receiver registered from here has a matching unregister in onDestroy, so adding
		// one means adding its cleanup there too.
		initReceiver();
		registerNetWorkBroadcasts();

		initTextView();
		initViewPager();
		// 版本更新
		checkUpdate();
		// 获取新闻图片、通讯录和部门
		getNewsPictureUrl();
		updateUser();
		updateDepartment();
	}

	/**
	 * The threshold 12 * 60 * 60 * 1000 is 43,200,000 ms, or 12 hours; a last query 13 hours ago
	 * gives 46,800,000 > 43,200,000, so the update runs, while one 2 hours ago is skipped. No
	 * callback is passed, so this screen is not told of the result.
	 */
	private void updateUser(){
		long lastQueryTime = CommontSharedPreferences.getContactsLastQueryTime();
		if(System.currentTimeMillis() - lastQueryTime > 12 * 60 * 60 * 1000){
			UpdateBaseData.updateUser(null, CommontSharedPreferences.getServerContactsLastQueryTime());
		}
	}
	
	private void updateDepartment(){
		long lastQueryTime = CommontSharedPreferences.getDepLastQueryTime();
		if(System.currentTimeMillis() - lastQueryTime > 12 * 60 * 60 * 1000){
			UpdateBaseData.updateDepartment(null, CommontSharedPreferences.getServerDepLastQueryTime());
		}
	}



	/**
	 * Created without a Looper argument, so it binds to the thread that builds the activity and
	 * handleMessage runs there. It handles two kinds of message: the picture URL list, where only
	 * arg1 0 is acted on, and 2015, treated as one finished picture download.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtil.i("handler callback");
			switch (msg.what) {
			case GetNewsPictureUrlCallBack.action:
				switch (msg.arg1) {
				case 0:
					ArrayList<NewsPicture> newsPictures = (ArrayList<NewsPicture>) msg.obj;
					saveNewsPicture(newsPictures);
					break;
				}
				break;
			// Counts the files now in the picture folder and acts only when that count equals
			// pictureSize. With 3 pictures, the first two messages see 1 and 2 and do nothing; the
			// third sees 3, records today's date and refreshes the news fragment.
			case 2015:
				File file = new File(PublicFunction.getNewsPictureSavePath());
				LogUtil.e(TAG, "文件下载完成。文件数："
						+ new File(PublicFunction.getNewsPictureSavePath())
								.list().length);
				if (file.list().length == pictureSize) {
					CommontSharedPreferences
							.setNewsPictureLastQueryTime(DataFormatUtil
									.getStrDate(System.currentTimeMillis()));
					updateNewsPicture();
				}
				break;
			}
		};
	};
	/**
	 * Written by saveNewsPicture and read by the 2015 case; it stays 0 until a URL list has
	 * arrived.
	 */
	private int pictureSize;

	/**
	 * Fetches when no date is stored (empty string) or the stored day differs from today's, so
	 * once the date is recorded after a full download the fetch is skipped for the rest of that
	 * day.
	 */
	private void getNewsPictureUrl() {
		String lastQueryTime = CommontSharedPreferences
				.getNewsPictureLastQueryTime();
		if ("".equals(lastQueryTime)) {
			UpdateBaseData.getNewsPictureUrl(handler);
		} else {
			if (!DataFormatUtil.getStrDate(System.currentTimeMillis()).equals(
					lastQueryTime)) {
				UpdateBaseData.getNewsPictureUrl(handler);
			}
		}
	}

	private void saveNewsPicture(ArrayList<NewsPicture> newsPictures) {
		pictureSize = newsPictures.size();
		// Old pictures are deleted only when the new list is non-empty, so an empty response keeps
		// the current images; it also starts no downloads, so no date is recorded and the next
		// launch fetches again.
		if (pictureSize > 0) {
			PublicFunction.delAllFile(PublicFunction.getNewsPictureSavePath());
		}
		for (NewsPicture newsPicture : newsPictures) {
			// Each picture downloads in its own started DownLoadFile from server_url + "/news/" +
			// photo, so the downloads finish in any order and the file count, not message order,
			// decides when all are done.
			new DownLoadFile(UrlConfig.getString("server_url") + "/news/" + newsPicture.getPhoto(),
					newsPicture.getOd(), handler).start();
		}
	}

	private void updateNewsPicture() {
		newsFragment.updateNewsPicture();
	}

	private void checkUpdate() {
		// The update URL is looked up in UrlConfig under the key held in the update_version string
		// resource, and the package name is passed with it.
		new VersionCheck(this, UrlConfig.getString(getString(R.string.update_version)),this.getPackageName(),0).start();
	}

	private void initReceiver() {
		// 退出广播
		receiver = new LogoutReceiver();
		IntentFilter filter = new IntentFilter("com.valrato.logout");
		this.registerReceiver(receiver, filter);

		// VPN重新登录广播
		showdownReceiver = new VPNShowdownReceiver();
		IntentFilter showdownFilter = new IntentFilter(
				CommontDataConfig.VPN_SHOTDOWN);
		this.registerReceiver(showdownReceiver, showdownFilter);
	}

	/**
	 * 退出广播接收者
	 */
	class LogoutReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The flag separates a deliberate logout from any other logout broadcast: when set it
			// is cleared, login status is set false, the login screen opens, the More page's
			// progress dialog is dismissed and this screen closes. Otherwise the broadcast is
			// treated as a dropped VPN and a reconnect is started, whose outcome arrives in
			// onBack.
			if (CommontDataConfig.logoutBoolean) {
				CommontDataConfig.logoutBoolean = false;
				Intent loginIntent = new Intent(MainActicity.this,
						LoginActivity.class);
				CommontSharedPreferences.setLoginStatus(false);
				startActivity(loginIntent);
				moreFragment.dismissProgressDialog();
				MainActicity.this.finish();
			} else {
				LogUtil.e(TAG, "重连VPN");
				VpnManager.getInstance().vpnLogin(MainActicity.this,
						MainActicity.this,
						CommontSharedPreferences.getUserID(),
						CommontSharedPreferences.getPassword());
			}
		}
	}

	/**
	 * Unlike LogoutReceiver, this always reconnects the VPN with the stored credentials.
	 */
	class VPNShowdownReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.e(TAG, "重连VPN");
			VpnManager.getInstance().vpnLogin(MainActicity.this,
					MainActicity.this, CommontSharedPreferences.getUserID(),
					CommontSharedPreferences.getPassword());
		}
	}

	private void initTextView() {
		rlMain = (RelativeLayout) findViewById(R.id.rlMain);
		rlMain.setOnClickListener(this);
		rlContacts = (RelativeLayout) findViewById(R.id.rlContacts);
		rlContacts.setOnClickListener(this);
		rlMore = (RelativeLayout) findViewById(R.id.rlMore);
		rlMore.setOnClickListener(this);
	}

	/**
	 * 初始化ViewPager及其Fragment
	 */
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.viewpage);
		ArrayList<Fragment> list = new ArrayList<Fragment>();

		departmentFragment = new DepartmentFragment();
		list.add(departmentFragment);

		newsFragment = new NewsFragment();
		list.add(newsFragment);

		moreFragment = new MoreFragment();
		list.add(moreFragment);

		mViewPager.setAdapter(new GroupMainFragmentPagerAdapter(
				getSupportFragmentManager(), list));
		// Opens on the news page; rlMain is highlighted by hand because the page change listener
		// is only attached on the following lines, so changePage is not called for this first
		// selection.
		mViewPager.setCurrentItem(1);
		rlMain.setSelected(true);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		LogUtil.i(TAG, "end");
	}

	/**
	 * ViewPager滑动事件
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		// 当滑动状态改变时调用
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		// 当前页面被滑动时调用
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// 当新的页面被选中时调用
		@Override
		public void onPageSelected(int position) {
			// Swipes and tab clicks both end in changePage, keeping the highlighted tab matched to
			// the page: 0 contacts, 1 main, 2 more.
			changePage(position);
		}
	}

	/**
	 * 销毁
	 */
	@Override
	public void onDestroy() {
		// The receiver may already be unregistered and nulled by the exit dialog, and
		// unregistering it twice would throw, hence the null checks.
		if(receiver != null)
			this.unregisterReceiver(receiver);
		if(showdownReceiver != null)
			this.unregisterReceiver(showdownReceiver);
		unRegisterNetWorkBroadcasts();
		// Clears the download folder on exit and resets the re-login flag to 0.
		PublicFunction.delFolder(PublicFunction.getDownLoadFilePath());
		// 退出时，不需要再次登录
		CommontSharedPreferences.setReLogin(0);
		super.onDestroy();
	}

	/**
	 * 退出应用程序：在MoreFragment页按返回键时提示退出
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed only on page 2, where the exit dialog is shown; on other pages the
		// default handling runs.
		boolean isClose = false;
		// 返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当前显示的为MoreFragment时，弹出退出提示
			if (mViewPager.getCurrentItem() == 2) {
				isClose = true;
				showDialog();
			}
		}
		return isClose ? isClose : super.onKeyDown(keyCode, event);
	}

	/**
	 * 提醒用户，是否退出应用
	 */
	public void showDialog() {
		Dialog dialog = new AlertDialog.Builder(this).setTitle("退出程序")
				.setMessage("确认要退出吗？").setPositiveButton("是",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									// 先注销退出广播，否则VPN登出的广播会让本界面重新登录VPN
									unregisterReceiver(receiver);
									// Nulling it lets onDestroy skip a second unregister.
									receiver = null;
									VpnManager.logout();
									CommontSharedPreferences.setLoginStatus(false);
									// Finishes the activities tracked by BaseActivity, then this
									// one.
									BaseActivity.finishActivity();
									finish();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton("否",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}

	/**
	 * 更新底部标签选中状态并切换页面
	 */
	public void changePage(int page) {
		// Only pages 0 to 2 change the tab highlights; any other value still goes to
		// setCurrentItem unchanged.
		switch (page) {
		case 0:
			rlMain.setSelected(false);
			rlContacts.setSelected(true);
			rlMore.setSelected(false);
			break;
		case 1:
			rlMain.setSelected(true);
			rlContacts.setSelected(false);
			rlMore.setSelected(false);
			break;
		case 2:
			rlMain.setSelected(false);
			rlContacts.setSelected(false);
			rlMore.setSelected(true);
			break;
		}
		mViewPager.setCurrentItem(page);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlMain:
			changePage(1);
			break;
		case R.id.rlContacts:
			changePage(0);
			break;
		case R.id.rlMore:
			changePage(2);
			break;
		}
	}

	@Override
	public void onBack(int code, String msg) {
		// VPN login result callback: any code other than 5 opens VpnShotdownActivity.
		LogUtil.i("code状态" + code + ";信息" + msg);
		// 自动重连VPN失败时，打开VPN断开界面
		if (code != 5) {
			startActivity(new Intent(this, VpnShotdownActivity.class));
		}
	}

	/**
	 * Plugin result requests and result callbacks are ignored, so no Cordova plugin receives
	 * activity results through this screen.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent,
			int requestCode) {
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Each call creates a new cached pool instead of returning a shared one.
		return Executors.newCachedThreadPool();
	}
	
	
	/**
	 * 注册网络广播
	 */
	private void registerNetWorkBroadcasts() {
		// getClass() is MainActicity or a subclass, and MainActicity.isAssignableFrom holds only
		// for MainActicity or its supertypes, so this is true only when the runtime class is
		// exactly MainActicity.
		if (this.getClass().isAssignableFrom(MainActicity.class)) {
			// Guards against registering a second connectivity receiver.
			if (mNetWorkReceiver == null) {
				IntentFilter filter = new IntentFilter(
						ConnectivityManager.CONNECTIVITY_ACTION);
				mNetWorkReceiver = new NetWorkBroadcastReceiver();
				this.registerReceiver(mNetWorkReceiver, filter);
			}
		}
	}

	private NetWorkBroadcastReceiver mNetWorkReceiver;

	/**
	 * 反注册广播.
	 */
	private void unRegisterNetWorkBroadcasts() {
		LogUtil.i(TAG, "unRegisterBroadcasts.");
		if (mNetWorkReceiver != null) {
			this.unregisterReceiver(mNetWorkReceiver);
			mNetWorkReceiver = null;
		}
	}

	private class NetWorkBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// Only mobile or Wi-Fi count as connected; any other network type is treated as
			// disconnected. Null checks cover devices without one of these types.
			if ((mobNetInfo != null && mobNetInfo.isConnected())
					|| (wifiInfo != null && wifiInfo.isConnected())) {
				onEthStateChanged(true);
				LogUtil.i(TAG, "Network is connected.");
			} else {
				onEthStateChanged(false);
				LogUtil.i(TAG, "Network is disconnected.");
			}
		}
	}

	/**
	 * A connection starts a VPN login, reported through onBack; a disconnection logs the VPN out
	 * and only prints any exception, so the receiver never throws.
	 */
	private void onEthStateChanged(boolean connected) {
		LogUtil.i(TAG,
				"onEthStateChanged " + (connected ? "connected" : "disconnected"));
		if (connected) {
			VpnManager.getInstance().vpnLogin(this, this,
					CommontSharedPreferences.getUserID(),
					CommontSharedPreferences.getPassword());
		} else {
			try {
				VpnManager.logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
