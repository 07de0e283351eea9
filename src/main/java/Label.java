/*
 * Draws one widget of a view in one of three ways. A button paints a box whose fill colour shows
 * the focus. A progress label parses its text as a percentage and fills that share of its width.
 * Any other label draws its image, aligned in the box, followed by its text wrapped to the width
 * left beside the image. GameState's message boxes also call wrap, so both break lines by the same
 * rule.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One widget of a view: a text or image label, a progress bar (its text is the percentage) or,
 * when it has a command, a button.
 */
public final class Label
{
	static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	final String id;
	final String command;
	final boolean progress;
	final int x, y, width, height;
	private String text;
	private Image image;
	// 0 left, 1 centre, 2 right
	private int alignment;

	Label(String id, String command, boolean progress, int x, int y, int width, int height)
	{
		this.id = id;
		this.command = command;
		this.progress = progress;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void setText(String text)
	{
		this.text = text;
	}

	public final String getText()
	{
		return text;
	}

	public final void setImage(Image image)
	{
		this.image = image;
	}

	public final Image getImage()
	{
		return image;
	}

	public final void setAlignment(int alignment)
	{
		this.alignment = alignment;
	}

	final void paint(Graphics g, boolean focused)
	{
		if(command != null) {
			g.setColor(focused ? 0xC08020 : 0x403020);
			g.fillRect(x, y, width, height);
			g.setColor(0xE0C080);
			g.drawRect(x, y, width - 1, height - 1);
		}
		if(progress) {
			// Null or empty text counts as 0%. For example, text "40" on a width of 100 fills 100
			// * 40 / 100 = 40 pixels.
			int percent = text == null || text.length() == 0 ? 0 : Integer.parseInt(text);
			g.setColor(0x802020);
			g.fillRect(x, y, width * percent / 100, height);
			g.setColor(0xFFFFFF);
			g.drawRect(x, y, width - 1, height - 1);
			g.drawString(percent + "%", x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
			// A progress bar ends here, so it never draws an image or wrapped text.
			return;
		}
		int left = x;
		if(image != null) {
			if(alignment == 1) left = x + (width - image.getWidth()) / 2;
			else if(alignment == 2) left = x + width - image.getWidth();
			g.drawImage(image, left, y, Graphics.TOP | Graphics.LEFT);
			// Text starts 2 pixels to the right of the image.
			left += image.getWidth() + 2;
		}
		if(text != null) {
			g.setColor(0xFFFFFF);
			g.setFont(FONT);
			// The wrap width is what remains from left to the right edge. For example, x 10, width
			// 100 and a left-aligned 20-pixel image give 110 - 32 = 78.
			Vector lines = wrap(text, x + width - left);
			for(int line = 0; line < lines.size(); line++)
				g.drawString((String) lines.elementAt(line), command != null ? x + width / 2 : left,
						y + line * FONT.getHeight(), Graphics.TOP | (command != null ? Graphics.HCENTER : Graphics.LEFT));
		}
	}

	/** Splits text into lines no wider than width, breaking at spaces where it can. */
	static Vector wrap(String text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while(start < text.length()) {
			int end = start + 1;
			int space = -1;
			// The line grows one character at a time while the next character still fits. A line
			// always keeps at least one character, even one wider than width, so start always
			// moves on.
			while(end < text.length() && FONT.substringWidth(text, start, end - start + 1) <= width) {
				if(text.charAt(end) == ' ') space = end;
				end++;
			}
			// When the break falls inside the text, the line is cut back to the last space, so the
			// word moves whole to the next line. The space then leads that line and trim drops it.
			if(end < text.length() && space > start) end = space;
			lines.addElement(text.substring(start, end).trim());
			start = end;
		}
		return lines;
	}
}
