/**
 * Runs in-game SMS purchases. startSmsFlow shows the popup for a purchase kind on screen 29, and
 * sendSms sends a text through smsSender. While phase is 1, onSmsResult applies the reward for
 * smsKind and subStage. It then moves phase to 2 on failure, to 3 when the purchase is complete,
 * or to 4 when the first of two required messages succeeds. flags holds purchase state: 0 and
 * per-stage entries for kind 0, 31 and 32 for kinds 4 and 5, counters 34 to 36 for two-message
 * purchases, and 37 onward per weapon.
 */
public final class SmsFlow
{
	GameState game;

	private SmsSender smsSender = null;

	int subStage = 0;

	public int smsKind = 0;

	public int phase = 0;

	public byte[] flags = new byte[41];

	public SmsFlow(GameState game)
	{
		this.game = game;
		try {
			smsSender = new SmsSender(this);
			// If setup throws ClassNotFoundException, the exception is swallowed and smsSender
			// stays null.
			smsSender.open("sms://");
		} catch(java.lang.ClassNotFoundException e){}
	}

	public final void startSmsFlow(int kind)
	{
		// Kinds 1 to 3 always start. Kind 0 starts only while flags[0] and the flag at
		// game.stage are clear, and kinds 4 and 5 only while flags 31 and 32 are clear.
		if( (kind != 0 && kind < 4)
		|| (kind == 0 && flags[0] == 0 && flags[game.stage] == 0)
		|| (kind == 4 && flags[31] == 0)
		|| (kind == 5 && flags[32] == 0) ) {
			// Keeps the screen that was showing before the purchase screen 29 replaces it.
			savedPhase = game.screen;
			game.screen = 29;
			phase = 0;
			smsKind = kind;
			game.imageBank.setPopup("sms" + kind + ".uid");
		}
	}

	public final void selectCell(int row, int col, int mode)
	{
		// Acts only while the bag holds 6 and the capacity purchase (flags[32]) has not succeeded.
		if(game.bagCapacity != 6 || flags[32] != 0) return;

		int modeCopy = mode;
		int rowCopy = row;

		// Counts rows with a positive count. With mode -1, the given row also counts even if it is
		// empty, so five filled rows plus that row give 6, which is not over capacity.
		game.bagUsed = 0;
		for(int index = 0; index < game.inventory.length; index++) {
			if(game.inventory[index][1] > 0 || (modeCopy == -1 && index == rowCopy))
				game.bagUsed++;
		}

		// On overflow, the row and count are parked in selection and the row is emptied. A
		// successful kind 5 purchase restores the count, capped at 99. With mode -1 the parked
		// count is 0.
		if(game.bagUsed > game.bagCapacity) {
			game.selection[0] = row;
			game.selection[1] = col;
			game.inventory[row][1] = 0;
			if(mode == -1) game.selection[1] = 0;
			startSmsFlow(5);
		}
	}

	public final void onSmsResult(boolean success)
	{
		if(phase == 1) {
			if(success) {
				if(smsKind == 0) {
					if(subStage == 0) {
						// Needs two successful messages. The first makes the counter 1 and sets
						// phase 4. The second sets flags[0], which blocks kind 0 flows for every
						// stage.
						flags[34]++;
						if(flags[34] == 1) phase = 4;
						else if(flags[34] == 2) {
							flags[0] = 1;
							phase = 3;
						}
					} else {
						flags[game.stage] = 1;
						phase = 3;
					}
				} else if(smsKind == 4) {
					flags[31] = 1;
					phase = 3;
				} else if(smsKind == 5) {
					flags[32] = 1;
					game.inventory[game.selection[0]][1] = game.selection[1];
					if(game.inventory[game.selection[0]][1] > 99)
						game.inventory[game.selection[0]][1] = 99;
					game.bagCapacity = 99;
					phase = 3;
				} else if(smsKind == 1) {
					// Weapon 0 needs 1 success, weapon 2 needs 3, and the others need 2. A counter
					// already at its total resets first, so weapon 1 goes 1 (phase 4), then 2
					// (level 10), then back to 1.
					if(game.currentWeapon == 2) {
						if(flags[37 + game.currentWeapon] >= 3)
							flags[37 + game.currentWeapon] = 0;
					} else if(game.currentWeapon == 0) {
						if(flags[37 + game.currentWeapon] >= 1)
							flags[37 + game.currentWeapon] = 0;
					} else {
						if(flags[37 + game.currentWeapon] >= 2)
							flags[37 + game.currentWeapon] = 0;
					}
					flags[37 + game.currentWeapon]++;
					if(game.currentWeapon == 0) {
						if(flags[37 + game.currentWeapon] == 1) {
							game.weaponLevels[game.currentWeapon] = 10;
							phase = 3;
						}
					} else if(game.currentWeapon == 1 || game.currentWeapon == 3) {
						if(flags[37 + game.currentWeapon] == 1) phase = 4;
						else if(flags[37 + game.currentWeapon] == 2) {
							game.weaponLevels[game.currentWeapon] = 10;
							phase = 3;
						}
					} else if(game.currentWeapon == 2) {
						if(flags[37 + game.currentWeapon] == 1) phase = 4;
						else if(flags[37 + game.currentWeapon] == 2) phase = 4;
						else if(flags[37 + game.currentWeapon] == 3) {
							game.weaponLevels[game.currentWeapon] = 10;
							phase = 3;
						}
					}
				} else if(smsKind == 2) {
					if(subStage == 0) {
						game.curX = game.homeX;
						game.curY = game.homeY;
						game.returnHome = true;
						game.moveState[3] = 0;
						// The experience bonus applies only below level 50.
						if(game.level < 50)
							game.exp += 10000;
						phase = 3;
					} else if(subStage == 1) {
						flags[35]++;
						if(flags[35] == 1) phase = 4;
						else if(flags[35] == 2) {
							game.curX = game.homeX;
							game.curY = game.homeY;
							game.returnHome = true;
							game.moveState[3] = 0;
							game.level = 50;
							game.refreshStats(50);
							game.curX = game.homeX;
							game.curY = game.homeY;
							phase = 3;
						}
					}
				} else if(smsKind == 3) {
					if(subStage == 0) {
						game.gold += 10000;
						phase = 3;
					} else if(subStage == 1) {
						flags[36]++;
						if(flags[36] == 1) phase = 4;
						else if(flags[36] == 2) {
							game.gold += 100000;
							phase = 3;
						}
					}
					// Runs on every kind 3 success, including the first of two messages, when gold
					// is unchanged.
					game.refreshGold();
				}

				if(phase == 3) {
					// Phases 3 and 4 both show the result view; only phase 3 shows the success text.
					game.imageBank.setPopup("smsstate.uid");
					game.imageBank.popupScreen.getLabel("textbox0").setText("Успех!");
				} else if(phase == 4) {
					game.imageBank.setPopup("smsstate.uid");
				}

				try {
					// Kinds 1 to 3 also open panel 1 before refreshing.
					if(smsKind > 0 && smsKind <= 3) {
						game.showPanel(1);
						game.refresh();
					} else {
						game.refresh();
					}
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				phase = 2;
				game.imageBank.setPopup("smsstate.uid");
				game.imageBank.popupScreen.getLabel("textbox0").setText("Увы! Неудача!");
			}
		}
	}

	public final void sendSms(int type, int value)
	{
		// The type picks the service number. The body joins a code, value and player code. Other
		// types send nothing.
		if(type == 2)
			smsSender.send("10000001", "SERVICE_CODE_A" + value + game.player.getPlayerCode(), null);
		else if(type == 1)
			smsSender.send("10000002", "SERVICE_CODE_B" + value + game.player.getPlayerCode(), null);
	}

	int savedPhase;
}
