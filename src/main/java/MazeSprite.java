import javax.microedition.lcdui.Image;

/**
 * A group of figures of one type on a map cell: a pickup or the knight, a shot, or a group of orks
 * or bats. Each figure has a row of 13 ints in cells; MazeCanvas reads columns 1 (x on screen), 2
 * (y), 3 (bat y), 4 (depth), 9 (frame or step count), 10 (health), 11 (damage to the player) and
 * 12 (bat distance). Column 5 counts the paints since the figure last changed.
 */
public final class MazeSprite {
	public int type;
	public int row;
	public int col;
	public Image[] frames;
	public int[][] cells;
	public int pixelX;
	public int pixelY;
	public int dx = 0;
	public int dy = 0;
	private MazeCanvas canvas;

	public MazeSprite(MazeCanvas canvas, int row, int col, int type,
			Image[] frames, int count) {
		this.canvas = canvas;
		this.row = row;
		this.col = col;
		this.type = type;
		this.frames = frames;
		pixelX = col * 2;
		pixelY = row * 2;
		cells = new int[count][13];
		for (int i = 0; i < count; i++) {
			// Orks take two hits of 40 (a night ork three of 20), a bat one of 60.
			if (type == 200 || type == 202) {
				cells[i][10] = i < 2 ? 80 : 60;
				cells[i][11] = i < 2 ? 5 : 10;
			} else if (type == 500) {
				cells[i][10] = 60;
			}
			restartApproach(i);
		}
	}

	public final void place(int i, int x, int y) {
		cells[i][1] = x;
		cells[i][2] = y;
	}

	public final void setVelocity(int dx, int dy) {
		this.dx = dx;
		this.dy = dy;
	}

	/**
	 * Readies figure i to approach afresh from afar.
	 */
	public final void restartApproach(int i) {
		int centre = canvas.screenWidth / 2;
		if (type == 200) {
			cells[i][5] = canvas.randomInt(10);
			cells[i][9] = 0;
			cells[i][4] = 0;
			cells[i][1] = centre - 25 + 50 * i + canvas.randomInt(11) - 5;
		} else if (type == 202) {
			// The two archers keep their distance; the night ork comes in from the middle.
			cells[i][5] = canvas.randomInt(10);
			cells[i][9] = 0;
			cells[i][4] = i < 2 ? 1 : 0;
			cells[i][1] = i < 2 ? centre - 40 + 80 * i : centre;
		} else if (type == 500) {
			cells[i][9] = 0;
			cells[i][12] = 50 + canvas.randomInt(5);
			cells[i][1] = centre + canvas.randomInt(81) - 40;
			cells[i][3] = 140 + canvas.randomInt(21);
		}
	}

	/**
	 * Called once a paint for each figure in view: returns the image to draw, or null once the
	 * figure is gone, and moves the figure on.
	 */
	public final Image frameImage(int i, int facing, int playerPixelX,
			int playerPixelY, int moveStep) {
		int[] cell = cells[i];
		cell[5]++;
		switch (type) {
		case 100:
			// The arrow reaches the sight on its third paint.
			if (++cell[9] > 2) {
				canvas.resolveHit(this);
				return null;
			}
			return frames[0];
		case 101:
			if (cell[9] >= 5) {
				canvas.resolveHit(this);
				return null;
			}
			cell[1] += dx;
			cell[2] += dy;
			cell[9]++;
			return frames[0];
		case 200:
			// Five frames of approach, a step every 15 paints; then frames 5 and 6 in turn, a
			// strike every 20 paints.
			if (cell[9] < 5) {
				if (cell[5] >= 15) {
					cell[5] = 0;
					cell[9]++;
					cell[4] = cell[9] < 5 ? cell[9] : 4;
					if (cell[9] == 5) {
						cell[1] = canvas.screenWidth / 2;
					}
				}
			} else if (cell[5] >= 10) {
				cell[5] = 0;
				cell[9] = cell[9] == 5 ? 6 : 5;
				if (cell[9] == 6) {
					canvas.fireArrow(this, i);
				}
			}
			return frames[cell[9]];
		case 202:
			if (i < 2) {
				// The archers step between their two frames and shoot every 40 paints.
				if (cell[5] >= 40) {
					cell[5] = 0;
					canvas.fireArrow(this, i);
				}
				cell[9] = cell[5] / 10 % 2;
				return frames[cell[9]];
			}
			// The night ork approaches in frames 0 to 3, then swings through 4 to 7 and strikes.
			if (cell[9] < 4) {
				if (cell[5] >= 20) {
					cell[5] = 0;
					cell[9]++;
					cell[4] = cell[9];
				}
			} else if (cell[5] >= 5) {
				cell[5] = 0;
				cell[9] = cell[9] == 7 ? 4 : cell[9] + 1;
				if (cell[9] == 7) {
					canvas.fireArrow(this, i);
				}
			}
			return canvas.orkImages2Night[cell[9]];
		case 500:
			// Bats flap and weave as they close in; reaching the player they strike and start
			// again from afar.
			cell[9] = 1 - cell[9];
			cell[1] += canvas.randomInt(7) - 3;
			if (--cell[12] <= 0) {
				canvas.resolveHit(this);
				restartApproach(i);
			}
			return frames[cell[9]];
		default:
			// Pickups and the knight show while their cell still holds them.
			if (canvas.mapGrid[row][col] != type) {
				return null;
			}
			return frames[cell[5] / 4 % frames.length];
		}
	}
}
