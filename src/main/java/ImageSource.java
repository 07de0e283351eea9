import javax.microedition.lcdui.Image;

/** Turns an image path named in a view into a loaded image, or null. */
public interface ImageSource
{
	Image findImage(String path);
}
