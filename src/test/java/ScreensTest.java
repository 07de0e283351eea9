/*
 * Walks the hero status form, the merchant's shop, the blacksmith and the travel screen of a fresh
 * village game by key presses, and reads labels through Phone.text and images through getLabel.
 * The screen numbers these tests rely on are 13 back on the map, 25 for travel, 27 for the
 * blacksmith, 28 for the shop and 29 for a purchase flow. game.sms.smsKind tells which purchase
 * flow is open.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The status, shop, weapon and travel screens. */
public class ScreensTest
{
	@Test
	public void statusShowsTheHeroAndItsItemListMovesAndWraps() throws Exception
	{
		GameState game = Phone.village();
		game.hp = 37;
		game.inventory[0][1] = 37;
		game.inventory[1][1] = 5;
		game.inventory[2][1] = 1;
		Phone.press(game, Phone.RSOFT);
		FormScreen status = (FormScreen) game.imageBank.statusScreen;
		Form hero = status.getForm();
		assertEquals("form1", hero.formName);
		assertEquals("37/80", Phone.text(hero, "label42"));
		// An hp of 37 out of 80 gives 37 × 100 / 80 = 46.25, shown as 46.
		assertEquals("46", Phone.text(hero, "progress0"));
		assertEquals("1", Phone.text(hero, "label44"));
		assertEquals("13", Phone.text(hero, "label45"));
		assertEquals("0/200", Phone.text(hero, "label48"));
		assertSame(game.statImages[3], hero.getLabel("label62").getImage());
		assertSame(game.statImages[7], hero.getLabel("label63").getImage());
		assertNull(hero.getLabel("label64").getImage());
		assertSame(game.statImages[5], hero.getLabel("label65").getImage());

		// LEFT switches the status screen to the item list, where label70 shows the name and count
		// from slot 0.
		Phone.press(game, Phone.LEFT);
		Form items = status.getForm();
		assertEquals("Кровь x 37", Phone.text(items, "label70"));
		assertSame(game.cellImages[9], items.getLabel("label133").getImage());
		// DOWN moves the cursor image cellImages[9] from label133 to label134, and the text box
		// shows the selected item's description.
		Phone.press(game, Phone.DOWN);
		assertNull(items.getLabel("label133").getImage());
		assertSame(game.cellImages[9], items.getLabel("label134").getImage());
		assertEquals("Восстанавливает ману", Phone.text(items, "textbox0"));
		// Three kinds of item are held, so from row 1 two more DOWN presses pass row 2 and wrap to
		// row 0, and UP from row 0 wraps to row 2.
		Phone.press(game, Phone.DOWN, Phone.DOWN);
		assertEquals(0, game.values[1]);
		Phone.press(game, Phone.UP);
		assertEquals(2, game.values[1]);
		Phone.press(game, Phone.RSOFT);
		assertEquals(13, game.screen);
	}

	@Test
	public void theShopSellsWhatTheGoldCoversUpTo99() throws Exception
	{
		GameState game = Phone.village();
		Phone.choose(game, game.imageBank.mapScreen, "Купец");
		assertEquals(28, game.screen);
		// FIRE asks for an amount in a dialog titled "Сумма".
		Phone.press(game, Phone.FIRE);
		assertEquals("Сумма", game.dialogTitle);
		// Key code 51 is the digit 3, so 3 items are bought; gold falls from 500 to 200, which
		// makes each item cost 100.
		Phone.press(game, 51, Phone.LSOFT);
		assertEquals(200, game.gold);
		assertEquals(3, game.inventory[0][1]);
		assertFalse(game.unlocked);

		game.gold = 250;
		// Three more would cost 300, more than the 250 held, so the purchase is refused and
		// neither gold nor the count changes.
		Phone.press(game, Phone.FIRE, 51, Phone.LSOFT);
		assertEquals("Не хватает золота!", game.messageArgs[0]);
		assertEquals(3, game.inventory[0][1]);
		assertEquals(250, game.gold);
		Phone.press(game, Phone.FIRE);

		game.gold = 50;
		// With 50 gold, less than one item's price, FIRE opens purchase flow 3 directly, and RSOFT
		// returns to the shop.
		Phone.press(game, Phone.FIRE);
		assertEquals(29, game.screen);
		assertEquals(3, game.sms.smsKind);
		Phone.press(game, Phone.RSOFT);
		assertEquals(28, game.screen);

		game.gold = 500;
		game.inventory[0][1] = 99;
		// With 99 already held the shop shows its full message before any amount is asked.
		Phone.press(game, Phone.FIRE);
		assertEquals("Заполнено!", game.messageArgs[0]);
		Phone.press(game, Phone.FIRE, Phone.RIGHT);
		Form held = ((FormScreen) game.imageBank.shopScreen).getForm();
		assertEquals("Кровь", Phone.text(held, "label41"));
		assertEquals("10", Phone.text(held, "label36"));
		assertEquals("99", Phone.text(held, "label103"));
	}

	@Test
	public void aSeventhKindOfItemInTheShopOpensTheBagFlow() throws Exception
	{
		GameState game = Phone.village();
		// Slots 2 to 7 give six kinds of item, so buying from slot 0 would add a seventh and opens
		// purchase flow 5.
		for(int slot = 2; slot < 8; slot++)
			game.inventory[slot][1] = 1;
		Phone.choose(game, game.imageBank.mapScreen, "Купец");
		Phone.press(game, Phone.FIRE);
		assertEquals(29, game.screen);
		assertEquals(5, game.sms.smsKind);
		// Three LSOFT presses go through the flow and return to the shop, after which bagCapacity
		// reads 6.
		Phone.press(game, Phone.LSOFT, Phone.LSOFT, Phone.LSOFT);
		assertEquals(28, game.screen);
		assertEquals(6, game.bagCapacity);
	}

	@Test
	public void theBlacksmithShowsTheWeaponAndItsNextLevel() throws Exception
	{
		GameState game = Phone.village();
		Phone.choose(game, game.imageBank.mapScreen, "Кузнец");
		assertEquals(27, game.screen);
		Screen smithy = game.imageBank.screen;
		// Label43 shows the weapon's level and label52 the next level.
		assertEquals("1", Phone.text(smithy, "label43"));
		assertEquals("2", Phone.text(smithy, "label52"));
		// Label50 shows ten times weaponStats[0][3][1], and label53 shows weaponStats[0][0][1].
		assertEquals(Integer.toString(game.weaponStats[0][3][1] * 10), Phone.text(smithy, "label50"));
		assertEquals(Integer.toString(game.weaponStats[0][0][1]), Phone.text(smithy, "label53"));
		// At weapon level 10 the next-level fields show "--" once refresh redraws the screen.
		game.weaponLevels[0] = 10;
		game.refresh();
		assertEquals("--", Phone.text(smithy, "label52"));
		assertEquals("--", Phone.text(smithy, "label53"));
		Phone.press(game, Phone.RSOFT);
		assertEquals(13, game.screen);
	}

	@Test
	public void travelPicksAStageWithItsEnemiesAndPriceOrTheVillage() throws Exception
	{
		GameState game = Phone.village();
		Phone.choose(game, game.imageBank.mapScreen, "Дорога");
		assertEquals(25, game.screen);
		// Six RIGHT presses reach the stage named "Бамбук—1", which lists its enemies and a price
		// of 60 gold.
		Phone.press(game, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		Screen travel = game.imageBank.screen;
		assertEquals("Бамбук—1", Phone.text(travel, "label6"));
		assertEquals("Л.Мышь  Волк", Phone.text(travel, "label7"));
		assertEquals("Путешествие 60 зол.", Phone.text(travel, "label8"));
		Phone.press(game, Phone.RSOFT);
		assertEquals(13, game.screen);
		Phone.choose(game, game.imageBank.mapScreen, "Дорога");
		// Seven LEFT presses from a freshly opened travel screen reach stage 32, the village.
		Phone.press(game, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.LEFT);
		assertEquals(32, game.stage);
		assertEquals("Поселок", Phone.text(game.imageBank.screen, "label6"));
		Phone.press(game, Phone.FIRE);
		// Travelling to the village waits for the map screen and lands in section 31.
		Phone.until(game, 13);
		assertEquals(31, game.section);
	}
}
