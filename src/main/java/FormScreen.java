import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** A view of several forms (tabs), of which the one at index is shown. */
public final class FormScreen extends Screen
{
	final Vector forms = new Vector();

	FormScreen(UiManager uiManager, int x, int y, int width, int height)
	{
		super(uiManager, x, y, width, height);
	}

	public final Form getForm()
	{
		return (Form) forms.elementAt(index);
	}

	public final Screen getScreen(int form)
	{
		return (Screen) forms.elementAt(form);
	}

	/** Shows the next (step 1) or previous (step -1) form, wrapping at the ends. */
	final void turn(int step)
	{
		index = (byte) ((index + step + forms.size()) % forms.size());
	}

	public final Label getLabel(String id)
	{
		return getForm().getLabel(id);
	}

	final void paint(Graphics g)
	{
		super.paint(g);
		getForm().paint(g);
	}
}
