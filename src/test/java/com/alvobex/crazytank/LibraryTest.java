/*
 * Runs under Robolectric and checks three library pieces through the test's own subclasses: a
 * table activity built on UITableViewActivity, the shared Logger with its LogConfig switch, and
 * the pay activities of two other channels. The table test builds Table, reads its rows from
 * R.id.buttonsContainer and clicks one. The logger and channel tests read Android log output
 * through ShadowLog, using the logged helper to search it by tag and substring.
 */
package com.alvobex.crazytank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvobex.base.crazytank.R;
import com.alvobex.ui.widget.listview.UITableViewActivity;
import com.pay.platform.CMGamePlatformPay;
import com.pay.platform.MMPlatformPay;

import mm.purchasesdk.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import valledor.framework.log.LogConfig;
import valledor.framework.log.Logger;

import java.util.ArrayList;
import java.util.List;

/** Job 16: the table activity, the logger and the other channels' pay activities. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	/**
	 * Feeds populateTable two rows, the second without a subtitle, and records the index of each
	 * clicked row in clicked.
	 */
	public static class Table extends UITableViewActivity {
		List<Integer> clicked = new ArrayList<>();

		@Override
		protected void populateTable() {
			tableView.addCell(null, "one", "first", null, null, -1);
			// The test expects a null subtitle to leave this row's Sub_Title view hidden with
			// View.GONE.
			tableView.addCell(null, "two", null, null, null, -1);
			// The listener gets the row's zero-based position, so a click on the second row
			// records 1.
			tableView.setClickListener((view, index) -> clicked.add(index));
		}
	}

	/** The channel's own members; the pay parts under test come from the library classes. */
	public static class CmPay extends CMGamePlatformPay {
		/**
		 * Fixed answers so the abstract channel members are filled and the activity can be built;
		 * getChannel returns 3 here and 2 in MmPay.
		 */
		protected int getPropPrice(byte index) { return 1; }
		protected int getDefaultPrice() { return 3; }
		public String getMessageText(int state) { return ""; }
		public boolean canPay(byte payType, byte propId) { return false; }
		public int getPropCount(int propIndex) { return 1; }
		protected void doPay() { }
		protected boolean isPropAvailable(int propId) { return false; }
		protected void rollbackPay() { }
		protected void onScreenPause() { }
		protected void onScreenResume() { }
		protected void showRetryPrompt() { }
		public int getChannel() { return 3; }
	}

	public static class MmPay extends MMPlatformPay {
		protected int getPropPrice(byte index) { return 1; }
		protected int getDefaultPrice() { return 3; }
		public String getMessageText(int state) { return ""; }
		public boolean canPay(byte payType, byte propId) { return false; }
		public int getPropCount(int propIndex) { return 1; }
		protected void doPay() { }
		protected boolean isPropAvailable(int propId) { return false; }
		protected void rollbackPay() { }
		protected void onScreenPause() { }
		protected void onScreenResume() { }
		protected void showRetryPrompt() { }
		public int getChannel() { return 2; }
	}

	/**
	 * True when at least one message logged under tag contains text; the match is on a substring,
	 * not the whole message.
	 */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void tableShowsTheSubclassRowsAndReportsClicks() {
		// setup() drives the activity through create, start and resume, after which the test
		// expects both rows to be present.
		Table table = Robolectric.buildActivity(Table.class).setup().get();
		ViewGroup rows = (ViewGroup) table.findViewById(R.id.buttonsContainer);
		assertEquals(2, rows.getChildCount());
		assertEquals("one", ((TextView) rows.getChildAt(0).findViewById(R.id.Title)).getText().toString());
		assertEquals("first", ((TextView) rows.getChildAt(0).findViewById(R.id.Sub_Title)).getText().toString());
		assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.Sub_Title).getVisibility());
		// Clicking the second row must reach the listener with index 1, so clicked becomes exactly
		// [1].
		rows.getChildAt(1).performClick();
		assertEquals(List.of(1), table.clicked);
	}

	@Test
	public void loggerWritesTaggedMessagesOnlyWhileEnabled() {
		// Messages go out under the fixed tag [SAF_FRAMEWORK_IAP] as the name in brackets with a
		// colon, then the text: "Shop" and "opened" give "[Shop:] opened".
		Logger logger = Logger.getInstance("Shop");
		logger.debug("hidden");
		assertTrue(ShadowLog.getLogsForTag("[SAF_FRAMEWORK_IAP]").isEmpty());
		// LogConfig.enabled is a static flag read by every Logger; the finally block sets it back
		// to false so no later test runs with logging on.
		LogConfig.enabled = true;
		try {
			logger.error("opened");
			assertTrue(logged("[SAF_FRAMEWORK_IAP]", "[Shop:] opened"));
		} finally {
			LogConfig.enabled = false;
		}
	}

	@Test
	public void otherChannelsInitialiseTheirSdksOnCreate() {
		// Setting up each pay activity should run its channel's SDK initialisation; those SDK
		// classes write Log lines that logged finds by tag, and the CM line names the activity
		// class.
		Robolectric.buildActivity(CmPay.class).setup();
		assertTrue(logged("GameInterface", "initializeApp " + CmPay.class.getName()));
		assertTrue(logged("GameLeaderboard", "initializeLeaderboard"));
		Robolectric.buildActivity(MmPay.class).setup();
		// MMPlatformPay keeps the Purchase object in a static field, which must be the same
		// singleton getInstance returns.
		assertSame(Purchase.getInstance(), MMPlatformPay.purchase);
		assertTrue(logged("Purchase", "init " + MmPay.class.getName()));
	}
}
