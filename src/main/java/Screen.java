import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A view loaded from a /ui/*.uid file: its frame, its labels and its buttons, one of which has
 * the focus.
 */
public class Screen
{
	final UiManager uiManager;
	final int x, y, width, height;
	final Vector labels = new Vector();
	// The form shown, on a FormScreen.
	public byte index;
	// The focused button, counted among the buttons only.
	public int selectedIndex;

	Screen(UiManager uiManager, int x, int y, int width, int height)
	{
		this.uiManager = uiManager;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Label getLabel(String id)
	{
		for(int i = 0; i < labels.size(); i++) {
			Label label = (Label) labels.elementAt(i);
			if(id.equals(label.id)) return label;
		}
		return null;
	}

	public final void repaint()
	{
		uiManager.imageBank.game.repaint();
	}

	/** The buttons that take the focus, in the order of the view. */
	Vector buttons()
	{
		Vector buttons = new Vector();
		for(int i = 0; i < labels.size(); i++)
			if(((Label) labels.elementAt(i)).command != null)
				buttons.addElement(labels.elementAt(i));
		return buttons;
	}

	/** Moves the focus by step over the buttons, wrapping at the ends. */
	void moveFocus(int step)
	{
		int count = buttons().size();
		if(count > 0)
			selectedIndex = (selectedIndex + step + count) % count;
	}

	/** The command of the focused button, or null. */
	String focusedCommand()
	{
		Vector buttons = buttons();
		return selectedIndex < buttons.size() ? ((Label) buttons.elementAt(selectedIndex)).command : null;
	}

	void paint(Graphics g)
	{
		g.setColor(0x202838);
		g.fillRect(x, y, width, height);
		g.setColor(0x8090A0);
		g.drawRect(x, y, width - 1, height - 1);
		Vector buttons = buttons();
		for(int i = 0; i < labels.size(); i++) {
			Label label = (Label) labels.elementAt(i);
			label.paint(g, label.command != null && buttons.indexOf(label) == selectedIndex);
		}
	}
}
