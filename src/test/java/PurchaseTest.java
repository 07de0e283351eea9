/*
 * Tests the SMS purchase popup (screen 29) on a game canvas taken to the village map. Flows driven
 * by keys always fail in the emulator, so those tests check where each failure returns to. pay
 * instead forces a paid result and checks what each kind grants. pauseCommand opens a flow from
 * the pause screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Purchases by SMS. MicroEmulator sends no message, so every flow driven by keys ends unpaid; a
 * paid result is the test's own onSmsResult(true), as the operator's answer would be.
 */
public class PurchaseTest
{
	/**
	 * Starts the flow of the kind, sets its sub-stage and phase 1, then reports a sent message.
	 */
	private static void pay(GameState game, int kind, int subStage)
	{
		// A result left open goes back first, so the new popup keeps the screen under it.
		if(game.screen == 29) game.screen = game.sms.savedPhase;
		game.sms.startSmsFlow(kind);
		game.sms.subStage = subStage;
		game.sms.phase = 1;
		game.sms.onSmsResult(true);
	}

	/**
	 * LSOFT on the map opens the pause screen, and the command's button there opens the popup.
	 */
	private static void pauseCommand(GameState game, String command)
	{
		Phone.press(game, Phone.LSOFT);
		Phone.choose(game, game.imageBank.screen, command);
		assertEquals(29, game.screen);
	}

	@Test
	public void goldFlowFromPauseAsksTwiceFailsAndGoesBack() throws Exception
	{
		GameState game = Phone.village();
		pauseCommand(game, " зол.");
		assertEquals(3, game.sms.smsKind);
		assertEquals("500", Phone.text(game.imageBank.popupScreen, "label25"));
		assertEquals("", Phone.text(game.imageBank.popupScreen, "label30"));
		// RSOFT before any answer goes back to the pause screen (14).
		Phone.press(game, Phone.RSOFT);
		assertEquals(14, game.screen);
		Phone.choose(game, game.imageBank.screen, " зол.");
		// FIRE opens the confirm prompt, and RSOFT closes only the prompt, leaving the popup up.
		Phone.press(game, Phone.FIRE);
		assertTrue(game.unlocked);
		assertEquals("Взломать игру", game.dialogTitle);
		Phone.press(game, Phone.RSOFT);
		assertFalse(game.unlocked);
		assertEquals(29, game.screen);
		// Two FIREs confirm and send. The failed send gives phase 2, and LSOFT returns to pause
		// with the gold unchanged.
		Phone.press(game, Phone.FIRE, Phone.FIRE);
		assertEquals(2, game.sms.phase);
		assertEquals("Увы! Неудача!", Phone.text(game.imageBank.popupScreen, "textbox0"));
		assertFalse(game.unlocked);
		Phone.press(game, Phone.LSOFT);
		assertEquals(14, game.screen);
		assertEquals(500, game.gold);
	}

	@Test
	public void weaponFlowShowsTheLevelTenStatsAndSendsNothingAtTheCap() throws Exception
	{
		GameState game = Phone.village();
		pauseCommand(game, "Опыт ");
		Screen popup = game.imageBank.popupScreen;
		assertEquals("Взломать игру?", Phone.text(popup, "label67"));
		assertEquals("10", Phone.text(popup, "label52"));
		assertEquals(Integer.toString(game.weaponStats[0][0][0]), Phone.text(popup, "label44"));
		assertEquals(Integer.toString(game.weaponStats[0][0][9]), Phone.text(popup, "label53"));
		Phone.press(game, Phone.LSOFT, Phone.LSOFT);
		assertEquals(2, game.sms.phase);
		Phone.press(game, Phone.LSOFT);
		assertEquals(14, game.screen);

		// At level 10 the flow shows a message box instead of the prompt and stays at phase 0.
		game.weaponLevels[0] = 10;
		Phone.choose(game, game.imageBank.screen, "Опыт ");
		Phone.press(game, Phone.LSOFT);
		assertEquals("Предел достигнут!", game.messageArgs[0]);
		assertFalse(game.unlocked);
		assertEquals(0, game.sms.phase);
	}

	@Test
	public void returnFlowGoesBackToPauseOrAfterItsResultToTheVillage() throws Exception
	{
		GameState game = Phone.village();
		pauseCommand(game, "Назад");
		assertEquals(4, game.sms.smsKind);
		Phone.press(game, Phone.RSOFT);
		assertEquals(14, game.screen);
		Phone.choose(game, game.imageBank.screen, "Назад");
		// Confirm, send, then leave the failure: inside the village the return flow ends on the
		// map.
		Phone.press(game, Phone.LSOFT, Phone.LSOFT, Phone.LSOFT);
		assertEquals(13, game.screen);

		// Outside the village the same keys travel home through the loading screen.
		game.section = 5;
		pauseCommand(game, "Назад");
		Phone.press(game, Phone.LSOFT, Phone.LSOFT, Phone.LSOFT);
		assertEquals(2, game.screen);
		Phone.until(game, 13);
		assertEquals(31, game.section);
	}

	@Test
	public void unlockFlowFromTravelCountsTheLockedStagesAndReturnsToTravel() throws Exception
	{
		GameState game = Phone.village();
		Phone.choose(game, game.imageBank.mapScreen, "Дорога");
		// RIGHT moves the pick from stage 1 to 2, and FIRE on that stage opens the kind 0 popup.
		Phone.press(game, Phone.RIGHT, Phone.FIRE);
		assertEquals(29, game.screen);
		assertEquals(0, game.sms.smsKind);
		assertEquals("30", Phone.text(game.imageBank.popupScreen, "label25"));
		Phone.press(game, Phone.FIRE, Phone.FIRE);
		assertEquals("Увы! Неудача!", Phone.text(game.imageBank.popupScreen, "textbox0"));
		Phone.press(game, Phone.LSOFT);
		assertEquals(25, game.screen);
		assertEquals(2, game.stage);
	}

	@Test
	public void aFullBagHoldsTheCountBackUntilAPaidResult() throws Exception
	{
		GameState game = Phone.village();
		// Six slots with items reach the capacity of 6. selectCell then holds the reanimator count
		// at 0 until a paid result gives it back and raises the capacity to 99.
		for(int slot = 2; slot < 8; slot++)
			game.inventory[slot][1] = 1;
		game.inventory[30][1] = 2;
		game.sms.selectCell(30, 2, 0);
		assertEquals(29, game.screen);
		assertEquals(0, game.inventory[30][1]);
		Phone.press(game, Phone.LSOFT, Phone.LSOFT);
		assertEquals(2, game.sms.phase);
		assertEquals(0, game.inventory[30][1]);
		Phone.press(game, Phone.LSOFT);
		assertEquals(13, game.screen);

		game.inventory[30][1] = 2;
		game.sms.selectCell(30, 2, 0);
		Phone.press(game, Phone.LSOFT);
		// Only one LSOFT was pressed, so the test sets phase 1 itself before the paid result.
		game.sms.phase = 1;
		game.sms.onSmsResult(true);
		assertEquals(2, game.inventory[30][1]);
		assertEquals(99, game.bagCapacity);
		assertEquals("Успех!", Phone.text(game.imageBank.popupScreen, "textbox0"));
	}

	@Test
	public void battleFlowCancelsToTheVillageOrFailsBackToTheMap() throws Exception
	{
		GameState game = Phone.village();
		// RSOFT on this kind only raises exitRequested; the next tick turns it into travel to the
		// village.
		game.sms.startSmsFlow(2);
		game.tick();
		assertEquals(29, game.screen);
		assertEquals("", Phone.text(game.imageBank.popupScreen, "label30"));
		Phone.press(game, Phone.RSOFT);
		assertTrue(game.exitRequested);
		game.tick();
		Phone.until(game, 13);

		game.sms.startSmsFlow(2);
		Phone.press(game, Phone.FIRE, Phone.FIRE);
		assertEquals(2, game.sms.phase);
		Phone.press(game, Phone.LSOFT);
		assertEquals(13, game.screen);
		assertNull(game.imageBank.popupScreen);
	}

	@Test
	public void paidResultsGiveWhatEachKindSells() throws Exception
	{
		GameState game = Phone.village();
		// At sub-stage 0 each kind grants its own reward: gold 500 + 10000, exp 10000, weapon
		// level 10, flag 31, and a bag of 99.
		pay(game, 3, 0);
		assertEquals(10500, game.gold);
		assertEquals(3, game.sms.phase);
		assertEquals("Успех!", Phone.text(game.imageBank.popupScreen, "textbox0"));
		Phone.press(game, Phone.LSOFT);
		assertEquals(13, game.screen);
		pay(game, 2, 0);
		assertEquals(10000, game.exp);
		pay(game, 1, 0);
		assertEquals(10, game.weaponLevels[0]);
		pay(game, 4, 0);
		assertEquals(1, game.sms.flags[31]);
		pay(game, 5, 0);
		assertEquals(99, game.bagCapacity);

		// Kind 0 at sub-stage 1 unlocks the picked stage, and its result leads into section stage
		// - 1 = 6.
		game.stage = 7;
		game.screen = 25;
		pay(game, 0, 1);
		assertEquals(1, game.sms.flags[7]);
		Phone.press(game, Phone.LSOFT);
		Phone.until(game, 13);
		assertEquals(6, game.section);
		assertEquals("Поле боя", Phone.text(game.imageBank.mapScreen, "title"));
	}

	@Test
	public void kindsThatNeedSeveralMessagesCountThem() throws Exception
	{
		GameState game = Phone.village();
		// Kind 0 at sub-stage 0 needs two paid messages: the first leaves phase 4 and no flag.
		pay(game, 0, 0);
		assertEquals(4, game.sms.phase);
		assertEquals(0, game.sms.flags[0]);
		pay(game, 0, 0);
		assertEquals(1, game.sms.flags[0]);

		// Weapons 0 to 3 need 1, 2, 3 and 2 paid messages to reach level 10, and each weapon ends
		// at phase 3.
		int[] needed = {1, 2, 3, 2};
		for(int weapon = 0; weapon < 4; weapon++) {
			game.currentWeapon = weapon;
			for(int message = 1; message <= needed[weapon]; message++) {
				assertEquals(1, game.weaponLevels[weapon]);
				pay(game, 1, 0);
			}
			assertEquals(3, game.sms.phase);
			assertEquals(10, game.weaponLevels[weapon]);
		}

		// Two messages are needed, then level 50 gives maxHp 60 + 50 * 20 = 1060.
		pay(game, 2, 1);
		assertEquals(4, game.sms.phase);
		pay(game, 2, 1);
		assertEquals(50, game.level);
		assertEquals(1060, game.maxHp);

		// The first message adds nothing and the second adds 100000 gold.
		pay(game, 3, 1);
		assertEquals(500, game.gold);
		pay(game, 3, 1);
		assertEquals(100500, game.gold);
	}
}
