/*
 * Plays the props shop through Host: each row in R.id.buttonsContainer shows its count, such as
 * X1, in its subtitle, and a click opens a dialog answered with one of its buttons. Tests seed
 * props.dat or sms_file with writeInts before launch, and EgamePay.setPaid decides whether orders
 * succeed. tearDown sets the static paid flag back to false before stopping the host.
 */
package com.alvobex.crazytank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvobex.base.crazytank.R;

import cn.egame.terminal.paysdk.EgamePay;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Jobs 13 and 14: the props shop, the trial's activation and payment through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {
	@After
	public void tearDown() {
		EgamePay.setPaid(false);
		Host.stop();
	}

	/**
	 * Rows are the container's children in order, so index 0 is the first prop.
	 */
	static ViewGroup row(int index) {
		ViewGroup rows = (ViewGroup) Host.activity.findViewById(R.id.buttonsContainer);
		return (ViewGroup) rows.getChildAt(index);
	}

	/**
	 * Returns the subtitle text, for example "X1" for one prop held.
	 */
	static String count(int index) {
		return ((TextView) row(index).findViewById(R.id.Sub_Title)).getText().toString();
	}

	/** Taps a row and answers its dialog with 购买 (positive), 取消 (negative) or 使用 (neutral). */
	static void choose(int index, int button) {
		// The click posts work to the main looper; idling runs it so the dialog exists before a
		// button is pressed.
		row(index).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Host.button(button);
	}

	@Test
	public void shopUsesAPropInARunningGameAndSaysWhyNotOtherwise() throws Exception {
		// Only the second and fifth props are held, one each; the rest are 0.
		ScreensTest.writeInts("props.dat", 0, 1, 0, 0, 1);
		GameScreen game = Host.newGame();
		// Back from the running game, then down and centre, reach the shop (state 7).
		Host.key("BACK");
		Host.key("DPAD_DOWN");
		Host.key("DPAD_CENTER");
		assertEquals(7, Host.activity.getState());
		assertEquals("X1", count(1));
		// Using a prop whose count is 0 is refused; using the second row succeeds and its count
		// drops to X0.
		choose(0, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("此道具数量为0，你需要先购买才能使用！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		choose(1, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("道具使用成功！返回游戏！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("X0", count(1));
		choose(4, AlertDialog.BUTTON_NEUTRAL);
		assertTrue(Host.dialogText().startsWith("你已经成功用了一个道具游戏！"));
		Host.button(AlertDialog.BUTTON_POSITIVE);

		// Back from the shop leads to state 10; after up, centre and 200 ms the used clock has
		// frozen the enemies, and the pending bonus reads 6.
		Host.key("BACK");
		assertEquals(10, Host.activity.getState());
		Host.key("DPAD_UP");
		Host.key("DPAD_CENTER");
		Host.wait(200);
		assertTrue("the clock froze the enemies", game.enemies[0].frozen);
		assertEquals(6, game.getPendingBonus());
	}

	@Test
	public void shopFromTheMainMenuListsTheCountsAndItsCornerReturns() {
		Host.start();
		Host.go(3);
		Host.go(7);
		// Without a running game, use is refused; a tap at (20, 20) returns to the main menu.
		assertEquals("X0", count(0));
		choose(0, AlertDialog.BUTTON_NEUTRAL);
		assertEquals("游戏开始后才能使用道具！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		Host.touch(20, 20);
		assertEquals(3, Host.activity.getState());
	}

	@Test
	public void expiredTrialAsksForActivationAtALevelStartAndTheUnpaidStandInEndsTheGame() throws Exception {
		// sms_file with two zero ints makes the trial expire, so 10 seconds into a new game the
		// activation prompt appears.
		ScreensTest.writeInts("sms_file", 0, 0);
		Host.newGame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(Host.dialogText().startsWith("免费体验时间结束。游戏未激活。发送1条短信激活游戏。3元/条"));
		// Both confirmations send the order; unpaid, it fails, the app falls back to the main menu
		// and every prop count stays 0.
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("发送短信1条（3元/条，不含通信费）", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.dialogText().startsWith("短信发送失败或被取消"));
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, Host.activity.getState());
		assertArrayEquals(new int[5], Host.activity.propsModel.props);
	}

	@Test
	public void paidActivationAddsThePropAndIsKeptAcrossARestart() {
		// Answered as paid, the purchase first activates the game, which grants 5 of the second
		// prop.
		EgamePay.setPaid(true);
		Host.start();
		Host.go(3);
		Host.go(7);
		choose(1, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.dialogText().startsWith("激活游戏后才能购买道具，激活游戏将赠送此道具5个（价值1元）"));
		// The first press answers the activation prompt, the second confirms the order.
		Host.button(AlertDialog.BUTTON_POSITIVE);
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("游戏激活成功！", Host.dialogText());
		Host.button(AlertDialog.BUTTON_POSITIVE);
		assertEquals("X5", count(1));

		// After a restart the activation is still in force, so the same row now offers a plain
		// purchase.
		Host.restart();
		Host.go(3);
		Host.go(7);
		choose(1, AlertDialog.BUTTON_POSITIVE);
		assertTrue(Host.dialogText(), Host.dialogText().startsWith("购买5个时钟——暂停屏幕敌人5次\n信息费1元"));
	}
}
