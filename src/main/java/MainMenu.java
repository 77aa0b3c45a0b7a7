/*
 * Draws the logo and a centred column of items, moves a wrapping cursor with UP and DOWN, and
 * opens the selected item on FIRE. The list is rebuilt on every paint and key press, with Continue
 * first only while a level is saved, so the cursor index refers to whichever list is current.
 */
import com.telrivia.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main menu: the logo and its items, the selected one between two arrows.
 */
public final class MainMenu extends FullCn {
	public Image leftArrow = null;
	public Image rightArrow = null;
	private Icarus game = null;
	private int selected = 0;

	public MainMenu(Icarus game) {
		setFullScreenMode(true);
		this.game = game;
		leftArrow = MazeCanvas.loadImage("icarus/left_arrow.png");
		rightArrow = MazeCanvas.loadImage("icarus/right_arrow.png");
	}

	/**
	 * Continue is listed once a checkpoint exists.
	 */
	private Vector items() {
		Vector items = new Vector();
		if (game.savedLevel > 0) {
			items.addElement("Continue");
		}
		items.addElement("New Game");
		items.addElement("High Scores");
		items.addElement("Storyline");
		items.addElement("Credits");
		items.addElement("Sound");
		items.addElement("Exit");
		return items;
	}

	public final void reset() {
		selected = 0;
	}

	/**
	 * Continue, once listed, is the first item, so leaving a game puts the cursor on it.
	 */
	public final void reset(boolean continueGame) {
		reset();
	}

	public final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		int offsetY = (getHeight() - game.logoImage.getHeight()) / 2;
		g.drawImage(game.logoImage, getWidth() / 2 - game.logoImage.getWidth() / 2, offsetY, Graphics.LEFT | Graphics.TOP);
		Vector items = items();
		// Each item takes its line plus 6 pixels, and the block is centred over the logo: with 7
		// items and a 14-pixel line it is 140 high and starts at (320 - 140) / 2 = 90 on a
		// 320-pixel screen.
		int y = (getHeight() - items.size() * (game.font.lineHeight + 6)) / 2;
		for (int i = 0; i < items.size(); i++) {
			String s = (String) items.elementAt(i);
			int x = (getWidth() - game.font.stringWidth(s)) / 2;
			game.font.drawString(g, s, x, y);
			if (i == selected) {
				g.drawImage(leftArrow, x - leftArrow.getWidth() - 6, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(rightArrow, x + game.font.stringWidth(s) + 6, y, Graphics.LEFT | Graphics.TOP);
			}
			y += game.font.lineHeight + 6;
		}
	}

	public final void KEYPRESSED(int keyCode) {
		Vector items = items();
		int action = getGameAction(keyCode);
		if (action == UP) {
			// UP from the first item wraps to the last, and DOWN from the last wraps to 0; with
			// seven items, DOWN at 6 gives 0.
			selected = selected > 0 ? selected - 1 : items.size() - 1;
		} else if (action == DOWN) {
			selected = selected < items.size() - 1 ? selected + 1 : 0;
		} else if (action == FIRE) {
			open((String) items.elementAt(selected));
		}
		repaint();
	}

	private void open(String item) {
		if (item.equals("Continue")) {
			// The maze is shown only when setupLevel reports that the checkpoint was restored;
			// otherwise the menu stays.
			if (game.maze.setupLevel(false, game.savedLevel, game.savedScore, game.savedLives,
					game.savedHealth, game.savedAmmo, game.mode, true)) {
				game.display.setCurrent(game.maze);
			}
		} else if (item.equals("New Game")) {
			// These are the same numbers the game's saved lives, health and ammo fields start
			// from.
			game.maze.setupLevel(true, 1, 0, 3, 170, 85, 0, false);
			game.display.setCurrent(game.maze);
		} else if (item.equals("High Scores")) {
			if (game.highScoreScreen.imagesReleased()) {
				game.highScoreScreen.loadImages();
			}
			game.highScoreScreen.showHighScores();
			game.display.setCurrent(game.highScoreScreen);
		} else if (item.equals("Exit")) {
			game.notifyDestroyed();
		} else {
			// Only Storyline, Credits and Sound reach this branch, so Sound opens page 2.
			game.infoScreen.setPage(item.equals("Storyline") ? 1 : item.equals("Credits") ? 0 : 2);
			game.display.setCurrent(game.infoScreen);
		}
	}
}
