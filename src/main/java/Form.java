/** One tab of a FormScreen. */
public final class Form extends Screen
{
	public final String formName;
	// Rows of buttons that take the focus; 0 for all of them.
	public int visibleRows;

	Form(UiManager uiManager, String formName, int x, int y, int width, int height)
	{
		super(uiManager, x, y, width, height);
		this.formName = formName;
	}

	final java.util.Vector buttons()
	{
		java.util.Vector buttons = super.buttons();
		if(visibleRows > 0) buttons.setSize(Math.min(visibleRows, buttons.size()));
		return buttons;
	}
}
