/*
 * Maps a path to one preloaded image held in arrays on imageBank.game. The text between the first
 * and last slash picks the array, and the number between the last slash and the last dot picks the
 * element.
 */
import javax.microedition.lcdui.Image;

final class ImageLookup implements ImageSource
{
	private final ImageBank imageBank;

	ImageLookup(ImageBank imageBank)
	{
		this.imageBank = imageBank;
	}

	// Path form: "/category/index.ext"
	public final Image findImage(String path) 
	{
		if(path.length() > 0) 
		{
			// For "/wz/3.png" the category is "wz" and the index is 3, which returns
			// weaponImages[3]. An empty path or an unknown category returns null.
			String category = path.substring(path.indexOf('/') + 1, path.lastIndexOf('/'));
			int index = Integer.valueOf(path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.')));

			if(category.equals("wz")) return imageBank.game.weaponImages[index];
			else if(category.equals("jm")) return imageBank.game.images[index];
			else if(category.equals("xue")) return imageBank.game.xueImages[index];
			else if(category.equals("daoju")) return imageBank.game.itemImages[index];
			else if(category.equals("number1")) return imageBank.game.statImages[index];
			else if(category.equals("smallMap")) return imageBank.game.smallMapImages[index];
			else if(category.equals("head")) return imageBank.game.headImages[index];
		}

		return null;
	}
}
