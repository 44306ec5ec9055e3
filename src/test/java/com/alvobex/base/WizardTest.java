/*
 * Robolectric tests of the trial countdown and the pay wizard. They start the activity through
 * Host and read the wizard's state field, passing the activity itself as the wizard. The countdown
 * is kept in sms_file as two ints: the remaining milliseconds, then a pending flag. Tests either
 * preset that file before starting or read it back after a restart.
 */
package com.alvobex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.alvobex.crazytank.CrazyTankActivity;
import com.alvobex.crazytank.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;

/** The trial's countdown and the pay wizard's states: 1 expired, 2 counting, 3 activated. */
@RunWith(RobolectricTestRunner.class)
public class WizardTest {
	@After
	public void tearDown() {
		Host.stop();
	}

	/**
	 * Mode 0 is Context.MODE_PRIVATE; this must run before Host.start so the activity finds the
	 * file when it starts.
	 */
	static void writeSmsFile(int remaining, int pending) throws Exception {
		try (ObjectOutputStream out = new ObjectOutputStream(RuntimeEnvironment.getApplication().openFileOutput("sms_file", 0))) {
			out.writeInt(remaining);
			out.writeInt(pending);
		}
	}

	static int state(AppPayWizardWnd wizard) {
		return wizard.state;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void countdownKeepsTheRemainderAcrossARestart() throws Exception {
		Host.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		CrazyTankActivity activity = Host.restart();
		try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("sms_file"))) {
			// 60 s of looper time leave 120 s, so the count began at 180 s; rounding to whole
			// seconds absorbs the few ms of real time.
			assertEquals(120, Math.round(in.readInt() / 1000.0));
			assertEquals(0, in.readInt());
		}
		assertEquals(2, state(activity));
	}

	@Test
	public void countdownRunsOutIntoTheActivationDialog() throws Exception {
		CrazyTankActivity activity = Host.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
		// Polls for expiry up to 120 times with 100 ms real sleeps, about 12 s in all, running the
		// looper after each.
		for (int i = 0; i < 120 && state(activity) != 1; i++) {
			Thread.sleep(100);
			idle();
		}
		assertEquals(1, state(activity));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(4, state(activity));
		assertTrue(Host.dialogText().startsWith("免费体验时间结束。"));
	}

	@Test
	public void aStoredSendingFlagOtherThanZeroOrOneIsIgnored() throws Exception {
		// A stored flag of 7 still leaves the 50 s remainder counting, in state 2.
		writeSmsFile(50000, 7);
		assertEquals(2, state(Host.start()));
	}

	@Test
	public void decliningTheActivationEndsTheRunningGame() throws Exception {
		writeSmsFile(0, 0);
		Host.newGame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(4, state(Host.activity));
		Host.button(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(1, state(Host.activity));
		assertEquals(3, Host.activity.getState());
	}

	@Test
	public void aFailedPurchaseDuringTheTrialGoesBackToTheCountdown() throws Exception {
		CrazyTankActivity activity = Host.start();
		Host.go(3);
		Host.go(7);
		activity.onPropSelected(3);
		assertEquals(10, state(activity));
		// Each positive button moves the purchase on: from 10 to 5, then to 8, and the last press
		// returns to the countdown in state 2.
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, state(activity));
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, state(activity));
		try (ObjectInputStream in = new ObjectInputStream(activity.openFileInput("props.dat"))) {
			assertEquals("the raised copy is written back unchanged", 0, in.readInt() + in.readInt() + in.readInt());
		}
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(2, state(activity));
	}
}
