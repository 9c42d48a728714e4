/*
 * Test stand-in for the phone's screen: a Graphics that logs the calls the engine makes, one line
 * each, and counts the images drawn.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RecordingGraphics extends Graphics {

	final StringBuffer log = new StringBuffer();
	int images;

	/** A blank image of the given size, for TileSets and icons. */
	static Image image(final int width, final int height) {
		return new Image() {
			public int getWidth() {
				return width;
			}

			public int getHeight() {
				return height;
			}
		};
	}

	public void setClip(int x, int y, int width, int height) {
		log.append("clip " + x + "," + y + "," + width + "," + height + "\n");
	}

	public void setColor(int color) {
		log.append("color " + color + "\n");
	}

	public void fillRect(int x, int y, int width, int height) {
		log.append("fill " + x + "," + y + "," + width + "," + height + "\n");
	}

	public void drawString(String text, int x, int y, int anchor) {
		log.append("text " + text + " " + x + "," + y + "\n");
	}

	public void drawImage(Image image, int x, int y, int anchor) {
		++images;
		log.append("image " + x + "," + y + "\n");
	}

}
