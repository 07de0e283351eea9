import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** The class the phone starts: creates the game canvas, shows it and sets it going. */
public final class GameMidlet extends MIDlet
{
	private GameState game;

	protected final void startApp()
	{
		if(null == game) {
			game = new GameState(this);
			new Thread(game).start();
		}
		Display.getDisplay(this).setCurrent(game);
	}

	protected final void pauseApp()
	{
	}

	protected final void destroyApp(boolean unconditional)
	{
	}

	/** The code that a purchase message carries: the Player-Code attribute of the JAD, if any. */
	final String getPlayerCode()
	{
		String code = getAppProperty("Player-Code");
		return null == code ? "" : code;
	}
}
