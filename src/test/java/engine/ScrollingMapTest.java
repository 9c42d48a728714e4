/*
 * Checks ScrollingMap on loaded or built grids, using 16 by 16 tiles cut from a 64 by 16 image,
 * which gives four tile indices in one row. The tests cover loading, replacing the grid, camera
 * easing and clamping, animation timing and direction, scaling a map taller, and what render
 * draws. setUp sets the static 176 px square Screen size that the camera clamp and render read.
 * cell builds a TileAnimation from its position alone, for the scaleMap test.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScrollingMapTest {

	// configure's mode and layout codes
	private static final int COLOR = 0;
	private static final int TILE = 1;

	private ScrollingMap map;
	private TileSet tileSet;

	@Before
	public void setUp() {
		Screen.width = 176;
		Screen.height = 176;
		map = new ScrollingMap();
		tileSet = new TileSet(RecordingGraphics.image(64, 16), 16, 16);
	}

	private static TileAnimation cell(int column, int row) {
		TileAnimation anim = new TileAnimation();
		anim.column = column;
		anim.row = row;
		return anim;
	}

	@Test
	public void loadMapReadsTheGridAndAnimatedCells() {
		// Reads the resource the game loads; tiles is indexed by row, then column, so [8][4] is
		// the animated cell GameTest watches.
		map.loadMap("/map.bin");
		assertEquals(24, map.columns);
		assertEquals(20, map.rows);
		assertEquals(1, map.tiles[0][0]);
		assertEquals(2, map.tiles[8][4]);
		assertEquals(0, map.tiles[19][22]);
		assertEquals(3, map.tileAnimations.size);
		TileAnimation last = (TileAnimation) map.tileAnimations.get(2);
		assertEquals(18, last.column);
		assertEquals(8, last.row);
	}

	@Test
	public void setTilesReplacesTheGridAndDropsAnimations() {
		map.configure(TILE, TILE, 0, 0, tileSet);
		// Two rows of three tiles give 3 columns and a pixel width of 3 × 16 = 48.
		map.setTiles(new byte[][] { { 2, 0, 0 }, { 0, 2, 0 } });
		assertEquals(3, map.columns);
		assertEquals(2, map.rows);
		assertEquals(48, ScrollingMap.pixelWidth);
		map.addAnimation(new byte[] { 2, 3 });
		// The animation added to the old grid is gone: 70 ms is enough to step a frame, as the
		// animation test shows, yet next[0][1] still holds 2.
		byte[][] next = { { 2, 2 } };
		map.setTiles(next);
		map.update(70);
		assertEquals(2, next[0][1]);
	}

	@Test
	public void cameraEasesToTheClampedTargetInTileMode() {
		map.setTiles(new byte[20][24]);
		// 24 by 20 tiles of 16 px make 384 by 320; centring the target 192,160 on the 176 px
		// screen puts the camera at 192 − 88 = 104 and 160 − 88 = 72, already settled.
		map.configure(TILE, TILE, 192, 160, tileSet);
		assertEquals(104, map.getCameraX());
		assertEquals(72, map.getCameraY());
		assertTrue(map.isSettled());
		// past the right edge: the target stops at 384 - 176
		map.setTargetPosition(1000, 160);
		map.update(16);
		assertFalse(map.isSettled());
		// One 16 ms update moves the camera only part of the way.
		assertTrue(map.getCameraX() > 104 && map.getCameraX() < 208);
		for (int i = 0; i < 300; ++i) {
			map.update(16);
		}
		assertEquals(208, map.getCameraX());
		assertEquals(72, map.getCameraY());
		assertTrue(map.isSettled());

		// In colour mode the camera lands on the target point itself rather than centring it.
		map.configure(COLOR, COLOR, 50, 60, tileSet);
		map.update(1000);
		assertEquals(50, map.getCameraX());
		assertEquals(60, map.getCameraY());
		// moveCamera takes 1/1024 px units: 5 << 10 is 5120, or 5 px, so x goes from 50 to 55.
		map.moveCamera(5 << 10, 0);
		assertEquals(55, map.getCameraX());
	}

	@Test
	public void animationsWriteFramesIntoTheGrid() {
		map.setTiles(new byte[][] { { 2, 0 }, { 0, 2 } });
		map.configure(TILE, TILE, 0, 0, tileSet);
		// Only cells holding the first frame, 2, take the animation; [0][1] holds tile 0 and stays
		// unchanged.
		map.addAnimation(new byte[] { 2, 3, 4 });
		// 50 ms is not yet a frame; 20 ms more makes 70 and steps from 2 to 3.
		map.update(50);
		assertEquals(2, map.tiles[0][0]);
		map.update(20);
		assertEquals(3, map.tiles[0][0]);
		assertEquals(3, map.tiles[1][1]);
		assertEquals(0, map.tiles[0][1]);
		map.setAnimationSpeed(-1);
		// With speed −1 each 67 ms steps backwards: 3 to 2, then 2 wraps to the last frame, 4.
		map.update(67);
		assertEquals(2, map.tiles[1][1]);
		map.update(67);
		assertEquals(4, map.tiles[1][1]);
		// a step of 2 passes the end of three frames and wraps to the first
		map.setAnimationSpeed(2);
		map.update(67);
		assertEquals(2, map.tiles[1][1]);
	}

	@Test
	public void scaleMapBuildsATallerMapWithItsAnimatedCells() {
		map.setTiles(new byte[][] { { 10, 20 }, { 11, 21 }, { 12, 22 }, { 13, 23 } });
		map.tileAnimations.add(cell(0, 0));
		map.tileAnimations.add(cell(1, 2));
		// Bands of two rows, three of them, give 6 rows from 4; the source holds two bands, rows
		// 0–1 and 2–3.
		map.scaleMap(2, 3);
		assertEquals(6, map.rows);
		// first and last bands copy the source's last band
		assertEquals(12, map.tiles[0][0]);
		assertEquals(23, map.tiles[1][1]);
		assertEquals(12, map.tiles[4][0]);
		assertEquals(23, map.tiles[5][1]);
		// source row 2 lands on rows 0 and 4; the middle band, picked at random, brings one to row 2
		assertEquals(3, map.tileAnimations.size);
		int rows = 0;
		for (int i = 0; i < map.tileAnimations.size; ++i) {
			TileAnimation anim = (TileAnimation) map.tileAnimations.get(i);
			rows |= 1 << anim.row;
			if (anim.row != 2) {
				assertEquals(1, anim.column);
			}
		}
		assertEquals(1 << 0 | 1 << 2 | 1 << 4, rows);
	}

	@Test
	public void renderDrawsTheVisibleTilesOrFillsWithTileZero() {
		byte[][] grid = new byte[20][24];
		grid[5][7] = 1;
		map.setTiles(grid);
		map.configure(TILE, TILE, 192, 160, tileSet);
		RecordingGraphics g = new RecordingGraphics();
		map.render(g);
		// camera at 104,72: columns 6 to 17 and rows 4 to 16, starting 8 px off screen
		assertEquals(12 * 13, g.images);
		// The full-screen clip comes before any tile; columns start 8 px off screen because 104 is
		// 6 tiles and 8 px.
		assertTrue(g.log.toString().startsWith("clip 0,0,176,176\nclip -8,-8,16,16\nimage -8,-8\n"));
		// Tile 1 at column 7, row 5 sits at screen 7×16 − 104 = 8 and 5×16 − 72 = 8; drawTile
		// shifts the image left by one tile, so the image is drawn at −8,8.
		assertTrue(g.log.toString().contains("clip 8,8,16,16\nimage -8,8\n"));

		// Colour mode with camera x 5 starts the first tile 5 px off screen.
		map.configure(COLOR, COLOR, 5, 0, tileSet);
		g = new RecordingGraphics();
		map.render(g);
		assertEquals(13 * 14, g.images);
		assertTrue(g.log.toString().startsWith("clip -5,0,16,16\nimage -5,0\n"));
	}

}
