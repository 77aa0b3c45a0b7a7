import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Creates every screen once and switches between them; the screens call back here.
 */
public final class Icarus extends MIDlet {
	public Image logoImage = null;
	public Image scrollImage = null;
	public GameFont font = null;
	public MainMenu menu = null;
	public Display display = null;
	public boolean soundEnabled = false;
	/** 99 while the sound prompt opens the game. */
	public int state = 0;
	public int savedLevel = 0;
	public int savedScore = 0;
	public int savedLives = 3;
	public int savedHealth = 170;
	public int savedAmmo = 85;
	public boolean savedFailed = false;
	public boolean savedWon = false;
	public int returnScreen = 0;
	/** Checkpoint mode: 0 the level's maze, 1 its memory challenge. */
	public int mode = 0;
	public int highestLevel = 1;
	public InfoScreen infoScreen = null;
	public HighScoreScreen highScoreScreen = null;
	public MazeCanvas maze = null;

	protected void startApp() {
		if (display != null) {
			return;
		}
		display = Display.getDisplay(this);
		font = new GameFont();
		logoImage = MazeCanvas.loadImage("icarus/logo.png");
		menu = new MainMenu(this);
		infoScreen = new InfoScreen(this);
		highScoreScreen = new HighScoreScreen(this);
		maze = new MazeCanvas(this, this);
		state = 99;
		display.setCurrent(infoScreen);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Called by a screen that is done; the main menu follows it.
	 */
	public final void showScreen(Displayable screen) {
		if (state == 99) {
			state = 0;
		}
		goBack();
	}

	public final void goBack() {
		display.setCurrent(menu);
	}

	/**
	 * The maze, its level select and the memory challenge hand over to the main menu here.
	 */
	public final void leaveMaze(MazeCanvas maze) {
		goBack();
	}

	public final void showResult() {
		if (highScoreScreen.isHighScore(maze.score)) {
			if (highScoreScreen.imagesReleased()) {
				highScoreScreen.loadImages();
			}
			highScoreScreen.setNewScore(maze.score);
			display.setCurrent(highScoreScreen);
		} else {
			goBack();
		}
	}

	public final void puzzleWon() {
		maze.onLevelComplete();
		display.setCurrent(maze);
	}

	public final void puzzleLost() {
		maze.showFailure();
		display.setCurrent(maze);
	}

	public final void playSound(String name) {
		if (!soundEnabled) {
			return;
		}
		try {
			Player player = Manager.createPlayer(getClass().getResourceAsStream(
					new StringBuffer().append("/sounds/").append(name).append(".wav").toString()),
					"audio/x-wav");
			player.start();
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Unable to play ").append(name).toString());
		}
	}
}
