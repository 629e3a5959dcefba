/*
 * Tests UrlConfig's lookups on the shared static urlMap. Two test keys are added before each test
 * and removed after it, so other tests never see them.
 */
package com.valrato.customs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valrato.customs.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlConfigTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		UrlConfig.urlMap.put("test_number", "4430");
		UrlConfig.urlMap.put("test_switch", "true");
	}

	@After
	public void tearDown() {
		UrlConfig.urlMap.remove("test_number");
		UrlConfig.urlMap.remove("test_switch");
	}

	/** The settings file keeps its settings in one root element. */
	@Test
	public void settingsInTheRootElementAreRead() {
		// This value comes from the settings file, not from the keys added in setUp.
		assertEquals("file:///android_asset/www/contacts/index.html", UrlConfig.getString("mainAct_contacts"));
	}

	@Test
	public void getIntReadsTheTextAndAMissingKeyGivesZero() {
		assertEquals(4430, UrlConfig.getInt("test_number"));
		assertEquals(0, UrlConfig.getInt("test_none"));
	}

	@Test
	public void getBooleanReadsTheText() {
		assertTrue(UrlConfig.getBoolean("test_switch"));
	}

	@Test
	public void getLongReadsTheText() {
		// getLong returns a boxed Long, hence the comparison with Long.valueOf.
		assertEquals(Long.valueOf(4430), UrlConfig.getLong("test_number"));
	}
}
