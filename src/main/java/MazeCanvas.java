/*
 * Runs a grid maze seen from the player's cell. Key handlers start a one-cell step, a turn or a
 * shot, the tick loop moves a step along, and each idle paint decides which sprites are in view
 * and which enemy group the player's shots can hit. mapGrid holds the level's cell codes and
 * changes as items are taken, gates opened and groups killed, while visitedGrid records what the
 * radar may show. Progress is written into icarusGame's saved fields on leaving, losing or
 * entering the memory challenge, and setupLevel reads them back through its restore flag.
 */
import com.telrivia.fullscreen.FullCn;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Maze half of a level. The player walks a grid, collects swords to reveal the knight, and fights
 * ork and bat groups. Reaching the knight hands control to memoryCanvas. run() advances updateFrame
 * once per tick, and paint draws whichever mode the flags select.
 */
public final class MazeCanvas extends FullCn implements Runnable {
	/**
	 * Set by onGameOver and showFailure together with levelComplete. paint tests defeated before
	 * levelSolved and levelComplete, so the failure text wins, and the next key goes to
	 * icarusGame.showResult.
	 */
	public boolean defeated = false;
	private static String failText = "Your quest has come to an end.\n\n"
			+ "You have failed to reunite the Knights of the Round Table!\n\n"
			+ "Press 5 To Continue";
	private static String[] instructions = {
			"Instructions:\n\nSteer King Arthur with the key pad and shoot fire balls by pressing the joystick button. Aim using the joystick. Find all the swords to locate the knight.\n\n"
					+ "Press Any Key",
			"Explore the 1st level of the dungeon to rescue Sir Galahad. Collect all the swords around the level to reveal his location.\n\n"
					+ "Press 5 to Continue",
			"Deeper in the dungeon you hear the cries of Sir Geraint. Collect all the swords around the level to reveal his location.\n\n"
					+ "Press 5 to Continue",
			"Continue your quest further into the depths of the castle to find Sir Lancelot. Collect all the swords around the level to reveal his location.\n\n"
					+ "Press 5 to Continue",
			"Sir Gaheris is being held captive deep in the dungeons, collect all the swords to reveal his location.\n\n"
					+ "Press 5 to Continue" };
	/**
	 * Indexed by currentLevel, so levels 1 to 4 use entries 1 to 4 and entry 0 is never shown. The
	 * levelComplete screen shows the entry for the level just finished, before currentLevel is
	 * raised.
	 */
	private static String[] levelMessages = {
			"",
			"Well done! Now continue your quest and rescue Sir Geraint.\n\nPress 5 to continue",
			"Sir Geraint tells you Sir Lancelot is being held captive by an Orc lord deep in the caves.\n\nPress 5 to continue your quest",
			"You hear that Sir Gaheris is being held deeper in the caves by the Green Knight himself!\n\nPress 5 to continue your quest",
			"You have rescued all four knights and conquered the Castle of the Green Knight! Your quest is over...for now.\n\nPress 5 To Continue" };
	private boolean restartPrompt = false;
	private static String restartText = "Do you want to continue your game from the start of the current level?\n\nPress 5 to continue";
	private static String episodeEndText = "You've completed Episode 2: The Castle of the Green Knight. The saga continues in Episodes 1 and 3... Do you think you can do better, play again for more points, see how high you can go!\n\nPress 5 To Continue";
	private static String memoryHelpText = "To rescue the knight you will need to get through a series of memory challenges. You will need to memorise where the poisoned vials are before the tiles flip. Click on a tile to flip it and drink the potion, choose wisely, as the poisoned vial will cost your life!";
	/**
	 * Built once in the constructor and reused for every level. enterChallenge resets it and makes
	 * it the current display, and onLevelComplete and showFailure read its points into score.
	 */
	public MemoryCanvas memoryCanvas;
	/**
	 * levelSolved means the knight was reached and the tick loop stopped, waiting for a key.
	 * levelComplete means the memory challenge has ended, or the game was lost; its next key
	 * builds the next level or, after level 4, sets gameCompleted.
	 */
	public boolean levelSolved = false;
	public boolean levelComplete = false;
	public boolean gameCompleted = false;
	/**
	 * Either flag sends paint to drawMemoryScreen instead of the maze. introShown shows the
	 * control instructions after a level is chosen, and endScreen shows the memory help before the
	 * first challenge. Any key clears them.
	 */
	public boolean introShown = false;
	public boolean endScreen = false;
	/**
	 * While selectingLevel is set, paint draws only the level list and key presses only move
	 * selectedLevel. selectedLevel is 0-based and wraps within 0 to icarusGame.highestLevel - 1.
	 */
	public boolean selectingLevel = false;
	public int selectedLevel = 0;
	public int[][] levelLayouts = { { 1800, 3, 4, 3, 3, 2, 2 },
			{ 2000, 4, 6, 3, 5, 3, 2 }, { 2300, 5, 8, 3, 6, 5, 2 },
			{ 2500, 5, 9, 4, 6, 6, 2 } };
	/**
	 * Shared game object. This class writes its saved fields (state, savedLevel, savedScore,
	 * savedLives, savedHealth, savedAmmo, mode) and uses its font, menu, scrollImage, display and
	 * sound.
	 */
	public Icarus icarusGame = null;
	public boolean paused = false;
	private Random random = new Random();
	private Thread gameThread = null;
	/**
	 * Milliseconds run() waits after each tick, so there are at most about 20 ticks a second. Step
	 * lengths and fireCooldown are counted in these ticks.
	 */
	private int frameDelay = 50;
	/**
	 * Cleared by showNotify, hideNotify, pauseGame and resumeGame. The next paint then fills the
	 * whole screen black once before drawing anything else.
	 */
	private boolean screenCleared = false;
	/**
	 * Index of the first wrapped line drawWrapped shows. Each key press that leaves a text screen
	 * sets it back to 0.
	 */
	private int scrollOffset = 0;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Run stats. Health tops out at 170 and ammo at 85, the values a potion or an ammo pickup
	 * restores. drawHud draws both bars up to 85 pixels wide.
	 */
	public int currentLevel = 1;
	public int score = 0;
	public int health = 170;
	public int ammo = 85;
	public int lives = 3;
	public boolean damageFlash = false;
	/**
	 * swordsTotal is counted from the layout in buildLevel and swordsFound rises in updateFrame.
	 * When they are equal, the next idle paint calls spawnKnight.
	 */
	private int swordsFound = 0;
	private int swordsTotal = 0;
	/**
	 * Keys picked up from code-2 cells. tryMove opens a locked gate only while this is above 0,
	 * and each opened gate takes one.
	 */
	public int keyCount = 0;
	/**
	 * Null until spawnKnight runs. drawSprites uses the null test so the knight is spawned only
	 * once per level.
	 */
	public MazeSprite knightSprite = null;
	public MazeSprite activeEnemySprite = null;
	/**
	 * messageTimer counts paints, not ticks, and the message is drawn while it is above 0. message
	 * keeps its text after the timer runs out, which checkGateNearby relies on so its hint is not
	 * repeated.
	 */
	private int messageTimer = 0;
	private String message = "";
	private Image radarImage;
	private Image sightImage;
	public Image blasterIcon;
	public Image orkOverlay;
	public Image[] hallImages = new Image[4];
	/**
	 * A step or turn is drawn from hallImages[animFrame + moveStep * animStep]. animStep counts
	 * ticks, and updateFrame ends a step once that index reaches animFrameEnd. A forward step
	 * shows frames 0, 1, 2, a backward step 2, 1, 0, and a turn shows frame 3 for a single paint.
	 */
	public int animFrame = 0;
	public int animFrameEnd = 0;
	public int animStep = 0;
	/**
	 * Set to 100 by each move or turn key. Each idle paint that faces the grid edge halves it, so
	 * the wall slides down to its place over several paints.
	 */
	private int wallOffset = 0;
	public Image[] bowImages = new Image[1];
	public int bowFrame = 0;
	/**
	 * Toggled 0/1 on every tick of a step. It is added to the bow's y, so the bow bobs by one
	 * pixel while walking and is reset to 0 when the step ends.
	 */
	public int bowBob = 0;
	/**
	 * Set to 5 by each player shot and lowered by one per tick in run(). paint shows the
	 * ready-to-fire ammo marker only while it is 0. Firing itself only checks ammo.
	 */
	private int fireCooldown = 0;
	private int blinkToggle = 0;
	public Image[] knightFrames = new Image[3];
	public Image[] vialImages = new Image[3];
	public Image[] potionImages = new Image[3];
	public Image[] ammoImages = new Image[3];
	public Image[] orkImages = new Image[7];
	public Image[] orkImages2 = new Image[2];
	public Image[] orkImages2Night = new Image[8];
	public Image[] swordImages = new Image[3];
	public Image[] fenceImages = new Image[3];
	public Image lockImage = null;
	public Image wallImage = null;
	/**
	 * Last fence code (-3 or -4) seen ahead on an idle paint. While stepping backward, paint uses
	 * it to keep drawing that fence in reverse frame order.
	 */
	private int gateState = 0;
	private Image[] batImages = new Image[2];
	/**
	 * Bat sizes are indexed [frame][size]. The frame is the cell's cells[9] flap frame (0 or 1),
	 * and the size is cells[12] / 5, from 0 to 10. Sizes shrink with the index, so a larger
	 * cells[12] draws a smaller bat.
	 */
	private int[][] batWidths = {
			{ 78, 68, 58, 47, 42, 38, 33, 28, 23, 18, 6 },
			{ 59, 52, 44, 38, 33, 30, 25, 22, 19, 16, 11 } };
	private int[][] batHeights = {
			{ 15, 13, 11, 9, 8, 7, 6, 5, 4, 3, 2 },
			{ 19, 18, 15, 13, 11, 10, 9, 8, 6, 5, 3 } };
	/**
	 * batOffsets gives the top of each size's band in the bat image. drawSprites shifts the image
	 * up by it, so only that band shows through the clip.
	 */
	private int[][] batOffsets = {
			{ 0, 16, 30, 42, 52, 61, 68, 76, 82, 86, 90 },
			{ 0, 20, 39, 55, 69, 81, 92, 102, 111, 118, 124 } };
	public Image meshImage = null;
	/**
	 * Cell codes, as this class reads them: -4 fence, -3 locked gate, 0 floor, 1 sword, 2 key, 3
	 * health potion, 4 ammo, 5 knight, 99 player start, 200 and 202 ork groups, 500 bats. This
	 * initial grid only sizes visitedGrid in the constructor; buildLevel replaces it with
	 * levelLayout().
	 */
	public int[][] mapGrid = { { 0, -4, 3, 0, 0, 2, -4, 4, -4, 0, -4, 2, 0,
			200, 0, 0, -4, 4, 0, -4, 0, 0, 4, 0, 0 }, { 0, -4, 4, -4, -4, -4,
			-4, 0, -4, 3, -4, -4, -4, -4, -4, 3, -4, -4, 3, -4, 2, -4, -4, -4,
			0 }, { 0, -4, 0, 200, 0, 0, -4, 202, -4, 0, 0, 500, 0, 0, -4, 0, 0,
			-4, 0, -4, -4, -4, 0, -4, 3 }, { 500, -4, -4, -4, -4, 0, -4, 0, -4,
			4, -4, -4, -4, 0, -4, 500, -4, -4, 0, -3, 0, 0, 0, -4, 0 }, { 0, 4,
			3, 0, 500, 0, 0, 0, -4, 0, -4, 3, -4, 0, 4, 0, -4, 0, 200, -4, 4,
			-4, -4, -4, 4 }, { -4, -4, -4, 0, -4, -4, -4, 0, -4, -4, -4, -3,
			-4, -4, -4, 0, -4, 0, 0, -4, 0, 0, 200, 0, 0 }, { 4, 0, -4, 202,
			-4, 4, -4, 0, 500, 4, 0, 0, 0, 202, 0, 0, -4, -4, 4, -4, -4, -4,
			-4, -4, 0 }, { 3, -4, -4, 0, -4, 0, -4, -4, -4, -4, 0, -4, -4, -4,
			-4, 500, -4, -4, 0, -4, 202, -4, -4, -4, 3 }, { 0, -4, 4, 0, -4, 0,
			0, 0, 2, -4, 202, -4, 2, 0, 4, 0, 0, 3, 0, -4, 0, 0, 4, 0, 0 }, {
			-3, -4, -4, -3, -4, 200, -4, -4, -4, -4, 0, -4, -4, -4, -4, -4, -4,
			-4, 0, -4, -4, -3, -4, -4, -4 }, { 4, 0, -4, 5, -4, 4, 0, 500, 0, 3,
			0, 4, 500, 0, -4, 0, 4, 0, 0, -4, 4, 0, 0, -4, 4 }, { -4, 3, -4, -4,
			-4, 0, -4, -4, -4, -4, 0, -4, -4, 0, -4, 0, -4, 0, -4, -4, -4, -4,
			0, -4, 0 }, { -4, 0, 0, 500, 0, 0, -4, -4, -4, 0, 0, 3, -4, 2, -4,
			500, -4, 0, -4, -4, 2, -4, 500, -4, 202 }, { -4, -4, -4, -4, -4, -4,
			-4, 0, 500, 0, -4, -4, -4, 0, -4, -4, -4, 0, -4, -4, 0, -4, 0, -4,
			0 }, { 4, 0, 2, 0, 500, 0, 4, 0, -4, -4, -4, 4, -4, 0, 0, 3, 0, 0,
			0, 500, 0, -4, 0, -4, 4 }, { 3, -4, -4, -4, -4, -4, -4, 0, 0, 0,
			202, 0, -4, 0, -4, -4, -4, -4, -4, -4, -4, -4, 0, -4, 0 }, { 0, 0,
			-4, 4, -4, -4, -4, -4, 0, -4, -4, -4, -4, 3, -4, 4, 0, 202, 0, 4, 0,
			3, 0, 500, 0 }, { -4, 0, 0, 0, -4, 0, 0, 3, 0, 0, 500, 0, 4, 0, -4,
			-4, -4, -4, -4, -4, -3, -4, -4, -4, -4 }, { -4, 0, -4, -4, -4, 0,
			-4, -4, -4, -4, -4, 0, -4, 0, 0, 0, 2, -4, 4, -4, 4, -4, 0, 4, 0 },
			{ -4, 200, -4, 3, -3, 0, -4, 0, 4, 4, -3, 0, -4, 4, -4, -4, -4, -4,
					0, -4, -4, -4, 0, -4, 0 }, { -4, 0, -4, -4, -4, 0, -4, 202,
					-4, -4, -4, 0, -4, 0, 0, 0, 3, 0, 0, 0, 200, 0, 0, -4, 200 },
			{ -4, 0, 0, 0, -4, 500, -4, 0, 3, 0, -4, 3, -4, -4, -4, 0, -4, 0,
					-4, -4, -4, -4, -4, -4, 202 }, { -4, 4, -4, -4, -4, 0, -4,
					-4, -4, 500, -4, 0, -3, 2, -4, 500, -4, 0, 500, 0, -4, 4, 0,
					0, 0 }, { -4, 0, 0, 0, 2, 0, 0, 0, -4, -4, -4, 0, -4, -4, -4,
					0, -4, -4, -4, 0, -4, -4, -4, -4, -4 }, { -4, -4, -4, -4,
					-4, -4, -4, 0, 0, 3, 0, 0, -4, 4, 0, 0, 3, 0, -4, 0, 0, 500,
					0, 4, 2 } };
	/**
	 * -10 marks a cell walked on or cleared. A value copied from mapGrid marks a cell revealed
	 * next to the player, and 0 marks a cell not seen yet. drawHud draws -10 as white and other
	 * negative values as black.
	 */
	public int[][] visitedGrid;
	/**
	 * 1 means increasing column, 2 increasing row, 3 decreasing column, 4 decreasing row. Turning
	 * left goes 1 to 4 to 3 to 2, and turning right goes the other way.
	 */
	public int facing = 2;
	public int playerRow = 0;
	public int playerCol = 0;
	/**
	 * Twice the cell coordinates at rest. A step moves them one unit per tick, and they are
	 * snapped back to cell * 2 when it ends. canReach compares sprites in these units.
	 */
	public int playerPixelX = 0;
	public int playerPixelY = 0;
	/**
	 * Knight cell taken from the layout's code 5. The cell stays 0 until spawnKnight writes 5
	 * back.
	 */
	public int knightRow = 0;
	public int knightCol = 0;
	/**
	 * The sight is drawn at viewOriginX + panX, viewOriginY + panY. viewOrigin centres it, and pan
	 * moves it up to scrollLimit pixels each way.
	 */
	private int scrollLimit = 70;
	private int viewOriginX = 0;
	private int viewOriginY = 0;
	private int panX = 0;
	private int panY = 0;
	/**
	 * 0 means still. 1 and 2 move the sight left and right, and 3 and 4 move it up and down. Set
	 * by key presses and cleared on release of a direction.
	 */
	private int panDirection = 0;
	/**
	 * All live sprites of the level: items, the knight, enemy groups and arrows in flight.
	 * drawSprites removes them as they finish.
	 */
	private Vector sprites;
	/**
	 * +1 or -1 while a step or turn runs, and 0 when idle. Every move key requires 0, and
	 * drawSprites runs its logic only when it is 0.
	 */
	private int moveStep = 0;
	/**
	 * True during a turn. updateFrame skips a step while it is set, and the next paint draws the
	 * turn frame and clears it.
	 */
	private boolean animating = false;
	private boolean inputEnabled = true;

	public MazeCanvas(Icarus icarus, Icarus icarusGame) {
		// Sized from the initial mapGrid so the array exists before any level is built; buildLevel
		// allocates a new one for each level.
		visitedGrid = new int[mapGrid.length][mapGrid[0].length];
		setFullScreenMode(true);
		loadImages();
		memoryCanvas = new MemoryCanvas(icarusGame, this);
		this.icarusGame = icarusGame;
		// Read after setFullScreenMode(true), so the stored size is that of the full-screen
		// canvas.
		screenWidth = getWidth();
		screenHeight = getHeight();
	}

	/**
	 * Loads every maze image from the application's resources. A file that fails to load leaves
	 * its slot null (see loadImage). Sword frames go through loadSwordImages so buildLevel can
	 * reload them after spawnKnight has freed them.
	 */
	public final void loadImages() {
		meshImage = loadImage("icarus/mesh_red.png");
		for (int i = 0; i < hallImages.length; i++) {
			hallImages[i] = loadImage(new StringBuffer().append("maze/hall/")
					.append(i).append(".png").toString());
		}

		for (int i = 0; i < ammoImages.length; i++) {
			ammoImages[i] = loadImage(new StringBuffer().append("maze/ammo/")
					.append(i).append(".png").toString());
		}

		for (int i = 0; i < vialImages.length; i++) {
			vialImages[i] = loadImage(new StringBuffer().append("maze/vial/")
					.append(i).append(".png").toString());
		}

		for (int i = 0; i < potionImages.length; i++) {
			potionImages[i] = loadImage(new StringBuffer().append("maze/potion/")
					.append(i).append(".png").toString());
		}

		loadSwordImages();

		for (int i = 0; i < orkImages.length; i++) {
			orkImages[i] = loadImage(new StringBuffer().append("maze/ork/")
					.append(i).append(".png").toString());
		}

		for (int i = 0; i < orkImages2.length; i++) {
			orkImages2[i] = loadImage(new StringBuffer().append("maze/ork2/")
					.append(i).append(".png").toString());
		}

		for (int i = 0; i < orkImages2Night.length; i++) {
			orkImages2Night[i] = loadImage(new StringBuffer()
					.append("maze/ork2n/").append(i).append(".png").toString());
		}

		for (int i = 0; i < fenceImages.length; i++) {
			fenceImages[i] = loadImage(new StringBuffer()
					.append("maze/hall/fence").append(i).append(".png")
					.toString());
		}

		lockImage = loadImage("maze/hall/lock.png");
		batImages[0] = loadImage("maze/bats/bat_approach.png");
		batImages[1] = loadImage("maze/bats/bat_approach_flap.png");
		bowImages[0] = loadImage("icarus/bow.png");
		sightImage = loadImage("icarus/sight.png");
		radarImage = loadImage("icarus/status/radar.png");
		blasterIcon = loadImage("icarus/status/blaster_on.png");
	}

	private void loadSwordImages() {
		for (int i = 0; i < swordImages.length; i++) {
			swordImages[i] = loadImage(new StringBuffer().append("maze/sword/")
					.append(i).append(".png").toString());
		}
	}

	/**
	 * Drops the references set by loadImages so the images can be collected; imagesUnloaded
	 * reports true afterwards. paint needs hallImages and the other frames again, so loadImages
	 * has to run before the maze is shown.
	 */
	public final void releaseImages() {
		meshImage = null;
		for (int i = 0; i < hallImages.length; i++) {
			hallImages[i] = null;
		}

		for (int i = 0; i < vialImages.length; i++) {
			vialImages[i] = null;
		}

		for (int i = 0; i < potionImages.length; i++) {
			potionImages[i] = null;
		}

		for (int i = 0; i < ammoImages.length; i++) {
			ammoImages[i] = null;
		}

		for (int i = 0; i < orkImages.length; i++) {
			orkImages[i] = null;
		}

		for (int i = 0; i < orkImages2.length; i++) {
			orkImages2[i] = null;
		}

		for (int i = 0; i < orkImages2Night.length; i++) {
			orkImages2Night[i] = null;
		}

		for (int i = 0; i < fenceImages.length; i++) {
			fenceImages[i] = null;
		}

		for (int i = 0; i < swordImages.length; i++) {
			swordImages[i] = null;
		}

		lockImage = null;
		batImages[0] = null;
		batImages[1] = null;
		bowImages[0] = null;
		sightImage = null;
		radarImage = null;
		blasterIcon = null;
	}

	/**
	 * Takes hallImages[0] as the marker for the whole set, since loadImages fills it and
	 * releaseImages clears it.
	 */
	public final boolean imagesUnloaded() {
		if (hallImages[0] == null) {
			return true;
		}
		return false;
	}

	/**
	 * Prepends "/" so the path is read from the root of the application's resources. On any
	 * failure it prints the path and returns null instead of throwing, so callers receive null for
	 * a missing file.
	 */
	public static Image loadImage(String path) {
		Image image = null;
		try {
			image = Image.createImage(new StringBuffer().append("/")
					.append(path).toString());
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Unable to load ")
					.append(path).toString());
		}
		return image;
	}

	/**
	 * Starts a level chosen on the select screen with fresh stats and records fresh-start values
	 * in icarusGame. selectingLevel must be cleared after setupLevel, because setupLevel with
	 * restore false sets it again.
	 */
	private void selectLevel(int level) {
		icarusGame.state = 1;
		icarusGame.savedLevel = 1;
		icarusGame.savedScore = 0;
		icarusGame.savedLives = 3;
		icarusGame.savedHealth = 170;
		icarusGame.savedAmmo = 85;
		icarusGame.mode = 0;
		currentLevel = level;
		setupLevel(true, level, 0, 3, 170, 85, 0, false);
		selectingLevel = false;
		System.out.println(new StringBuffer().append("select level: ")
				.append(currentLevel).toString());
	}

	/**
	 * Starts a level with the given stats. With restore set and mode 1, it skips the maze,
	 * re-enters the memory challenge and returns false. Otherwise it builds the maze and returns
	 * true. A non-restore start also raises selectingLevel, so the level list shows first, and
	 * intro decides whether the instructions follow it.
	 */
	public final boolean setupLevel(boolean intro, int level, int startScore,
			int startLives, int startHealth, int startAmmo, int mode,
			boolean restore) {
		currentLevel = level;
		score = startScore;
		health = startHealth;
		ammo = startAmmo;
		lives = startLives;
		restartPrompt = false;
		defeated = false;
		levelSolved = false;
		levelComplete = false;
		restartPrompt = false;
		gameCompleted = false;
		swordsFound = 0;
		if (restore && mode == 1) {
			enterChallenge();
			return false;
		}
		buildLevel();
		if (!restore) {
			introShown = intro;
			selectingLevel = true;
		}
		return true;
	}

	/**
	 * Resets player, flags and pickups, loads a fresh layout for currentLevel, and turns its
	 * positive cell codes into sprites. It then centres the sight and makes sure a tick thread is
	 * running. Score, lives, health and ammo are left as they are, so they carry over to the next
	 * level.
	 */
	private void buildLevel() {
		// Raising highestLevel unlocks this level in drawLevelSelect and in the select keys.
		if (currentLevel > icarusGame.highestLevel) {
			icarusGame.highestLevel = currentLevel;
		}
		System.out.println(new StringBuffer().append("level: ")
				.append(currentLevel).toString());
		// spawnKnight frees the sword frames; a new level needs them again.
		if (swordImages[0] == null) {
			loadSwordImages();
		}
		paused = false;
		panDirection = 0;
		levelSolved = false;
		levelComplete = false;
		keyCount = 0;
		swordsFound = 0;
		swordsTotal = 0;
		damageFlash = false;
		facing = 2;
		playerRow = 0;
		playerCol = 0;
		playerPixelX = 0;
		playerPixelY = 0;
		// levelLayout also sets facing, overriding the 2 set above; level 4 starts facing 4. Each
		// call returns a new array, so pickups and opened gates of an earlier attempt are gone.
		mapGrid = levelLayout();
		restartPrompt = false;
		defeated = false;
		levelSolved = false;
		levelComplete = false;
		gameCompleted = false;
		knightSprite = null;
		visitedGrid = new int[mapGrid.length][mapGrid[0].length];
		sprites = new Vector();
		for (int row = 0; row < mapGrid.length; row++) {
			for (int col = 0; col < mapGrid[0].length; col++) {
				visitedGrid[row][col] = 0;
				// Codes of 0 and below get no sprite: walls and gates are drawn from the grid by
				// paint.
				if (mapGrid[row][col] > 0) {
					Image[] images = null;
					int count = 1;
					switch (mapGrid[row][col]) {
					case 1:
						swordsTotal++;
						images = swordImages;
						break;
					case 2:
						images = vialImages;
						break;
					case 3:
						images = potionImages;
						break;
					case 4:
						images = ammoImages;
						break;
					// The knight cell is zeroed so stepping there does nothing until every sword
					// is taken; spawnKnight writes 5 back at the stored position.
					case 5:
						count = 0;
						mapGrid[row][col] = 0;
						knightRow = row;
						knightCol = col;
						break;
					// The start cell becomes floor. A layout without a 99 cell leaves the player
					// at row 0, column 0 from the reset above.
					case 99:
						count = 0;
						mapGrid[row][col] = 0;
						playerRow = row;
						playerCol = col;
						playerPixelX = col * 2;
						playerPixelY = row * 2;
						break;
					// count is the number of enemies in the group: 2 for code 200, 3 for 202, and
					// 1 to 3 for bats, because randomInt(3) returns 0, 1 or 2.
					case 200:
						count = 2;
						images = orkImages;
						break;
					case 202:
						count = 3;
						images = orkImages2;
						break;
					case 500:
						count = randomInt(3) + 1;
						images = batImages;
						break;
					}
					// A count of 0 skips the knight and start cells, whose grid value has already
					// been zeroed.
					if (count > 0) {
						MazeSprite sprite = new MazeSprite(this, row, col,
								mapGrid[row][col], images, count);
						sprites.addElement(sprite);
					}
				}
			}
		}
		panX = 0;
		panY = 0;
		// Centres the sight. For example, a 240-pixel-wide screen and a 40-pixel sight give
		// viewOriginX = 100. This reads sightImage, so images must be loaded before a level is
		// built.
		viewOriginX = (screenWidth - sightImage.getWidth()) / 2;
		viewOriginY = (screenHeight - sightImage.getHeight()) / 2;
		visitedGrid[playerRow][playerCol] = -10;
		panDirection = 0;
		moveStep = 0;
		animating = false;
		inputEnabled = true;
		activeEnemySprite = null;
		// A loop that is still running is reused. One stopped by nulling gameThread is replaced by
		// a new thread, and the old thread leaves its loop at its next check.
		if (gameThread == null || !gameThread.isAlive()) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Closes the memory challenge and sets levelComplete. paint then shows the level's message,
	 * and the next key builds the next level or, after level 4, ends the episode.
	 */
	public final void onLevelComplete() {
		memoryCanvas.finish();
		// The score is replaced by memoryCanvas.points, not added to it.
		score = memoryCanvas.points;
		levelComplete = true;
		repaint();
	}

	/**
	 * Reached when health runs out with no lives left. Saves fresh stats for the current level
	 * with mode 0, so a restore rebuilds the maze rather than the challenge. The score is not kept
	 * in the save.
	 */
	private void onGameOver() {
		icarusGame.state = 0;
		icarusGame.savedLevel = currentLevel;
		icarusGame.savedScore = 0;
		icarusGame.savedLives = 3;
		icarusGame.savedHealth = 170;
		icarusGame.savedAmmo = 85;
		icarusGame.mode = 0;
		levelSolved = false;
		levelComplete = true;
		defeated = true;
		repaint();
	}

	/**
	 * Ends the run from the memory challenge. The saved fields point at the current level with
	 * fresh stats, the score comes from memoryCanvas.points, and defeated makes paint show
	 * failText.
	 */
	public final void showFailure() {
		icarusGame.savedLevel = currentLevel;
		icarusGame.savedScore = 0;
		icarusGame.savedLives = 3;
		icarusGame.savedHealth = 170;
		icarusGame.savedAmmo = 85;
		// Saved mode 1 is the value that makes setupLevel, when restoring, go straight to
		// enterChallenge.
		icarusGame.mode = 1;
		memoryCanvas.finish();
		icarusGame.state = 0;
		score = memoryCanvas.points;
		levelSolved = false;
		defeated = true;
		levelComplete = true;
		repaint();
	}

	/**
	 * Each tick runs under the canvas lock. serviceRepaints makes the paint for this tick finish
	 * before the wait, and wait(frameDelay) releases the lock meanwhile. The loop ends once
	 * gameThread no longer refers to this thread. pauseGame, stopThread, a drawing error and
	 * reaching the knight all end it that way, and a restart creates a new thread.
	 */
	public final void run() {
		Thread thread = Thread.currentThread();
		while (thread == gameThread) {
			synchronized (this) {
				try {
					if (fireCooldown > 0) {
						fireCooldown--;
					}
					blinkToggle = blinkToggle != 1 ? 1 : 0;
					updateFrame();
					repaint();
					serviceRepaints();
					wait(frameDelay);
				} catch (InterruptedException ie) {
				}
			}
		}
	}

	/**
	 * Stops the tick loop by nulling gameThread and marks the game paused. The repaint then shows
	 * the pause labels over the frozen maze.
	 */
	public final void pauseGame() {
		paused = true;
		screenCleared = false;
		gameThread = null;
		repaint();
	}

	/**
	 * Starts a new tick thread only when none is recorded. After pauseGame or stopThread,
	 * gameThread is null, so a resume always restarts the loop.
	 */
	public final void resumeGame() {
		paused = false;
		screenCleared = false;
		if (gameThread == null) {
			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	/**
	 * Ends the tick loop without repainting.
	 */
	public final void stopThread() {
		gameThread = null;
		paused = true;
	}

	/**
	 * Runs once per tick. It pans the sight first, even when idle. For a step in progress, it
	 * moves playerPixel one unit along facing (backward when moveStep is -1) and tests whether the
	 * step's last frame is reached. Turns are skipped here because paint finishes them.
	 */
	private void updateFrame() {
		panCamera();
		if (animating || moveStep == 0) {
			return;
		}
		switch (facing) {
		case 1:
			playerPixelX += moveStep;
			break;
		case 2:
			playerPixelY += moveStep;
			break;
		case 3:
			playerPixelX -= moveStep;
			break;
		case 4:
			playerPixelY -= moveStep;
		}
		bowBob = bowBob != 0 ? 0 : 1;
		// Example for a forward step (animFrame 0, end 2, moveStep 1): the first two ticks test 0
		// and 1 against 2 and raise animStep, and the third tests 0 + 2 = 2 and ends the step. A
		// step therefore takes three ticks.
		if (animFrame + moveStep * animStep == animFrameEnd) {
			// animating is cleared before moveStep, so a key handled meanwhile still sees the
			// step running and cannot start a move until it has ended.
			animating = false;
			animStep = 0;
			animFrame = 0;
			moveStep = 0;
			// tryMove changed playerRow and playerCol when the key was pressed, so snapping to
			// cell * 2 puts the pixel position on the new cell.
			playerPixelX = playerCol * 2;
			playerPixelY = playerRow * 2;
			bowBob = 0;
			checkGateNearby();
			// The pickup on the entered cell is applied once the step ends. Setting the cell to 0
			// makes it count only once, and -10 shows it as walked on the radar.
			switch (mapGrid[playerRow][playerCol]) {
			case 1:
				swordsFound++;
				mapGrid[playerRow][playerCol] = 0;
				visitedGrid[playerRow][playerCol] = -10;
				// The last sword gives a longer message (50 paints instead of 15). The knight
				// itself appears on the next idle paint, through drawSprites.
				if (swordsTotal == swordsFound) {
					message = "Go find the knight!";
					messageTimer = 50;
				} else {
					message = "you found a sword";
					messageTimer = 15;
				}
				playSound("pick");
				break;
			case 2:
				keyCount++;
				mapGrid[playerRow][playerCol] = 0;
				visitedGrid[playerRow][playerCol] = -10;
				playSound("pick");
				break;
			case 3:
				health = 170;
				mapGrid[playerRow][playerCol] = 0;
				visitedGrid[playerRow][playerCol] = -10;
				playSound("pick");
				break;
			case 4:
				ammo = 85;
				mapGrid[playerRow][playerCol] = 0;
				visitedGrid[playerRow][playerCol] = -10;
				playSound("pick");
				break;
			// Code 5 exists only after spawnKnight. Nulling gameThread stops run() after this
			// tick, and paint shows the found-knight text until a key is pressed.
			case 5:
				levelSolved = true;
				gameThread = null;
				mapGrid[playerRow][playerCol] = 0;
				visitedGrid[playerRow][playerCol] = -10;
				playSound("solved");
				repaint();
				break;
			}
		}
		// animStep counts the ticks of a running step. It is not raised on the tick the step
		// ended, because moveStep is 0 again by then.
		if (moveStep != 0) {
			animStep++;
		}
	}

	/**
	 * Applies a hit. A player arrow (type 100) is tested only against the cells of
	 * activeEnemySprite, and at most one cell is damaged per call. Any other sprite type costs the
	 * player 5 health. The tests compare a cell's position with the sight's corner at viewOriginX
	 * + panX and viewOriginY + panY at the time this runs.
	 */
	public final void resolveHit(MazeSprite sprite) {
		if (sprite.type == 100) {
			if (activeEnemySprite != null) {
				for (int i = 0; i < activeEnemySprite.cells.length; i++) {
					if (activeEnemySprite.type == 202) {
						if (activeEnemySprite.cells[i][10] > 0) {
							// Cells 0 and 1 of a 202 group use the same test as a 200 ork, sized
							// by frames[0], and lose 40 per hit.
							if (i <= 1) {
								// The baseline is y 200 when cells[i][4] is above 2 and 182
								// otherwise, the same baselines drawSprites uses before its +13
								// shift. Subtracting the frame height gives the top of the ork.
								int top = activeEnemySprite.cells[i][4] > 2 ? 200
										: 182;
								top -= activeEnemySprite.frames[0].getHeight();
								int dx = activeEnemySprite.cells[i][1]
										- (viewOriginX + panX);
								int dy = Math.abs(top
										- (viewOriginY + panY));
								if (dx > 0
										&& dx < activeEnemySprite.frames[0]
												.getWidth() && dy > 0
										&& dy < activeEnemySprite.frames[0]
												.getHeight()) {
									activeEnemySprite.cells[i][10] -= 40;
									score += 100;
									messageTimer = 15;
									message = "ork hit";
									playSound("hitork");
									return;
								}
							} else if (activeEnemySprite.cells[i][9] < 4) {
								int dx = activeEnemySprite.cells[i][1]
										- (viewOriginX + panX);
								int dy = activeEnemySprite.cells[i][2]
										- (viewOriginY + panY);
								if (dx > 0
										&& dx < orkImages2Night[activeEnemySprite.cells[i][9]]
												.getWidth()
										&& dy > 0
										&& dy < orkImages2Night[activeEnemySprite.cells[i][9]]
												.getHeight()) {
									activeEnemySprite.cells[i][10] -= 20;
									score += 100;
									messageTimer = 15;
									message = "ork hit";
									playSound("hitork");
									return;
								}
							} else {
								int dx = activeEnemySprite.cells[i][1] + 40
										- (viewOriginX + panX);
								int dy = activeEnemySprite.cells[i][2]
										- (viewOriginY + panY);
								if (dx < 150
										&& dx > 30
										&& dy < -70
										&& dy > -130) {
									activeEnemySprite.cells[i][10] -= 20;
									score += 100;
									messageTimer = 15;
									message = "ork hit";
									orkOverlay = loadImage("maze/ork2n/m2.png");
									playSound("hitork");
									return;
								}
								// A sight further down, 130 pixels or more below the stored y but
								// within the frame height, only chooses the m1 overlay and does no
								// damage.
								if (dx < 150
										&& dx > 30
										&& dy < -130
										&& dy > -orkImages2Night[activeEnemySprite.cells[i][9]]
												.getHeight()) {
									orkOverlay = loadImage("maze/ork2n/m1.png");
								}
							}
						}
						// A cell that was not hit moves the loop on to the next one. Every hit
						// returns, which is why one shot damages at most one ork.
						continue;
					}
					if (activeEnemySprite.type == 200) {
						if (activeEnemySprite.cells[i][10] <= 0) {
							continue;
						}
						int top = activeEnemySprite.cells[i][4] > 2 ? 200 : 182;
						top -= activeEnemySprite.frames[activeEnemySprite.cells[i][9]]
								.getHeight();
						int dx = activeEnemySprite.cells[i][1]
								- (viewOriginX + panX);
						int dy = Math.abs(top
								- (viewOriginY + panY));
						// Example: a 40 by 60 frame with cells[1] = 130 and the sight at x 100
						// gives dx = 30, inside 0..40. With a top of 182 - 60 = 122 and the sight
						// at y 140, dy = 18, inside 0..60. The cell loses 40 and the score gains
						// 100.
						if (dx > 0
								&& dx < activeEnemySprite.frames[activeEnemySprite.cells[i][9]]
										.getWidth() && dy > 0
								&& dy < activeEnemySprite.frames[activeEnemySprite.cells[i][9]]
										.getHeight()) {
							activeEnemySprite.cells[i][10] -= 40;
							score += 100;
							messageTimer = 15;
							message = "ork hit";
							playSound("hitork");
							return;
						}
						continue;
					}
					// Bats use absolute distances from cells[1] and cells[3] to the sight corner.
					// Example: frame 1 with cells[12] = 23 gives size 4, so the bat is 33 by 11;
					// dx 20 and dy 5 are both inside, so the bat loses 60.
					if (activeEnemySprite.cells[i][10] > 0) {
						int dx = Math.abs(activeEnemySprite.cells[i][1]
								- (viewOriginX + panX));
						int dy = Math.abs(activeEnemySprite.cells[i][3]
								- (viewOriginY + panY));
						// The bat is sized as drawSprites draws it: size cells[12]/5 in the row of
						// its flap frame cells[9]. A bat too far to be drawn can't be hit.
						int size = activeEnemySprite.cells[i][12] / 5;
						int frame = activeEnemySprite.cells[i][9];
						if (size >= batWidths[frame].length
								|| dx >= batWidths[frame][size]
								|| dy >= batHeights[frame][size]) {
							continue;
						}
						activeEnemySprite.cells[i][10] -= 60;
						score += 50;
						messageTimer = 15;
						message = "bat hit";
						playSound("bat");
						// break stops after the first bat hit, so one shot never damages two bats.
						break;
					}
				}
			}
			return;
		}
		// Running out of health with lives left refills health and spends a life. Starting with 3
		// lives, the player has four full bars before onGameOver.
		health -= 5;
		if (health <= 0) {
			if (lives > 0) {
				lives--;
				health = 170;
			} else {
				onGameOver();
			}
		}
		// damageFlash makes the next paint cover the screen with the red mesh once, as a damage
		// flash.
		damageFlash = true;
		playSound("hit");
	}

	/**
	 * Forwards the sound name to icarusGame; the names used here are pick, solved, hitork, bat and
	 * hit.
	 */
	private void playSound(String name) {
		icarusGame.playSound(name);
	}

	/**
	 * Moves the sight 10 pixels per tick in panDirection until it reaches scrollLimit. From 0,
	 * seven ticks reach 70 and further ticks leave it there.
	 */
	private void panCamera() {
		if (panDirection == 2) {
			if (panX < scrollLimit) {
				panX += 10;
			}
		} else if (panDirection == 1) {
			if (panX > -scrollLimit) {
				panX -= 10;
			}
		} else if (panDirection == 3) {
			if (panY > -scrollLimit) {
				panY -= 10;
			}
		} else if (panDirection == 4 && panY < scrollLimit) {
			panY += 10;
		}
	}

	/**
	 * Picks one screen from the flags in this order: level select, then the end-state scrolls,
	 * then the maze view. The intro and memory help come last, drawn by drawMemoryScreen.
	 */
	public final void paint(Graphics graphics) {
		if (!screenCleared) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, screenWidth, screenHeight);
			screenCleared = true;
		}
		if (selectingLevel) {
			drawLevelSelect(graphics);
			return;
		}
		// The end states are tested in the order gameCompleted, restartPrompt, defeated,
		// levelSolved, levelComplete. The order matters because onGameOver and showFailure set
		// defeated and levelComplete together.
		if (!introShown && !endScreen) {
			if (levelSolved || defeated || levelComplete || restartPrompt
					|| gameCompleted) {
				// The scroll image is loaded on first need and kept in icarusGame. The maze view
				// drops it again, and the repaint redraws once it is loaded.
				if (icarusGame.scrollImage == null) {
					try {
						icarusGame.scrollImage = Image
								.createImage("/icarus/scroll.png");
						repaint();
					} catch (Exception exception) {
					}
				}
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				if (gameCompleted) {
					int top = (getHeight() - icarusGame.scrollImage.getHeight())
							/ 2;
					graphics.drawImage(icarusGame.scrollImage, getWidth() / 2
							- icarusGame.scrollImage.getWidth() / 2, top, Graphics.LEFT | Graphics.TOP);
					drawWrapped(graphics, episodeEndText, top + 65, 105);
					return;
				}
				if (restartPrompt) {
					int top = (getHeight() - icarusGame.scrollImage.getHeight())
							/ 2;
					graphics.drawImage(icarusGame.scrollImage, getWidth() / 2
							- icarusGame.scrollImage.getWidth() / 2, top, Graphics.LEFT | Graphics.TOP);
					drawWrapped(graphics, restartText, top + 65, 105);
					icarusGame.font.drawString(graphics, "Menu", 5,
							getHeight() - 15);
					return;
				}
				if (defeated) {
					int top = (getHeight() - icarusGame.scrollImage.getHeight())
							/ 2;
					graphics.drawImage(icarusGame.scrollImage, getWidth() / 2
							- icarusGame.scrollImage.getWidth() / 2, top, Graphics.LEFT | Graphics.TOP);
					drawWrapped(graphics, failText, top + 65, 105);
					return;
				}
				if (levelSolved) {
					int top = (getHeight() - icarusGame.scrollImage.getHeight())
							/ 2;
					graphics.drawImage(icarusGame.scrollImage, getWidth() / 2
							- icarusGame.scrollImage.getWidth() / 2, top, Graphics.LEFT | Graphics.TOP);
					drawWrapped(graphics,
							"Well done! You found the knight.\n\nPress 5 to continue.",
							top + 65, 105);
					return;
				}
				if (levelComplete) {
					int top = (getHeight() - icarusGame.scrollImage.getHeight())
							/ 2;
					graphics.drawImage(icarusGame.scrollImage, getWidth() / 2
							- icarusGame.scrollImage.getWidth() / 2, top, Graphics.LEFT | Graphics.TOP);
					// Uses a shorter text height (80) than the other scrolls (105).
					drawWrapped(graphics, levelMessages[currentLevel],
							top + 65, 80);
					return;
				}
				return;
			}
			// Releases the shared scroll image while the maze is shown, so it is only held on text
			// screens.
			if (icarusGame.scrollImage != null) {
				icarusGame.scrollImage = null;
			}
			// Any exception in the hall drawing prints the frame index and ends the tick loop by
			// nulling gameThread. The sprites and HUD are still drawn below it.
			try {
				if (!animating) {
					// Draws the hall frame for the current step, centred by the size of
					// hallImages[animStep].
					graphics.drawImage(hallImages[animFrame + moveStep
							* animStep], screenWidth / 2
							- hallImages[animStep].getWidth() / 2, screenHeight
							/ 2 - hallImages[animStep].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
					// neighbor is the grid code of the cell ahead. It stays -1 when that cell is
					// off the grid, because the array access throws.
					int neighbor = -1;
					try {
						switch (facing) {
						case 1:
							neighbor = mapGrid[playerRow][playerCol + 1];
							break;
						case 2:
							neighbor = mapGrid[playerRow + 1][playerCol];
							break;
						case 3:
							neighbor = mapGrid[playerRow][playerCol - 1];
							break;
						case 4:
							neighbor = mapGrid[playerRow - 1][playerCol];
						}
					} catch (Exception e) {
						neighbor = -1;
					}
					// Maps the step to a fence frame: animStep 1 gives 0, animStep 2 gives 1, and
					// idle gives 2. The clamps keep the index within 0 to 2.
					int frame = animStep > 0 ? animStep - 1 : 2;
					if (frame < 0) {
						frame = 2;
					}
					if (frame > 2) {
						frame = 2;
					}
					// This branch covers idle and forward steps. During a backward step the cell
					// ahead has already changed, so the fence seen before the step, kept in
					// gateState, is drawn instead.
					if (moveStep >= 0) {
						if (neighbor == -3) {
							graphics.drawImage(fenceImages[frame], screenWidth
									/ 2 - fenceImages[frame].getWidth() / 2,
									screenHeight / 2 - 70, Graphics.LEFT | Graphics.TOP);
							if (moveStep == 0) {
								graphics.drawImage(lockImage, screenWidth / 2
										- lockImage.getWidth() / 2,
										screenHeight / 2
												- lockImage.getHeight()
												/ 2, Graphics.LEFT | Graphics.TOP);
							}
						} else if (neighbor == -4) {
							graphics.drawImage(fenceImages[frame], screenWidth
									/ 2 - fenceImages[frame].getWidth() / 2,
									screenHeight / 2 - 70, Graphics.LEFT | Graphics.TOP);
						} else {
							gateState = 0;
						}
					} else if (gateState == -3 || gateState == -4) {
						// The backward step shows fence frames in reverse: animStep 0, 1, 2 give
						// 2, 1, 0. An index out of range throws, which clears gateState.
						int index = (fenceImages.length - 1) - animStep;
						try {
							graphics.drawImage(fenceImages[index], screenWidth
									/ 2 - fenceImages[index].getWidth() / 2,
									screenHeight / 2 - 70, Graphics.LEFT | Graphics.TOP);
						} catch (Exception e) {
							gateState = 0;
						}
					}
					// Both values are 0 only while idle. The wall, the gate messages and gateState
					// are updated only then.
					if (animStep == 0 && animFrame == 0) {
						if (neighbor == -1) {
							if (wallImage == null) {
								wallImage = loadImage("maze/hall/wall.png");
							}
							if (wallImage != null) {
								graphics.drawImage(wallImage, screenWidth / 2
										- wallImage.getWidth() / 2,
										screenHeight / 2 - 76 - wallOffset,
										Graphics.LEFT | Graphics.TOP);
							}
							// While idle, the wall offset halves on each paint: 100, 50, 25, 12,
							// 6, 3, 1, 0.
							if (moveStep == 0) {
								wallOffset /= 2;
							}
						} else if (neighbor == -3) {
							gateState = neighbor;
							if (keyCount > 0) {
								message = "press up to open gate";
								messageTimer = 15;
							} else {
								message = "you have no key";
								messageTimer = 15;
							}
						} else if (neighbor == -4) {
							gateState = neighbor;
						}
					}
				} else {
					// A turn is drawn here as frame 3 for a single paint, and its state is cleared
					// at once. updateFrame never advances it.
					graphics.drawImage(hallImages[3], screenWidth / 2
							- hallImages[3].getWidth() / 2, screenHeight / 2
							- hallImages[animStep].getHeight() / 2, Graphics.LEFT | Graphics.TOP);
					animStep = 0;
					animFrame = 0;
					moveStep = 0;
					playerPixelX = playerCol * 2;
					playerPixelY = playerRow * 2;
					bowBob = 0;
					animating = false;
				}
			} catch (Exception e) {
				System.out.println(new StringBuffer().append("frame: ")
						.append(animFrame + moveStep * animStep).toString());
				e.printStackTrace();
				gameThread = null;
			}
			// drawSprites does its work only while idle, so sprites disappear during steps and
			// turns.
			drawSprites(graphics);
			try {
				graphics.drawImage(bowImages[bowFrame], screenWidth / 2
						- bowImages[bowFrame].getWidth() / 2, screenHeight
						- bowImages[bowFrame].getHeight() + bowBob, Graphics.LEFT | Graphics.TOP);
			} catch (Exception e) {
			}
			// Shift binds looser than minus, so x is (screenWidth - width) / 2 and y is
			// (screenHeight - 15 + messageTimer - lineHeight) / 2. For example, with height 320
			// and line height 12, y goes from 154 at a timer of 15 to 146 at 0, so the text rises
			// as it fades out.
			if (messageTimer > 0) {
				messageTimer--;
				icarusGame.font.drawString(graphics, message, screenWidth
						- icarusGame.font.stringWidth(message) >> 1,
						screenHeight - 15 + messageTimer
								- icarusGame.font.lineHeight >> 1);
			}
			// The ammo marker under the bow shows only when a shot is available and the 5-tick
			// cooldown has run out.
			if (ammo > 0 && fireCooldown == 0) {
				try {
					graphics.drawImage(ammoImages[0], screenWidth / 2
							- ammoImages[0].getWidth() / 2, screenHeight - 10,
							Graphics.LEFT | Graphics.TOP);
				} catch (Exception e) {
				}
			}
			graphics.setColor(0xffffff);
			if (!paused) {
				graphics.drawImage(sightImage, viewOriginX + panX, viewOriginY
						+ panY, Graphics.LEFT | Graphics.TOP);
			}
			// The mesh is tiled over the whole screen, stepping by its own width and height. The
			// flag is cleared at once, so the flash lasts one paint.
			if (damageFlash) {
				if (meshImage != null) {
					int y0 = 0;
					while (y0 < screenHeight) {
						int x = 0;
						while (x < screenWidth) {
							graphics.drawImage(meshImage, x, y0, Graphics.LEFT | Graphics.TOP);
							x += meshImage.getWidth();
						}
						y0 += meshImage.getHeight();
					}
				} else {
					graphics.setColor(0xff0000);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
				}
				damageFlash = false;
			}
			drawHud(graphics);
			// While paused, the labels change to Menu and Resume and the method returns. The key
			// handler toggles pause with the right-hand key.
			if (paused) {
				icarusGame.font.drawString(graphics, "Paused!", screenWidth
						- icarusGame.font.stringWidth("Paused!") >> 1,
						screenHeight - icarusGame.font.lineHeight >> 1);
				icarusGame.font.drawString(graphics, "Menu", 10, screenHeight
						- icarusGame.font.lineHeight - 1);
				icarusGame.font
						.drawString(graphics, "Resume", screenWidth
								- icarusGame.font.stringWidth("Resume") - 10,
								screenHeight - icarusGame.font.lineHeight - 1);
				return;
			}
			icarusGame.font.drawString(graphics, "Menu", 10, screenHeight
					- icarusGame.font.lineHeight - 1);
			icarusGame.font.drawString(graphics, "Pause", screenWidth
					- icarusGame.font.stringWidth("Pause") - 10, screenHeight
					- icarusGame.font.lineHeight - 1);
			return;
		}
		// Reached when introShown or endScreen is set and no level list is showing.
		drawMemoryScreen(graphics);
	}

	/**
	 * Draws and retires sprites while the player is idle. Items and the knight (types below 100)
	 * are drawn centred when canReach passes. Shots from the player (100) and from orks (101) are
	 * drawn without a view check. Ork and bat groups are drawn per live cell and removed, along
	 * with their grid cell, once the total health of their cells reaches 0.
	 */
	private void drawSprites(Graphics graphics) {
		if (!animating && moveStep == 0) {
			// activeEnemySprite is cleared on every idle paint and then left pointing at the last
			// in-view enemy group. resolveHit tests player arrows only against that group, and
			// during a step it keeps the group seen before the step began.
			activeEnemySprite = null;
			for (int i = 0; i < sprites.size(); i++) {
				MazeSprite sprite = (MazeSprite) sprites.elementAt(i);
				if (sprite.type < 100) {
					if (canReach(sprite)) {
						Image image = sprite.frameImage(0, facing,
								playerPixelX, playerPixelY, moveStep);
						if (image != null) {
							graphics.drawImage(image, screenWidth / 2
									- image.getWidth() / 2, screenHeight / 2
									- image.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
						} else if (sprite.type != 4) {
							// Removing at i shifts the next sprite into slot i, so i steps
							// back to visit it. Ammo pickups (type 4) stay in the list even
							// without an image.
							sprites.removeElementAt(i--);
						}
					}
				} else if (sprite.type == 100) {
					// The player's arrow starts at the bottom centre, above the bow, and moves by
					// twice its velocity times cells[0][9]. An arrow without an image is dropped.
					Image image = sprite.frameImage(0, facing, playerPixelX,
							playerPixelY, moveStep);
					if (image != null) {
						graphics.drawImage(image, screenWidth / 2
								- ammoImages[0].getWidth() / 2
								+ sprite.cells[0][9] * (2 * sprite.dx),
								screenHeight - bowImages[0].getHeight()
										+ sprite.cells[0][9] * (2 * sprite.dy),
								Graphics.LEFT | Graphics.TOP);
					} else {
						sprites.removeElementAt(i--);
					}
				} else if (sprite.type == 101) {
					// An ork arrow is drawn as a cyan disc whose diameter is 5 + cells[0][9].
					graphics.setColor(0x1ef5f8);
					Image image = sprite.frameImage(0, facing, playerPixelX,
							playerPixelY, moveStep);
					if (image != null) {
						graphics.fillArc(sprite.cells[0][1]
								+ image.getWidth() / 2, sprite.cells[0][2]
								+ image.getHeight() / 2, 5 + sprite.cells[0][9],
								5 + sprite.cells[0][9], 0, 360);
					} else {
						sprites.removeElementAt(i--);
					}
				} else if (sprite.type == 200) {
					// Cells are visited from last to first, so cell 0 is drawn last, on top of the
					// others.
					if (canReach(sprite)) {
						activeEnemySprite = sprite;
						int alive = 0;
						for (int j = sprite.cells.length - 1; j >= 0; j--) {
							if (sprite.cells[j][10] > 0) {
								alive += sprite.cells[j][10];
								Image image = sprite.frameImage(j, facing,
										playerPixelX, playerPixelY, moveStep);
								if (j == 0) {
									if (image != null) {
										int startY;
										// Frames below 5 stand on the baseline inside a clip. A
										// far cell (cells[4] above 2) gets a 140 by 200 clip and
										// is moved 13 pixels down; others get a 100 by 182 clip.
										// Higher frames are drawn centred on the screen.
										if (sprite.cells[j][9] < 5) {
											startY = 182 - image.getHeight();
											if (sprite.cells[j][4] > 2) {
												graphics.setClip(screenWidth
														/ 2 - 70, 0, 140, 200);
												startY += 13;
											} else {
												graphics.setClip(screenWidth
														/ 2 - 50, 0, 100, 182);
											}
											graphics.drawImage(image,
													sprite.cells[j][1]
															- image.getWidth()
															/ 2, startY, Graphics.LEFT | Graphics.TOP);
											graphics.setClip(0, 0, screenWidth,
													screenHeight);
										} else {
											startY = screenHeight / 2
													- image.getHeight() / 2;
											graphics.drawImage(image, screenWidth
													/ 2 - image.getWidth() / 2,
													startY, Graphics.LEFT | Graphics.TOP);
											graphics.setClip(0, 0, screenWidth,
													screenHeight);
										}
									} else {
										// A live cell without an image shows "ork killed"; the
										// group is removed only once its summed health is 0.
										message = "ork killed";
										messageTimer = 15;
									}
								} else if (image != null) {
									if (sprite.cells[j][9] < 4) {
										int startY = 182 - image.getHeight();
										if (sprite.cells[j][4] > 2) {
											graphics.setClip(screenWidth / 2
													- 70, 0, 140, 200);
											startY += 13;
										} else {
											graphics.setClip(screenWidth / 2
													- 50, 0, 100, 182);
										}
										graphics.drawImage(image,
												sprite.cells[j][1]
														- image.getWidth() / 2,
												startY, Graphics.LEFT | Graphics.TOP);
										graphics.setClip(0, 0, screenWidth,
												screenHeight);
									} else {
										int startY = screenHeight / 2
												- image.getHeight() / 2;
										graphics.drawImage(image, screenWidth
												/ 2 - image.getWidth() / 2,
												startY, Graphics.LEFT | Graphics.TOP);
										graphics.setClip(0, 0, screenWidth,
												screenHeight);
									}
								} else {
									message = "ork killed";
									messageTimer = 15;
								}
							}
						}
						// Clearing the cell to 0 makes it passable, because tryMove refuses codes
						// of 100 and up other than 500.
						if (alive <= 0) {
							message = "all orks killed";
							messageTimer = 15;
							mapGrid[sprite.row][sprite.col] = 0;
							visitedGrid[sprite.row][sprite.col] = 0;
							activeEnemySprite = null;
							sprites.removeElement(sprite);
						}
					}
				} else {
					if (sprite.type == 202) {
						if (canReach(sprite)) {
							activeEnemySprite = sprite;
							int alive = 0;
							// Cells are drawn in forward order. Cells 0 and 1 follow the 200
							// rules; cells 2 and up have their own placement, which resolveHit
							// depends on.
							for (int j = 0; j < sprite.cells.length; j++) {
								if (sprite.cells[j][10] > 0) {
									alive += sprite.cells[j][10];
									int startY;
									Image image = sprite.frameImage(j, facing,
											playerPixelX, playerPixelY, moveStep);
									if (j <= 1) {
										if (image != null) {
											if (sprite.cells[j][9] < 5) {
												startY = 182 - image.getHeight();
												if (sprite.cells[j][4] > 2) {
													graphics.setClip(screenWidth
															/ 2 - 70, 0, 140, 200);
													startY += 13;
												} else {
													graphics.setClip(screenWidth
															/ 2 - 50, 0, 100, 182);
												}
												graphics.drawImage(image,
														sprite.cells[j][1]
																- image.getWidth()
																/ 2, startY,
														Graphics.LEFT | Graphics.TOP);
												graphics.setClip(0, 0,
														screenWidth, screenHeight);
											} else {
												startY = screenHeight / 2
														- image.getHeight() / 2;
												graphics.drawImage(image,
														screenWidth / 2
																- image.getWidth()
																/ 2, startY, Graphics.LEFT | Graphics.TOP);
												graphics.setClip(0, 0,
														screenWidth, screenHeight);
											}
										} else {
											message = "ork killed";
											messageTimer = 15;
										}
									} else if (image != null) {
										int startX;
										if (sprite.cells[j][9] < 4) {
											startY = 182 - image.getHeight();
											if (sprite.cells[j][4] > 2) {
												graphics.setClip(screenWidth / 2
														- 70, 0, 140, 200);
												startY += 13;
											} else {
												graphics.setClip(screenWidth / 2
														- 50, 0, 100, 182);
											}
											startX = sprite.cells[j][1]
													- image.getWidth() / 2;
											// The draw position is stored back into cells[j][2].
											// For cells with index 2 and up, resolveHit
											// hit-tests against this value, so these shots only
											// land after a paint has recorded where the ork was
											// drawn.
											sprite.cells[j][2] = startY;
										} else {
											// Frames 4 and up are drawn at a fixed x of 40 and 40
											// pixels below centre. The stored y is the top
											// resolveHit's band test measures from.
											startY = screenHeight / 2
													- image.getHeight() / 2 + 40;
											startX = 40;
											sprite.cells[j][2] = startY;
										}
										graphics.drawImage(image, startX, startY, Graphics.LEFT | Graphics.TOP);
										graphics.setClip(0, 0, screenWidth,
												screenHeight);
										// The overlay chosen by resolveHit is drawn on one paint
										// only, then cleared.
										if (orkOverlay != null) {
											graphics.drawImage(orkOverlay, startX,
													startY, Graphics.LEFT | Graphics.TOP);
											orkOverlay = null;
										}
									} else {
										message = "ork killed";
										messageTimer = 15;
									}
								}
							}
							if (alive <= 0) {
								message = "all orks killed";
								messageTimer = 15;
								mapGrid[sprite.row][sprite.col] = 0;
								visitedGrid[sprite.row][sprite.col] = 0;
								activeEnemySprite = null;
								sprites.removeElement(sprite);
							}
						}
					} else {
						if (sprite.type == 500) {
							if (canReach(sprite)) {
								activeEnemySprite = sprite;
								int alive = 0;
								for (int j = 0; j < sprite.cells.length; j++) {
									if (sprite.cells[j][10] > 0) {
										alive += sprite.cells[j][10];
										Image image = sprite.frameImage(j,
												facing, playerPixelX,
												playerPixelY, moveStep);
										// A bat whose size index passes 10 is not drawn but stays
										// alive. resolveHit applies the same limit, so it cannot
										// be hit either.
										int size = sprite.cells[j][12] / 5;
										if (image != null
												&& size < batWidths[0].length) {
											// Example: frame 0 with cells[12] = 12 gives size 2,
											// so the clip is 58 by 11 at (batX - 29, batY). The
											// image is drawn 30 pixels higher, so its band from 30
											// to 40 shows.
											int frame = sprite.cells[j][9];
											int batX = sprite.cells[j][1];
											int batY = sprite.cells[j][3];
											graphics.setColor(0xffffff);
											graphics.setClip(batX - batWidths[frame][size]
													/ 2, batY, batWidths[frame][size],
													batHeights[frame][size]);
											graphics.drawImage(image, batX
													- batWidths[frame][size] / 2, batY
													- batOffsets[frame][size], Graphics.LEFT | Graphics.TOP);
											graphics.setClip(0, 0, screenWidth,
													screenHeight);
										}
									}
								}
								if (alive <= 0) {
									sprites.removeElement(sprite);
									message = "all bats killed";
									messageTimer = 15;
									// activeEnemySprite is read before it is cleared. The bat cell
									// is marked visited, while ork cells are reset to 0.
									mapGrid[activeEnemySprite.row][activeEnemySprite.col] = 0;
									visitedGrid[activeEnemySprite.row][activeEnemySprite.col] = -10;
									activeEnemySprite = null;
								}
							}
						}
					}
				}
			}
			// When the level has no swords, both counts are 0 and the knight appears on the first
			// idle paint.
			if (swordsTotal == swordsFound && knightSprite == null) {
				spawnKnight();
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
	}

	/**
	 * Puts the knight on the map. mapGrid code 5 lets updateFrame detect the arrival, and
	 * visitedGrid 5 keeps the cell from being revealed again. It then loads this level's knight
	 * frames and frees the sword frames, which buildLevel reloads for the next level.
	 */
	private void spawnKnight() {
		mapGrid[knightRow][knightCol] = 5;
		visitedGrid[knightRow][knightCol] = 5;
		knightSprite = new MazeSprite(this, knightRow, knightCol, 5,
				knightFrames, 1);
		sprites.addElement(knightSprite);
		message = "Go find the knight!";
		messageTimer = 50;
		for (int i = 0; i < knightFrames.length; i++) {
			knightFrames[i] = loadImage(new StringBuffer()
					.append("maze/knight").append(currentLevel).append("/")
					.append(i).append(".png").toString());
		}
		for (int i = 0; i < swordImages.length; i++) {
			swordImages[i] = null;
		}
		System.gc();
	}

	/**
	 * Draws the scroll with the control instructions while introShown is set, and the
	 * memory-challenge help otherwise. The help is shown during endScreen.
	 */
	private void drawMemoryScreen(Graphics graphics) {
		if (icarusGame.scrollImage == null) {
			try {
				icarusGame.scrollImage = Image.createImage("/icarus/scroll.png");
				repaint();
			} catch (Exception exception) {
			}
		}
		int x0 = (getWidth() - icarusGame.scrollImage.getWidth()) / 2;
		int y0 = (getHeight() - icarusGame.scrollImage.getHeight()) / 2;
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (icarusGame.scrollImage != null) {
			graphics.drawImage(icarusGame.scrollImage, x0, y0, Graphics.LEFT | Graphics.TOP);
		}
		drawWrapped(graphics, introShown ? instructions[0] : memoryHelpText,
				y0 + 38, 132);
	}

	/**
	 * Lists levels 1 to 4 with arrows beside the selected row. Levels above
	 * icarusGame.highestLevel are struck through, for example rows 3 and 4 when highestLevel is 2.
	 */
	private void drawLevelSelect(Graphics graphics) {
		if (icarusGame.scrollImage == null) {
			try {
				icarusGame.scrollImage = Image.createImage("/icarus/scroll.png");
				repaint();
			} catch (Exception exception) {
			}
		}
		int x0 = (getWidth() - icarusGame.scrollImage.getWidth()) / 2;
		int y0 = (getHeight() - icarusGame.scrollImage.getHeight()) / 2;
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (icarusGame.scrollImage != null) {
			graphics.drawImage(icarusGame.scrollImage, x0, y0, Graphics.LEFT | Graphics.TOP);
		}
		drawWrapped(graphics, "Select a level and press Fire to start it.",
				y0 + 38, 132);
		// Row i is drawn at y0 + 50 + (i + 3) line heights; the arrows below use the same formula
		// for selectedLevel.
		for (int i = 0; i < 4; i++) {
			String s = new StringBuffer().append("Level ").append(i + 1)
					.toString();
			icarusGame.font.drawString(graphics, s, screenWidth / 2
					- icarusGame.font.stringWidth(s) / 2, y0 + 50
					+ (i + 3) * icarusGame.font.lineHeight);
			if (i > icarusGame.highestLevel - 1) {
				graphics.setColor(0);
				graphics.fillRect(screenWidth / 2 - 40, y0 + 50
						+ (i + 3) * icarusGame.font.lineHeight + 3, 80, 4);
				graphics.setColor(0xffffff);
				graphics.fillRect(screenWidth / 2 - 39, y0 + 50
						+ (i + 3) * icarusGame.font.lineHeight + 4, 78, 2);
			}
		}
		graphics.drawImage(icarusGame.menu.leftArrow, x0 + 25, y0 + 50
				+ (selectedLevel + 3) * icarusGame.font.lineHeight, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(icarusGame.menu.rightArrow, getWidth() - 25
				- icarusGame.menu.leftArrow.getWidth() - x0, y0 + 50
				+ (selectedLevel + 3) * icarusGame.font.lineHeight, Graphics.LEFT | Graphics.TOP);
		icarusGame.font.drawString(graphics, "Back", 10, screenHeight
				- icarusGame.font.lineHeight - 1);
	}

	/**
	 * Draws the radar, the health and ammo bars, keys, score, level, the sword count and the life
	 * icons. It also reveals the cells around the player in visitedGrid, so it changes state as
	 * well as drawing.
	 */
	private void drawHud(Graphics graphics) {
		int radarX = 25;
		if (radarImage != null) {
			radarX = screenWidth / 2 - radarImage.getWidth() / 2;
			graphics.drawImage(radarImage, radarX, 0, Graphics.LEFT | Graphics.TOP);
			radarX += 38;
		} else {
			radarImage = loadImage("icarus/status/radar.png");
		}
		// The radar shows a 9 by 9 window centred on the player where possible and clamped to the
		// grid. Example: on a 25-column grid, column 22 gives left 18, clamped to 16, and column 2
		// gives left -2, clamped to 0. The clamp needs a grid of at least 9 by 9.
		int left = playerCol - 4;
		int top = playerRow - 4;
		if (left < 0) {
			left = 0;
		} else if (left > mapGrid[0].length - 9) {
			left = mapGrid[0].length - 9;
		}
		if (top < 0) {
			top = 0;
		} else if (top > mapGrid.length - 9) {
			top = mapGrid.length - 9;
		}
		int right = left + 9;
		int bottom = top + 9;
		// Each cell is 4 pixels. Walked cells are white, ammo shows green anywhere in the window,
		// the spawned knight shows orange, and revealed negative codes (fences and gates) are
		// black.
		for (int row = top; row < bottom; row++) {
			for (int col = left; col < right; col++) {
				if (visitedGrid[row][col] == -10) {
					graphics.setColor(0xffffff);
					graphics.fillRect(radarX + (col - left) * 4, 4
							+ (row - top) * 4, 4, 4);
					if (mapGrid[row][col] == 4) {
						graphics.setColor(0x99ff00);
						graphics.fillRect(radarX + (col - left) * 4 + 1, 4
								+ (row - top) * 4 + 1, 2, 2);
					}
				} else if (mapGrid[row][col] == 4) {
					graphics.setColor(0x99ff00);
					graphics.fillRect(radarX + (col - left) * 4 + 1, 4
							+ (row - top) * 4 + 1, 2, 2);
				} else if (mapGrid[row][col] == 5) {
					graphics.setColor(0xff6600);
					graphics.fillRect(radarX + (col - left) * 4 + 1, 4
							+ (row - top) * 4 + 1, 2, 2);
				} else if (visitedGrid[row][col] < 0) {
					graphics.setColor(0);
					graphics.fillRect(radarX + (col - left) * 4, 4
							+ (row - top) * 4, 4, 4);
				} else if (visitedGrid[row][col] == 0
						&& Math.abs(row - playerRow) < 2
						&& Math.abs(col - playerCol) < 2) {
					visitedGrid[row][col] = mapGrid[row][col];
				}
			}
		}

		// Draws the player as a 2-pixel black dot, with a red tick on the side of the cell it
		// faces.
		graphics.setColor(0);
		graphics.fillRect(radarX + (playerCol - left) * 4 + 1, 4
				+ (playerRow - top) * 4 + 1, 2, 2);
		graphics.setColor(0xff0000);
		switch (facing) {
		case 1:
			graphics.fillRect(radarX + (playerCol - left) * 4 + 3, 4
					+ (playerRow - top) * 4, 2, 4);
			graphics.fillRect(radarX + (playerCol - left) * 4 + 4, 4
					+ (playerRow - top) * 4 + 1, 2, 2);
			break;
		case 2:
			graphics.fillRect(radarX + (playerCol - left) * 4, 4
					+ (playerRow - top) * 4 + 3, 4, 2);
			graphics.fillRect(radarX + (playerCol - left) * 4 + 1, 4
					+ (playerRow - top) * 4 + 4, 2, 2);
			break;
		case 3:
			graphics.fillRect(radarX + (playerCol - left) * 4 - 1, 4
					+ (playerRow - top) * 4, 2, 4);
			graphics.fillRect(radarX + (playerCol - left) * 4 - 2, 4
					+ (playerRow - top) * 4 + 1, 2, 2);
			break;
		case 4:
			graphics.fillRect(radarX + (playerCol - left) * 4, 4
					+ (playerRow - top) * 4 - 1, 4, 2);
			graphics.fillRect(radarX + (playerCol - left) * 4 + 1, 4
					+ (playerRow - top) * 4 - 2, 2, 2);
			break;
		}

		// Health is drawn at half width, so 170 fills 85 pixels. It is red below 50, yellow below
		// 100 and green otherwise; for example, 80 draws a yellow bar 40 pixels wide.
		int x0 = screenWidth / 2 - radarImage.getWidth() / 2;
		if (health < 50) {
			graphics.setColor(0xff0000);
		} else if (health < 100) {
			graphics.setColor(0xffff00);
		} else {
			graphics.setColor(0x00ff00);
		}
		int healthBar = health > 170 ? 170 : health;
		if (healthBar > 0) {
			graphics.fillRect(x0 + 117, 4, healthBar / 2, 4);
		}
		graphics.setColor(0xffffff);
		// Ammo is drawn at full width, so 85 fills the same 85 pixels.
		graphics.fillRect(x0 + 117, 15, ammo, 4);
		icarusGame.font.drawString(graphics, "Keys:", screenWidth
				- icarusGame.font.stringWidth("Keys:") - 2, 3);
		icarusGame.font.drawString(graphics, Integer.toString(keyCount),
				screenWidth
						- icarusGame.font.stringWidth(Integer.toString(keyCount))
						- 17, 15);
		graphics.setClip(0, 0, screenWidth, screenHeight);
		icarusGame.font.drawString(graphics, Integer.toString(score), 118 + x0,
				23);
		icarusGame.font.drawString(graphics, "Lvl:", x0 + 2, 3);
		icarusGame.font.drawString(graphics, Integer.toString(currentLevel),
				x0 + 14, 15);
		String swords = new StringBuffer().append("Swords: ")
				.append(swordsFound).append("/").append(swordsTotal).toString();
		icarusGame.font.drawString(graphics, swords, screenWidth / 2
				- icarusGame.font.stringWidth(swords) / 2,
				radarImage.getHeight() - 8);
		// One icon per remaining life, placed side by side by the icon's width.
		for (int i = 0; i < lives; i++) {
			if (blasterIcon != null) {
				graphics.drawImage(blasterIcon, x0 + 167 + i
						* blasterIcon.getWidth(), 22, Graphics.LEFT | Graphics.TOP);
			}
		}
	}

	/**
	 * Wraps text to 150 pixels, splits it on newlines and draws the lines centred. Each line is
	 * placed lineHeight - 2 below the previous one. Lines before scrollOffset are skipped, and
	 * drawing stops once y reaches top + height; for example, with a line height of 12 and a
	 * height of 105, at most 11 lines show.
	 */
	private void drawWrapped(Graphics graphics, String text, int top, int height) {
		Vector lines = StringSplitter.split("\n",
				icarusGame.font.wrap(text, 150).trim());
		int y = top;
		for (int i = 0; i < lines.size(); i++) {
			if (i >= scrollOffset && y < top + height) {
				String line = (String) lines.elementAt(i);
				icarusGame.font.drawString(graphics, line, (screenWidth - icarusGame.font
						.stringWidth(line)) / 2, y);
				y += icarusGame.font.lineHeight - 2;
			}
		}
	}

	/**
	 * Saves the current stats with mode 1, so a later restore through setupLevel comes straight
	 * back here. It then starts the memory challenge and hands the display to memoryCanvas.
	 */
	private void enterChallenge() {
		memoryCanvas.reset();
		icarusGame.savedLevel = currentLevel;
		icarusGame.savedScore = score;
		icarusGame.savedLives = lives;
		icarusGame.savedHealth = health;
		icarusGame.savedAmmo = ammo;
		icarusGame.mode = 1;
		System.out.println(new StringBuffer().append("icarus level: ")
				.append(currentLevel).toString());
		// Maze level N starts memory level 1 with N - 1 as the second argument. A level above 4
		// starts nothing.
		if (currentLevel == 1) {
			memoryCanvas.startLevel(1, 0);
		} else if (currentLevel == 2) {
			memoryCanvas.startLevel(1, 1);
		} else if (currentLevel == 3) {
			memoryCanvas.startLevel(1, 2);
		} else if (currentLevel == 4) {
			memoryCanvas.startLevel(1, 3);
		}
		// The knight frames are not needed past the maze. spawnKnight loads them again for the
		// next level.
		for (int i = 0; i < knightFrames.length; i++) {
			knightFrames[i] = null;
		}
		icarusGame.display.setCurrent(memoryCanvas);
	}

	/**
	 * Tests whether a sprite is in view: on the facing axis, under maxRange ahead, in the units of
	 * playerPixelX/Y. Those are cell*2 whenever this runs, because drawSprites calls it only while
	 * idle. Bats (500) need a strictly positive offset; other types also accept 0. This method is
	 * not a pure query. Every out-of-view answer calls restartApproach on each of the sprite's cells,
	 * so calling it more or less often changes how enemies act.
	 */
	private boolean canReach(MazeSprite sprite) {
		int dx = sprite.pixelX - playerPixelX;
		int dy = sprite.pixelY - playerPixelY;
		// Positions are cell * 2, so maxRange 3 allows offsets of 0 and 2 along the facing axis,
		// with exactly 0 on the other axis. That means the player's own cell or the next cell
		// ahead; bats accept only 2.
		int maxRange = 3;
		if (sprite.type == 200) {
			if (animStep != 0) {
				return false;
			}
		} else if (sprite.type == 500) {
			if (animStep != 0) {
				return false;
			}
			switch (facing) {
			case 1:
				if (dy == 0 && dx > 0 && dx < maxRange) {
					return true;
				}
				break;
			case 2:
				if (dx == 0 && dy > 0 && dy < maxRange) {
					return true;
				}
				break;
			case 3:
				if (dy == 0 && dx < 0 && dx > -maxRange) {
					return true;
				}
				break;
			case 4:
				if (dx == 0 && dy < 0 && dy > -maxRange) {
					return true;
				}
			}
			// The two random draws per cell are discarded; they only advance the shared Random
			// that randomInt also uses for bat group sizes.
			for (int i = 0; i < sprite.cells.length; i++) {
				randomInt(2);
				randomInt(2);
				sprite.restartApproach(i);
			}
			return false;
		}
		switch (facing) {
		case 1:
			if (dy == 0 && dx >= 0 && dx < maxRange) {
				return true;
			}
			break;
		case 2:
			if (dx == 0 && dy >= 0 && dy < maxRange) {
				return true;
			}
			break;
		case 3:
			if (dy == 0 && dx <= 0 && dx > -maxRange) {
				return true;
			}
			break;
		case 4:
			if (dx == 0 && dy <= 0 && dy > -maxRange) {
				return true;
			}
		}
		for (int i = 0; i < sprite.cells.length; i++) {
			randomInt(2);
			randomInt(2);
			sprite.restartApproach(i);
		}
		return false;
	}

	/**
	 * Moves playerRow or playerCol one cell and marks it walked when the target allows it, and
	 * returns whether the player moved. dir 1 to 4 uses facing's numbering, and 5 means one cell
	 * backward, opposite to facing. Off-grid targets, fences (-4) and ork groups (any code of 100
	 * and up except 500) block the move. A locked gate ahead is opened with a key, but the press
	 * still returns false, so walking through takes a second press.
	 */
	private boolean tryMove(int dir) {
		switch (dir) {
		case 1:
			if (playerCol < mapGrid[0].length - 1) {
				if (mapGrid[playerRow][playerCol + 1] == -3) {
					if (keyCount > 0) {
						openGate(playerRow, playerCol + 1);
						return false;
					}
					message = "you need a key";
					messageTimer = 15;
					return false;
				}
				if (mapGrid[playerRow][playerCol + 1] == -4) {
					return false;
				}
				if (mapGrid[playerRow][playerCol + 1] != -1
						&& mapGrid[playerRow][playerCol + 1] == 500) {
					playerCol++;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
				if (mapGrid[playerRow][playerCol + 1] != -1
						&& mapGrid[playerRow][playerCol + 1] < 100) {
					playerCol++;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
			}
			break;
		case 2:
			if (playerRow < mapGrid.length - 1) {
				if (mapGrid[playerRow + 1][playerCol] == -3) {
					if (keyCount > 0) {
						openGate(playerRow + 1, playerCol);
						return false;
					}
					message = "you need a key";
					messageTimer = 15;
					return false;
				}
				if (mapGrid[playerRow + 1][playerCol] == -4) {
					return false;
				}
				if (mapGrid[playerRow + 1][playerCol] != -1
						&& mapGrid[playerRow + 1][playerCol] == 500) {
					playerRow++;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
				if (mapGrid[playerRow + 1][playerCol] != -1
						&& mapGrid[playerRow + 1][playerCol] < 100) {
					playerRow++;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
			}
			break;
		case 3:
			if (playerCol > 0) {
				if (mapGrid[playerRow][playerCol - 1] == -3) {
					if (keyCount > 0) {
						openGate(playerRow, playerCol - 1);
						return false;
					}
					message = "you need a key";
					messageTimer = 15;
					return false;
				}
				if (mapGrid[playerRow][playerCol - 1] == -4) {
					return false;
				}
				if (mapGrid[playerRow][playerCol - 1] != -1
						&& mapGrid[playerRow][playerCol - 1] == 500) {
					playerCol--;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
				if (mapGrid[playerRow][playerCol - 1] != -1
						&& mapGrid[playerRow][playerCol - 1] < 100) {
					playerCol--;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
			}
			break;
		case 4:
			if (playerRow > 0) {
				if (mapGrid[playerRow - 1][playerCol] == -3) {
					if (keyCount > 0) {
						openGate(playerRow - 1, playerCol);
						return false;
					}
					message = "you need a key";
					messageTimer = 15;
					return false;
				}
				if (mapGrid[playerRow - 1][playerCol] == -4) {
					return false;
				}
				if (mapGrid[playerRow - 1][playerCol] != -1
						&& mapGrid[playerRow - 1][playerCol] == 500) {
					playerRow--;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
				if (mapGrid[playerRow - 1][playerCol] != -1
						&& mapGrid[playerRow - 1][playerCol] < 100) {
					playerRow--;
					visitedGrid[playerRow][playerCol] = -10;
					return true;
				}
			}
			break;
		// Backward moves use the opposite of facing. They stop at gates and fences without opening
		// them and never show the key message.
		case 5:
			switch (facing) {
			case 1:
				if (playerCol > 0) {
					if (mapGrid[playerRow][playerCol - 1] == -3) {
						return false;
					}
					if (mapGrid[playerRow][playerCol - 1] == -4) {
						return false;
					}
					if (mapGrid[playerRow][playerCol - 1] != -1
							&& mapGrid[playerRow][playerCol - 1] == 500) {
						playerCol--;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
					if (mapGrid[playerRow][playerCol - 1] != -1
							&& mapGrid[playerRow][playerCol - 1] < 100) {
						playerCol--;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
				}
				break;
			case 2:
				if (playerRow > 0) {
					if (mapGrid[playerRow - 1][playerCol] == -3) {
						return false;
					}
					if (mapGrid[playerRow - 1][playerCol] == -4) {
						return false;
					}
					if (mapGrid[playerRow - 1][playerCol] != -1
							&& mapGrid[playerRow - 1][playerCol] == 500) {
						playerRow--;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
					if (mapGrid[playerRow - 1][playerCol] != -1
							&& mapGrid[playerRow - 1][playerCol] < 100) {
						playerRow--;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
				}
				break;
			case 3:
				if (playerCol < mapGrid[0].length - 1) {
					if (mapGrid[playerRow][playerCol + 1] == -3) {
						return false;
					}
					if (mapGrid[playerRow][playerCol + 1] == -4) {
						return false;
					}
					if (mapGrid[playerRow][playerCol + 1] != -1
							&& mapGrid[playerRow][playerCol + 1] == 500) {
						playerCol++;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
					if (mapGrid[playerRow][playerCol + 1] != -1
							&& mapGrid[playerRow][playerCol + 1] < 100) {
						playerCol++;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
				}
				break;
			case 4:
				if (playerRow < mapGrid.length - 1) {
					if (mapGrid[playerRow + 1][playerCol] == -3) {
						return false;
					}
					if (mapGrid[playerRow + 1][playerCol] == -4) {
						return false;
					}
					if (mapGrid[playerRow + 1][playerCol] != -1
							&& mapGrid[playerRow + 1][playerCol] == 500) {
						playerRow++;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
					if (mapGrid[playerRow + 1][playerCol] != -1
							&& mapGrid[playerRow + 1][playerCol] < 100) {
						playerRow++;
						visitedGrid[playerRow][playerCol] = -10;
						return true;
					}
				}
				break;
			}
		}
		return false;
	}

	/**
	 * Shows a hint when a locked gate lies within two cells in any direction. Indices past the
	 * grid edge throw and are skipped. A hint that is still the current message is not restarted,
	 * even after its timer has run out.
	 */
	private void checkGateNearby() {
		if (message.equals("There is a gate nearby.")) {
			return;
		}
		boolean gateFound = false;
		for (int r = playerRow - 2; r <= playerRow + 2; r++) {
			for (int c = playerCol - 2; c <= playerCol + 2; c++) {
				try {
					if (mapGrid[r][c] == -3) {
						gateFound = true;
						break;
					}
				} catch (Exception exception) {
				}
			}
			if (gateFound) {
				break;
			}
		}
		if (gateFound) {
			message = "There is a gate nearby.";
			messageTimer = 25;
		}
	}

	/**
	 * Callers check keyCount > 0 first. The gate cell becomes floor, and visitedGrid is left as it
	 * is.
	 */
	private void openGate(int row, int col) {
		message = "gate opened";
		messageTimer = 15;
		mapGrid[row][col] = 0;
		keyCount--;
	}

	/**
	 * With a null sprite the player shoots; with an enemy sprite, cell index attacks the player. A
	 * 200 cell and any 202 cell from index 2 up hurt at once by cells[index][11]. Cells 0 and 1 of
	 * a 202 group launch a visible arrow (type 101) instead. Other types do nothing.
	 */
	public final void fireArrow(MazeSprite sprite, int index) {
		if (sprite != null) {
			if (sprite.type == 200) {
				health -= sprite.cells[index][11];
				if (health <= 0) {
					if (lives > 0) {
						lives--;
						health = 170;
					} else {
						onGameOver();
					}
				}
				damageFlash = true;
				return;
			}
			if (sprite.type != 202) {
				return;
			}
			if (index > 1) {
				health -= sprite.cells[index][11];
				if (health <= 0) {
					if (lives > 0) {
						lives--;
						health = 170;
					} else {
						onGameOver();
					}
				}
				damageFlash = true;
				return;
			}
			// The ork arrow starts near the ork's top, on the baseline used for drawing, and moves
			// a fifth of the way to the screen centre per step. Example: centre x 120 and start x
			// 80 give a velocity of 8.
			MazeSprite arrow = new MazeSprite(this, sprite.row, sprite.col,
					101, ammoImages, 1);
			int x0 = sprite.cells[index][1] - 12;
			int y0 = sprite.cells[index][4] > 2 ? 200 : 182;
			y0 -= sprite.frames[0].getHeight();
			y0 += 10;
			arrow.place(0, x0 - ammoImages[0].getWidth() / 2, y0
					- ammoImages[0].getHeight() / 2);
			arrow.setVelocity((screenWidth / 2 - x0) / 5, (screenHeight / 2 - y0) / 5);
			sprites.addElement(arrow);
			return;
		}
		// Each shot costs 5 ammo, so a full 85 gives 17 shots. fireCooldown only controls the
		// marker in paint and does not block firing.
		if (ammo <= 0) {
			return;
		}
		fireCooldown = 5;
		ammo -= 5;
		MazeSprite arrow = new MazeSprite(this, playerRow, playerCol, 100,
				ammoImages, 1);
		// The arrow flies from the bow toward the sight. Example: height 320, bow 60, viewOriginY
		// 140 and panY 0 give dy = 120, so the arrow moves up 24 per step, while panX 30 gives a
		// sideways speed of 6.
		int dy = getHeight() - bowImages[0].getHeight() - viewOriginY - panY;
		arrow.setVelocity(panX / 5, dy / -5);
		sprites.addElement(arrow);
	}

	public final void returnToMenu() {
		icarusGame.leaveMaze(this);
	}

	/**
	 * Key presses are handled by screen in this order: level list, intro, memory help, defeat,
	 * game completed, knight found, level complete, then the maze. Each text screen consumes its
	 * key and returns.
	 */
	public final void KEYPRESSED(int keyCode) {
		if (selectingLevel) {
			// selectedLevel is 0-based, and levels are 1-based.
			if (getGameAction(keyCode) == FIRE) {
				selectLevel(selectedLevel + 1);
				repaint();
				icarusGame.menu.reset();
				return;
			}
			// Example with highestLevel 2: UP from 0 wraps to 1, and DOWN from 1 wraps to 0.
			if (getGameAction(keyCode) == UP) {
				selectedLevel = selectedLevel > 0 ? selectedLevel - 1
						: icarusGame.highestLevel - 1;
				repaint();
				return;
			}
			if (getGameAction(keyCode) == DOWN) {
				selectedLevel = selectedLevel < icarusGame.highestLevel - 1 ? selectedLevel + 1
						: 0;
				repaint();
				return;
			}
			return;
		}
		if (introShown) {
			introShown = false;
			scrollOffset = 0;
			return;
		}
		if (endScreen) {
			endScreen = false;
			scrollOffset = 0;
			enterChallenge();
			return;
		}
		if (defeated) {
			scrollOffset = 0;
			icarusGame.showResult();
			return;
		}
		if (gameCompleted) {
			scrollOffset = 0;
			icarusGame.showResult();
			return;
		}
		// After level 1 the memory help is shown first and the following key enters the challenge;
		// later levels enter it at once.
		if (levelSolved) {
			levelSolved = false;
			scrollOffset = 0;
			if (currentLevel == 1) {
				endScreen = true;
				// The tick loop stopped at the knight, so the help is painted from here.
				repaint();
				return;
			}
			enterChallenge();
			return;
		}
		// Level 4 or above ends the episode with the gameCompleted scroll. Otherwise the next maze
		// is built, keeping score, lives, health and ammo.
		if (levelComplete) {
			scrollOffset = 0;
			if (currentLevel >= 4) {
				gameCompleted = true;
				restartPrompt = false;
				defeated = false;
				levelSolved = false;
				levelComplete = false;
				introShown = false;
				endScreen = false;
				repaint();
				return;
			}
			currentLevel++;
			buildLevel();
			return;
		}
		// These raw key codes act as the Menu key, matching the label drawn at the bottom left.
		// Current stats are saved with mode 0 before leaving. The next group of codes acts as the
		// Pause key on the right.
		if (keyCode == -6 || keyCode == 21 || keyCode == -21) {
			icarusGame.savedLevel = currentLevel;
			icarusGame.savedScore = score;
			icarusGame.savedLives = lives;
			icarusGame.savedHealth = health;
			icarusGame.savedAmmo = ammo;
			icarusGame.mode = 0;
			icarusGame.menu.reset(true);
			icarusGame.leaveMaze(this);
		} else if (keyCode == -7 || keyCode == 22 || keyCode == -22) {
			if (!paused) {
				pauseGame();
			} else {
				resumeGame();
			}
		}
		if (paused || !inputEnabled) {
			return;
		}
		// FIRE shoots even while a step or turn is running; only the move keys wait for moveStep.
		if (getGameAction(keyCode) == FIRE) {
			fireArrow(null, 0);
			return;
		}
		// Every move waits until moveStep is back to 0, so steps never overlap.
		if (keyCode == KEY_NUM4) {
			if (moveStep != 0) {
				return;
			}
			if (wallImage != null) {
				wallImage = null;
			}
			// Turning left: facing 1 becomes 4, and any other value goes down by one, so 1 goes to
			// 4, 3, 2, then back to 1.
			animFrame = 3;
			animFrameEnd = hallImages.length - 1;
			animStep = 0;
			moveStep = 1;
			facing = facing == 1 ? 4 : facing - 1;
			animating = true;
			wallOffset = 100;
			messageTimer = 0;
			return;
		}
		if (keyCode == KEY_NUM6) {
			if (moveStep != 0) {
				return;
			}
			if (wallImage != null) {
				wallImage = null;
			}
			// Turning right: facing 4 becomes 1, and any other value goes up by one. Both turns
			// show hall frame 3 for one paint.
			animFrame = hallImages.length - 1;
			animFrameEnd = 3;
			animStep = 0;
			moveStep = -1;
			facing = facing == 4 ? 1 : facing + 1;
			animating = true;
			wallOffset = 100;
			messageTimer = 0;
			return;
		}
		if (keyCode == KEY_NUM2) {
			if (moveStep != 0) {
				return;
			}
			// tryMove changes the cell first. The animation fields then drive three ticks of
			// updateFrame toward the new cell.
			if (!tryMove(facing)) {
				return;
			}
			if (wallImage != null) {
				wallImage = null;
			}
			animFrame = 0;
			animFrameEnd = 2;
			animStep = 0;
			moveStep = 1;
			wallOffset = 100;
			messageTimer = 0;
			return;
		}
		if (keyCode == KEY_NUM8) {
			if (moveStep != 0) {
				return;
			}
			// A backward step plays hall frames 2, 1, 0 with moveStep -1, which moves the pixel
			// position opposite to facing.
			if (!tryMove(5)) {
				return;
			}
			if (wallImage != null) {
				wallImage = null;
			}
			animFrame = 2;
			animFrameEnd = 0;
			animStep = 0;
			moveStep = -1;
			wallOffset = 100;
			messageTimer = 0;
			return;
		}
		// Raw codes -3, -4, -1 and -2 start panning left, right, up and down. KEYRELEASED stops
		// the pan when any direction is released.
		if (keyCode == -3) {
			panDirection = 1;
		} else if (keyCode == -4) {
			panDirection = 2;
		} else if (keyCode == -1) {
			panDirection = 3;
		} else if (keyCode == -2) {
			panDirection = 4;
		}
	}

	/**
	 * On the level list, the Menu key is handled on release and leaves the maze. Elsewhere,
	 * releasing a direction stops panning the sight.
	 */
	public final void KEYRELEASED(int keyCode) {
		if (selectingLevel) {
			if (keyCode == -6 || keyCode == 21 || keyCode == -21) {
				selectingLevel = false;
				icarusGame.leaveMaze(this);
			}
			return;
		}
		int gameAction;
		if ((gameAction = getGameAction(keyCode)) == LEFT
				|| gameAction == RIGHT
				|| gameAction == UP
				|| gameAction == DOWN) {
			panDirection = 0;
		}
	}

	/**
	 * Returns a new grid for currentLevel each time and sets the starting facing. The cell codes
	 * are listed at mapGrid. Levels other than 1 to 4 get the default grid.
	 */
	private int[][] levelLayout() {
		switch (currentLevel) {
		case 1:
			facing = 2;
			return new int[][] { { -4, -4, -4, -4, -4, -4, -4, -4, 0, 500, 0,
					-4, 0, -4, 0, 0, 202, 0, 0, -4, -4, -4, -4, -4, -4 }, { -4,
					4, 0, 200, 0, 0, -4, -4, 0, -4, 0, -4, 99, -4, 1, -4, -4,
					-4, 0, -4, -4, 0, 202, 0, 0 }, { -4, 500, -4, -4, -4, 0,
					-4, -4, 202, -4, 2, -4, 0, -4, 0, 0, 2, -4, 0, -4, -4, 0,
					-4, -4, 0 }, { -4, 0, 0, 1, -4, -3, -4, -4, 0, -4, -4, -4,
					0, -4, -4, -4, -4, -4, 0, -4, -4, -3, -4, 0, 1 }, { -4, 2,
					-4, -4, -4, 0, 0, 0, 0, 500, 0, 0, 4, 0, 5, 0, 200, 0, 0, 0,
					4, 0, -4, 2, -4 }, { -4, -4, -4, -4, -4, 0, -4, -4, -4, -4,
					-4, -4, -4, -4, 0, -4, -4, -4, -4, -4, -4, 0, -4, -4, -4 },
					{ 0, 0, 0, 1, 0, 0, 4, 0, 200, 0, 0, 500, 0, 0, 0, 0, 0,
							202, 4, 0, 500, 0, 0, 200, 0 }, { 0, -4, -4, -4,
							-4, -4, -4, -4, -4, -4, -4, -4, -3, -4, -4, -4, -4,
							-4, -4, -4, -4, -4, -4, -4, 500 },
					{ 0, -4, 0, 0, 0, 2, 0, 500, 0, 0, -4, -4, 0, -4, -4, 0, 0,
							0, 1, 0, 200, 0, 0, -4, 0 },
					{ 500, -4, 0, -4, -4, -4, -4, -4, -4, 0, 200, 0, 0, 0, 500,
							0, -4, -4, -4, -4, -4, -4, 0, -4, 0 },
					{ 0, -4, 200, -4, 2, -4, 1, -4, -4, -4, -4, -4, 0, -4, -4,
							-4, -4, -4, 3, -4, 2, -4, 3, -4, 202 },
					{ 4, -4, 0, -4, 0, 500, 0, 0, 0, 0, 202, 4, 0, 0, 500, 0, 0,
							0, 0, 4, 0, -4, 0, -4, 4 }, { 0, -4, 0, -4, -4, -4,
							-4, 0, -4, 0, -4, -4, -4, -4, -4, 0, -4, 0,
							-4, -4, -4, -4, 0, -4, 0 },
					{ 200, -4, 0, -3, 0, 0, -4, 0, -4, 0, 0, 2, -4, 2, 0, 0, -4,
							0, -4, 0, 0, -3, 0, -4, 0 },
					{ 0, -4, 0, -4, -4, 0, -4, 200, -4, 4, -4, -4, -4, -4,
							-4, 4, -4, 202, -4, 0, -4, -4, 0, -4, 0 },
					{ 0, -4, -4, -4, -4, 1, -4, 0, -4, 0, -3, 1, -4, 3, -3, 0,
							-4, 0, -4, 2, -4, -4, -4, -4, 500 },
					{ 0, 500, 0, -4, -4, -4, -4, 4, -4, -4, -4, -4, -4, -4, -4,
							-4, -4, 0, -4, -4, -4, -4, 0, 0, 0 },
					{ -4, -4, 4, -4, 0, 0, 0, 0, 500, 0, 0, 4, -4, 2, 0, 0, 4,
							0, 500, 0, 0, -4, 0, -4, -4 }, { 2, 0, 0, -4, 200,
							-4, -4, -4, -4, -3, -4, -4, -4, -4, -4, -3, -4, -4,
							-4, -4, 0, -4, 200, 0, 2 }, { -4, -4, -4, -4, 0, -4,
							0, 0, 500, 4, 0, 0, 200, 0, 0, 0, 500, 0, 0, -4, 202,
							-4, -4, -4, -4 },
					{ 0, 500, 0, 0, 0, -4, 0, -4, -4, -4, -3, -4, -4, -4, -3,
							-4, -4, -4, 0, -4, 0, 0, 0, 0, 0 },
					{ 0, -4, -3, -4, 4, -4, 202, -4, 2, 0, 0, 0, 0, 4, 0, 0,
							202, -4, 200, -4, 4, -4, -3, -4, 500 },
					{ 200, -4, 0, -4, 0, -4, 0, -4, -4, -4, -4, -4, -3, -4, -4,
							-4, -4, -4, 0, -4, 0, -4, 0, -4, 0 },
					{ 2, -4, 1, -4, 3, -4, 4, 0, 500, 0, 2, -4, 0, -4, 3, 0, 202,
							0, 0, -4, 1, -4, 3, -4, 2 }, { -4, -4, -4, -4, -4,
							-4, -4, -4, -4, -4, -4, -4, 0, -4, -4, -4, -4, -4,
							-4, -4, -4, -4, -4, -4, -4 } };
		case 2:
			facing = 2;
			return new int[][] { { 99, -4, 3, 1, 0, 2, -4, 4, -4, 0, -4, 2, 0,
					200, 1, 0, -4, 4, 0, -4, 0, 0, 4, 0, 1 }, { 0, -4, 4, -4,
					-4, -4, -4, 0, -4, 3, -4, -4, -4, -4, -4, 3, -4, -4, 3, -4,
					2, -4, -4, -4, 0 }, { 0, -4, 0, 200, 0, 0, -4, 202, -4, 0,
					0, 500, 0, 0, -4, 0, 0, -4, 0, -4, -4, -4, 1, -4, 3 }, {
					500, -4, -4, -4, -4, 0, -4, 0, -4, 4, -4, -4, -4, 4, -4,
					500, -4, -4, 0, -3, 0, 0, 0, -4, 0 }, { 0, 4, 3, 0, 500, 0,
					4, 1, -4, 0, -4, 3, -4, 0, 4, 0, -4, 0, 200, -4, 4, -4, -4,
					-4, 4 }, { -4, -4, -4, 0, -4, -4, -4, 0, -4, -4, -4, -3,
					-4, -4, -4, 4, -4, 0, 0, -4, 0, 0, 200, 0, 0 }, { 4, 0, -4,
					202, -4, 4, -4, 0, 500, 4, 0, 0, 0, 202, 0, 0, -4, -4, 4,
					-4, -4, -4, -4, -4, 0 }, { 3, -4, -4, 0, -4, 0, -4, -4, -4,
					-4, 0, -4, -4, -4, -4, 500, -4, -4, 0, -4, 202, -4, -4,
					-4, 3 }, { 0, -4, 4, 0, -4, 0, 0, 0, 2, -4, 202, -4, 2, 0,
					4, 0, 0, 3, 0, -4, 0, 0, 4, 0, 0 }, { -3, -4, -4, -3, -4,
					200, -4, -4, -4, -4, 0, -4, -4, -4, -4, -4, -4, -4, 0, -4,
					-4, -3, -4, -4, -4 }, { 4, 0, -4, 5, -4, 4, 0, 500, 0, 3,
					0, 4, 500, 0, -4, 0, 4, 0, 0, -4, 4, 0, 4, -4, 4 }, { -4,
					3, -4, -4, -4, 0, -4, -4, -4, -4, 0, -4, -4, 0, -4, 0, -4,
					1, -4, -4, -4, -4, 0, -4, 0 }, { -4, 0, 0, 500, 0, 1, -4,
					-4, -4, 0, 0, 3, -4, 2, -4, 500, -4, 0, -4, -4, 2, -4, 500,
					-4, 202 }, { -4, -4, -4, -4, -4, -4, -4, 0, 500, 0, -4, -4,
					-4, 0, -4, -4, -4, 0, -4, -4, 0, -4, 0, -4, 0 }, { 4, 0, 2,
					0, 500, 0, 4, 0, -4, -4, -4, 4, -4, 0, 0, 3, 0, 0, 0, 500,
					0, -4, 1, -4, 4 }, { 3, -4, -4, -4, -4, -4, -4, 0, 0, 0,
					202, 0, -4, 0, -4, -4, -4, -4, -4, -4, -4, -4, 0, -4, 0 },
					{ 0, 0, -4, 4, -4, -4, -4, -4, 0, -4, -4, -4, -4, 3, -4, 4,
							0, 202, 0, 4, 0, 3, 0, 500, 0 },
					{ -4, 4, 0, 0, -4, 0, 0, 3, 0, 0, 500, 0, 4, 0, -4, -4, -4,
							-4, -4, -4, -3, -4, -4, -4, -4 },
					{ -4, 0, -4, -4, -4, 4, -4, -4, -4, -4, -4, 4, -4, 0, 0, 0,
							2, -4, 4, -4, 4, -4, 0, 4, 0 },
					{ -4, 200, -4, 3, -3, 0, -4, 0, 4, 4, -3, 0, -4, 4, -4, -4,
							-4, -4, 0, -4, -4, -4, 0, -4, 0 },
					{ -4, 0, -4, -4, -4, 0, -4, 202, -4, -4, -4, 0, -4, 0, 0,
							0, 3, 0, 0, 0, 200, 0, 0, -4, 200 },
					{ -4, 0, 0, 0, -4, 500, -4, 0, 3, 0, -4, 3, -4, -4, -4, 0,
							-4, 0, -4, -4, -4, -4, -4, -4, 202 },
					{ -4, 4, -4, -4, -4, 0, -4, -4, -4, 500, -4, 0, -3, 2, -4,
							500, -4, 0, 500, 0, -4, 4, 0, 0, 0 },
					{ -4, 0, 0, 0, 2, 0, 1, 0, -4, -4, -4, 1, -4, -4, -4, 0, -4,
							-4, -4, 4, -4, -4, -4, -4, -4 },
					{ -4, -4, -4, -4, -4, -4, -4, 0, 4, 3, 0, 0, -4, 4, 0, 0, 3,
							0, -4, 0, 0, 500, 0, 4, 2 } };
		case 3:
			facing = 2;
			return new int[][] { { 0, -4, 2, -4, 1, -4, -4, -4, -4, -4, -4, 2,
					0, 3, 0, 1, 0, -4, 4, 0, 202, 0, -4, 2, 4 }, { 4, 0, 0,
					500, 0, 0, -4, 0, 0, 3, 0, 0, -4, -4, -4, -4, 500, -4, 0,
					-4, -4, 0, -4, 0, -4 }, { -4, -4, -4, -4, -4, 0, -4, 0, -4,
					-4, -4, 0, -4, 0, 200, 0, 0, -4, 0, -4, 0, 2, -4, 200, -4 },
					{ 0, 0, 3, 0, -4, 200, -4, 4, -4, 0, -3, 4, -4, 0, -4, -4,
							-4, -4, -3, -4, -4, -4, -4, 0, -4 },
					{ 500, -4, -4, 2, -4, 0, 0, 0, -4, -4, -4, 0, -4, 0, 0, 500,
							0, 0, 0, 202, 0, 0, 0, 0, -4 },
					{ 0, 0, 202, 0, -4, 0, 0, 0, 0, 500, 0, 0, -4, 4, -4, -4, 0,
							-4, -4, -4, -4, 0, -4, -4, -4 },
					{ 2, -4, -4, 0, -4, 0, -4, -4, -4, -4, -4, 0, -4, 0, -4, 0,
							0, 0, 200, 0, 0, 0, 0, -4, 2 },
					{ 0, 0, 0, 0, 500, 0, 0, 0, 0, 200, 0, 0, 0, 0, -4, 0, -4,
							-4, -4, 0, -4, -4, -4, -4, 0 },
					{ -4, -4, -4, -4, -4, -4, -4, -4, 0, -4, -4, -4, -4, 0, 500,
							0, -4, 0, -3, 0, -4, 0, 0, 202, 1 },
					{ 0, 2, 0, -4, -4, 3, 0, -4, 0, -4, 0, 0, -3, 0, -4, 0, -4,
							-4, -4, 500, -4, 1, -4, -4, 0 },
					{ -4, -4, 4, -4, -4, -4, 1, -4, 500, -4, 0, -4, -4, 0, -4,
							0, 0, 2, -4, 0, 0, 0, -4, 0, 4 },
					{ 4, -4, 0, 0, 4, 0, 0, 0, 0, -4, 0, 3, -4, 4, -4, -4, -4,
							-4, -4, 2, -4, -4, -4, 1, -4 },
					{ 0, -4, 0, -4, -3, -4, 0, -4, -4, -4, -4, -4, -4, 0, 0, 0,
							200, 0, 0, 0, 0, 0, 500, 0, -4 },
					{ 0, -4, 200, -4, 0, -4, 0, 0, 0, 202, 0, 0, -4, -4, -4, -4,
							-4, -4, -4, -4, 0, -4, -4, -4, -4 },
					{ 500, -4, 0, -4, -4, -4, -4, 0, -4, -4, -4, 0, 0, 0, 500,
							0, 0, -4, -4, -4, 0, 200, 0, 0, 4 },
					{ 0, -4, 0, 0, 0, 0, 500, 0, 4, 0, -4, -4, 0, -4, -4, -4, 0,
							0, 4, 0, 0, -4, -4, -3, -4 },
					{ 1, 0, 0, -4, 0, -4, -4, -4, -4, 0, 0, -4, 2, -4, -4, -4,
							-4, -4, -4, -4, 0, -4, 0, 0, 0 },
					{ 0, -4, -4, -4, 200, -4, -4, -4, -4, -4, 500, -4, 0, 0, 0,
							200, 0, 0, 3, -4, -4, -4, 0, -4, -4 },
					{ 202, -4, 4, 0, 0, -4, 0, 0, 0, -4, 0, -4, -4, -4, -4, -4,
							-4, -4, 0, -4, 0, 0, 0, -4, 99 },
					{ 0, -4, -4, -4, -4, -4, 1, -4, 0, -4, 4, -3, 0, 200, -3, 0,
							5, -4, 500, -4, 500, -4, 200, -4, 0 },
					{ 0, 0, 0, 0, 0, 202, 0, -4, 200, -4, 0, -4, -4, -4, -4, -4,
							-4, -4, 0, -4, 0, -4, 1, -4, 0 },
					{ -4, -4, -4, -3, -4, -4, 0, -4, 0, 0, 0, -4, 0, 0, 4, 0,
							202, 0, 0, -4, 0, -4, 0, 4, 0 },
					{ 0, -4, 0, 0, 0, -4, 4, -4, 0, -4, 3, 0, 1, -4, -4, -4, -4,
							-4, -4, -4, 4, -4, 0, -4, 0 },
					{ 0, -3, 0, -4, 0, -4, 0, -4, -4, -4, 0, -4, 0, 1, 0, -3, 0,
							4, 0, -4, -4, -4, 4, -4, 500 },
					{ 1, -4, 4, 0, 2, -4, 0, 0, 202, 0, 0, -4, 2, -4, -4, -4,
							-4, -4, 0, 0, 202, 0, 0, -4, 2 } };
		case 4:
			facing = 4;
			return new int[][] { { 4, -4, 2, 0, 500, 0, -4, 0, 0, 202, 0, 0, 1,
					0, -4, -4, -4, -4, -4, 4, 0, 1, 0, -4, 1 }, { 500, -4, -4,
					-4, -4, 0, -4, 3, -4, -4, -4, 0, -4, 500, -4, 0, -3, 0, -4,
					-4, -4, -4, 0, -4, 200 }, { 0, 3, 0, 0, 200, 0, -4, 0, 0, 0,
					-4, 500, -4, 0, -4, 1, -4, 0, 0, 0, 202, 0, 0, -4, 0 }, {
					-4, -4, -3, -4, -4, -4, -4, -4, -4, 0, -4, 0, -4, -4, -4,
					-4, -4, -4, 0, -4, -4, -4, 0, -4, -3 }, { -4, 0, 0, 0, 1,
					0, -4, 2, -4, 202, -4, 0, 0, 0, 200, 0, 0, 3, 0, 0, 0, -4,
					500, -4, 0 }, { -4, 0, -4, 0, -4, 0, 0, 0, 0, 0, -4, -4, -4,
					-4, -4, -4, 0, -4, -4, -4, 500, -4, 0, 0, 0 }, { 0, 500,
					-4, 500, -4, -4, -4, -4, -4, 0, 0, 500, 0, 0, 202, 0, 0, 0,
					0, -4, 0, -4, 0, -4, 0 }, { 4, -4, -4, 0, -4, 0, 3, 0, -4,
					-4, -4, -4, 0, -4, -4, -4, -4, -4, 0, -4, 0, 0, 0, -4, 1 },
					{ 200, -4, 0, 0, 500, 0, -4, 0, -4, 4, 200, 0, 0, -4, 0,
							500, 0, -4, 3, -4, -4, -4, 0, -4, 2 },
					{ 0, -4, -4, -4, 0, -4, -4, 500, -4, -4, -4, -4, 0, -4, -4,
							-4, 0, -4, 0, -3, 2, -4, 202, -4, -4 },
					{ 0, 2, -4, -4, 0, -4, 0, 0, 0, -4, 4, 0, 5, 0, 0, -4, 200,
							-4, 0, -4, -4, -4, 0, 0, 2 },
					{ -4, 0, -4, -4, 200, -4, 200, -4, 2, -4, 200, -4, -4, -4,
							500, -4, 0, -4, 200, -4, 4, -4, 500, -4, -4 }, { -4,
							202, -4, -4, 0, -4, 0, -4, -4, -4, 0, -4, 1, -4, 0,
							-4, -3, -4, 500, -4, 0, 0, 0, -4, -4 },
					{ -4, 0, 0, 500, 0, -4, 0, 0, 500, -3, 0, -4, 0, 0, 99, -4,
							0, -4, 0, -4, -4, -4, 0, -4, -4 }, { -4, -4, -4, 0,
							-4, -4, -4, -4, 0, -4, 1, -4, -4, -4, -4, -4, 0, -4,
							1, -3, 4, -4, 202, -4, 0 }, { 0, 2, -4, 0, 0, 1, 0,
							-4, 0, -4, 0, 0, 202, 0, 500, 0, 4, -4, 0, -4, -4,
							-4, 0, -4, 500 }, { 0, -4, -4, 202, -4, -4, 0, -4,
							500, -4, -4, -4, -4, -4, 0, -4, -4, -4, 3, -4, 0, 0,
							3, 0, 0 }, { -3, -4, -4, 0, -4, -4, 200, -4, 0, 0,
							200, 0, 3, 0, 0, -4, 0, 0, 0, -4, 0, -4, -4, -4, 200 },
					{ 0, 0, 0, 0, -4, -4, 0, -4, -4, -4, -4, -4, -4, -4, -4, -4,
							0, -4, -4, -4, 202, -4, -4, -4, 0 }, { -4, -4, -4, 0,
							0, -4, 0, 4, 500, 0, 0, 0, 0, 200, 0, 0, 500, 0, 0,
							0, 0, 0, 2, 0, 0 }, { 2, 0, -4, -4, 1, -4, -4, -4,
							-4, -4, 0, -4, -4, -4, -4, -4, -4, -4, -3, -4, 0, -4,
							-4, -4, -4 }, { -4, 0, 0, 200, 0, 0, 0, -4, 0, 500, 0,
							0, 0, 0, 200, 0, 0, -4, 0, -4, 0, 0, 0, 200, 0 }, {
							-4, -4, -4, -4, -4, -4, 0, -4, 500, -4, -3, -4, 2, -4,
							-4, -4, 0, -4, -4, -4, 3, -4, -3, -4, 0 }, { -4, 0, 2,
							0, -3, 0, 0, -4, 0, -4, 0, -4, -4, -4, -4, -4, 500, 0,
							202, 0, 0, -4, 1, -4, 500 }, { 0, 1, -4, -4, -4, -4,
							3, -4, 1, -4, -4, -4, 1, 0, 500, 0, 0, -4, -4, -4, 4,
							-4, -4, -4, 2 } };
		default:
			facing = 2;
			return new int[][] { { 0, -4, 2, -4, 0, -4, -4, -4, -4, -4, -4, 0,
					0, 3, 0, 0, 0, -4, 4, 0, 202, 0, -4, 0, 4 }, { 4, 0, 0,
					500, 0, 0, -4, 0, 0, 3, 0, 0, -4, -4, -4, -4, 500, -4, 0,
					-4, -4, 0, -4, 0, -4 }, { -4, -4, -4, -4, -4, 0, -4, 0, -4,
					-4, -4, 0, -4, 0, 200, 0, 0, -4, 0, -4, 0, 2, -4, 200, -4 },
					{ 0, 0, 3, 0, -4, 200, -4, 4, -4, 0, -3, 0, -4, 0, -4, -4,
							-4, -4, -3, -4, -4, -4, -4, 0, -4 },
					{ 500, -4, -4, 0, -4, 0, 0, 0, -4, -4, -4, 0, -4, 0, 0, 500,
							0, 0, 0, 202, 0, 0, 0, 0, -4 },
					{ 0, 0, 202, 0, -4, 0, 0, 0, 0, 500, 0, 0, -4, 4, -4, -4, 0,
							-4, -4, -4, -4, 0, -4, -4, -4 },
					{ 2, -4, -4, 0, -4, 0, -4, -4, -4, -4, -4, 0, -4, 0, -4, 0,
							0, 0, 200, 0, 0, 0, 0, -4, 2 },
					{ 0, 0, 0, 0, 500, 0, 0, 0, 0, 200, 0, 0, 0, 0, -4, 0, -4,
							-4, -4, 0, -4, -4, -4, -4, 0 },
					{ -4, -4, -4, -4, -4, -4, -4, -4, 0, -4, -4, -4, -4, 0, 500,
							0, -4, 0, -3, 0, -4, 0, 0, 202, 0 },
					{ 0, 2, 0, -4, -4, 3, 0, -4, 0, -4, 0, 0, -3, 0, -4, 0, -4,
							-4, -4, 500, -4, 0, -4, -4, 0 },
					{ -4, -4, 0, -4, -4, -4, 0, -4, 500, -4, 0, -4, -4, 0, -4,
							0, 0, 2, -4, 0, 0, 0, -4, 0, 4 },
					{ 4, -4, 0, 0, 4, 0, 0, 0, 0, -4, 0, 3, -4, 4, -4, -4, -4,
							-4, -4, 0, -4, -4, -4, 0, -4 },
					{ 0, -4, 0, -4, -3, -4, 0, -4, -4, -4, -4, -4, -4, 0, 0, 0,
							200, 0, 0, 0, 0, 0, 500, 0, -4 },
					{ 0, -4, 200, -4, 0, -4, 0, 0, 0, 202, 0, 0, -4, -4, -4, -4,
							-4, -4, -4, -4, 0, -4, -4, -4, -4 },
					{ 500, -4, 0, -4, -4, -4, -4, 0, -4, -4, -4, 0, 0, 0, 500,
							0, 0, -4, -4, -4, 0, 200, 0, 0, 4 },
					{ 0, -4, 0, 0, 0, 0, 500, 0, 4, 0, -4, -4, 0, -4, -4, -4, 0,
							0, 4, 0, 0, -4, -4, -3, -4 },
					{ 0, 0, 0, -4, 0, -4, -4, -4, -4, 0, 0, -4, 2, -4, -4, -4,
							-4, -4, -4, -4, 0, -4, 0, 0, 0 },
					{ 0, -4, -4, -4, 200, -4, -4, -4, -4, -4, 500, -4, 0, 0, 0,
							200, 0, 0, 3, -4, -4, -4, 0, -4, -4 },
					{ 202, -4, 4, 0, 0, -4, 0, 0, 0, -4, 0, -4, -4, -4, -4, -4,
							-4, -4, 0, -4, 0, 0, 0, -4, 0 },
					{ 0, -4, -4, -4, -4, -4, 0, -4, 0, -4, 0, -3, 0, 200, -3, 0,
							5, -4, 500, -4, 500, -4, 200, -4, 4 },
					{ 0, 0, 0, 0, 0, 202, 0, -4, 200, -4, 0, -4, -4, -4, -4, -4,
							-4, -4, 0, -4, 0, -4, 0, -4, 0 },
					{ -4, -4, -4, -3, -4, -4, 0, -4, 0, 0, 0, -4, 0, 0, 4, 0,
							202, 0, 0, -4, 0, -4, 0, 0, 0 },
					{ 0, -4, 0, 0, 0, -4, 4, -4, 0, -4, 3, 0, 0, -4, -4, -4, -4,
							-4, -4, -4, 4, -4, 0, -4, 500 },
					{ 0, -3, 0, -4, 0, -4, 0, -4, -4, -4, 0, -4, 0, 0, 0, -3, 0,
							0, 0, -4, -4, -4, 4, -4, 0 },
					{ 0, -4, 0, 0, 2, -4, 0, 0, 202, 0, 0, -4, 0, -4, -4, -4,
							-4, -4, 0, 0, 202, 0, 0, -4, 2 } };
		}
	}

	/**
	 * Forces the next paint to clear the whole screen, since other content may have covered it.
	 */
	public final void showNotify() {
		screenCleared = false;
	}

	/**
	 * Pauses whenever the canvas is hidden, so the tick loop stops and the game waits for Resume.
	 */
	public final void hideNotify() {
		pauseGame();
		screenCleared = false;
	}

	/**
	 * nextInt() % bound lies between -(bound - 1) and bound - 1, so its absolute value lies in 0
	 * to bound - 1; for example, bound 3 gives 0, 1 or 2. A bound of 0 throws ArithmeticException.
	 */
	public final int randomInt(int bound) {
		return Math.abs(random.nextInt() % bound);
	}

}
