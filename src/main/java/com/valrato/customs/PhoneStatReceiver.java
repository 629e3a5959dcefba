/*
 * Shows a floating contact card when a call involves a number found in the local user table. An
 * outgoing-call broadcast shows the card at once for the dialled number. Any other broadcast
 * registers a call-state listener, which shows the card on ringing and closes it on idle. The
 * dialog and the last registered listener are static, so they are shared across receiver
 * instances.
 */
package com.valrato.customs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valrato.customs.bean.User;
import com.valrato.customs.customview.ContactDialog;
import com.valrato.customs.db.SQLiteDBUserInfo;

/**
 * 来电显示通知广播接收者
 */
public class PhoneStatReceiver extends BroadcastReceiver
{
	private static final String TAG = "PhoneStatReceiver";
	
	private Context context;

	private String phoneNum;
	
	/**
	 * Shared, so a ringing event handled by one receiver instance and an idle event from another
	 * act on the same card.
	 */
	private static ContactDialog topDialog = null;

	/** The listener the last broadcast registered; a new one replaces it. */
	private static PhoneStateListener registered = null;
	
	/**
	 * Relies on the context field that onReceive set before registering this listener.
	 */
	private PhoneStateListener listener=new PhoneStateListener()
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			switch (state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
				Log.i(TAG,"CALL_STATE_IDLE");
				closeDialog();
				
				break;
			
			case TelephonyManager.CALL_STATE_OFFHOOK:
			     Log.i(TAG,"CALL_STATE_OFFHOOK");
			     break;
				
			case TelephonyManager.CALL_STATE_RINGING://来电铃声响起
					
					Log.i(TAG, "来电号码：" + incomingNumber);
					
					showTopDialog(context, incomingNumber);
				
				break;
			}
		}
    };
    
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i(TAG, "intent.getAction():" + intent.getAction());
		this.context = context;
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL))
		{
			phoneNum = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			Log.i(TAG, "call OUT:" + phoneNum);
			showTopDialog(context,phoneNum);
		}else{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);// 获取手机状态
			// Only the previously registered listener is removed first, so this code keeps at most
			// one listener active.
			if (registered != null) {
				tm.listen(registered, PhoneStateListener.LISTEN_NONE);
			}
			registered = listener;
			tm.listen(listener,PhoneStateListener.LISTEN_CALL_STATE);//开始监听电话状态
		}
	}
	
	
	public void showTopDialog(Context context,String phoneNumber){
		if(phoneNumber!=null&&!"".equals(phoneNumber)){
			try {
				User user=SQLiteDBUserInfo.getUserByTel(phoneNumber);
				// The card is shown only when the user exists and EXTEND1 is non-empty; lookup
				// errors are logged and then ignored.
				if(user!=null&&user.getEXTEND1()!=null&&!"".equals(user.getEXTEND1())){//存在这个电话
					if(topDialog==null){
						topDialog=new ContactDialog(context);
					}
					topDialog.updateContactInfo(user);
					topDialog.showSuspensionFrame();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void closeDialog(){
		if(topDialog!=null){
			topDialog.closeSuspensionFrame();
			// Cleared so that the next call builds a fresh dialog with the context current at that
			// time.
			topDialog=null;
		}
	}
}
