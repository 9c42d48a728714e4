/*
 * An image cut into equal tiles, counted left to right, then down the image. drawTile clips to the
 * tile it draws; callers set the clip back afterwards.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileSet {

	public int tileWidth;
	public int tileHeight;
	private Image image;
	private int columns;

	public TileSet(Image image, int tileWidth, int tileHeight) {
		this.image = image;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		columns = image.getWidth() / tileWidth;
	}

	public final void drawTile(Graphics g, int index, int x, int y) {
		g.setClip(x, y, tileWidth, tileHeight);
		g.drawImage(image, x - (index % columns) * tileWidth, y - (index / columns) * tileHeight, Graphics.TOP | Graphics.LEFT);
	}

}
