package com.valrato.customs.activity;

import static org.junit.Assert.assertNotNull;

import com.valrato.customs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void startShowsTheLoginScreen() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertNotNull(activity.findViewById(R.id.username));
		assertNotNull(activity.findViewById(R.id.pwd));
		assertNotNull(activity.findViewById(R.id.btnLogin));
	}
}
