/*
 * The screen a ListMenu opens over: wide gives the menu box the wider border, and getOffset is how
 * many pixels further out the scroll arrows sit.
 */
package engine;

public final class MenuHost {

	public boolean wide;
	private int offset;

	public MenuHost(boolean wide, int offset) {
		this.wide = wide;
		this.offset = offset;
	}

	public final int getOffset() {
		return offset;
	}

}
