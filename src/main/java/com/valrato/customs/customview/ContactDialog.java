/*
 * Builds a full-width overlay window that shows one contact's name, departments, position and
 * photo above other apps, added directly through WindowManager. createView inflates the layout and
 * prepares the layout params once. showSuspensionFrame then attaches the view and starts a thread
 * that closes it after 60 seconds, unless closeSuspensionFrame runs first. The user can drag the
 * window up and down; its last top offset is stored in CommontSharedPreferences and reused by the
 * next dialog.
 */
package com.valrato.customs.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrato.customs.MyApplication;
import com.valrato.customs.R;
import com.valrato.customs.bean.User;
import com.valrato.customs.db.SQLiteDBHelper;
import com.valrato.customs.db.SQLiteDBUserInfo;
import com.valrato.customs.util.CommontSharedPreferences;
import com.valrato.customs.util.LogUtil;
import com.valrato.customs.util.PublicFunction;

import java.lang.reflect.Field;

public class ContactDialog {
	/**
	 * Distance from the view's top edge to the finger at ACTION_DOWN, so the grab point stays
	 * under the finger while dragging.
	 */
	private float mTouchStartY;
	private float y;
	View view;
	private ImageView img;
	private TextView name, tvDepartment, tvParentDepartment, tvPosition;
	WindowManager wm = null;
	WindowManager.LayoutParams wmParams = null;
	/**
	 * Status bar height in pixels; stays 0 if the reflection in createView fails.
	 */
	int sbar = 0;
	private Thread timer;

	public ContactDialog(Context context) {
		createView(context);
	}

	public void showSuspensionFrame() {
		if (wm != null && view != null && wmParams != null) {
			try {
				wm.addView(view, wmParams);
				// The thread sleeps 60000 ms, one minute; an interrupt from closeSuspensionFrame
				// makes it return without closing a second time.
				timer = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(60000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						closeSuspensionFrame();
					}
				});
				timer.start();

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println(e.toString());
			}
		}
	}

	public void closeSuspensionFrame() {
		if (timer != null) {
			timer.interrupt();
		}
		// removeView throws if the view is not attached, for example on a second close; the catch
		// absorbs that.
		if (wm != null && view != null) {
			try {
				wm.removeView(view);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void createView(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.call_dialog, null);
		name = (TextView) view.findViewById(R.id.tvName);
		tvParentDepartment = (TextView) view.findViewById(R.id.tvParentDepartent);
		tvDepartment = (TextView) view.findViewById(R.id.tvCount);
		tvPosition = (TextView) view.findViewById(R.id.tvPosition);
		img = (ImageView) view.findViewById(R.id.ivPhoto);

		try {
			// Looks up the platform's internal status_bar_height dimension id by reflection and
			// converts it to pixels, so raw screen coordinates can be turned into window offsets
			// below the status bar.
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			@SuppressWarnings("unchecked")
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			sbar = MyApplication.mContext.getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
		wmParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;
		wmParams.x = 0;
		// Starts at the position saved by the last drag.
		wmParams.y = CommontSharedPreferences.getSuspensionFrameY();
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.RGBA_8888;
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Raw screen Y is read on every event before the switch, so MOVE and UP use the
				// finger's current position.
				y = event.getRawY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mTouchStartY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					updateViewPosition();
					break;
				case MotionEvent.ACTION_UP:
					updateViewPosition();
					// Saves the same value updateViewPosition just applied, so the next dialog
					// opens where this one was dropped.
					CommontSharedPreferences.setSuspensionFrameY((int) (y - mTouchStartY) - sbar);

					mTouchStartY = 0;
					break;
				}
				return true;
			}
		});
	}

	/**
	 * Does nothing for null. The name comes from EXTEND1 and the position from EXTEND2, and the
	 * parent department is looked up in the database by PARENT_CUST_GUID.
	 */
	public void updateContactInfo(User user) {
		if (user != null) {
			name.setText(user.getEXTEND1());
			String parentDepartment = SQLiteDBUserInfo.getParentDepartment(SQLiteDBHelper.getInstance(),
					user.getPARENT_CUST_GUID());
			String department = user.getDEPARTMENT_NAME();
			String position = user.getEXTEND2();
			if (PublicFunction.judgStrIsNullOrEmpty(parentDepartment)) {
				// A field the contact lacks is hidden; a later contact who has it shows it again.
				tvParentDepartment.setVisibility(View.GONE);
			} else {
				tvParentDepartment.setText(parentDepartment);
				tvParentDepartment.setVisibility(View.VISIBLE);
			}
			if (PublicFunction.judgStrIsNullOrEmpty(department)) {
				tvDepartment.setVisibility(View.GONE);
			} else {
				tvDepartment.setText(department);
				tvDepartment.setVisibility(View.VISIBLE);
			}
			if (PublicFunction.judgStrIsNullOrEmpty(position)) {
				tvPosition.setVisibility(View.GONE);
			} else {
				tvPosition.setText(position);
				tvPosition.setVisibility(View.VISIBLE);
			}
			// The photo is loaded from the app's assets under compress/, named by the user's GUID
			// plus .jpg.
			Bitmap bt = PublicFunction.getImageFromAssetsFile("compress/" + user.getGUID() + ".jpg");
			LogUtil.i("头像地址" + "compress/" + user.getGUID() + ".jpg");
			img.setImageBitmap(bt);
		}
	}

	private void updateViewPosition() {
		// Example: rawY 500, finger 40 px below the view's top, status bar 50 gives y = 500 - 40 -
		// 50 = 410, the window's top offset under TOP|LEFT gravity.
		wmParams.y = (int) (y - mTouchStartY) - sbar;
		wm.updateViewLayout(view, wmParams);
	}
}
