/**
 * Loads the /ui/*.uid views. A view is plain text, one widget a line, columns split by tabs:
 * "view x y w h" (the frame, else the whole screen), "form name x y w h" (the widgets below
 * belong to that form), "label id x y w h [text] [image path]", "progress id x y w h" and
 * "button command x y w h text".
 */
public final class UiManager
{
	static int screenWidth;
	static int screenHeight;
	static ImageSource imageLookup;

	final ImageBank imageBank;

	private UiManager(ImageBank imageBank)
	{
		this.imageBank = imageBank;
	}

	public static UiManager create(ImageBank imageBank)
	{
		return new UiManager(imageBank);
	}

	public static void setSize(int width, int height)
	{
		screenWidth = width;
		screenHeight = height;
	}

	public static void setImageLookup(ImageSource lookup)
	{
		imageLookup = lookup;
	}

	public final Screen loadScreen(String path)
	{
		String[][] rows = ResourceReader.load(path);
		boolean framed = rows[0][0].equals("view");
		int[] frame = framed ? numbers(rows[0]) : new int[] {0, 0, screenWidth, screenHeight};
		boolean forms = false;
		for(int row = 0; row < rows.length; row++)
			forms |= rows[row][0].equals("form");
		Screen view = forms ? new FormScreen(this, frame[0], frame[1], frame[2], frame[3])
				: new Screen(this, frame[0], frame[1], frame[2], frame[3]);
		Screen target = view;
		for(int row = framed ? 1 : 0; row < rows.length; row++) {
			String[] cols = rows[row];
			int[] box = numbers(cols);
			if(cols[0].equals("form")) {
				target = new Form(this, cols[1], box[0], box[1], box[2], box[3]);
				((FormScreen) view).forms.addElement(target);
				continue;
			}
			boolean button = cols[0].equals("button");
			Label label = new Label(button ? null : cols[1], button ? cols[1] : null, cols[0].equals("progress"),
					box[0], box[1], box[2], box[3]);
			if(cols.length > 6) label.setText(cols[6]);
			if(cols.length > 7) label.setImage(imageLookup.findImage(cols[7]));
			target.labels.addElement(label);
		}
		return view;
	}

	// Columns 2 to 5 of a widget line (columns 1 to 4 of "view"): x, y, width, height.
	private static int[] numbers(String[] cols)
	{
		int first = cols[0].equals("view") ? 1 : 2;
		int[] box = new int[4];
		for(int i = 0; i < 4; i++)
			box[i] = Integer.parseInt(cols[first + i]);
		return box;
	}
}
