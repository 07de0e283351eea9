/*
 * Fills the labels of the game's UI screens from the shared GameState (game) and turns soft-key
 * and menu commands back into changes to that state. Each update method first checks game.screen,
 * and sometimes the mode or the form name, so it does nothing while another screen is active.
 * Screens are built through UiManager from files under /ui/ and stored in the public Screen
 * fields. The status and shop lists share items, scrollTop and game.values[1] as the cursor:
 * clearLists rebuilds the rows, moveCursor moves the cursor and the window, and fillGroup draws
 * them. openStatus loads texts that updateStatus later reads, and leaving screen 26 drops them. On
 * screen 29, onCommand runs the game.sms popup flow through onSmsChoice, which sets phase 1 and
 * calls sendSms.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class ImageBank {
    GameState game;
    /**
     * Rows for the status list and the shop list. Each element is the game.inventory row itself
     * (Vector stores the reference), read as entry[0] item id and entry[1] count. clearLists
     * rebuilds it.
     */
    Vector items;
    /**
     * Written only when a shop purchase lacks gold and sms flow 3 starts, where it is set to 0.
     */
    int selectedCost;
    /**
     * Index in items of the first drawn row. moveCursor keeps game.values[1] between scrollTop and
     * scrollTop + maxOffset.
     */
    int scrollTop;
    /**
     * Exclusive end index of the rows fillGroup draws: items.size(), capped at scrollTop + rows.
     */
    int visibleCount;
    /**
     * Item id of the highlighted shop row (from fillGroup) or the inventory slot of the chosen
     * goods (from onCommand).
     */
    int selectedItem;
    /**
     * Label numbers for the three menu image slots, so slot 0 draws into "label2", slot 1 into
     * "label3" and slot 2 into "label6".
     */
    private byte[] labelIndexes = new byte[]{2, 3, 6};
    /**
     * One row per value of game.values[1] on the title menu. Each entry is an image index, or -1
     * for an empty slot.
     */
    private byte[][] menuImageIndexes = new byte[][]{{47, 8, -1}, {14, 8, -1}, {-1, -1, 9}, {-1, -1, 12}, {-1, -1, 13}, {11, 8, -1}};
    /**
     * Inventory slot for each goods choice on the shop's first form: choices 0, 1 and 2 map to
     * slots 0, 1 and 30.
     */
    private byte[] goodsSlots;
    /**
     * Ten-int buffer. openStatus zeroes it and updateStatus passes it to GameState.fill.
     */
    private int[] scratch;
    /**
     * Indexed by game.currentWeapon. Four entries, so currentWeapon must be 0 to 3 wherever this
     * table is read.
     */
    private String[] weaponNames;
    /**
     * Indexed by enemy type, with 19 entries (0 to 18). updateStageLabels uses 17 for stage 6 and
     * 18 for stages whose special flag is 4.
     */
    String[] enemyNames;
    /**
     * Per-weapon text for the status weapon page, four single-space entries.
     */
    private String[] notes;
    /**
     * Indexed by column 4 of a quest stage row, five entries.
     */
    String[] npcNames;
    /**
     * Indexed by the stat id in a stage reward pair, five entries.
     */
    private String[] statNames;
    /**
     * One name per block of six stages: stages 1 to 6 use index 0, stages 7 to 12 use index 1, and
     * so on up to stage 30.
     */
    private String[] locationNames;
    /**
     * Per-weapon text shown in label50 of the weapon popup.
     */
    private String[] cracksText;
    /**
     * Price labels of the five visible shop rows, filled by fillGroup for group 1 and blanked by
     * clearLists(1).
     */
    private String[] priceLabelIds;
    /**
     * Icon label per visible row. Row 0 holds the six status list rows (group 0) and row 1 the
     * five shop rows (group 1).
     */
    private String[][] iconLabelIds;
    /**
     * Name label per visible row, split into groups the same way as iconLabelIds.
     */
    private String[][] nameLabelIds;
    /**
     * Cursor label per visible row. fillGroup clears them all and then marks only the row at
     * game.values[1].
     */
    private String[][] cursorLabelIds;
    /**
     * Row 0 holds the label numbers for the current level's stats and row 1 those for the next or
     * maximum level. Column 3 shows weaponStats row 4, not row 3.
     */
    private byte[][] statLabelNums;
    /**
     * Row 0 is the gold price of each goods choice, compared with game.gold. Row 1 is indexed by
     * item id and shown divided by 10.
     */
    short[][] prices;
    /**
     * 0 after form0 of the shop was shown and 1 on form1. Going from 0 to 1 rebuilds items through
     * clearLists(1).
     */
    private int shopMode;
    /**
     * Six lines for status form3, built by openStatus only while a quest stage is active.
     */
    private String[] infoTexts;
    /**
     * Loaded from /rwjx/<activeStage / 10>.txt. Row activeStage % 10, column 0, is the stage text.
     */
    private String[][] storyText;
    /**
     * Loaded from /rwjx/daoju.txt. Rows are indexed by item id, and column 0 is the description
     * shown in textbox0.
     */
    private String[][] itemText;
    /**
     * The three enemy name slots on the stage screen. Slots with no name stay "".
     */
    private String[] enemyLines;
    private int enemyCount;
    private int attack;
    private int totalDamage;
    int selectedGoods;
    /**
     * Set from game.rng when the sound screen opens.
     */
    int soundIndex;
    /**
     * Number of zero entries among game.sms.flags[1] to [30], shown by updatePopup.
     */
    private int lockedStages;
    public UiManager uiManager;
    public Screen screen;
    public Screen mapScreen;
    public Screen menuScreen;
    public Screen progressScreen;
    public Screen statusScreen;
    public Screen shopScreen;
    public Screen popupScreen;

    /**
     * Fixes the UI size at 240x320 and installs an ImageLookup bound to this instance. Only the
     * loading screen is built here; the other screens load when they are first needed.
     */
    public ImageBank(GameState gameState) {
        goodsSlots = new byte[]{0, 1, 30};
        scratch = new int[10];
        weaponNames = new String[]{"\u041a\u0438\u043d\u0436\u0430\u043b",
                "\u0413\u0430\u043d \u0426\u0437\u044f\u043d \u0426\u0437\u044f\u043d\u044c",
                "\u041f\u0430\u043b\u0430\u0448", "\u041c\u0435\u0447"};
        enemyNames = new String[]{"\u041c\u0435\u0447\u043d\u0438\u043a",
                "\u0429\u0438\u0442\u043e\u043d\u043e\u0441\u0435\u0446", "\u041b\u0443\u0447\u043d\u0438\u043a",
                "\u0421\u043e\u043b\u0434\u0430\u0442 \u043c\u0435\u0447\u043d\u0438\u043a",
                "\u0412\u043e\u0440\u043e\u043d", "\u041b.\u041c\u044b\u0448\u044c", "\u0412\u043e\u043b\u043a",
                "\u0415\u0436", "\u041d\u0438\u043d\u0434\u0437\u044f", "\u0411\u0430\u043d\u0434\u0438\u0442",
                "\u041c\u0435\u0445\u0430\u043d\u0443\u0441",
                "\u0421\u0443\u043f\u0435\u0440 \u041d\u0438\u043d\u0434\u0437\u044f",
                "\u041f\u0435\u043d\u043d\u0438 \u0428\u043e\u0443",
                "\u041c\u0435\u0445\u0430\u043d\u0438\u0447\u0435\u0441\u043a\u0438\u0439 \u0431\u043e\u0433",
                "\u041b\u0435\u0432\u044b\u0439", "\u0410\u0440\u043c", "\u0427\u0443",
                "\u0413\u043b\u0430\u0432\u0430\u0440\u044c", "\u0411\u043b\u043e\u0445\u0430"};
        notes = new String[]{" ", " ", " ", " "};
        npcNames = new String[]{"\u0421\u0442\u0430\u0440\u043e\u0441\u0442\u0430", "\u041a\u0443\u043f\u0435\u0446",
                "\u041c\u0430\u043b\u044b\u0448", "\u041a\u0443\u0437\u043d\u0435\u0446", "\u041c\u0430\u0442\u044c"};
        statNames = new String[]{"\u041e\u043f\u044b\u0442 ", "\u0414\u0435\u043d\u044c\u0433\u0438",
                "\u041b\u0435\u0447\u0435\u043d\u0438\u0435", "\u041c\u0430\u043d\u0430",
                "\u0416\u0438\u0437\u043d\u044c \u043d\u0430"};
        locationNames = new String[]{"\u041e\u043a\u0440\u0430\u0438\u043d\u044b", "\u0411\u0430\u043c\u0431\u0443\u043a",
                "\u0413\u043e\u0440\u043e\u0434", "\u0417\u0430\u0441\u0442\u0430\u0432\u0430",
                "\u0414\u0432\u043e\u0440\u0435\u0446"};
        cracksText = new String[]{"2 \u0442\u0440\u0435\u0449\u0438\u043d\u0430", "4 \u0442\u0440\u0435\u0449\u0438\u043d\u0430",
                "6-\u0431\u0440\u0435\u0439\u043a", "4 \u0442\u0440\u0435\u0449\u0438\u043d\u0430"};
        priceLabelIds = new String[]{"label36", "label45", "label54", "label63", "label72"};
        iconLabelIds = new String[][]{{"label126", "label127", "label128", "label129", "label130", "label131"}, {"label90", "label91", "label92", "label93", "label94"}};
        nameLabelIds = new String[][]{{"label70", "label81", "label90", "label99", "label108", "label117"}, {"label41", "label50", "label59", "label68", "label77"}};
        cursorLabelIds = new String[][]{{"label133", "label134", "label135", "label136", "label137", "label138"}, {"label97", "label98", "label99", "label100", "label101"}};
        statLabelNums = new byte[][]{{44, 45, 46, 49}, {53, 54, 55, 56}};
        prices = new short[][]{{100, 100, 9999}, {100, 100, 60, 80, 70, 120, 100, 110, 160, 150, 140, 200, 180, 190, 220, 240, 230, 300, 600, 850, 1300, 1800, 50, 90, 130, 170, 210, 0, 250, 0, 9999, 0, 0, 0, 0}};
        enemyLines = new String[3];
        selectedGoods = -1;
        screen = null;
        mapScreen = null;
        menuScreen = null;
        progressScreen = null;
        statusScreen = null;
        shopScreen = null;
        game = gameState;
        uiManager = UiManager.create(this);
        UiManager.setSize(240, 320);
        UiManager.setImageLookup(new ImageLookup(this));
        if (null == progressScreen) {
            progressScreen = uiManager.loadScreen("/ui/loading.uid");
        }
    }

    /**
     * Loads /ui/<name> into screen. Clearing the field first means a failing load leaves screen
     * null instead of pointing at the old screen.
     */
    public final void setScreen(String name) {
        screen = null;
        screen = uiManager.loadScreen(String.valueOf(new StringBuffer().append("/ui/").append(name).toString()));
    }

    /**
     * Same as setScreen, but the result goes into popupScreen, which is drawn over the current
     * screen.
     */
    public final void setPopup(String name) {
        popupScreen = null;
        popupScreen = uiManager.loadScreen(String.valueOf(new StringBuffer().append("/ui/").append(name).toString()));
    }

    /**
     * Only in mode 1 on the pause screen (14): six fixed labels get image 50 or 51.
     */
    public final void updateScreenLabels() {
        if (game.mode == 1 && game.screen == 14 && null != screen) {
            screen.getLabel("label10").setImage(game.images[50]);
            screen.getLabel("label11").setImage(game.images[50]);
            screen.getLabel("label26").setImage(game.images[50]);
            screen.getLabel("label13").setImage(game.images[51]);
            screen.getLabel("label14").setImage(game.images[51]);
            screen.getLabel("label28").setImage(game.images[51]);
        }
    }

    /**
     * Fills the sms popup for the current smsKind and phase, then repaints. Nothing happens when
     * no popup is loaded.
     */
    public final void updatePopup() {
        if (null != popupScreen) {
            // For kind 0, the popup shows how many of stage flags 1 to 30 are still 0. With flags
            // 1 to 28 set and 29 and 30 clear, it shows 2.
            if (game.sms.smsKind == 0 && game.sms.phase == 0) {
                lockedStages = 0;
                for (int slot = 1; slot < 31; ++slot) {
                    if (game.sms.flags[slot] != 0) continue;
                    ++lockedStages;
                }
                popupScreen.getLabel("label25").setText(Integer.toString(lockedStages));
            } else if (game.sms.smsKind == 3 && game.sms.phase == 0) {
                popupScreen.getLabel("label25").setText(Integer.toString(game.gold));
            }
            // Label changes apply only in phase 0, before any choice is made.
            if (game.sms.phase == 0) {
                // Kinds 0, 2 and 3 each have a flag (34, 35 and 36). While that flag is not 1, the
                // popup blanks label29 for kind 0 or label30 for the others.
                if (game.sms.smsKind == 0 && game.sms.flags[34] != 1 || game.sms.smsKind == 2 && game.sms.flags[35] != 1 || game.sms.smsKind == 3 && game.sms.flags[36] != 1) {
                    if (game.sms.smsKind == 0) {
                        popupScreen.getLabel("label29").setText("");
                    } else {
                        popupScreen.getLabel("label30").setText("");
                    }
                } else if (game.sms.smsKind == 1) {
                    // The counter text appears for weapons 1 and 3 only when flags[weapon + 37] is
                    // 1, and for weapon 2 when that flag is neither 0 nor 3. Weapon 0 and every
                    // other case get the fixed text.
                    if (game.currentWeapon != 0 && (game.currentWeapon != 1 && game.currentWeapon != 3 || game.sms.flags[game.currentWeapon + 37] == 1) && (game.currentWeapon != 2 || game.sms.flags[game.currentWeapon + 37] != 0) && (game.currentWeapon != 2 || game.sms.flags[game.currentWeapon + 37] != 3)) {
                        // Weapons 1 and 3 show the count out of 2, weapon 2 out of 3.
                        if (game.currentWeapon != 2) {
                            popupScreen.getLabel("label67").setText(String.valueOf(new StringBuffer().append("\u0421\u043b\u043e\u043c\u0430\u043b\u0441\u044f").append(game.sms.flags[game.currentWeapon + 37]).append("/2, \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?").toString()));
                        } else {
                            popupScreen.getLabel("label67").setText(String.valueOf(new StringBuffer().append("\u0421\u043b\u043e\u043c\u0430\u043b\u0441\u044f").append(game.sms.flags[game.currentWeapon + 37]).append("/3 \u043f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c?").toString()));
                        }
                    } else {
                        popupScreen.getLabel("label67").setText("\u0412\u0437\u043b\u043e\u043c\u0430\u0442\u044c \u0438\u0433\u0440\u0443?");
                    }
                }
            }
            popupScreen.repaint();
        }
    }

    /**
     * Handles choice 0 or 1 in the sms popup. Without game.unlocked it only opens a dialog.
     * Otherwise it records the choice as subStage, moves to phase 1, swaps in smsstate.uid and
     * calls sendSms(first, second) by kind. The first argument is 1 or 2 and the second is derived
     * from kind. Finally it calls game.update().
     */
    private void onSmsChoice(int choice) {
        SmsFlow smsFlow;
        int subStage;
        int kind;
        ImageBank imageBank;
        block60 : {
            if (!game.unlocked) {
                game.showDialog("\u0412\u0437\u043b\u043e\u043c\u0430\u0442\u044c \u0438\u0433\u0440\u0443", 0, 1);
                return;
            }
            game.sms.subStage = choice;
            game.sms.phase = 1;
            // imageBank is just this; the rest reads the same fields through it.
            imageBank = this;
            imageBank.setPopup("smsstate.uid");
            smsFlow = imageBank.game.sms;
            kind = imageBank.game.sms.smsKind;
            subStage = imageBank.game.sms.subStage;
            // The first block handles only kind 0. After it, control falls into the second block,
            // which has no case for kind 0.
            if (kind != 0) break block60;
            // Kind 0: choice 0 gives sendSms(2, 2), but only while flags[34] is 0 or 1. Choice 1
            // gives sendSms(1, 1).
            if (subStage == 0) {
                if (smsFlow.flags[34] == 0 || smsFlow.flags[34] == 1) {
                    smsFlow.sendSms(2, kind + 2);
                }
                break block60;
            }
            smsFlow.sendSms(1, kind + 1);
        }
        block62 : {
            // Kind 1 gives sendSms(2, currentWeapon + 3) while the weapon's flag is 0 to 3. Weapon
            // 2, for example, gives sendSms(2, 5).
            if (kind == 1) {
                if (smsFlow.flags[37 + smsFlow.game.currentWeapon] == 0 || smsFlow.flags[37 + smsFlow.game.currentWeapon] == 1 || smsFlow.flags[37 + smsFlow.game.currentWeapon] == 2 || smsFlow.flags[37 + smsFlow.game.currentWeapon] == 3) {
                    smsFlow.sendSms(2, kind + smsFlow.game.currentWeapon + 2);
                }
                break block62;
            }
            // Kind 2: choice 0 gives sendSms(1, 9). Choice 1 first resets flags[35] to 0 if it
            // reached 2, then gives sendSms(2, 10).
            if (kind == 2) {
                if (subStage == 0) {
                    smsFlow.sendSms(1, kind + 7);
                } else {
                    if (smsFlow.flags[35] >= 2) {
                        smsFlow.flags[35] = 0;
                    }
                    if (smsFlow.flags[35] == 0 || smsFlow.flags[35] == 1) {
                        smsFlow.sendSms(2, kind + 8);
                    }
                }
                break block62;
            }
            // Kind 3 follows the same pattern as kind 2, with flags[36]: choice 0 gives sendSms(1,
            // 7) and choice 1 gives sendSms(2, 8).
            if (kind == 3) {
                if (subStage == 0) {
                    smsFlow.sendSms(1, kind + 4);
                } else {
                    if (smsFlow.flags[36] >= 2) {
                        smsFlow.flags[36] = 0;
                    }
                    if (smsFlow.flags[36] == 0 || smsFlow.flags[36] == 1) {
                        smsFlow.sendSms(2, kind + 5);
                    }
                }
                break block62;
            }
            // Kinds 4 and 5 ignore the choice and give sendSms(2, 11) and sendSms(2, 12).
            if (kind == 4) {
                smsFlow.sendSms(2, kind + 7);
            } else if (kind == 5) {
                smsFlow.sendSms(2, kind + 7);
            }
        }
        game.update();
    }

    /**
     * Runs only on screen 4, sub-screen 2. It sets the three image labels from the
     * menuImageIndexes row chosen by game.values[1], then repaints.
     */
    public final void updateMenuSlots() {
        if (game.screen == 4 && game.subScreen == 2 && null != menuScreen) {
            for (int slot = 0; slot < 3; ++slot) {
                // values[1] picks a menuImageIndexes row and must be 0 to 5 here. A -1 entry clears
                // the image instead of indexing images.
                if (menuImageIndexes[game.values[1]][slot] != -1) {
                    menuScreen.getLabel(String.valueOf(new StringBuffer().append("label").append(labelIndexes[slot]).toString())).setImage(game.images[menuImageIndexes[game.values[1]][slot]]);
                    continue;
                }
                menuScreen.getLabel(String.valueOf(new StringBuffer().append("label").append(labelIndexes[slot]).toString())).setImage(null);
            }
            menuScreen.repaint();
        }
    }

    /**
     * Fills the stage screen (25): location name with stage number, travel cost, and up to three
     * enemy names. Stage 32 gets fixed texts and no enemies.
     */
    public final void updateStageLabels() {
        if (game.screen == 25) {
            if (game.stage == 32) {
                screen.getLabel("label6").setText("\u041f\u043e\u0441\u0435\u043b\u043e\u043a");
                screen.getLabel("label7").setText("");
                screen.getLabel("label8").setText("\u041f\u0443\u0442\u0435\u0448\u0435\u0441\u0442\u0432\u0438\u0435 0 \u0437\u043e\u043b.");
                return;
            }
            // Stage numbers are 1-based within blocks of six. Stage 8 shows locationNames[1] with
            // 2. Stage 12 has remainder 0, so it falls back to locationNames[1] with 6.
            if (game.stage % 6 != 0) {
                screen.getLabel("label6").setText(String.valueOf(new StringBuffer().append(locationNames[game.stage / 6]).append("\u2014").append(game.stage % 6).toString()));
            } else {
                screen.getLabel("label6").setText(String.valueOf(new StringBuffer().append(locationNames[game.stage / 6 - 1]).append("\u2014").append(6).toString()));
            }
            // The cost shown is (stage - 1) * 10, so stage 5 shows 40.
            screen.getLabel("label8").setText(String.valueOf(new StringBuffer().append("\u041f\u0443\u0442\u0435\u0448\u0435\u0441\u0442\u0432\u0438\u0435 ").append((game.stage - 1) * 10).append(" \u0437\u043e\u043b.").toString()));
            // A new array each call, so names from the previous stage never remain.
            enemyLines = null;
            enemyLines = new String[3];
            for (int line = 0; line < 3; ++line) {
                enemyLines[line] = "";
            }
            // Shows at most the first three enemy types of the stage.
            enemyCount = game.enemyTypes[game.stage - 1].length;
            if (enemyCount > 3) {
                enemyCount = 3;
            }
            // Special flag 4 forces three lines and puts enemyNames[18] in the third. The loop
            // below can replace it when the third type has a name of its own.
            if (game.specialFlags[game.stage - 1] == 4) {
                enemyCount = 3;
                enemyLines[2] = enemyNames[18];
            }
            int line = 0;
            while (line < enemyCount) {
                // Types 14, 15 and anything above 16 get no name and leave their line "". On stage
                // 6, each named line shows enemyNames[17].
                if (!(game.enemyTypes[game.stage - 1][line] == 14 || game.enemyTypes[game.stage - 1][line] == 15 || game.enemyTypes[game.stage - 1][line] > 16)) {
                    if (game.stage == 6) {
                        enemyLines[line] = enemyNames[17];
                    } else {
                        enemyLines[line] = enemyNames[game.enemyTypes[game.stage - 1][line]];
                    }
                }
                ++line;
            }
            // Named lines are joined with two spaces into label7.
            if (enemyCount == 1) {
                screen.getLabel("label7").setText(enemyLines[0]);
            } else if (enemyCount == 2) {
                screen.getLabel("label7").setText(String.valueOf(new StringBuffer().append(enemyLines[0]).append("  ").append(enemyLines[1]).toString()));
            } else if (enemyCount == 3) {
                screen.getLabel("label7").setText(String.valueOf(new StringBuffer().append(enemyLines[0]).append("  ").append(enemyLines[1]).append("  ").append(enemyLines[2]).toString()));
            }
        }
    }

    /**
     * Draws the counts of inventory slots 0 and 1 as two digit images each: label firstLabel and
     * firstLabel + 1 for slot 0, then firstLabel + 2 and + 3 for slot 1. A count of 42 draws
     * statImages[4] and statImages[2]. A count of 7 hides the tens label and draws statImages[7].
     * The split assumes counts of 0 to 99, the same cap the shop checks.
     */
    public final void fillPotionCounts(Screen screen, int firstLabel) {
        if (game.inventory[0][1] / 10 == 0) {
            screen.getLabel(String.valueOf(new StringBuffer().append("label").append(firstLabel).toString())).setImage(null);
        } else {
            screen.getLabel(String.valueOf(new StringBuffer().append("label").append(firstLabel).toString())).setImage(game.statImages[game.inventory[0][1] / 10]);
        }
        screen.getLabel(String.valueOf(new StringBuffer().append("label").append(firstLabel + 1).toString())).setImage(game.statImages[game.inventory[0][1] % 10]);
        if (game.inventory[1][1] / 10 == 0) {
            screen.getLabel(String.valueOf(new StringBuffer().append("label").append(firstLabel + 2).toString())).setImage(null);
        } else {
            screen.getLabel(String.valueOf(new StringBuffer().append("label").append(firstLabel + 2).toString())).setImage(game.statImages[game.inventory[1][1] / 10]);
        }
        screen.getLabel(String.valueOf(new StringBuffer().append("label").append(firstLabel + 3).toString())).setImage(game.statImages[game.inventory[1][1] % 10]);
    }

    /**
     * On the loading screens (2, 22, 20, 17), game.values[0] counts steps out of 12 and is shown
     * as a percent. 6 shows 50, and 12 shows 100.
     */
    public final void updateProgress() {
        if ((game.screen == 2 || game.screen == 22 || game.screen == 20 || game.screen == 17) && null != progressScreen) {
            progressScreen.getLabel("progress0").setText(Integer.toString(game.values[0] * 100 / 12));
            progressScreen.getLabel("textbox0").setText("");
            progressScreen.repaint();
        }
    }

    /**
     * Shop screen (28). Form0 sells the three goods. Form1 lists items through fillGroup. Item
     * texts are loaded the first time they are needed.
     */
    public final void updateShop() {
        if (game.screen == 28) {
            if (null == itemText) {
                itemText = ResourceReader.load("/rwjx/daoju.txt");
            }
            Form form = ((FormScreen)shopScreen).getForm();
            // Form0 row 2 stands for inventory slot 30, as in goodsSlots. Rows 0 and 1 use their
            // own slot numbers.
            if (form.formName.equals("form0")) {
                shopMode = 0;
                form.visibleRows = 3;
                if (form.selectedIndex != 2) {
                    form.getLabel("label103").setText(Integer.toString(game.inventory[form.selectedIndex][1]));
                } else {
                    form.getLabel("label103").setText(Integer.toString(game.inventory[30][1]));
                }
                form.getLabel("label96").setText(Integer.toString(game.gold));
                if (form.selectedIndex != 2) {
                    form.getLabel("textbox0").setText(itemText[form.selectedIndex][0]);
                } else {
                    form.getLabel("textbox0").setText(itemText[30][0]);
                }
                return;
            }
            // Items is rebuilt only when the shop switches from form0 to form1. While form1 stays
            // open, the list and the cursor are kept.
            if (form.formName.equals("form1")) {
                if (shopMode == 0) {
                    clearLists(1);
                }
                shopMode = 1;
                form.getLabel("label96").setText(Integer.toString(game.gold));
                fillGroup(form, 1, 5);
            }
        }
    }

    /**
     * Weapon upgrade screen (27). Levels run from 1 to 10, and column level - 1 of weaponStats
     * holds the current level. Column level is the next level, so at level 10 the next-level
     * fields show "--".
     */
    public final void updateWeapon() {
        if (game.screen == 27) {
            screen.getLabel("label42").setText(weaponNames[game.currentWeapon]);
            screen.getLabel("label43").setText(Integer.toString(game.weaponLevels[game.currentWeapon]));
            screen.getLabel("label57").setText(Integer.toString(game.gold));
            screen.getLabel("label58").setImage(game.weaponImages[2 + game.currentWeapon]);
            if (game.weaponLevels[game.currentWeapon] < 10) {
                screen.getLabel("label52").setText(Integer.toString(game.weaponLevels[game.currentWeapon] + 1));
                // label50 shows row 3 of the next level times 10. Row 3 therefore does not appear
                // among the stat labels below.
                screen.getLabel("label50").setText(Integer.toString(game.weaponStats[game.currentWeapon][3][game.weaponLevels[game.currentWeapon]] * 10));
            } else {
                screen.getLabel("label52").setText("--");
                screen.getLabel("label50").setText("--");
            }
            int stat = 0;
            while (stat < 4) {
                // Stat columns 0 to 2 read weaponStats rows 0 to 2. The fourth column reads row 4.
                if (stat != 3) {
                    screen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[0][stat]).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][stat][game.weaponLevels[game.currentWeapon] - 1]));
                } else {
                    screen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[0][stat]).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][4][game.weaponLevels[game.currentWeapon] - 1]));
                }
                if (game.weaponLevels[game.currentWeapon] < 10) {
                    if (stat != 3) {
                        screen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[1][stat]).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][stat][game.weaponLevels[game.currentWeapon]]));
                    } else {
                        screen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[1][stat]).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][4][game.weaponLevels[game.currentWeapon]]));
                    }
                } else {
                    screen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[1][stat]).toString())).setText("--");
                }
                ++stat;
            }
        }
    }

    /**
     * Weapon popup for sms kind 1 in phase 0 on screen 29. Each stat is shown at the current level
     * next to column 9, which is level 10. Row 4 gets a percent sign.
     */
    public final void updateWeaponPopup() {
        if (game.screen == 29 && null != popupScreen && game.sms.smsKind == 1 && game.sms.phase == 0) {
            popupScreen.getLabel("label42").setText(weaponNames[game.currentWeapon]);
            popupScreen.getLabel("label43").setText(Integer.toString(game.weaponLevels[game.currentWeapon]));
            popupScreen.getLabel("label58").setImage(game.weaponImages[2 + game.currentWeapon]);
            popupScreen.getLabel("label52").setText("10");
            popupScreen.getLabel("label50").setText(cracksText[game.currentWeapon]);
            int stat = 0;
            while (stat < 4) {
                if (stat != 3) {
                    popupScreen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[0][stat]).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][stat][game.weaponLevels[game.currentWeapon] - 1]));
                } else {
                    popupScreen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[0][3]).toString())).setText(String.valueOf(new StringBuffer().append(game.weaponStats[game.currentWeapon][4][game.weaponLevels[game.currentWeapon] - 1]).append("%").toString()));
                }
                if (stat != 3) {
                    popupScreen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[1][stat]).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][stat][9]));
                } else {
                    popupScreen.getLabel(String.valueOf(new StringBuffer().append("label").append(statLabelNums[1][3]).toString())).setText(String.valueOf(new StringBuffer().append(game.weaponStats[game.currentWeapon][4][9]).append("%").toString()));
                }
                ++stat;
            }
            popupScreen.repaint();
        }
    }

    /**
     * Status screen (26). The form currently shown decides which page is filled: form1 stats,
     * form0 inventory, form2 weapon, form3 quest.
     */
    public final void updateStatus() {
        if (game.screen == 26) {
            Form form = ((FormScreen)statusScreen).getForm();
            GameState.fill(scratch, 0, 4);
            if (form.formName.equals("form1")) {
                // Attack is baseAttack plus the weapon's row 0, and damage is attack scaled by row
                // 1 as a percent. Base 20, row 0 10 and row 1 150 give attack 30 and damage 45.
                attack = game.baseAttack + game.weaponStats[game.currentWeapon][0][game.weaponLevels[game.currentWeapon] - 1];
                totalDamage = attack * game.weaponStats[game.currentWeapon][1][game.weaponLevels[game.currentWeapon] - 1] / 100;
                // The bars take percents, so maxHp and maxMp must not be 0.
                form.getLabel("progress0").setText(Integer.toString(game.hp * 100 / game.maxHp));
                form.getLabel("progress1").setText(Integer.toString(game.mp * 100 / game.maxMp));
                form.getLabel("label44").setText(Integer.toString(game.level));
                form.getLabel("label42").setText(String.valueOf(new StringBuffer().append(game.hp).append("/").append(game.maxHp).toString()));
                form.getLabel("label43").setText(String.valueOf(new StringBuffer().append(game.mp).append("/").append(game.maxMp).toString()));
                form.getLabel("label45").setText(Integer.toString(attack));
                form.getLabel("label46").setText(Integer.toString(totalDamage));
                form.getLabel("label47").setText(String.valueOf(new StringBuffer().append(game.weaponStats[game.currentWeapon][4][game.weaponLevels[game.currentWeapon] - 1]).append("%").toString()));
                // Experience needed is expBase + (level - 1) * 400. Level 3 with expBase 1000
                // needs 1800. Level 50 shows "--".
                if (game.level < 50) {
                    form.getLabel("label48").setText(String.valueOf(new StringBuffer().append(game.exp).append("/").append(game.expBase + (game.level - 1) * 400).toString()));
                } else {
                    form.getLabel("label48").setText("--");
                }
                // The two inventory counts drawn by fillPotionCounts start at label62 on this form
                // and at label145 on form0.
                fillPotionCounts(form, 62);
            } else if (form.formName.equals("form0")) {
                // Form0 draws up to six inventory rows from the current scroll position.
                fillGroup(form, 0, 6);
                form.getLabel("label132").setText(Integer.toString(game.gold));
                fillPotionCounts(form, 145);
            } else if (form.formName.equals("form2")) {
                // With quest.currentStage below 1 the weapon panel is blanked rather than filled.
                if (game.quest.currentStage < 1) {
                    form.getLabel("label42").setText("");
                    form.getLabel("label43").setText("");
                    for (int stat = 0; stat < 3; ++stat) {
                        form.getLabel(String.valueOf(new StringBuffer().append("label").append(stat + 44).toString())).setText("");
                    }
                    form.getLabel("label76").setImage(null);
                    form.getLabel("label49").setText("");
                    form.getLabel("textbox0").setText("");
                } else {
                    form.getLabel("label42").setText(weaponNames[game.currentWeapon]);
                    form.getLabel("label43").setText(Integer.toString(game.weaponLevels[game.currentWeapon]));
                    for (int stat = 0; stat < 3; ++stat) {
                        if (stat == 1) {
                            form.getLabel(String.valueOf(new StringBuffer().append("label").append(45).toString())).setText(String.valueOf(new StringBuffer().append(game.weaponStats[game.currentWeapon][1][game.weaponLevels[game.currentWeapon] - 1]).append("%").toString()));
                            continue;
                        }
                        form.getLabel(String.valueOf(new StringBuffer().append("label").append(stat + 44).toString())).setText(Integer.toString(game.weaponStats[game.currentWeapon][stat][game.weaponLevels[game.currentWeapon] - 1]));
                    }
                    form.getLabel("label76").setImage(game.weaponImages[2 + game.currentWeapon]);
                    form.getLabel("label49").setText(String.valueOf(new StringBuffer().append(game.weaponStats[game.currentWeapon][4][game.weaponLevels[game.currentWeapon] - 1]).append("%").toString()));
                    form.getLabel("textbox0").setText(notes[game.currentWeapon]);
                }
            } else if (form.formName.equals("form3")) {
                // infoTexts is built in openStatus only when a quest is selected, which is the
                // same condition tested here.
                if (game.quest.activeStage != -1) {
                    form.getLabel("label35").setText(infoTexts[0]);
                    form.getLabel("label44").setText(infoTexts[1]);
                    form.getLabel("label53").setText(infoTexts[2]);
                    form.getLabel("label61").setText(infoTexts[3]);
                    form.getLabel("label69").setText(infoTexts[4]);
                    form.getLabel("textbox0").setText(infoTexts[5]);
                } else {
                    form.getLabel("label35").setText("");
                    form.getLabel("label44").setText("");
                    form.getLabel("label53").setText("");
                    form.getLabel("label61").setText("");
                    form.getLabel("label69").setText("");
                    form.getLabel("textbox0").setText("");
                }
            }
        }
    }

    /**
     * Replaces game.messageArgs with a one-element array holding text and opens dialog 1. The kind
     * argument is not read.
     */
    public final void showMessage(String text, int kind) {
        game.messageArgs = null;
        game.messageArgs = new String[1];
        game.messageArgs[0] = text;
        game.openDialog(1);
    }

    /**
     * Two-line form of showMessage, opening dialog 2.
     */
    public final void showMessagePair(String first, String second) {
        game.messageArgs = null;
        game.messageArgs = new String[2];
        game.messageArgs[0] = first;
        game.messageArgs[1] = second;
        game.openDialog(2);
    }

    /**
     * Switches to the status screen (26) with the given tab and rebuilds items from inventory
     * (clearLists(0)). If a quest stage is active, it builds the six infoTexts lines that
     * updateStatus shows on form3. It always reloads itemText.
     */
    public final void openStatus(int tab) {
        game.screen = 26;
        int slot = 0;
        while (slot < scratch.length) {
            scratch[slot] = 0;
            ++slot;
        }
        if (null == statusScreen) {
            statusScreen = uiManager.loadScreen("/ui/status.uid");
        }
        statusScreen.index = (byte)tab;
        clearLists(0);
        if (game.quest.activeStage != -1) {
            infoTexts = null;
            infoTexts = new String[6];
            // If stages[activeStage][6] is -1, the line names the NPC from column 4. Otherwise
            // column 7 picks the form: 0 to 30 gives an item count, 31 gives a kill count read
            // from progress[31], and anything above 31 gives one fixed text.
            if (game.quest.stages[game.quest.activeStage][6] == -1) {
                infoTexts[0] = String.valueOf(new StringBuffer().append("\u041f\u043e\u0433\u043e\u0432\u043e\u0440\u0438\u0442\u044c \u0441 ").append(npcNames[game.quest.stages[game.quest.activeStage][4]]).append(" !").toString());
            } else if (game.quest.stages[game.quest.activeStage][7] <= 30) {
                infoTexts[0] = String.valueOf(new StringBuffer().append(game.itemNames[game.quest.stages[game.quest.activeStage][7]]).append(" ").append(game.quest.progress[game.quest.stages[game.quest.activeStage][7]]).append("/").append(game.quest.conditions[game.quest.stages[game.quest.activeStage][7]][game.quest.stages[game.quest.activeStage][8]][1]).toString());
            } else if (game.quest.stages[game.quest.activeStage][7] == 31) {
                infoTexts[0] = String.valueOf(new StringBuffer().append(enemyNames[game.quest.conditions[game.quest.stages[game.quest.activeStage][7]][game.quest.stages[game.quest.activeStage][8]][2]]).append(" ").append(game.quest.progress[31]).append("/").append(game.quest.conditions[game.quest.stages[game.quest.activeStage][7]][game.quest.stages[game.quest.activeStage][8]][1]).toString());
            } else {
                infoTexts[0] = "\u041f\u043e\u0434\u043d\u044f\u0442\u044c \u0443\u0440\u043e\u0432\u0435\u043d\u044c \u043e\u0440\u0443\u0436\u0438\u044f";
            }
            if (game.quest.stages[game.quest.activeStage][4] != -1) {
                infoTexts[1] = npcNames[game.quest.stages[game.quest.activeStage][4]];
            }
            if (game.quest.stageRewards[game.quest.activeStage].length > 1) {
                // rewards are stored as (stat, amount) pairs after the first entry
                for (int entry = 0; entry < game.quest.stageRewards[game.quest.activeStage].length; ++entry) {
                    if (entry % 2 != 1) continue;
                    infoTexts[2 + entry / 2] = String.valueOf(new StringBuffer().append(statNames[game.quest.stageRewards[game.quest.activeStage][entry]]).append(" ").append(game.quest.stageRewards[game.quest.activeStage][entry + 1]).toString());
                }
            }
            // Reward lines not filled above become "" so the labels get text.
            int line = 0;
            while (line < 3) {
                if (null == infoTexts[line + 2]) {
                    infoTexts[line + 2] = "";
                }
                ++line;
            }
            storyText = null;
            // Story texts come ten stages per file. Stage 23 reads /rwjx/2.txt, row 3.
            storyText = ResourceReader.load(String.valueOf(new StringBuffer().append("/rwjx/").append(game.quest.activeStage / 10).append(".txt").toString()));
            infoTexts[5] = storyText[game.quest.activeStage % 10][0];
        }
        itemText = null;
        itemText = ResourceReader.load("/rwjx/daoju.txt");
    }

    /**
     * Outside section 31, enters section 31 through loading screen 2 with progress restarted at 0
     * and nextScreen set to 1. Inside section 31, returns to the game screen (13) and drops the
     * current screen.
     */
    private void goBack() {
        if (game.section != 31) {
            game.section = 31;
            game.screen = 2;
            game.values[0] = 0;
            game.popupOpen = false;
            game.nextScreen = 1;
        } else {
            game.screen = 13;
            game.popupOpen = false;
            screen = null;
        }
    }

    /**
     * Dispatches a command by game.screen: 29 sms popup, 13 game, 28 shop, 14 pause menu, 5, 6 and
     * 7 sub-pages, and 26 or 27 for RSOFT. Screen 29 returns at the end of its branch. Screen 13
     * returns only for LSOFT and RSOFT; other commands go on to the later checks.
     */
    public final void onCommand(String command) {
        ImageBank imageBank;
        if (game.screen == 29) {
            imageBank = this;
            if (game.screen == 29) {
                if (command.equals("LSOFT")) {
                    // Phases 2 and 3 come after a choice. For kind 0, phase 3 ends the stage and
                    // phase 2 returns to the stage screen.
                    if (imageBank.game.sms.smsKind == 0 && imageBank.game.sms.phase == 3) {
                        imageBank.game.endStage();
                        imageBank.popupScreen = null;
                    } else if (imageBank.game.sms.smsKind == 0 && imageBank.game.sms.phase == 2) {
                        imageBank.game.screen = 25;
                    } else if (imageBank.game.sms.smsKind == 1 || imageBank.game.sms.smsKind == 4) {
                        if (imageBank.game.sms.phase == 0) {
                            // Kind 4 always proceeds. Kind 1 proceeds only below level 10, and
                            // otherwise shows a message.
                            if (imageBank.game.sms.smsKind == 4 || imageBank.game.sms.smsKind == 1 && imageBank.game.weaponLevels[imageBank.game.currentWeapon] < 10) {
                                imageBank.onSmsChoice(0);
                            } else {
                                imageBank.showMessage("\u041f\u0440\u0435\u0434\u0435\u043b \u0434\u043e\u0441\u0442\u0438\u0433\u043d\u0443\u0442!", 1);
                            }
                        } else if (imageBank.game.sms.phase == 3 || imageBank.game.sms.phase == 2) {
                            if (imageBank.game.sms.smsKind == 1) {
                                // Kind 1 returns to the screen saved in savedPhase. If no screen
                                // object is loaded, it rebuilds the pause or upgrade screen for 14
                                // or 27.
                                imageBank.game.screen = imageBank.game.sms.savedPhase;
                                if (null == imageBank.screen) {
                                    if (imageBank.game.screen == 14) {
                                        imageBank.setScreen("pause.uid");
                                    } else if (imageBank.game.screen == 27) {
                                        imageBank.setScreen("weaponlvup.uid");
                                    }
                                }
                            } else {
                                imageBank.goBack();
                            }
                            imageBank.popupScreen = null;
                        }
                    } else if (imageBank.game.sms.smsKind == 2) {
                        if (imageBank.game.sms.phase == 3 || imageBank.game.sms.phase == 2) {
                            imageBank.popupScreen = null;
                            imageBank.game.screen = 13;
                        }
                    } else if (imageBank.game.sms.smsKind == 3 && (imageBank.game.sms.phase == 3 || imageBank.game.sms.phase == 2)) {
                        imageBank.game.screen = imageBank.game.sms.savedPhase;
                        imageBank.popupScreen = null;
                    } else if (imageBank.game.sms.smsKind == 5) {
                        if (imageBank.game.sms.phase == 0) {
                            imageBank.onSmsChoice(0);
                        } else if (imageBank.game.sms.phase == 3 || imageBank.game.sms.phase == 2) {
                            imageBank.game.screen = imageBank.game.sms.savedPhase;
                            imageBank.popupScreen = null;
                        }
                    }
                } else if (command.equals("0")) {
                    imageBank.onSmsChoice(0);
                } else if (command.equals("1")) {
                    imageBank.onSmsChoice(1);
                } else if (command.equals("30")) {
                    imageBank.onSmsChoice(0);
                } else if (command.equals("31")) {
                    imageBank.onSmsChoice(1);
                } else if (command.equals("20")) {
                    imageBank.onSmsChoice(0);
                } else if (command.equals("21")) {
                    imageBank.onSmsChoice(1);
                } else if (command.equals("RSOFT")) {
                    // Without unlock, RSOFT cancels only in phase 0: the popup closes and each
                    // kind returns to its own screen. Kind 2 also sets exitRequested. With unlock,
                    // RSOFT only calls game.update().
                    if (!imageBank.game.unlocked) {
                        if (imageBank.game.sms.phase == 0) {
                            imageBank.popupScreen = null;
                            if (imageBank.game.sms.smsKind == 0) {
                                imageBank.game.screen = 25;
                            } else if (imageBank.game.sms.smsKind == 1 || imageBank.game.sms.smsKind == 4) {
                                if (imageBank.game.sms.smsKind == 1) {
                                    imageBank.game.screen = imageBank.game.sms.savedPhase;
                                    if (null == imageBank.screen) {
                                        if (imageBank.game.screen == 14) {
                                            imageBank.setScreen("pause.uid");
                                        } else if (imageBank.game.screen == 27) {
                                            imageBank.setScreen("weaponlvup.uid");
                                        }
                                    }
                                } else {
                                    imageBank.game.screen = 14;
                                    if (null == imageBank.screen) {
                                        imageBank.setScreen("pause.uid");
                                    }
                                }
                                if (imageBank.game.sms.smsKind == 1) {
                                    imageBank.game.refresh();
                                }
                            } else if (imageBank.game.sms.smsKind == 2) {
                                imageBank.game.screen = 13;
                                imageBank.game.exitRequested = true;
                            } else if (imageBank.game.sms.smsKind == 3 || imageBank.game.sms.smsKind == 5) {
                                imageBank.game.screen = imageBank.game.sms.savedPhase;
                            }
                        }
                    } else {
                        imageBank.game.update();
                    }
                }
            }
            return;
        }
        // Game screen (13), unless an exit is requested. Both soft keys clear game.busy after
        // acting.
        if (game.screen == 13 && !game.exitRequested) {
            if (command.equals("LSOFT")) {
                if (!game.unlocked) {
                    game.screen = 14;
                    setScreen("pause.uid");
                } else if (game.battleMode) {
                    // In battle mode, LSOFT restores full hp and mp only when values[45] is at
                    // least 3. It uses one of inventory slot 30.
                    if (game.values[45] >= 3) {
                        game.hp = game.maxHp;
                        game.mp = game.maxMp;
                        game.refill = true;
                        game.usedFlags[3] = 0;
                        --game.inventory[30][1];
                        game.update();
                        game.battleMode = false;
                    }
                } else {
                    // Outside battle, LSOFT turns slots 29 and 31 to 34 into experience at 100 to
                    // 500 each. Two of slot 29 and one of slot 33 give 200 + 400 = 600. The
                    // message shows the total and the slots are cleared even at level 50, where no
                    // experience is added.
                    if (game.level < 50) {
                        game.exp += game.inventory[29][1] * 100;
                        game.exp += game.inventory[31][1] * 200;
                        game.exp += game.inventory[32][1] * 300;
                        game.exp += game.inventory[33][1] * 400;
                        game.exp += game.inventory[34][1] * 500;
                    }
                    showMessage(String.valueOf(new StringBuffer().append("\u041f\u0440\u0438\u043e\u0431\u0440\u0435\u0442\u0435\u043d \u043e\u043f\u044b\u0442 ").append(game.inventory[29][1] * 100 + game.inventory[31][1] * 200 + game.inventory[32][1] * 300 + game.inventory[33][1] * 400 + game.inventory[34][1] * 500).toString()), 1);
                    game.inventory[29][1] = 0;
                    game.inventory[31][1] = 0;
                    game.inventory[32][1] = 0;
                    game.inventory[33][1] = 0;
                    game.inventory[34][1] = 0;
                    game.update();
                }
                game.busy = false;
                return;
            }
            if (command.equals("RSOFT")) {
                if (!game.unlocked) {
                    if (game.mode == 0) {
                        this.openStatus(1);
                    }
                } else if (game.battleMode) {
                    game.exitRequested = true;
                    game.update();
                    game.battleMode = false;
                } else {
                    game.update();
                }
                game.busy = false;
                return;
            }
        }
        // Shop screen (28): a goods command selects a goods choice, and RSOFT leaves for screen 13
        // with the cursor reset.
        if (game.screen == 28) {
            selectedGoods = -1;
            // The three goods commands map to selectedGoods 0 to 2. goodsSlots turns that into
            // inventory slots 0, 1 and 30.
            if (command.equals("\u041a\u0440\u043e\u0432\u044c")) {
                selectedGoods = 0;
            } else if (command.equals("\u0413\u0430\u0437")) {
                selectedGoods = 1;
            } else if (command.equals("\u041a\u043e\u043c\u043f\u043b\u0435\u043a\u0441")) {
                selectedGoods = 2;
            } else if (command.equals("RSOFT")) {
                itemText = null;
                game.refresh();
                game.values[1] = 0;
                scrollTop = 0;
                game.screen = 13;
                screen = null;
            }
            if (selectedGoods >= 0) {
                if (goodsSlots[selectedGoods] != 2) {
                    game.sms.selectCell(goodsSlots[selectedGoods], 1, -1);
                } else {
                    game.sms.selectCell(30, 1, -1);
                }
                // The purchase step runs only if selectCell left game.screen other than 29.
                if (game.screen != 29) {
                    // With enough gold, and without unlock, the amount dialog opens unless the
                    // slot already holds 99. That action is marked pendingAction 1. Without enough
                    // gold, sms flow 3 starts.
                    if (game.gold >= prices[0][selectedGoods]) {
                        if (!game.unlocked) {
                            selectedItem = goodsSlots[selectedGoods];
                            if (game.inventory[selectedItem][1] < 99) {
                                game.showDialog("\u0421\u0443\u043c\u043c\u0430", 100, 0);
                                game.pendingAction = 1;
                            } else {
                                showMessage("\u0417\u0430\u043f\u043e\u043b\u043d\u0435\u043d\u043e!", 1);
                            }
                        }
                    } else {
                        game.sms.startSmsFlow(3);
                        selectedCost = 0;
                    }
                }
            }
            return;
        }
        // Pause menu (14). RSOFT or the listed resume command returns to the game. The sms flows
        // here start only in mode 0.
        if (game.screen == 14) {
            if (command.equals("RSOFT") || command.equals("\u041f\u0440\u043e\u0434\u043e\u043b\u0436\u0438\u0442\u044c")) {
                game.screen = 13;
                game.popupOpen = false;
                screen = null;
                return;
            }
            if (command.equals(" \u0437\u043e\u043b.")) {
                if (game.mode == 0) {
                    game.sms.startSmsFlow(3);
                }
            } else if (command.equals("\u041e\u043f\u044b\u0442 ")) {
                if (game.mode == 0) {
                    game.sms.startSmsFlow(1);
                }
            } else if (command.equals("\u041d\u0430\u0437\u0430\u0434")) {
                // Starts sms flow 4 while flags[31] is 0, and otherwise leaves through goBack.
                if (game.mode == 0) {
                    if (game.sms.flags[31] == 0) {
                        game.sms.startSmsFlow(4);
                    } else {
                        this.goBack();
                    }
                }
            } else if (command.equals("\u0428\u0438\u043d\u0433\u044f\u043d")) {
                soundIndex = game.rng.nextInt();
                game.screen = 5;
                setScreen("sound.uid");
                // popupOpen marks the sound and help pages as opened from the pause menu, so RSOFT
                // there returns to pause.
                game.popupOpen = true;
            } else if (command.equals("\u041f\u043e\u043c\u043e\u0449\u044c")) {
                game.screen = 6;
                setScreen("help.uid");
                game.popupOpen = true;
            } else if (command.equals("\u0412\u044b\u0439\u0442\u0438")) {
                // Leaves through changeMode(1, 2), then switchTo(1) when exitFlag is 1.
                game.changeMode(1, 2);
                game.popupOpen = false;
                if (game.exitFlag == 1) {
                    game.switchTo(1);
                }
            }
        } else if (game.screen == 6 || game.screen == 7 || game.screen == 5) {
            // RSOFT on screens 5 and 6 returns to pause if they were opened from it, and otherwise
            // goes back through game.goBack(1). Screen 7 always uses goBack(1).
            if (command.equals("RSOFT")) {
                if (game.screen == 6 || game.screen == 5) {
                    if (game.popupOpen) {
                        game.screen = 14;
                        setScreen("pause.uid");
                    } else {
                        screen = null;
                        game.goBack(1);
                    }
                } else {
                    screen = null;
                    game.goBack(1);
                }
            }
        } else if ((game.screen == 26 || game.screen == 27 && !game.unlocked) && command.equals("RSOFT")) {
            // Leaving screen 26 drops the texts loaded by openStatus and resets the cursor, so the
            // next visit starts at the top.
            if (game.screen == 26) {
                infoTexts = null;
                storyText = null;
                itemText = null;
                game.values[1] = 0;
                scrollTop = 0;
            } else if (game.screen == 27) {
                game.refresh();
                screen = null;
            }
            game.screen = 13;
        }
    }

    /**
     * Draws up to rows entries of items, starting at scrollTop, into a label group (0 status, 1
     * shop). Cursor and icon labels are cleared first, then the row at game.values[1] gets the
     * cursor and its description. With 8 items, scrollTop 2 and 5 rows, indexes 2 to 6 go into
     * visible rows 0 to 4. With 4 items, visibleCount stays 4.
     */
    private void fillGroup(Screen screen, int group, int rows) {
        visibleCount = items.size();
        if (visibleCount - scrollTop >= rows) {
            visibleCount = rows + scrollTop;
        }
        int cell = 0;
        while (cell < cursorLabelIds[group].length) {
            screen.getLabel(cursorLabelIds[group][cell]).setImage(null);
            screen.getLabel(cursorLabelIds[group][cell]).setAlignment(0);
            ++cell;
        }
        if (group == 0) {
            int row = 0;
            while (row < iconLabelIds[0].length) {
                screen.getLabel(iconLabelIds[0][row]).setImage(null);
                ++row;
            }
        } else {
            int row = 0;
            while (row < iconLabelIds[1].length) {
                screen.getLabel(iconLabelIds[1][row]).setImage(null);
                ++row;
            }
        }
        int index = scrollTop;
        while (index < visibleCount) {
            int[] entry = (int[])items.elementAt(index);
            // Visible row is index - scrollTop, so the label arrays must have at least rows
            // entries.
            screen.getLabel(iconLabelIds[group][index - scrollTop]).setImage(game.itemImages[entry[0]]);
            if (group == 0) {
                screen.getLabel(nameLabelIds[group][index - scrollTop]).setText(String.valueOf(new StringBuffer().append(game.itemNames[entry[0]]).append(" x ").append(entry[1]).toString()));
            } else {
                screen.getLabel(nameLabelIds[group][index - scrollTop]).setText(game.itemNames[entry[0]]);
                // Shop rows show prices[1][id] / 10. Item 2 costs 60, so it shows 6.
                screen.getLabel(priceLabelIds[index - scrollTop]).setText(Integer.toString(prices[1][entry[0]] / 10));
            }
            if (index == game.values[1]) {
                screen.getLabel(cursorLabelIds[group][index - scrollTop]).setImage(game.cellImages[9]);
                screen.getLabel(cursorLabelIds[group][index - scrollTop]).setAlignment(2);
                screen.getLabel("textbox0").setText(itemText[entry[0]][0]);
                // In the shop, the highlighted row becomes selectedItem and its count goes to
                // label103.
                if (group == 1) {
                    selectedItem = entry[0];
                    screen.getLabel("label103").setText(Integer.toString(entry[1]));
                }
            }
            ++index;
        }
    }

    /**
     * Rebuilds items from every inventory row with a nonzero count, in slot order. It then blanks
     * the name and text labels of shop page 1 (page 1) or status page 0 (page 0). This clears rows
     * that fillGroup would not overwrite when the list gets shorter.
     */
    public final void clearLists(int page) {
        items = null;
        items = new Vector();
        for (int slot = 0; slot < game.inventory.length; ++slot) {
            if (game.inventory[slot][1] == 0) continue;
            items.addElement(game.inventory[slot]);
        }
        if (page == 1) {
            if (null != shopScreen) {
                int label = 0;
                while (label < nameLabelIds[1].length) {
                    ((FormScreen)shopScreen).getScreen(1).getLabel(nameLabelIds[1][label]).setText("");
                    ++label;
                }
                int priceLabel = 0;
                while (priceLabel < priceLabelIds.length) {
                    ((FormScreen)shopScreen).getScreen(1).getLabel(priceLabelIds[priceLabel]).setText("");
                    ++priceLabel;
                }
                ((FormScreen)shopScreen).getScreen(1).getLabel("textbox0").setText("");
                ((FormScreen)shopScreen).getScreen(1).getLabel("label103").setText("");
            }
        } else if (page == 0 && null != statusScreen) {
            int label = 0;
            while (label < nameLabelIds[0].length) {
                ((FormScreen)statusScreen).getScreen(0).getLabel(nameLabelIds[0][label]).setText("");
                ++label;
            }
            ((FormScreen)statusScreen).getScreen(0).getLabel("textbox0").setText("");
        }
    }

    /**
     * Moves the cursor game.values[1] through items and keeps it inside the visible window of
     * maxOffset + 1 rows. Keys -1 and -2 act like 2 and 8.
     */
    public final void moveCursor(int maxOffset) {
        if (game.lastKey == Canvas.KEY_NUM2 || game.lastKey == -1) {
            game.refresh();
            --game.values[1];
            // Moving up from the top wraps to the last row and scrolls to the bottom. With 8 items
            // and maxOffset 4, it goes to 7 with scrollTop 3. With no items, values[1] becomes -1
            // and scrollTop 0.
            if (game.values[1] < 0) {
                game.values[1] = items.size() - 1;
                scrollTop = game.values[1] - maxOffset;
                if (scrollTop < 0) {
                    scrollTop = 0;
                }
            } else if (game.values[1] < scrollTop) {
                scrollTop = game.values[1];
            }
        } else if (game.lastKey == Canvas.KEY_NUM8 || game.lastKey == -2) {
            game.refresh();
            ++game.values[1];
            // Moving down past the end wraps to row 0. Otherwise the window follows the cursor:
            // from 4 to 5 with scrollTop 0 and maxOffset 4, scrollTop becomes 1.
            if (game.values[1] >= items.size()) {
                game.values[1] = 0;
                scrollTop = 0;
            } else if (game.values[1] - scrollTop > maxOffset) {
                scrollTop = game.values[1] - maxOffset;
            }
        }
        // A pending game.reset clears values[45] and [46] once and then drops the flag.
        if (game.reset) {
            game.values[45] = 0;
            game.values[46] = 0;
            game.reset = false;
        }
    }
}
