/*
 * Takes the game from Phone.shown through the title menu, and tests the pause menu with its
 * sub-screens, closing messages, the map's soft-key prompt and the loading of every UI view file.
 * The first test waits for the game to change on another thread and presses keys only while
 * holding the game's monitor. Every other test drives a fresh village game directly. The screen
 * numbers used are 4 for the title menu, 13 for the map, 14 for the pause menu, 5 and 6 for its
 * sub-screens and 2 on the way back to the village.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The start, the title menu, the pause menu, messages, the map's prompt and the views. */
public class StartTest
{
	@Test
	public void startLoadsTheTitleMenuWhoseRowsShowTheirImagesAndStartTheGame() throws Exception
	{
		GameState game = Phone.shown();
		// Waits in 50 ms steps for at most 100 rounds, about five seconds, for the title menu to
		// appear.
		for(int wait = 0; wait < 100 && game.screen != 4; wait++)
			Thread.sleep(50);
		// The game keeps changing on another thread, so the presses and checks run under the
		// game's own lock.
		synchronized(game) {
			assertEquals(4, game.screen);
			assertEquals("100", Phone.text(game.imageBank.progressScreen, "progress0"));
			Phone.press(game, Phone.DOWN, Phone.DOWN);
			assertEquals(2, game.values[1]);
			// With row 2 selected label2 has no image; once UP moves back to row 1 it shows
			// images[14] again.
			assertNull(game.imageBank.menuScreen.getLabel("label2").getImage());
			Phone.press(game, Phone.UP);
			assertSame(game.images[14], game.imageBank.menuScreen.getLabel("label2").getImage());
			// Starting from row 1 begins a new game in section 31 with mode 0.
			Phone.press(game, Phone.FIRE);
			assertEquals(31, game.section);
			assertEquals(0, game.mode);
		}
		// The map screen arrives later, so the test polls again outside the lock.
		for(int wait = 0; wait < 100 && game.screen != 13; wait++)
			Thread.sleep(50);
		assertEquals(13, game.screen);
	}

	@Test
	public void pauseMenuCommandsAndTheirWayBack() throws Exception
	{
		GameState game = Phone.village();
		Phone.press(game, Phone.LSOFT);
		assertEquals(14, game.screen);
		Phone.press(game, Phone.RSOFT);
		assertEquals(13, game.screen);
		Phone.press(game, Phone.LSOFT);
		Phone.choose(game, game.imageBank.screen, "Шингян");
		assertEquals(5, game.screen);
		Phone.press(game, Phone.RSOFT);
		assertEquals(14, game.screen);
		Phone.choose(game, game.imageBank.screen, "Помощь");
		assertEquals(6, game.screen);
		Phone.press(game, Phone.RSOFT);
		Phone.choose(game, game.imageBank.screen, "Продолжить");
		assertEquals(13, game.screen);
		Phone.press(game, Phone.LSOFT);
		// Exiting returns to the title menu and sets mode to 1.
		Phone.choose(game, game.imageBank.screen, "Выйти");
		assertEquals(4, game.screen);
		assertEquals(1, game.mode);
		// Help opened from the title menu goes back there.
		Phone.choose(game, game.imageBank.menuScreen, "Помощь");
		assertEquals(6, game.screen);
		Phone.press(game, Phone.RSOFT);
		assertEquals(4, game.screen);
	}

	@Test
	public void focusWrapsOverTheButtonsAndFireHandsOnTheFocusedCommand() throws Exception
	{
		GameState game = Phone.village();
		// UP from the first button wraps to the last one, and DOWN wraps back to the first.
		Phone.press(game, Phone.LSOFT, Phone.UP);
		assertEquals("Выйти", game.imageBank.screen.focusedCommand());
		Phone.press(game, Phone.DOWN);
		assertEquals("Продолжить", game.imageBank.screen.focusedCommand());
		Phone.press(game, Phone.FIRE);
		assertEquals(13, game.screen);
	}

	@Test
	public void aMessageShowsItsTextUntilAKeyClosesIt() throws Exception
	{
		GameState game = Phone.village();
		game.imageBank.showMessage("Проверка", 1);
		assertEquals("Проверка", game.messageArgs[0]);
		// Draws the message once before the key press closes it.
		Phone.draw(game);
		Phone.press(game, Phone.LSOFT);
		// LSOFT clears messageArgs and leaves the map screen in place.
		assertNull(game.messageArgs);
		assertEquals(13, game.screen);
	}

	@Test
	public void mapSoftKeysWithThePromptOpenTurnItemsIntoExperienceOrCloseIt() throws Exception
	{
		GameState game = Phone.village();
		game.inventory[29][1] = 2;
		game.inventory[34][1] = 1;
		game.showDialog("Бой", 0, 1);
		// LSOFT with the prompt open empties slot 29 and raises experience to 700.
		Phone.press(game, Phone.LSOFT);
		assertEquals("Приобретен опыт 700", game.messageArgs[0]);
		assertEquals(700, game.exp);
		assertEquals(0, game.inventory[29][1]);
		assertFalse(game.unlocked);
		Phone.press(game, Phone.FIRE);

		game.showDialog("Бой", 0, 1);
		// RSOFT closes the prompt without using any items.
		Phone.press(game, Phone.RSOFT);
		assertFalse(game.unlocked);
		assertEquals(13, game.screen);
	}

	@Test
	public void inBattleModeLeftRefillsFromAReanimatorAndRightLeavesForTheVillage() throws Exception
	{
		GameState game = Phone.village();
		game.showDialog("Бой", 0, 1);
		game.battleMode = true;
		game.values[45] = 3;
		game.inventory[30][1] = 2;
		game.hp = 1;
		// In battle mode LSOFT uses one reanimator from slot 30, restores hp to maxHp and ends
		// battle mode.
		Phone.press(game, Phone.LSOFT);
		assertEquals(game.maxHp, game.hp);
		assertEquals(1, game.inventory[30][1]);
		assertFalse(game.battleMode);

		game.showDialog("Бой", 0, 1);
		game.battleMode = true;
		game.section = 4;
		// In battle mode RSOFT sets exitRequested, and the next tick moves to screen 2 on the way
		// to the village in section 31.
		Phone.press(game, Phone.RSOFT);
		assertTrue(game.exitRequested);
		game.tick();
		assertEquals(2, game.screen);
		Phone.until(game, 13);
		assertEquals(31, game.section);
	}

	@Test
	public void everyViewLoadsAndDrawsAndItsImagePathsResolveThroughTheLookup() throws Exception
	{
		GameState game = Phone.village();
		ImageLookup lookup = new ImageLookup(game.imageBank);
		// Image paths resolve to the same objects the game holds, and an unknown path or an empty
		// string resolves to null.
		assertSame(game.weaponImages[3], lookup.findImage("/wz/3.png"));
		assertSame(game.headImages[0], game.imageBank.mapScreen.getLabel("face0").getImage());
		assertNull(lookup.findImage("/none/1.png"));
		assertNull(lookup.findImage(""));
		String[] views = {"loading", "menu", "map", "field", "pause", "sound", "help", "about", "travel", "weaponlvup", "status", "shop",
				"sms0", "sms1", "sms2", "sms3", "sms4", "sms5", "smsstate"};
		for(int view = 0; view < views.length; view++) {
			// Each view is loaded from /ui/<name>.uid and drawn once, so a file that fails to load
			// or draw throws and fails the test.
			game.imageBank.screen = game.imageBank.uiManager.loadScreen("/ui/" + views[view] + ".uid");
			game.screen = 5;
			Phone.draw(game);
		}
	}
}
