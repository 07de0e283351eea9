/*
 * Drives quest stages in a fresh village game, either by talking to named people on the map or by
 * setting StageManager fields and calling finishStage or checkCondition directly. Column 1 of a
 * quest.stages row is read as the stage's status, and 4 marks a finished stage. Column 1 of an
 * inventory row is read as an item count. Each test builds its own game, so stage state never
 * carries from one test to the next.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Quests: the village's people start and finish the stages of the tables; conditions and rewards. */
public class QuestTest
{
	/**
	 * Closes an open message with FIRE first so the choice on the map screen reaches the named
	 * person, which lets talks follow one another after a stage shows its reward messages.
	 */
	private static void talk(GameState game, String person)
	{
		if(null != game.messageArgs) Phone.press(game, Phone.FIRE);
		Phone.choose(game, game.imageBank.mapScreen, person);
	}

	@Test
	public void aTalkStageStartsAtOnePersonAndFinishesAtAnotherWithItsRewards() throws Exception
	{
		GameState game = Phone.village();
		Screen map = game.imageBank.mapScreen;
		// A "!" over a person offers a stage to start; after the first talk mark0 clears and mark4
		// shows "?" where the stage finishes.
		assertEquals("!", Phone.text(map, "mark0"));
		talk(game, "Староста");
		assertEquals(2, game.messageArgs.length);
		assertEquals("", Phone.text(map, "mark0"));
		assertEquals("?", Phone.text(map, "mark4"));
		talk(game, "Мать");
		assertEquals("Опыт 100", Phone.text(map, "msg0"));
		assertEquals("Золото 50", Phone.text(map, "msg1"));
		// Gold goes from 500 to 550, so the village starts the hero with 500 gold and the reward
		// adds 50.
		assertEquals(100, game.exp);
		assertEquals(550, game.gold);
		// The person who finished the stage now offers the next one.
		assertEquals("!", Phone.text(map, "mark4"));
	}

	@Test
	public void anItemStageFinishesOnlyWhileItsConditionHoldsAndTakesTheItems() throws Exception
	{
		GameState game = Phone.village();
		talk(game, "Староста");
		talk(game, "Мать");
		// The second talk with the mother starts stage 1, which needs 3 of the item in slot 0;
		// holding 2 leaves the status at 2.
		talk(game, "Мать");
		game.inventory[0][1] = 2;
		talk(game, "Купец");
		assertEquals(2, game.quest.stages[1][1]);
		// Returns to the map from the screen the merchant opened, so the next talk can reach him
		// again.
		Phone.press(game, Phone.RSOFT);
		game.inventory[0][1] = 3;
		talk(game, "Купец");
		// With 3 of 3 held the stage finishes, all 3 are taken from slot 0, and slot 1 receives 2
		// as the reward.
		assertEquals(4, game.quest.stages[1][1]);
		assertEquals(0, game.inventory[0][1]);
		assertEquals(2, game.inventory[1][1]);
	}

	@Test
	public void aReanimatorRewardIntoAFullBagIsHeldBackByPurchaseFlowFive() throws Exception
	{
		GameState game = Phone.village();
		for(int stage = 0; stage < 3; stage++)
			game.quest.stages[stage][1] = 4;
		game.quest.currentStage = 3;
		// Slot 2 and slots 4 to 9 hold items, which fills the bag before the stage's reanimator
		// reward for slot 30 arrives.
		game.inventory[2][1] = 2;
		for(int slot = 4; slot < 10; slot++)
			game.inventory[slot][1] = 1;
		talk(game, "Малыш");
		talk(game, "Кузнец");
		// The finish stops on purchase flow 5 rather than adding the item, so slot 30 stays empty.
		assertEquals(29, game.screen);
		assertEquals(5, game.sms.smsKind);
		assertEquals(0, game.inventory[30][1]);
		assertEquals(1, game.selection[1]);
	}

	@Test
	public void theQuestTabShowsTheStageUnderWay() throws Exception
	{
		GameState game = Phone.village();
		Phone.press(game, Phone.RSOFT, Phone.RIGHT, Phone.RIGHT);
		Form form = ((FormScreen) game.imageBank.statusScreen).getForm();
		assertEquals("form3", form.formName);
		// Label35 is empty while no stage is under way.
		assertEquals("", Phone.text(form, "label35"));
		Phone.press(game, Phone.RSOFT);

		game.inventory[0][1] = 2;
		game.tick();
		String[] expected = {"Поговорить с Мать !", "Кровь 2/3", "Волк 0/5", "Поднять уровень оружия"};
		int[] stages = {0, 1, 5, 6};
		for(int stage = 0; stage < stages.length; stage++) {
			// Setting activeStage picks the stage the tab describes; stage 1 counts the 2 held
			// items against the 3 it needs.
			game.quest.activeStage = stages[stage];
			Phone.press(game, Phone.RSOFT, Phone.RIGHT, Phone.RIGHT);
			assertEquals(expected[stage], Phone.text(form, "label35"));
			Phone.press(game, Phone.RSOFT);
		}
		// activeStage is still 6 after the loop, so the tab shows that stage's person, its two
		// rewards, an empty third reward line, and the text from row 6 of /rwjx/0.txt.
		Phone.press(game, Phone.RSOFT, Phone.RIGHT, Phone.RIGHT);
		assertEquals("Кузнец", Phone.text(form, "label44"));
		assertEquals("Опыт  500", Phone.text(form, "label53"));
		assertEquals("Деньги 500", Phone.text(form, "label61"));
		assertEquals("", Phone.text(form, "label69"));
		assertEquals(ResourceReader.load("/rwjx/0.txt")[6][0], Phone.text(form, "textbox0"));
	}

	@Test
	public void checkConditionTestsAtLeastBelowEqualAndRange() throws Exception
	{
		StageManager quest = Phone.village().quest;
		// Read from the rows: type 0 holds at 3 but not at 2, type 32 holds at 4 but not at 5,
		// type 2 holds at 2 but not at 3, and type 3 holds at 2 and 4 but not at 1 or 5.
		int[][] cases = { // type, index, progress, holds
				{0, 0, 3, 1}, {0, 0, 2, 0}, {32, 0, 4, 1}, {32, 0, 5, 0}, {2, 0, 2, 1}, {2, 0, 3, 0},
				{3, 0, 1, 0}, {3, 0, 2, 1}, {3, 0, 4, 1}, {3, 0, 5, 0}};
		for(int i = 0; i < cases.length; i++) {
			quest.progress[cases[i][0]] = cases[i][2];
			assertEquals("case " + i, cases[i][3] == 1, quest.checkCondition(cases[i][0], cases[i][1]));
		}
	}

	@Test
	public void finishingGivesEachRewardKindAndTakesTheRequiredItems() throws Exception
	{
		GameState game = Phone.village();
		StageManager quest = game.quest;
		game.inventory[0][1] = 3;
		game.inventory[2][1] = 2;
		game.inventory[3][1] = 3;
		for(int stage = 0; stage < 7; stage++) {
			// Experience stops at level 50, its message stays.
			if(stage == 4) game.level = 50;
			// Each stage is set to status 3 just before finishStage, and the finish moves it to 4.
			quest.stages[stage][1] = 3;
			quest.activeStage = stage;
			game.triggerId = quest.stages[stage][4];
			quest.finishStage();
			assertEquals(4, quest.stages[stage][1]);
		}
		assertEquals(100, game.exp);
		// Starting gold of 500 plus the four gold rewards.
		assertEquals(500 + 50 + 100 + 200 + 500, game.gold);
		assertEquals(3, game.inventory[0][1]);
		assertEquals(2, game.inventory[1][1]);
		assertEquals(0, game.inventory[2][1]);
		assertEquals(1, game.inventory[3][1]);
		assertEquals(1, game.inventory[30][1]);
		// Seven finishes advance currentStage to 7, and no stage is left active.
		assertEquals(7, quest.currentStage);
		assertEquals(-1, quest.activeStage);
		// messages is read as a ring of three slots: the gold message is the newest and the
		// experience message the one before it.
		assertEquals("Золото 500", game.messages[(game.msgIndex + 2) % 3]);
		assertEquals("Опыт 500", game.messages[(game.msgIndex + 1) % 3]);
	}
}
