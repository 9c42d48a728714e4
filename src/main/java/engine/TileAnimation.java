/*
 * One animated grid cell: ScrollingMap writes frames[frame] into tiles[row][column], moving frame
 * by step (negative plays backwards).
 */
package engine;

public final class TileAnimation {

	public int column;
	public int row;
	public int frame;
	public int step;
	public byte frames[];

}
