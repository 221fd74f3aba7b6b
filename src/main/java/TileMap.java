import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A fixed 15 by 15 grid of 20 px tiles, 300 px square, indexed as data[x][y].
 */
public class TileMap {
	private static final int CLEAR = 0;
	private static final int BLOCKED = 1;

	private static final int WIDTH = 15;
	private static final int HEIGHT = 15;

	/** Defines the width and height of a grid tile in pixels */
	public static final int TILE_SIZE = 20;

	private int data[][];

	public TileMap() {
		data = new int[WIDTH][HEIGHT];

		// Build level
		for (int i = 0; i < HEIGHT; i++) {
			data[2][i] = BLOCKED;
			data[7][i] = BLOCKED;
			data[11][i] = BLOCKED;
			data[0][i] = BLOCKED;
			data[14][i] = BLOCKED;
		}

		// Row 10 opens gaps in the blocked columns 2, 7 and 11, while columns 0 and 14 stay
		// closed.
		for (int i = 0; i < WIDTH; i++) {
			if (i > 0 && i < 14)
				data[i][10] = CLEAR;
			if (i > 2)
				data[i][9] = BLOCKED;
			data[i][0] = BLOCKED;
			data[i][14] = BLOCKED;
		}

		data[4][9] = CLEAR;
		data[7][5] = CLEAR;
		data[7][4] = CLEAR;
		data[11][7] = CLEAR;

	}

	/**
	 * Paints TileMap boxes on the Graphics context
	 * 
	 * @param g
	 *            Graphics Context
	 */
	public void paint(Graphics2D g) {
		// Draw each tile
		for (int x = 0; x < WIDTH; x++) {
			for (int y = 0; y < HEIGHT; y++) {
				g.setColor(Color.darkGray);
				if (data[x][y] == BLOCKED) {
					g.setColor(Color.gray);
				}
				g.fillRect(x * TILE_SIZE, y * TILE_SIZE, TILE_SIZE, TILE_SIZE);
				// The outline is one shade darker than the fill.
				g.setColor(g.getColor().darker());
				g.drawRect(x * TILE_SIZE, y * TILE_SIZE, TILE_SIZE, TILE_SIZE);
			}
		}
	}

	/**
	 * Returns true if a grid square is blocked
	 */
	public boolean blocked(float x, float y) {
		// Check data, 1 = blocked, 0 = not blocked
		if (data[(int) x][(int) y] == BLOCKED) {
			// Arguments are tile indices, not pixels; they are truncated, and values outside 0 to
			// 14 throw.
			return true;
		} else {
			return false;
		}
	}
}
