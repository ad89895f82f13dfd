/*
 * Loads the window icons from classpath PNGs at 16, 32 and 64 pixels, in that order, making new
 * images on each call.
 */
package Properties;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.image.Image;

/**
 * Loads the application window icons.
 */
public class IconsFX
{
	public List<Image> getAppIcons()
	{
		List<Image> icons = new ArrayList<>();
		for (int size : new int[] {16, 32, 64})
		{
			icons.add(new Image(getClass().getResourceAsStream("/icons/app_icon_" + size + ".png")));
		}
		return icons;
	}
}
