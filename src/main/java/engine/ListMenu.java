/*
 * A pop-up list that slides open and closed by scaling its box height through a table of factors,
 * then moves a selection or scrolls on two key bits. open stores the request; if a menu is already
 * open it first slides closed, and update applies the new items once the slide reaches zero.
 * update expects the elapsed time and key bitmasks each frame, and render draws the box and, only
 * when fully open, the items and scroll arrows. The style decides whether item 0 is an
 * unselectable title and whether keys move a selection or only scroll.
 */
package engine;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ListMenu {

	// menu states
	private final static int STATE_CLOSED = 0;
	private final static int STATE_OPENING = 1;
	private final static int STATE_OPEN = 2;
	private final static int STATE_REOPENING = 3;
	private final static int STATE_CLOSING = 4;

	// item styles
	public final static int STYLE_NORMAL = 0;
	public final static int STYLE_TITLED = 1;
	public final static int STYLE_NANOBAR_TOP = 2;
	public final static int STYLE_NANOBAR_BOTTOM = 3;
	public final static int STYLE_ISLAND_ICONS = 4;

	// constants
	private final static int BORDER_WIDTH = 1;
	private final static int BORDER_PADDING = 2;
	private final static int LINE_PADDING = 2;

	// animation slide data (max height is relative to items)
	private final static short slideSteps[] = { 0, 0, 60, 120, 180, 240, 360, 480, 600, 840, 1040, 1200, 1280, 1200, 1040,
			960, 880, 960, 1024, 1040, 1080, 1040, 1024, };
	/**
	 * One 1024 unit per table entry: 23 entries give 23552.
	 */
	private final static int slideLength = slideSteps.length << 10;
	private int slideProgress;
	/**
	 * Set in the constructor to the first entry reaching 1024, index 10, so 10240; close starts
	 * here so the shrink begins at full height.
	 */
	private int slideFull;

	// item arrays
	private ObjectList items;
	/**
	 * The request as passed to open, kept so a reopen can apply it later; items is what is drawn
	 * now.
	 */
	private ObjectList sourceItems;

	// misc
	public TileSet arrows;
	private int selectedIndex;
	private int scrollTop;
	private int state;
	private int itemWidth;
	private int itemHeight;
	private int style;
	private int lineHeight;
	private int anchorX;
	private int anchorY;
	private int visibleCount;
	/**
	 * Lines that fit in half the screen height, set in the constructor.
	 */
	private int maxVisible;
	private int requestedStyle;
	private int originX;
	private int originY;
	private int requestedWidth;
	private int requestedVisibleCount;
	private int borderColor;
	private int fillColor;
	private int textColor;
	private MenuHost parentMenu;
	public Image icon;
	/**
	 * repeatDelay counts down and repeatTimer counts up, both in milliseconds; update uses them for
	 * key repeat.
	 */
	private int repeatDelay;
	private int repeatTimer;

	// draw temporaries
	private int slideValue;
	private int renderWidth;
	private int renderHeight;
	private int renderX;
	private int renderY;
	private int arrowsX;
	private int arrowsY;

	private int itemY(int index, int style) {
		int y = BORDER_PADDING + (index * lineHeight);
		switch (style) {
		case STYLE_TITLED:
		case STYLE_NANOBAR_BOTTOM:
			y += BORDER_PADDING + LINE_PADDING;
			break;
		}
		return y;
	}

	/**
	 * Height for the pending request, since its style and items are not applied while reopening.
	 */
	private int getHeight() {
		return itemY(getVisibleCount(), requestedStyle);
	}

	private int getVisibleCount() {
		int count = requestedVisibleCount;
		// -1 means as many as fit.
		if (count > maxVisible || count == -1) {
			count = maxVisible;
		}
		if (sourceItems != null) {
			if (count > sourceItems.size) {
				count = sourceItems.size;
			}
		}
		return count;
	}

	private int getOpenTop() {
		return originY - (getHeight() >> 1);
	}

	private int getTop() {
		if (state == STATE_REOPENING) {
			return getOpenTop();
		}
		return anchorY - (itemHeight >> 1);
	}

	private int getLeft() {
		return anchorX - (itemWidth >> 1);
	}

	public final void update(int timeStep, int keysPressed, int keysHeld) {
		// Keys become keysHeld whenever repeatTimer is zero: on a new press, then, once
		// repeatDelay has run down 750 ms, each time repeatTimer reaches 80 ms and wraps. Other
		// frames act on keysPressed as given.
		if (keysPressed > 0) {
			repeatTimer = 0;
			repeatDelay = 750;
		}
		if (repeatTimer == 0) {
			keysPressed = keysHeld;
		}
		repeatDelay -= timeStep;
		repeatTimer += timeStep;
		if (repeatDelay < 0) {
			repeatDelay = 0;
			if (repeatTimer >= 80) {
				repeatTimer = 0;
			}
		}
		switch (state) {
		case STATE_CLOSED:
			return;

		case STATE_OPENING:
			// Opens at 50 units per ms, so the full slide takes about 471 ms. Progress stops one
			// short of the end so it still indexes the table, and the next update marks the menu
			// open.
			if (slideProgress == slideLength - 1) {
				state = STATE_OPEN;
				repeatDelay = 750;
				repeatTimer = 0;
			} else {
				if ((slideProgress += timeStep * 50) >= slideLength) {
					slideProgress = slideLength - 1;
					return;
				}
			}
			break;

		case STATE_REOPENING:
		case STATE_CLOSING:
			// Shrinks at 100 units per ms; at zero a reopen applies the stored request and slides
			// open, otherwise the menu closes.
			if (slideProgress == 0) {
				if (state == STATE_REOPENING) {
					state = STATE_OPENING;
					setItems(requestedStyle, sourceItems, originX, originY, requestedWidth, requestedVisibleCount);
				} else {
					state = STATE_CLOSED;
				}
				return;
			}
			slideProgress -= timeStep * 100;
			if (slideProgress < 0) {
				slideProgress = 0;
				return;
			}
			break;

		case STATE_OPEN:
			if (items.size == 0) {
				return;
			}
			int lowerLimit = 0;
			// Bit 0x4000 moves up, 0x8000 down. Nanobar and island styles only scroll; other
			// styles move the selection, keep it in the visible window and wrap at both ends,
			// never landing on a title at index 0.
			if ((keysPressed & 0x4000) > 0) {
				// move up
				if (style == STYLE_NANOBAR_TOP || style == STYLE_NANOBAR_BOTTOM || style == STYLE_ISLAND_ICONS) {
					if (scrollTop > 0) {
						--scrollTop;
					}
				} else {
					if (style != STYLE_NORMAL) {
						lowerLimit = 1;
					}
					if (selectedIndex > lowerLimit) {
						--selectedIndex;
						if (selectedIndex < scrollTop + lowerLimit) {
							--scrollTop;
						}
					} else {
						// wrap to bottom
						selectedIndex = items.size - 1;
						// E.g. 10 items with 4 visible wraps to index 9 with scrollTop 6.
						scrollTop = items.size - visibleCount;
						if (scrollTop < 0) {
							scrollTop = 0;
						}
					}
				}
			} else if ((keysPressed & 0x8000) > 0) {
				// move down
				if (style == STYLE_NANOBAR_TOP || style == STYLE_NANOBAR_BOTTOM || style == STYLE_ISLAND_ICONS) {
					if (scrollTop < items.size - visibleCount) {
						++scrollTop;
					}
				} else {
					if (style != STYLE_NORMAL) {
						lowerLimit = 1;
					}
					if (selectedIndex < items.size - 1) {
						++selectedIndex;
						if (selectedIndex >= scrollTop + visibleCount) {
							++scrollTop;
						}
					} else {
						// wrap to top
						selectedIndex = lowerLimit;
						scrollTop = 0;
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public final void close() {
		state = STATE_CLOSING;
		// Starting from slideFull skips the overshoot entries on the way down.
		slideProgress = slideFull;
	}

	public final void reset() {
		state = STATE_CLOSED;
		slideProgress = 0;
	}

	public final boolean isOpen() {
		return state == STATE_OPEN;
	}

	public final int getSelected() {
		// Hides the title line so callers count from the first real item.
		return selectedIndex - (style == STYLE_TITLED ? 1 : 0);
	}

	/**
	 * Centres the index in the window and clamps it; while reopening it is measured against the
	 * pending request, so it survives until the new items arrive. E.g. index 5 in titled style
	 * becomes 6, and with 4 visible scrollTop is 4 unless capped by size minus visible.
	 */
	public final void setSelected(int index) {
		selectedIndex = index;
		if (state == STATE_REOPENING) {
			selectedIndex += (requestedStyle == STYLE_TITLED ? 1 : 0);
			int visibleCount = getVisibleCount();
			scrollTop = selectedIndex - (visibleCount >> 1);
			if (scrollTop < 0) {
				scrollTop = 0;
			}
			if (scrollTop > sourceItems.size - visibleCount) {
				scrollTop = sourceItems.size - visibleCount;
			}
		} else {
			selectedIndex += (style == STYLE_TITLED ? 1 : 0);
			scrollTop = selectedIndex - (visibleCount >> 1);
			if (scrollTop < 0) {
				scrollTop = 0;
			}
			if (scrollTop > items.size - visibleCount) {
				scrollTop = items.size - visibleCount;
			}
		}
	}

	public final void open(int style, ObjectList items, int anchorX, int anchorY, int maxItemWidth, int visibleCount) {
		this.requestedStyle = style;
		this.sourceItems = items;
		this.originX = anchorX;
		this.originY = anchorY;
		this.requestedWidth = maxItemWidth;
		this.requestedVisibleCount = visibleCount;
		// transition animation
		if (state == STATE_OPEN) {
			// close current and reopen new one
			state = STATE_REOPENING;
		} else {
			slideProgress = 0;
			state = STATE_OPENING;
			setItems(style, items, anchorX, anchorY, maxItemWidth, visibleCount);
		}
		// defaults
		selectedIndex = 0;
		scrollTop = 0;
		if (style == STYLE_TITLED) {
			// skip the title line
			selectedIndex = 1;
		}
	}

	private void setItems(int style, ObjectList items, int anchorX, int anchorY, int width, int visibleCount) {
		this.style = style;
		// set position and dimensions
		this.anchorX = anchorX;
		this.anchorY = anchorY;
		this.itemWidth = width;
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		if (visibleCount > maxVisible || visibleCount == -1) {
			visibleCount = maxVisible;
		}
		if (visibleCount > this.items.size) {
			visibleCount = this.items.size;
		}
		// Box height for the fitted line count; island style skips the slide and opens at once.
		this.itemHeight = itemY(visibleCount, style);
		this.visibleCount = visibleCount;
		if (style == STYLE_ISLAND_ICONS) {
			// create instantly
			slideProgress = slideLength - 1;
			state = STATE_OPEN;
		}
	}

	public final void render(Graphics g) {
		if (items.size == 0) {
			return;
		}
		// Nothing is drawn at zero progress. Height is itemHeight times the table factor over
		// 1024, centred on the anchor: factor 600 on a 50 px box gives 29 px.
		if (slideProgress != 0) {
			g.setClip(0, 0, Screen.width, Screen.height);
			slideValue = slideSteps[slideProgress >> 10];
			renderWidth = itemWidth;
			renderHeight = (slideValue * itemHeight) >> 10;
			renderX = anchorX - (renderWidth >> 1);
			renderY = anchorY - (renderHeight >> 1);
			if (style != STYLE_ISLAND_ICONS) {
				// A wide parent gets a border reaching about 10 px further on each side.
				if (parentMenu.wide) {
					// draw border
					g.setColor(borderColor);
					g.fillRect(renderX - BORDER_PADDING - 10, renderY - BORDER_WIDTH, renderWidth + BORDER_PADDING + BORDER_PADDING + 20, renderHeight + BORDER_WIDTH + BORDER_WIDTH);
					g.setColor(fillColor);
					g.fillRect(renderX - 9, renderY, renderWidth + 18, renderHeight);
				} else {
					// draw border
					g.setColor(borderColor);
					g.fillRect(renderX - BORDER_PADDING, renderY - BORDER_WIDTH, renderWidth + BORDER_PADDING + BORDER_WIDTH * 2, renderHeight + BORDER_WIDTH + BORDER_WIDTH);
					g.setColor(fillColor);
					g.fillRect(renderX, renderY, renderWidth, renderHeight);
				}
			}
			if (state == STATE_OPEN) {
				// draw the items inside the scroller
				g.setColor(textColor);
				g.setClip(0, 0, Screen.width, Screen.height);
				renderX += itemWidth >> 1;
				drawItems(g, renderX, renderY);
				drawArrows(g, scrollTop > 0, scrollTop < items.size - visibleCount);
			}
		}
	}

	private void drawItems(Graphics g, int x, int y) {
		int lastIndex;
		final boolean hasSelection = style != STYLE_NANOBAR_TOP && style != STYLE_NANOBAR_BOTTOM && style != STYLE_ISLAND_ICONS;
		int index;
		// When every item fits, the list moves down by half the unused lines to centre it;
		// otherwise only the window from scrollTop is drawn. A title is always items[0], drawn
		// with a rule below and counted as one line.
		if (items.size > visibleCount) {
			lastIndex = scrollTop + visibleCount;
		} else {
			lastIndex = items.size;
			y += ((visibleCount - lastIndex) >> 1) * lineHeight;
		}
		y += BORDER_PADDING;
		index = scrollTop;
		if (style == STYLE_TITLED || style == STYLE_NANOBAR_BOTTOM) {
			// draw title
			g.drawString((String) items.get(0), x, y, Graphics.TOP | Graphics.HCENTER);
			y += lineHeight;
			g.setColor(borderColor);
			g.fillRect(anchorX - (itemWidth >> 1), y, itemWidth, BORDER_WIDTH);
			g.setColor(textColor);
			y += BORDER_PADDING + LINE_PADDING;
			++index;
		}
		String item;
		for (; index < lastIndex; ++index) {
			item = (String) items.get(index);

			if (hasSelection && index == selectedIndex) {
				// mark the selected item with the icon, or with ">" and "<" around it
				if (icon != null) {
					// The icon goes left of the centred text by half the text width, padded by
					// three characters, plus half the icon width.
					int iconX = x - ((((item.length() + 3) * Screen.fontWidth) >> 1) + (icon.getWidth() >> 1));
					final int left = getLeft() + 2;

					if (iconX == -31) {
						iconX = -4;
					} else {
						if (iconX < left) {
							iconX = 0;
						}
					}

					g.drawString(item, x, y, Graphics.TOP | Graphics.HCENTER);
					g.drawImage(icon, iconX, y + (Screen.fontHeight >> 1), Graphics.VCENTER | Graphics.LEFT);
					g.setClip(0, 0, Screen.width, Screen.height);
				} else {
					g.drawString("> " + item + " <", x, y, Graphics.TOP | Graphics.HCENTER);
				}
			} else {
				g.drawString(item, x, y, Graphics.TOP | Graphics.HCENTER);
			}

			y += lineHeight;
		}
	}

	/**
	 * The up arrow sits above the box and the down arrow below, 6 px left of centre, pushed
	 * outward by the parent's offset.
	 */
	private void drawArrows(Graphics g, boolean scrollUp, boolean scrollDown) {
		arrowsX = getLeft();
		arrowsY = getTop();
		int gfxOffset = parentMenu.getOffset();
		arrowsX += itemWidth >> 1;
		arrowsX -= 6;
		if (scrollUp) {
			arrows.drawTile(g, 0, arrowsX, arrowsY - 10 - gfxOffset);
		}
		if (scrollDown) {
			arrows.drawTile(g, 1, arrowsX, arrowsY + itemHeight + gfxOffset);
		}
	}

	public ListMenu(MenuHost parentMenu) {
		this.items = new ObjectList();
		this.parentMenu = parentMenu;
		this.arrows = null;
		this.icon = null;
		this.lineHeight = Screen.fontHeight + LINE_PADDING;
		// E.g. screen height 320 with lineHeight 12 gives 160 / 12 = 13 lines.
		this.maxVisible = (Screen.height >> 1) / lineHeight;
		for (int i = 0; i < slideSteps.length; ++i) {
			if (slideSteps[i] >= 1024) {
				slideFull = i << 10;
				break;
			}
		}
		reset();
	}

	public final void setColors(int borderColor, int fillColor, int textColor) {
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		this.textColor = textColor;
	}

}
