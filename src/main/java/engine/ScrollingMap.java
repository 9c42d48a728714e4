/*
 * Holds a byte grid of tile indexes, a camera in fixed point with 10 fractional bits, and tile
 * animations that rewrite grid cells over time. configure reads the tile size and recomputes the
 * shared static pixelWidth from the column count, so it belongs after a map is loaded or set.
 * update eases the camera toward a target in tile mode, clamps it to the map, and every 66 ms
 * writes each animation's next frame into the grid. render then draws only the tiles the camera
 * can see. loadMap reads a grid plus a list of animated cells, which scaleMap can rebuild into a
 * taller map.
 */
package engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class ScrollingMap {

	/**
	 * Milliseconds, summed over update calls, before every tile animation advances one frame.
	 */
	private final static int TILEANIMATION_FRAMETIME = 66;

	/**
	 * Codes for both the mode and the layout.
	 */
	private final static int TYPE_COLOR = 0;
	private final static int TYPE_TILE = 1;
	private int mode;
	private int layoutType;
	private TileSet tileSet;
	private int tileWidth;
	private int tileHeight;
	private int frameTimer;
	/**
	 * Camera and target hold pixels shifted left 10 bits; cameraX 5120 is pixel 5.
	 */
	private int cameraX;
	private int cameraY;
	private int targetX;
	private int targetY;
	/**
	 * Stays zero outside tile mode, so only tile mode moves the camera in update.
	 */
	private int velocityX;
	private int velocityY;
	public int scrollSpeed;
	public byte tiles[][];
	public int columns;
	public int rows;
	/**
	 * Static, so the last map configured, set or loaded defines it for every instance.
	 */
	public static int pixelWidth;
	private ObjectList animations;
	public ObjectList tileAnimations;

	public ScrollingMap() {
		animations = new ObjectList();
		tileAnimations = new ObjectList();
		mode = TYPE_COLOR;
		layoutType = TYPE_COLOR;
		tiles = null;
		setCameraPosition(0, 0);
	}

	public final void reset() {
		tiles = null;
		animations.clear();
		tileAnimations.clear();
	}

	public final void update(int timeStep) {
		switch (mode) {
		case TYPE_COLOR:
			break;

		case TYPE_TILE:
			velocityX = 0;
			velocityY = 0;
			int diff;
			// More than one pixel (1024 units) from the target gives a speed of gap times
			// scrollSpeed; within a pixel the camera snaps. E.g. a 10 px gap (10240) at speed 2
			// gives 20480, and a step of 16 moves 20480*16>>10 = 320 units.
			if (Math.abs(diff = targetX - cameraX) > 1024) {
				velocityX = diff * scrollSpeed;
			} else {
				cameraX = targetX;
			}
			if (Math.abs(diff = targetY - cameraY) > 1024) {
				velocityY = diff * scrollSpeed;
			} else {
				cameraY = targetY;
			}
			break;

		default:
			break;
		}
		cameraX += velocityX * timeStep >> 10;
		cameraY += velocityY * timeStep >> 10;
		clampCamera();
		frameTimer += timeStep;
		// The timer resets to zero rather than subtracting the period, so leftover time is
		// dropped.
		if (frameTimer > TILEANIMATION_FRAMETIME) {
			frameTimer = 0;
			TileAnimation anim;
			for (int i = animations.size - 1; i >= 0; --i) {
				anim = (TileAnimation) animations.get(i);
				// A negative step plays backwards; the frame wraps from the array length or past it
				// to 0 and from below 0 to the last frame.
				anim.frame += anim.step;
				if (anim.frame >= anim.frames.length) {
					anim.frame = 0;
				} else if (anim.frame < 0) {
					anim.frame = anim.frames.length - 1;
				}
				// Writing into the grid means render needs no knowledge of animations.
				tiles[anim.row][anim.column] = anim.frames[anim.frame];
			}
		}
	}

	public final void render(Graphics g) {
		int drawX;
		int drawY;
		int row, col;
		int tileIndex;
		int cameraTileX = cameraX >> 10;
		int cameraTileY = cameraY >> 10;
		// One extra column and two extra rows cover partly visible tiles at the edges.
		int tilesWidth = (Screen.width / tileWidth) + 1;
		int tilesHeight = (Screen.height / tileHeight) + 2;
		byte rowTiles[];
		switch (layoutType) {
		case TYPE_TILE:
			int columns = this.columns, rows = this.rows;
			// Camera pixels divided by tile size give the first visible tile; camera pixel 50 with
			// 16 px tiles starts at column 3, drawn at 48 - 50 = -2.
			int startCol = cameraTileX / tileWidth, startRow = cameraTileY / tileHeight;
			int endCol = startCol + tilesWidth, endRow = startRow + tilesHeight;
			if (endCol > columns) {
				endCol = columns;
			}
			if (endRow > rows) {
				endRow = rows;
			}
			g.setClip(0, 0, Screen.width, Screen.height);
			drawY = (startRow * tileHeight) - cameraTileY;
			for (row = startRow; row < endRow; drawY += tileHeight, ++row) {
				try {
					rowTiles = tiles[row];
				} catch (ArrayIndexOutOfBoundsException aioobe) {
					rowTiles = tiles[0];
					aioobe.printStackTrace();
					System.exit(0);
				}
				drawX = (startCol * tileWidth) - cameraTileX;
				for (col = startCol; col < endCol; drawX += tileWidth, ++col) {
					try {
						tileIndex = rowTiles[col];
					} catch (ArrayIndexOutOfBoundsException aioobe) {
						tileIndex = 0;
						aioobe.printStackTrace();
					}
					tileSet.drawTile(g, tileIndex, drawX, drawY);
				}
			}
			break;

		case TYPE_COLOR:
			// This layout ignores the grid and fills the screen with tile 0, offset by the camera
			// modulo the tile size so the pattern scrolls.
			drawY = -(cameraTileY % tileHeight);
			drawX = -(cameraTileX % tileWidth);
			// A positive offset can only come from a negative camera; stepping back one tile keeps
			// the left and top edges covered.
			if (drawX > 0) {
				drawX -= tileWidth;
			}
			if (drawY > 0) {
				drawY -= tileHeight;
			}
			int startDrawX = drawX;
			int startDrawY = drawY;
			for (row = 0; row <= tilesHeight; ++row) {
				for (col = 0; col <= tilesWidth; ++col) {
					tileSet.drawTile(g, 0, drawX, drawY);
					drawX += tileWidth;
				}
				drawX = startDrawX;
				drawY += tileHeight;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Needs at least one row, since the column count comes from row 0. Clears the animations but
	 * keeps tileAnimations.
	 */
	public final void setTiles(byte[][] tiles) {
		columns = tiles[0].length;
		rows = tiles.length;
		this.tiles = tiles;
		frameTimer = 0;
		animations.clear();
		pixelWidth = columns * tileWidth;
	}

	/**
	 * Resource layout: column count byte, row count byte, the tile bytes row by row, then a count
	 * byte and that many column,row byte pairs. Each count is one unsigned byte, so at most 255.
	 * pixelWidth uses whatever tileWidth is already set.
	 */
	public final void loadMap(String filename) {
		int animationCount;
		TileAnimation anim;
		InputStream is = null;
		int row, col;
		frameTimer = 0;
		animations.clear();
		tileAnimations.clear();
		try {
			is = getClass().getResourceAsStream(filename);
			columns = is.read();
			rows = is.read();
			tiles = new byte[rows][columns];
			pixelWidth = columns * tileWidth;
			for (row = 0; row < rows; ++row) {
				for (col = 0; col < columns; ++col) {
					tiles[row][col] = (byte) is.read();
				}
			}
			animationCount = is.read();
			for (int i = 0; i < animationCount; ++i) {
				anim = new TileAnimation();
				anim.column = is.read();
				anim.row = is.read();
				tileAnimations.add(anim);
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException ioe2) {
			}
		}
	}

	/**
	 * Builds rowRepeat bands, each factor rows tall, from bands of the current map: the first and
	 * last copy the source's last band, the rest one picked by Screen.random(srcRows). E.g. 12
	 * rows with factor 4 gives 3 source bands; rowRepeat 5 gives 20 rows, with bands 0 and 4 from
	 * source band 2. tileAnimations is rebuilt to follow the copies; animations is left as is.
	 */
	public final void scaleMap(int factor, int rowRepeat) {
		System.gc();
		final int srcRows = rows / factor;
		final int dstRows = rowRepeat * factor;
		final byte[][] scaledTiles = new byte[dstRows][columns];
		final ObjectList scaledTileAnimations = new ObjectList(rowRepeat);
		for (int dstRow = 0; dstRow < rowRepeat; ++dstRow) {
			copyScaledRow(scaledTiles, dstRow, (dstRow == 0 || dstRow == rowRepeat - 1 ? srcRows - 1 : Screen.random(srcRows)), scaledTileAnimations, factor);
		}
		scaledTileAnimations.trim();
		tiles = scaledTiles;
		rows = dstRows;
		tileAnimations = scaledTileAnimations;
	}

	private void copyScaledRow(byte[][] scaledTiles, int dstRowIndex, int srcRowIndex, ObjectList scaledTileAnimations, int factor) {
		// copy tiles
		int srcRow = srcRowIndex * factor;
		int dstRow = dstRowIndex * factor;
		for (int i = 0; i < factor; ++i, ++srcRow, ++dstRow) {
			for (int col = 0; col < columns; ++col) {
				scaledTiles[dstRow][col] = tiles[srcRow][col];
			}
		}
		// create tileanimations
		TileAnimation anim, srcAnim;
		for (int i = tileAnimations.size - 1; i >= 0; --i) {
			srcAnim = (TileAnimation) tileAnimations.get(i);
			// Integer division finds cells in the copied band and the offset inside the band is
			// kept: row 9 with factor 4 is band 2, offset 1, becoming row 1 + 4 * dstRowIndex.
			if (srcAnim.row / factor == srcRowIndex) {
				anim = new TileAnimation();
				anim.column = srcAnim.column;
				anim.row = (srcAnim.row % factor) + (dstRowIndex * factor);
				scaledTileAnimations.add(anim);
			}
		}
	}

	/**
	 * frames[0] is the id to match; every grid cell holding it gets its own animation sharing this
	 * frames array, starting at frame 0 and moving forward. The grid must be in place first.
	 */
	public final void addAnimation(byte[] frames) {
		TileAnimation anim;
		byte tileID = frames[0];
		for (int row = 0, col; row < rows; ++row) {
			for (col = 0; col < columns; ++col) {
				if (tiles[row][col] == tileID) {
					anim = new TileAnimation();
					anim.column = col;
					anim.row = row;
					anim.frame = 0;
					anim.step = 1;
					anim.frames = frames;
					animations.add(anim);
				}
			}
		}
	}

	public final void setAnimationSpeed(int step) {
		TileAnimation anim;
		for (int i = animations.size - 1; i >= 0; --i) {
			anim = (TileAnimation) animations.get(i);
			anim.step = step;
		}
	}

	/**
	 * Color mode puts the camera's top-left at (x, y) with no scrolling; tile mode centres both
	 * camera and target on (x, y) so it starts settled. update(0) then clamps without advancing
	 * animations.
	 */
	public final void configure(int mode, int layoutType, int x, int y, TileSet tileset) {
		this.mode = mode;
		this.layoutType = layoutType;
		this.tileSet = tileset;
		tileWidth = tileSet.tileWidth;
		tileHeight = tileSet.tileHeight;
		velocityX = 0;
		velocityY = 0;
		pixelWidth = columns * tileWidth;
		switch (mode) {
		case TYPE_COLOR:
			setCameraPosition(x, y);
			scrollSpeed = 0;
			break;

		case TYPE_TILE:
			setCameraPosition(x - (Screen.width >> 1), y - (Screen.height >> 1));
			setTargetPosition(x, y);
			scrollSpeed = 2;
			break;

		default:
			break;
		}
		update(0);
	}

	/**
	 * Upper limits come first, so on a map smaller than the screen the negative limit is then
	 * raised to zero, pinning the view at the top-left.
	 */
	private void clampCamera() {
		if (cameraX >> 10 > (columns * tileWidth) - Screen.width) {
			cameraX = ((columns * tileWidth) - Screen.width) << 10;
		}
		if (cameraY >> 10 > (rows * tileHeight) - Screen.height) {
			cameraY = ((rows * tileHeight) - Screen.height) << 10;
		}
		if (cameraX < 0) {
			cameraX = 0;
		}
		if (cameraY < 0) {
			cameraY = 0;
		}
	}

	public final void setCameraPosition(int x, int y) {
		cameraX = x << 10;
		cameraY = y << 10;
		clampCamera();
	}

	/**
	 * The target is the top-left corner that puts (x, y) at the screen centre, clamped like the
	 * camera.
	 */
	public final void setTargetPosition(int x, int y) {
		targetX = (x - (Screen.width >> 1)) << 10;
		targetY = (y - (Screen.height >> 1)) << 10;
		if (targetX >> 10 > (columns * tileWidth) - Screen.width) {
			targetX = ((columns * tileWidth) - Screen.width) << 10;
		}
		if (targetY >> 10 > (rows * tileHeight) - Screen.height) {
			targetY = ((rows * tileHeight) - Screen.height) << 10;
		}
		if (targetX < 0) {
			targetX = 0;
		}
		if (targetY < 0) {
			targetY = 0;
		}
	}

	/**
	 * Deltas are in fixed-point units, not pixels; moving camera and target together shifts the
	 * view without easing, and nothing clamps until the next update.
	 */
	public final void moveCamera(int dx, int dy) {
		targetX += dx;
		targetY += dy;
		cameraX += dx;
		cameraY += dy;
	}

	public final int getCameraX() {
		return cameraX >> 10;
	}

	public final int getCameraY() {
		return cameraY >> 10;
	}

	/**
	 * Both speeds under 20 pixels' worth; at scrollSpeed 2 that means a gap under 10 px on each
	 * axis.
	 */
	public final boolean isSettled() {
		return Math.abs(velocityX) < 20480 && Math.abs(velocityY) < 20480;
	}

}
