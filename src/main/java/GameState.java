import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas and all its state. Screens: 1 entering a section, 2 (and 17, 20, 22) loading,
 * 4 title menu, 5 sound, 6 help, 7 about, 13 map, 14 pause, 25 travel, 26 status, 27 weapon,
 * 28 shop, 29 a purchase popup over the screen it was opened from.
 */
public final class GameState extends Canvas implements Runnable
{
	GameMidlet player;
	ImageBank imageBank;
	SmsFlow sms;
	StageManager quest;
	Random rng = new Random();

	int screen = 2;
	int nextScreen = 4;
	int subScreen = 2;
	// 1 while in the menus, 0 while playing.
	int mode = 1;
	// 31 is the village, 0 to 29 the section of stage section + 1.
	int section = 31;
	// The stage picked on the travel screen: 1 to 30, or 32 for the village.
	int stage = 1;
	int exitFlag;
	int lastKey;
	int[] values = new int[47];

	int level, exp, expBase = 200, gold;
	int hp, mp, maxHp, maxMp, baseAttack;
	int currentWeapon;
	int[] weaponLevels = new int[4];
	// [weapon][stat][level - 1]: attack, damage %, hits, next level's price / 10, critical %
	int[][][] weaponStats = new int[4][5][10];
	// A row {item id, count} per slot; slot 30 holds the reanimators.
	int[][] inventory = new int[35][2];
	int bagCapacity = 6;
	int bagUsed;
	int[] selection = new int[2];
	String[] itemNames = new String[35];

	// The people of the section: trigger id in column 10, quest marker in column 12.
	int[][] people = new int[0][13];
	int triggerId = -1;
	int eventId;
	String[] messages;
	int msgIndex;
	boolean finished;

	// Enemy types and the special flag of each stage, for the travel screen.
	byte[][] enemyTypes = {{0}, {0, 1}, {1, 2}, {2, 4}, {4, 5}, {0, 1, 2}, {5, 6}, {6, 7}, {7, 8}, {8, 9},
			{9, 3}, {3, 8, 9}, {10, 0}, {10, 1}, {11, 2}, {11, 3}, {12, 4}, {10, 11, 12}, {13, 5}, {13, 6},
			{14, 7}, {15, 8}, {16, 9}, {13, 16, 14}, {3, 10}, {8, 11}, {9, 12}, {10, 13}, {11, 16}, {12, 13, 16}};
	byte[] specialFlags = new byte[30];

	// Left to the battle engine, which is not part of this program.
	boolean battleMode, busy, exitRequested, refill, reset, returnHome;
	int curX, curY, homeX, homeY;
	int[] moveState = new int[4];
	int[] usedFlags = new int[4];

	// The prompt that showDialog opens: type 0 takes a number up to dialogValue.
	boolean unlocked;
	int pendingAction;
	String dialogTitle;
	int dialogValue, dialogType, dialogInput;
	// The message box, open while messageArgs is set.
	String[] messageArgs;
	int messageLines;
	boolean popupOpen;

	Image[] images, weaponImages, itemImages, statImages, cellImages, xueImages, smallMapImages, headImages;

	private boolean running = true;

	public GameState(GameMidlet player)
	{
		this.player = player;
		setFullScreenMode(true);
		images = loadImages("jm", 52);
		weaponImages = loadImages("wz", 6);
		itemImages = loadImages("daoju", 35);
		statImages = loadImages("number1", 10);
		cellImages = loadImages("cell", 10);
		xueImages = loadImages("xue", 2);
		smallMapImages = loadImages("smallMap", 1);
		headImages = loadImages("head", 5);
		String[][] items = ResourceReader.load("/rwjx/daoju.txt");
		for(int item = 0; item < inventory.length; item++) {
			inventory[item][0] = item;
			itemNames[item] = items[item][1];
		}
		int[][] base = {{5, 8, 12, 16}, {100, 110, 120, 130}, {1, 1, 2, 2}, {20, 30, 40, 50}, {5, 7, 9, 11}};
		int[] step = {3, 5, 0, 10, 1};
		for(int weapon = 0; weapon < 4; weapon++)
			for(int stat = 0; stat < 5; stat++)
				for(int weaponLevel = 0; weaponLevel < 10; weaponLevel++)
					weaponStats[weapon][stat][weaponLevel] = base[stat][weapon] + step[stat] * weaponLevel;
		specialFlags[29] = 4;
		imageBank = new ImageBank(this);
		sms = new SmsFlow(this);
		newGame();
	}

	/** The hero and the quests as a new game starts them; what was bought stays. */
	private void newGame()
	{
		level = 1;
		exp = 0;
		gold = 500;
		currentWeapon = 0;
		fill(weaponLevels, 1, weaponLevels.length);
		for(int item = 0; item < inventory.length; item++)
			inventory[item][1] = 0;
		messages = new String[] {"", "", ""};
		msgIndex = 0;
		refreshStats(level);
		hp = maxHp;
		mp = maxMp;
		quest = new StageManager(this);
	}

	private static Image[] loadImages(String category, int count)
	{
		Image[] loaded = new Image[count];
		try {
			for(int i = 0; i < count; i++)
				loaded[i] = Image.createImage("/" + category + "/" + i + ".png");
		} catch(IOException e) {
			throw new RuntimeException(e.toString());
		}
		return loaded;
	}

	public static void fill(int[] array, int value, int count)
	{
		for(int i = 0; i < count; i++)
			array[i] = value;
	}

	public final void run()
	{
		while(running) {
			tick();
			try {
				Thread.sleep(80);
			} catch(InterruptedException e) {
				return;
			}
		}
	}

	/** One step of the loop: loading counts to 12, then the queued screen. */
	final synchronized void tick()
	{
		if(loading(screen)) {
			if(values[0] < 12) {
				values[0]++;
			} else if(nextScreen == 4) {
				changeMode(1, 2);
			} else {
				screen = nextScreen;
			}
		} else if(screen == 1) {
			enterSection();
		}
		if(exitRequested) {
			exitRequested = false;
			travel(31);
		}
		refresh();
	}

	/** Sets up the people of the section and shows its map. */
	private void enterSection()
	{
		people = new int[section == 31 ? imageBank.npcNames.length : 0][13];
		for(int person = 0; person < people.length; person++)
			people[person][10] = person;
		imageBank.mapScreen = imageBank.uiManager.loadScreen(section == 31 ? "/ui/map.uid" : "/ui/field.uid");
		screen = 13;
	}

	/** Goes to a section (31 the village, else stage section + 1) through the loading screen. */
	final void travel(int section)
	{
		this.section = section;
		screen = 2;
		values[0] = 0;
		nextScreen = 1;
		popupOpen = false;
		imageBank.screen = null;
	}

	final void endStage()
	{
		travel(stage - 1);
	}

	final void changeMode(int mode, int subScreen)
	{
		this.mode = mode;
		this.subScreen = subScreen;
		if(mode == 1) {
			screen = 4;
			values[1] = 0;
			imageBank.screen = null;
			if(null == imageBank.menuScreen)
				imageBank.menuScreen = imageBank.uiManager.loadScreen("/ui/menu.uid");
			imageBank.menuScreen.selectedIndex = 0;
		}
	}

	final void goBack(int mode)
	{
		changeMode(mode, 2);
	}

	/** 1 leaves the program. */
	final void switchTo(int target)
	{
		if(target == 1) {
			running = false;
			player.notifyDestroyed();
		}
	}

	/** 1 makes the game canvas current again. */
	final void showPanel(int panel)
	{
		if(panel == 1)
			Display.getDisplay(player).setCurrent(this);
	}

	final void refreshStats(int level)
	{
		maxHp = 60 + level * 20;
		maxMp = 20 + level * 10;
		baseAttack = 5 + level * 3;
	}

	final void refreshGold()
	{
		if(null != imageBank.mapScreen)
			imageBank.mapScreen.getLabel("gold").setText(gold + " \u0437\u043e\u043b.");
	}

	final synchronized void refresh()
	{
		imageBank.updateProgress();
		imageBank.updateMenuSlots();
		imageBank.updateScreenLabels();
		imageBank.updateStageLabels();
		imageBank.updateWeapon();
		imageBank.updateStatus();
		imageBank.updateShop();
		imageBank.updatePopup();
		imageBank.updateWeaponPopup();
		if(screen == 13 && null != imageBank.mapScreen) {
			quest.syncProgress();
			quest.updateStages();
			for(int person = 0; person < people.length; person++)
				imageBank.mapScreen.getLabel("mark" + person).setText(people[person][12] == 1 ? "!" : people[person][12] == 2 ? "?" : "");
			for(int line = 0; line < 3; line++)
				imageBank.mapScreen.getLabel("msg" + line).setText(messages[line]);
			refreshGold();
		}
		repaint();
	}

	final void showDialog(String title, int value, int type)
	{
		dialogTitle = title;
		dialogValue = value;
		dialogType = type;
		dialogInput = 0;
		unlocked = true;
		repaint();
	}

	/** Closes the open prompt. */
	final void update()
	{
		unlocked = false;
		pendingAction = 0;
		refresh();
	}

	final void openDialog(int kind)
	{
		messageLines = kind;
		repaint();
	}

	/** Shows event eventId: its row of the story files, on one line or two. */
	final void playEvent(int kind)
	{
		messageArgs = ResourceReader.load("/rwjx/" + eventId / 10 + ".txt")[eventId % 10];
		openDialog(kind);
	}

	/** Talks to a person of the village: quests first, then the merchant's shop or the blacksmith. */
	private void talkTo(int person)
	{
		triggerId = people[person][10];
		quest.syncProgress();
		quest.updateStages();
		quest.startStage();
		quest.finishStage();
		if(screen != 13) return;
		if(person == 1) {
			if(null == imageBank.shopScreen)
				imageBank.shopScreen = imageBank.uiManager.loadScreen("/ui/shop.uid");
			screen = 28;
		} else if(person == 3) {
			screen = 27;
			imageBank.setScreen("weaponlvup.uid");
		}
	}

	/** Screens 2, 17, 20 and 22 show the loading view. */
	private static boolean loading(int on)
	{
		return on == 2 || on == 17 || on == 20 || on == 22;
	}

	/** The view shown on a screen; on 29 that of the screen the popup was opened from. */
	private Screen view(int on)
	{
		if(loading(on)) return imageBank.progressScreen;
		if(on == 4) return imageBank.menuScreen;
		if(on == 13) return imageBank.mapScreen;
		if(on == 26) return imageBank.statusScreen;
		if(on == 28) return imageBank.shopScreen;
		if(on == 29) return view(sms.savedPhase);
		return imageBank.screen;
	}

	/** The view that takes the focus keys: the popup on 29, the shown form on a FormScreen. */
	private Screen focusView()
	{
		Screen focus = screen == 29 ? imageBank.popupScreen : view(screen);
		return focus instanceof FormScreen ? ((FormScreen) focus).getForm() : focus;
	}

	protected final synchronized void keyPressed(int key)
	{
		lastKey = key;
		Screen focus = focusView();
		if(null != messageArgs) {
			messageArgs = null;
		} else if(unlocked && dialogType == 0 && key >= KEY_NUM0 && key <= KEY_NUM9) {
			if(dialogInput * 10 + key - KEY_NUM0 <= dialogValue)
				dialogInput = dialogInput * 10 + key - KEY_NUM0;
		} else if(key == -6 || key == -7) {
			String command = key == -6 ? "LSOFT" : "RSOFT";
			if(unlocked && pendingAction == 1) {
				if(command.equals("LSOFT")) buy();
				else update();
			} else if(screen == 25 && key == -7) {
				screen = 13;
				imageBank.screen = null;
			} else {
				imageBank.onCommand(command);
			}
		} else if(key == -5 || key == KEY_NUM5) {
			fire(null == focus ? null : focus.focusedCommand());
		} else if(key == -1 || key == KEY_NUM2 || key == -2 || key == KEY_NUM8) {
			if(screen == 26 && ((Form) focus).formName.equals("form0")) {
				imageBank.moveCursor(5);
			} else if(screen == 28 && ((Form) focus).formName.equals("form1")) {
				imageBank.moveCursor(4);
			} else if(null != focus) {
				focus.moveFocus(key == -1 || key == KEY_NUM2 ? -1 : 1);
				if(screen == 4) values[1] = focus.selectedIndex;
			}
		} else if(key == -3 || key == KEY_NUM4 || key == -4 || key == KEY_NUM6) {
			int step = key == -3 || key == KEY_NUM4 ? -1 : 1;
			if(screen == 25) {
				stage += step;
				if(stage == 31) stage += step;
				if(stage > 32) stage = 1;
				if(stage < 1) stage = 32;
			} else if(screen == 26 || screen == 28) {
				((FormScreen) view(screen)).turn(step);
			}
		}
		refresh();
	}

	/** FIRE: travel, the title menu's row, the map's people and road, else the focused command. */
	private void fire(String command)
	{
		if(screen == 25) {
			if(stage == 32) {
				travel(31);
			} else {
				sms.startSmsFlow(0);
				if(screen != 29) endStage();
			}
		} else if(null == command) {
			return;
		} else if(screen == 4) {
			menuRow(values[1]);
		} else if(screen == 13) {
			if(unlocked) return;
			for(int person = 0; person < people.length; person++)
				if(command.equals(imageBank.npcNames[person])) talkTo(person);
			if(command.equals("\u0414\u043e\u0440\u043e\u0433\u0430")) {
				screen = 25;
				imageBank.setScreen("travel.uid");
			}
		} else {
			imageBank.onCommand(command);
		}
	}

	/** The title menu: new game, continue, sound, help, about, leave. */
	private void menuRow(int row)
	{
		if(row < 2) {
			if(row == 0) newGame();
			mode = 0;
			travel(31);
		} else if(row == 5) {
			switchTo(1);
		} else {
			screen = row + 3;
			imageBank.setScreen(row == 2 ? "sound.uid" : row == 3 ? "help.uid" : "about.uid");
			popupOpen = false;
		}
	}

	/** Answers the shop's "Сумма" prompt: buys the number typed if the gold covers it. */
	private void buy()
	{
		int cost = imageBank.prices[0][imageBank.selectedGoods] * dialogInput;
		update();
		if(gold < cost) {
			imageBank.showMessage("\u041d\u0435 \u0445\u0432\u0430\u0442\u0430\u0435\u0442 \u0437\u043e\u043b\u043e\u0442\u0430!", 1);
		} else {
			gold -= cost;
			inventory[imageBank.selectedItem][1] = Math.min(99, inventory[imageBank.selectedItem][1] + dialogInput);
		}
	}

	protected final synchronized void paint(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		Screen shown = view(screen);
		if(null != shown) shown.paint(g);
		if(screen == 29 && null != imageBank.popupScreen) imageBank.popupScreen.paint(g);
		if(unlocked) box(g, dialogTitle, dialogType == 0 ? Integer.toString(dialogInput) : null, 120);
		if(null != messageArgs) box(g, messageArgs[0], messageLines > 1 ? messageArgs[1] : null, 160);
	}

	private static void box(Graphics g, String first, String second, int top)
	{
		java.util.Vector lines = Label.wrap(first, 190);
		if(null != second) {
			java.util.Vector more = Label.wrap(second, 190);
			for(int line = 0; line < more.size(); line++)
				lines.addElement(more.elementAt(line));
		}
		int height = lines.size() * Label.FONT.getHeight() + 16;
		g.setColor(0x101010);
		g.fillRect(20, top, 200, height);
		g.setColor(0xFFFFFF);
		g.drawRect(20, top, 199, height - 1);
		g.setFont(Label.FONT);
		for(int line = 0; line < lines.size(); line++)
			g.drawString((String) lines.elementAt(line), 120, top + 8 + line * Label.FONT.getHeight(), Graphics.TOP | Graphics.HCENTER);
	}
}
