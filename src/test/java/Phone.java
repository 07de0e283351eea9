import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet once in MicroEmulator and drives game canvases by the phone's keys. */
final class Phone
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LSOFT = -6, RSOFT = -7;

	private static GameMidlet midlet;
	private static GameState shown;

	static synchronized GameMidlet midlet() throws InterruptedException
	{
		if(null == midlet) {
			Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory", "GameMidlet"});
			midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
			for(int wait = 0; wait < 100 && null == shown; wait++) {
				Thread.sleep(50);
				shown = (GameState) Display.getDisplay(midlet).getCurrent();
			}
		}
		return midlet;
	}

	/** The canvas that the MIDlet made current at its start, with its own loop running. */
	static GameState shown() throws InterruptedException
	{
		midlet();
		return shown;
	}

	/** A new game canvas as the MIDlet builds it, taken by its keys from the title menu to the village map. */
	static GameState village() throws InterruptedException
	{
		GameState game = new GameState(midlet());
		until(game, 4);
		press(game, FIRE);
		until(game, 13);
		return game;
	}

	/** Runs the game's loop step by step until it shows the screen. */
	static void until(GameState game, int screen)
	{
		for(int step = 0; step < 40 && game.screen != screen; step++)
			game.tick();
		assertEquals(screen, game.screen);
	}

	static void press(GameState game, int... keys)
	{
		for(int key : keys)
			game.keyPressed(key);
	}

	/** Moves the focus of the view down to the button of the command and presses FIRE. */
	static void choose(GameState game, Screen view, String command)
	{
		for(int step = 0; step < 10 && !command.equals(view.focusedCommand()); step++)
			press(game, DOWN);
		assertEquals(command, view.focusedCommand());
		press(game, FIRE);
	}

	static String text(Screen view, String id)
	{
		return view.getLabel(id).getText();
	}

	static void draw(GameState game)
	{
		game.paint(Image.createImage(240, 320).getGraphics());
	}
}
