/*
 * Drives ListMenu without a device. Each test sets the static Screen sizes the menu reads, opens a
 * menu in one of its styles, advances it with update calls and checks isOpen, getSelected and the
 * line log that RecordingGraphics keeps of render. settle feeds 60 updates of 16 ms, 960 ms in
 * all, to finish any slide. press sends a key as both newly pressed and held for one 16 ms frame.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ListMenuTest {

	/**
	 * The same bits Screen passes to the menu for UP and DOWN, so these keys reach the menu as the
	 * game's own keys do.
	 */
	private static final int UP = 0x4000;
	private static final int DOWN = 0x8000;

	private ListMenu menu;

	@Before
	public void setUp() {
		// lines of 12 px, at most 7 visible
		Screen.width = 176;
		Screen.height = 176;
		Screen.fontWidth = 6;
		Screen.fontHeight = 10;
		menu = newMenu(false);
	}

	private static ListMenu newMenu(boolean wide) {
		ListMenu menu = new ListMenu(new MenuHost(wide, 3));
		// The 24 by 10 image gives two 12 by 10 arrow tiles, 0 and 1; the renders below draw the
		// up arrow with tile 0 and the down arrow with tile 1, its image 12 px left of the clip.
		menu.arrows = new TileSet(RecordingGraphics.image(24, 10), 12, 10);
		// Distinct small colours let the log show which one each fill uses: 2 fills the box
		// inside, 1 draws the title rule.
		menu.setColors(1, 2, 3);
		return menu;
	}

	private static ObjectList items(int count) {
		ObjectList items = new ObjectList();
		for (int i = 0; i < count; ++i) {
			items.add("i" + i);
		}
		return items;
	}

	private static void settle(ListMenu menu) {
		for (int i = 0; i < 60; ++i) {
			menu.update(16, 0, 0);
		}
	}

	private static String render(ListMenu menu) {
		RecordingGraphics g = new RecordingGraphics();
		menu.render(g);
		return g.log.toString();
	}

	private void press(int key) {
		menu.update(16, key, key);
	}

	@Test
	public void openSlidesOpenAndIslandOpensAtOnce() {
		menu.open(ListMenu.STYLE_NORMAL, items(3), 88, 88, 80, -1);
		// After 400 ms the box is still sliding: it fills but draws no text, and isOpen stays
		// false until the slide ends.
		menu.update(400, 0, 0);
		assertFalse(menu.isOpen());
		String sliding = render(menu);
		assertTrue(sliding.contains("fill") && !sliding.contains("text"));
		settle(menu);
		assertTrue(menu.isOpen());

		menu.reset();
		// This style skips the slide, so isOpen is true straight after open.
		menu.open(ListMenu.STYLE_ISLAND_ICONS, items(3), 88, 88, 80, -1);
		assertTrue(menu.isOpen());
	}

	@Test
	public void keysMoveTheSelectionOrScroll() {
		menu.open(ListMenu.STYLE_TITLED, items(10), 88, 88, 80, 4);
		settle(menu);
		press(UP);
		// wraps from the first real item to the last, then back, never onto the title
		assertEquals(8, menu.getSelected());
		// Selection 8 is the ninth real item, drawn as i9 because i0 is the title.
		assertTrue(render(menu).contains("text > i9 <"));
		press(DOWN);
		assertEquals(0, menu.getSelected());
		press(DOWN);
		press(DOWN);
		press(DOWN);
		String window = render(menu);
		assertTrue(window.contains("text > i4 <") && window.contains("text i2 ") && !window.contains("text i1 "));

		// a held key repeats only after 750 ms
		press(DOWN);
		// 35 frames of 20 ms hold DOWN for 700 ms, short of the 750 ms delay, so the selection
		// stays at 4; 200 ms more crosses it.
		for (int t = 0; t < 700; t += 20) {
			menu.update(20, 0, DOWN);
		}
		assertEquals(4, menu.getSelected());
		for (int t = 0; t < 200; t += 20) {
			menu.update(20, 0, DOWN);
		}
		assertTrue(menu.getSelected() > 4);

		menu.reset();
		// This style draws no marker, and DOWN scrolls the view instead; 6 items in 4 lines can
		// scroll 2 steps, so the third press still leaves i2 to i5.
		menu.open(ListMenu.STYLE_NANOBAR_TOP, items(6), 88, 88, 80, 4);
		settle(menu);
		press(DOWN);
		press(DOWN);
		press(DOWN);
		String scrolled = render(menu);
		assertTrue(scrolled.contains("text i2 ") && scrolled.contains("text i5 ") && !scrolled.contains("text i1 "));
		assertFalse(scrolled.contains(">"));
	}

	@Test
	public void openWhileOpenSlidesClosedThenAppliesTheNewItems() {
		menu.open(ListMenu.STYLE_NORMAL, items(3), 88, 88, 80, -1);
		settle(menu);
		// Opening over an open menu first slides it closed, so isOpen is false at once; the
		// setSelected made before the new items show still holds after they open.
		menu.open(ListMenu.STYLE_TITLED, items(10), 88, 88, 80, 4);
		assertFalse(menu.isOpen());
		menu.setSelected(5);
		menu.update(100, 0, 0);
		assertTrue(render(menu).contains("fill"));
		settle(menu);
		assertTrue(menu.isOpen());
		assertEquals(5, menu.getSelected());
		String opened = render(menu);
		// Selection 5 of the titled menu is i6; the window keeps i0 and has scrolled past i4.
		assertTrue(opened.contains("text i0 ") && opened.contains("text > i6 <") && !opened.contains("text i4 "));
	}

	@Test
	public void closeSlidesClosedAndResetClosesAtOnce() {
		menu.open(ListMenu.STYLE_NORMAL, items(7), 88, 88, 80, -1);
		settle(menu);
		menu.close();
		assertFalse(menu.isOpen());
		// the shrink starts at the first full-height entry, 1040/1024 of the 86 px box
		assertTrue(render(menu).contains("fill 48,45,80,87"));
		settle(menu);
		assertEquals("", render(menu));

		menu.open(ListMenu.STYLE_NORMAL, items(3), 88, 88, 80, -1);
		menu.update(100, 0, 0);
		// reset during a slide clears the menu at once, so nothing is drawn.
		menu.reset();
		assertEquals("", render(menu));
	}

	@Test
	public void selectionCountsFromTheFirstRealItem() {
		menu.open(ListMenu.STYLE_TITLED, items(10), 88, 88, 80, 4);
		settle(menu);
		menu.setSelected(2);
		assertEquals(2, menu.getSelected());
		assertTrue(render(menu).contains("text > i3 <"));

		menu.reset();
		menu.open(ListMenu.STYLE_NORMAL, items(10), 88, 88, 80, 4);
		settle(menu);
		menu.setSelected(2);
		assertEquals(2, menu.getSelected());
		assertTrue(render(menu).contains("text > i2 <"));
	}

	@Test
	public void renderDrawsTheBoxItemsTitleAndArrows() {
		menu.open(ListMenu.STYLE_NORMAL, items(3), 88, 88, 80, -1);
		assertEquals("", render(menu));
		settle(menu);
		String plain = render(menu);
		// Three 12 px lines make a 38 px inner box at y 69, which is 88 minus 19, inside a 2 px
		// border of 84 by 40 at 46,68; each line's text is centred at x 88, the first 2 px below
		// the inner top.
		assertTrue(plain.contains("fill 46,68,84,40\ncolor 2\nfill 48,69,80,38"));
		assertTrue(plain.contains("text > i0 < 88,71\ntext i1 88,83\ntext i2 88,95"));
		assertFalse(plain.contains("image"));

		ListMenu wide = newMenu(true);
		wide.icon = RecordingGraphics.image(8, 8);
		wide.open(ListMenu.STYLE_NORMAL, items(3), 88, 88, 80, -1);
		settle(wide);
		String marked = render(wide);
		// With wide set, the border grows to 3 px a side and the inner box to 98 px; the icon
		// marks the selected line in place of the > < text.
		assertTrue(marked.contains("fill 36,68,104,40\ncolor 2\nfill 39,69,98,38"));
		assertTrue(marked.contains("text i0 88,71\nimage 69,76"));

		menu.reset();
		menu.open(ListMenu.STYLE_TITLED, items(10), 88, 88, 80, 4);
		settle(menu);
		String titled = render(menu);
		// the title, its rule, and only the down arrow while at the top
		assertTrue(titled.contains("text i0 88,63\ncolor 1\nfill 48,75,80,1"));
		assertTrue(titled.contains("clip 82,118,12,10\nimage 70,118"));
		assertFalse(titled.contains("clip 82,48,12,10"));
		press(UP);
		// After the wrap to the last item, the up arrow appears at y 48, drawn with tile 0.
		assertTrue(render(menu).contains("clip 82,48,12,10\nimage 82,48"));
	}

}
