/**
 * Runs a chain of quest stages loaded from three resource tables. Column 1 of each stage holds its
 * status, which goes from 0 through 4. updateStages raises statuses and marks people. startStage
 * moves the current stage from 1 to 2 when game.triggerId matches its start trigger. finishStage
 * moves the active stage from 3 to 4 on its finish trigger, pays its rewards and makes the next
 * stage current. progress mirrors inventory counts and the weapon 0 level for checkCondition.
 */
public final class StageManager
{
	GameState game;

	/**
	 * Each row reads as id, status, start trigger, start event, finish trigger, finish event,
	 * condition mode, condition type, condition index.
	 */
	short[][] stages;

	short[][] stageRewards;

	/**
	 * Indexed by type, then index; each entry is an operator and one or two bounds. The
	 * constructor replaces these placeholders.
	 */
	short[][][] conditions = { { new short[0], new short[0] }, { new short[0], new short[0] }, { new short[0], new short[0] } };

	short[] itemRows;

	String name;

	/**
	 * Entries 0 to 30 copy inventory counts and entry 32 the weapon 0 level. finishStage resets
	 * entry 31.
	 */
	int[] progress = new int[33];

	boolean awaitingCond = false;

	int condValue;

	int activeStage = -1;

	int currentStage = 0;

	int triggeredStage = -1;

	public StageManager(GameState game)
	{
		this.game = game;

		stages = (new ResourceReader(getClass().getResourceAsStream("/thing.txt"))).readTable(0);
		stageRewards = (new ResourceReader(getClass().getResourceAsStream("/thingjl.txt"))).readTable(0);
		conditions = (new ResourceReader(getClass().getResourceAsStream("/thingif.txt"))).readConditionTable();
	}

	public final void syncProgress()
	{
		for(int index = 0; index < 31; index++)
			progress[index] = game.inventory[index][1];

		progress[32] = game.weaponLevels[0];
	}

	/**
	 * Operator 0 tests at least the bound, 1 below it, and 2 equal to it. Any other operator tests
	 * from bound one up to, but not including, bound two, so {3, 5, 10} holds for 5 to 9.
	 */
	public final boolean checkCondition(int type, int index)
	{
		if(conditions[type][index][0] == 0) {
			if(progress[type] >= conditions[type][index][1])
				return true;
			else
				return false;
		} else if (conditions[type][index][0] == 1) {
			if(progress[type] < conditions[type][index][1])
				return true;
			else
				return false;
		} else if (conditions[type][index][0] == 2) {
			if(progress[type] == conditions[type][index][1])
				return true;
			else
				return false;
		} else if (progress[type] >= conditions[type][index][1]
				&& progress[type] < conditions[type][index][2])
				return true;
		return false;
	}

	public final void startStage()
	{
		// Only currentStage can start, and only from status 1.
		if(currentStage < stages.length && game.triggerId == stages[currentStage][2]
			&& stages[currentStage][1] == 1) {
				triggeredStage = currentStage;
				stages[currentStage][1] = 2;
				// Clears every person's marker; updateStages sets them again from stage status.
				for(int index = 0; index < game.people.length; index++)
					game.people[index][12] = 0;
				// A type 31 condition sets awaitingCond and takes condValue from the entry's
				// second bound.
				if(stages[currentStage][6] != -1 && stages[currentStage][7] == 31) {
					awaitingCond = true;
					condValue = conditions[31][stages[currentStage][8]][2];
				}
				activeStage = currentStage;
				if(stages[currentStage][3] != -1) {
					game.eventId = stages[currentStage][3];
					game.playEvent(2);
				}
		}
	}

	public final void finishStage()
	{
		if(activeStage >= 0 && game.triggerId == stages[activeStage][4]
			&& stages[activeStage][1] == 3) {
				stages[activeStage][1] = 4;
				progress[31] = 0;
				awaitingCond = false;
				// The next stage becomes current. updateStages later raises its status from 0 to
				// 1.
				currentStage = activeStage + 1;
				if(stages[activeStage][6] != -1) {
					// For an inventory condition, the required amount is taken back out of that
					// inventory row.
					if(stages[activeStage][7] <= 30) {
						game.inventory[stages[activeStage][7]][1] -= conditions[stages[activeStage][7]][stages[activeStage][8]][1];
					}
				}

				if(currentStage == 100)
					game.finished = true;

				for(int index = 0; index < game.people.length; index++)
					game.people[index][12] = 0;

				// The reward row is matched on stage id. Odd columns give a reward kind and the
				// next column its amount. Kind 0 is experience below level 50, 1 is gold, 2 and 3
				// go to inventory rows 0 and 1, and 4 goes to row 30 and may open the capacity
				// purchase.
				for(int index = 0; index < stageRewards.length; index++) {
					if(stageRewards[index][0] == stages[activeStage][0]) {
						for(int j = 0; j < stageRewards[index].length; j++) {
							if(j % 2 == 1) {
								if(stageRewards[index][j] == 0) {
									if(game.level < 50)
										game.exp += stageRewards[index][j + 1];
									game.messages[game.msgIndex] = ((new StringBuffer()).append("Опыт ").append(stageRewards[index][j + 1])).toString();
									game.msgIndex++;
									if(game.msgIndex >= 3)
										game.msgIndex = 0;
								} else if(stageRewards[index][j] == 1) {
									game.gold += stageRewards[index][j + 1];
									game.refreshGold();
									game.messages[game.msgIndex] = ((new StringBuffer()).append("Золото ").append(stageRewards[index][j + 1])).toString();
									game.msgIndex++;
									if(game.msgIndex >= 3)
										game.msgIndex = 0;
								} else if(stageRewards[index][j] == 2) {
									game.inventory[0][1] += stageRewards[index][j + 1];
									game.messages[game.msgIndex] = ((new StringBuffer()).append("Лечениние ").append(stageRewards[index][j + 1])).toString();
									game.msgIndex++;
									if(game.msgIndex >= 3)
										game.msgIndex = 0;
								} else if(stageRewards[index][j] == 3) {
									game.inventory[1][1] += stageRewards[index][j + 1];
									game.messages[game.msgIndex] = ((new StringBuffer()).append("Мана ").append(stageRewards[index][j + 1])).toString();
									game.msgIndex++;
									if(game.msgIndex >= 3)
										game.msgIndex = 0;
								} else if(stageRewards[index][j] == 4) {
									game.inventory[30][1] += stageRewards[index][j + 1];
									game.messages[game.msgIndex] = ((new StringBuffer()).append("Реаниматор").append(stageRewards[index][j + 1])).toString();
									game.sms.selectCell(30, stageRewards[index][j + 1], 0);
									// If the capacity purchase opened screen 29, msgIndex stays
									// put, so the next message overwrites this one.
									if(game.screen != 29) {
										game.msgIndex++;
										if(game.msgIndex >= 3)
											game.msgIndex = 0;
									}
								}
							}
						}

					}
				}

				if(stages[activeStage][5] != -1) {
					game.eventId = stages[activeStage][5];
					game.playEvent(1);
				}
				activeStage = -1;
		}
	}

	public final void updateStages()
	{
		for(int index = 0; index < stages.length; index++) {
			// Reads the previous row, so row 0 must not start at status 0.
			if(stages[index][1] == 0) {
				if(stages[index - 1][1] == 4)
					stages[index][1] = 1;
			} else if (stages[index][1] == 2) {
				// With no condition (-1) the stage is ready at once. Mode 0 waits for
				// checkCondition. Other modes stay at 2.
				if(stages[index][6] == -1)
					stages[index][1] = 3;
				if(stages[index][6] == 0 && checkCondition(stages[index][7], stages[index][8]))
					stages[index][1] = 3;
			}
			if(stages[index][1] == 1) {
				// People sharing the stage's start trigger are marked 1, and people sharing its
				// finish trigger are marked 2.
				for(int j = 0; j < game.people.length; j++)
					if(game.people[j][10] == stages[index][2])
						game.people[j][12] = 1;

			} else if(stages[index][1] == 3) {
				for(int j = 0; j < game.people.length; j++)
					if(game.people[j][10] == stages[index][4])
						game.people[j][12] = 2;
			}
		}

	}
}
