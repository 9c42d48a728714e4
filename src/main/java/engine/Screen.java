/*
 * The game's canvas. Creating it sets the screen and font sizes the engine reads, loads the map,
 * starts the music and opens the menu; run is the game loop, passing each frame's elapsed time and
 * keys to the menu and the map before painting them.
 */
package engine;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen extends Canvas implements Runnable {

	// ListMenu's key bits
	private final static int KEY_UP = 0x4000;
	private final static int KEY_DOWN = 0x8000;

	public static int width;
	public static int height;
	public static int fontWidth;
	public static int fontHeight;
	private final static Random random = new Random();

	final ScrollingMap map;
	final ListMenu menu;
	final SoundManager sounds;
	private final TileSet tileSet;
	private final ObjectList items;
	private int centerX;
	private int centerY;
	/**
	 * keysPressed gathers the key bits pressed since the last frame, keysHeld those still down.
	 */
	private int keysPressed;
	private int keysHeld;

	public Screen() throws IOException {
		width = getWidth();
		height = getHeight();
		Font font = Font.getDefaultFont();
		fontWidth = font.charWidth('0');
		fontHeight = font.getHeight();
		map = new ScrollingMap();
		map.loadMap("/map.bin");
		tileSet = new TileSet(Image.createImage("/tiles.png"), 16, 16);
		centerX = (map.columns * tileSet.tileWidth) >> 1;
		centerY = (map.rows * tileSet.tileHeight) >> 1;
		// mode and layout 1: tile mode
		map.configure(1, 1, centerX, centerY, tileSet);
		map.addAnimation(new byte[] { 2, 3 });
		sounds = new SoundManager();
		sounds.loadAll();
		sounds.play(0, -1);
		menu = new ListMenu(new MenuHost(false, 2));
		menu.arrows = new TileSet(Image.createImage("/arrows.png"), 12, 10);
		menu.setColors(0xFFFFFF, 0x203060, 0xFFFFFF);
		items = new ObjectList();
		items.add("Menu");
		for (int i = 1; i <= 12; ++i) {
			items.add("Item " + i);
		}
		openMenu();
	}

	public static int random(int n) {
		return random.nextInt(n);
	}

	private void openMenu() {
		menu.open(ListMenu.STYLE_TITLED, items, width >> 1, height >> 1, width >> 1, -1);
	}

	private static int keyBit(int gameAction) {
		switch (gameAction) {
		case UP:
			return KEY_UP;
		case DOWN:
			return KEY_DOWN;
		default:
			return 1 << gameAction;
		}
	}

	protected synchronized final void keyPressed(int keyCode) {
		int bit = keyBit(getGameAction(keyCode));
		keysPressed |= bit;
		keysHeld |= bit;
	}

	protected synchronized final void keyReleased(int keyCode) {
		keysHeld &= ~keyBit(getGameAction(keyCode));
	}

	/**
	 * One frame: FIRE plays the select sound and closes or reopens the menu, LEFT and RIGHT move
	 * the map's target a tile, UP and DOWN go to the menu.
	 */
	synchronized final void tick(int timeStep) {
		int pressed = keysPressed;
		keysPressed = 0;
		if ((pressed & keyBit(FIRE)) != 0) {
			sounds.play(1, 1);
			if (menu.isOpen()) {
				menu.close();
			} else {
				openMenu();
			}
		}
		int step = 0;
		if ((pressed & keyBit(LEFT)) != 0) {
			step = -tileSet.tileWidth;
		} else if ((pressed & keyBit(RIGHT)) != 0) {
			step = tileSet.tileWidth;
		}
		// the centre stays where the camera can follow it
		if (step != 0 && centerX + step >= width >> 1 && centerX + step <= ScrollingMap.pixelWidth - (width >> 1)) {
			centerX += step;
			map.setTargetPosition(centerX, centerY);
		}
		menu.update(timeStep, pressed & (KEY_UP | KEY_DOWN), keysHeld | pressed);
		map.update(timeStep);
	}

	public final void run() {
		long last = System.currentTimeMillis();
		for (;;) {
			long now = System.currentTimeMillis();
			tick((int) (now - last));
			last = now;
			repaint();
			serviceRepaints();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
			}
		}
	}

	protected synchronized final void paint(Graphics g) {
		map.render(g);
		menu.render(g);
	}

}
