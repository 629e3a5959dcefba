/*
 * Drives PhoneStatReceiver through broadcasts and call states, then inspects the overlay windows
 * it adds to the window manager. setUp syncs users and departments from the OfficeServer into the
 * local database, so phone numbers can be matched to people. The helpers read each overlay's text
 * fields and treat a hidden field as empty. An outgoing-call broadcast or a ringing state shows
 * one overlay with name, department, parent department and position, and an idle state removes it.
 * A dragged overlay's vertical position is reused for the next one.
 */
package com.valrato.customs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;


import java.util.List;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class PhoneStatReceiverTest {
	private OfficeServer server;
	private Application app;

	@Before
	public void setUp() {
		TestSupport.reset();
		// The static overlay reference is cleared so a view held from an earlier test in the same
		// JVM is not reused.
		TestSupport.setStatic(PhoneStatReceiver.class, "topDialog", null);
		app = RuntimeEnvironment.getApplication();
		server = TestSupport.startServer();
		TestSupport.syncContacts();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private List<View> overlays() {
		return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE))).getViews();
	}

	private String text(View overlay, int id) {
		TextView view = (TextView) overlay.findViewById(id);
		// Hidden fields count as "", so a missing parent department compares equal to an empty
		// string.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	private void callOut(String number) {
		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		// The receiver runs on the main looper, so the looper is idled before the window manager
		// is inspected.
		ShadowLooper.idleMainLooper();
	}

	private ShadowTelephonyManager phone() {
		// One phone-state broadcast is sent before any state is set, so the receiver has already
		// run when setCallState is called on the returned shadow.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		ShadowLooper.idleMainLooper();
		return shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE));
	}

	@Test
	public void outgoingCallToAKnownNumberShowsThePerson() {
		callOut("13805910099");
		// Neither a number missing from the synced contacts nor an empty number adds an overlay.
		callOut("");
		assertTrue(overlays().isEmpty());

		callOut("13805910002");
		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		// The overlay's window type is checked as the raw value the receiver sets.
		assertEquals(2010, ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);
		assertEquals("李娜", text(overlay, R.id.tvName));
		assertEquals("办公室", text(overlay, R.id.tvCount));
		assertEquals("福州海关", text(overlay, R.id.tvParentDepartent));
		assertEquals("主任", text(overlay, R.id.tvPosition));
	}

	@Test
	public void ringingShowsThePersonAndIdleRemovesIt() {
		ShadowTelephonyManager phone = phone();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "059187010004");
		assertEquals(1, overlays().size());
		assertEquals("陈静", text(overlays().get(0), R.id.tvName));
		assertEquals("综合科", text(overlays().get(0), R.id.tvCount));
		assertEquals("监管处", text(overlays().get(0), R.id.tvParentDepartent));

		// Going idle removes the overlay, and the next ringing state adds a fresh one.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(overlays().isEmpty());

		// a person in the top department has no parent department; the next one has it again
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13805910001");
		assertEquals("", text(overlays().get(0), R.id.tvParentDepartent));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13805910005");
		assertEquals("监管处", text(overlays().get(0), R.id.tvParentDepartent));
	}

	@Test
	public void draggedOverlayComesBackWhereItWasLeft() {
		ShadowTelephonyManager phone = phone();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13805910003");
		View overlay = overlays().get(0);
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 40, 0));
		// The first MOVE goes from y 40 to 540, and y is recorded only after it. The final
		// difference therefore measures just the second MOVE: 640 - 540 = 100.
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 540, 0));
		int first = ((WindowManager.LayoutParams) overlay.getLayoutParams()).y;
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, 640, 0));
		overlay.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, 640, 0));
		int left = ((WindowManager.LayoutParams) overlay.getLayoutParams()).y;
		assertEquals(100, left - first);

		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// After idle removed the dragged overlay, one opened by an outgoing call starts at the y
		// where the dragged one was left.
		callOut("13805910002");
		assertEquals(left, ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).y);
	}
}
