/*
 * Drives level 1's maze in the headless emulator, pressing keypad codes and planting or reading
 * state through public fields and reflection. It covers stepping, walls, pickups, gates, the level
 * select, aiming at orks, arrows, bats, defeat and the knight. Every test shares one started game,
 * and most reach the maze through newGame, which returns to the menu first.
 */
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MazeTest {
	private static Icarus game;

	@BeforeClass
	public static void start() throws Exception {
		game = Emulator.startAtMenu();
	}

	private static MazeCanvas newGame() throws Exception {
		game.goBack();
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		return Emulator.newGame(game);
	}

	private static int field(String name) {
		return Emulator.number(game.maze, name);
	}

	/** From level 1's start to (4,15), facing the ork pair at (4,16). */
	private static void walkToTheOrksEastOfTheKnight(MazeCanvas maze) throws Exception {
		Emulator.walk(maze, 50, 50, 50, 52, 50, 50, 50);
	}

	/** Holds an arrow key until the sight has panned to x. */
	private static void aim(int key, int x) throws Exception {
		// Holding the key pans the sight, and the wait ends only once panX equals x exactly.
		Emulator.hold(key);
		Emulator.waitFor(() -> field("panX") == x);
		Emulator.release(key);
	}

	@Test
	public void theLevelSelectWrapsAmongLevelsReachedAndFireStartsOne() throws Exception {
		game.goBack();
		Emulator.openItem(game, "New Game");
		Emulator.waitFor(() -> Emulator.current(game) == game.maze && game.maze.selectingLevel);
		Emulator.press(-6);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		assertFalse(game.maze.selectingLevel);

		game.highestLevel = 2;
		Emulator.openItem(game, "New Game");
		Emulator.waitFor(() -> Emulator.current(game) == game.maze && game.maze.selectingLevel);
		// With two levels reached, each press below switches the selection: 56 gives 1, -2 gives 0
		// and -1 gives 1 again.
		game.maze.selectedLevel = 0;
		Emulator.press(56);
		assertEquals(1, game.maze.selectedLevel);
		Emulator.press(-2);
		assertEquals(0, game.maze.selectedLevel);
		Emulator.press(-1);
		assertEquals(1, game.maze.selectedLevel);
		Emulator.press(53);
		assertFalse(game.maze.selectingLevel);
		assertEquals(2, game.maze.currentLevel);
		assertTrue(game.maze.introShown);
		Emulator.press(49);
		assertFalse(game.maze.introShown);
		game.highestLevel = 1;
		game.maze.selectedLevel = 0;
	}

	@Test
	public void theKeypadWalksAndTurnsWallsBlockAndTheRadarRevealsNeighbours() throws Exception {
		MazeCanvas maze = newGame();
		assertEquals(1, maze.playerRow);
		assertEquals(12, maze.playerCol);
		assertEquals(2, maze.facing);
		// Facing 2 steps to a higher row; after the turn to facing 1 the step is blocked, and the
		// column stays 12.
		Emulator.walk(maze, 50);
		assertEquals(2, maze.playerRow);
		Emulator.walk(maze, 52);
		assertEquals(1, maze.facing);
		Emulator.walk(maze, 50);
		assertEquals(12, maze.playerCol);
		// 54 turns back to facing 2, and 56 steps backwards without turning, returning to row 1.
		Emulator.walk(maze, 54, 56);
		assertEquals(2, maze.facing);
		assertEquals(1, maze.playerRow);
		assertEquals(-10, maze.visitedGrid[2][12]);
		Emulator.waitFor(() -> maze.visitedGrid[1][13] == -4);
	}

	@Test
	public void aTurnPressedAsAStepEndsDoesNotFreezeTheMaze() throws Exception {
		MazeCanvas maze = newGame();
		for (int round = 0; round < 30; round++) {
			// Each round spins until moveStep is 0 and then presses both turns at once, so a turn
			// lands just as a step ends; a frozen maze would make walk time out.
			Emulator.press(round % 2 == 0 ? 50 : 56);
			while (field("moveStep") != 0) {
				Thread.yield();
			}
			Emulator.walk(maze, 52, 54);
			assertEquals(2, maze.facing);
			assertEquals(round % 2 == 0 ? 2 : 1, maze.playerRow);
		}
	}

	@Test
	public void pickupsCountRefillAndAKeyOpensAGate() throws Exception {
		MazeCanvas maze = newGame();
		maze.health = 100;
		maze.ammo = 40;
		// The assertions treat 1 as a sword and 2 as a key; the step to row 4 brings ammo to 85,
		// and the planted 3 restores health to 170.
		maze.mapGrid[2][12] = 1;
		maze.mapGrid[3][12] = 2;
		Emulator.walk(maze, 50, 50);
		assertEquals(1, field("swordsFound"));
		assertEquals(1, maze.keyCount);
		Emulator.walk(maze, 50);
		assertEquals(85, maze.ammo);
		maze.mapGrid[3][12] = 3;
		Emulator.walk(maze, 56);
		assertEquals(170, maze.health);

		// The gate north of (4,5): a second key is picked up on the way there.
		maze.mapGrid[4][11] = 2;
		Emulator.walk(maze, 50, 54, 50, 50, 50, 50, 50, 50, 50, 54);
		assertEquals(5, maze.playerCol);
		assertEquals(4, maze.facing);
		assertEquals(2, maze.keyCount);
		// With no key, the gate at (3,5) stays -3 and the player stays on row 4. With one key, the
		// first press opens the gate and uses up the key, and only the next press walks through.
		maze.keyCount = 0;
		Emulator.walk(maze, 50);
		assertEquals(4, maze.playerRow);
		assertEquals(-3, maze.mapGrid[3][5]);
		maze.keyCount = 1;
		Emulator.walk(maze, 50);
		assertEquals(0, maze.mapGrid[3][5]);
		assertEquals(0, maze.keyCount);
		Emulator.walk(maze, 50);
		assertEquals(3, maze.playerRow);
	}

	@Test
	public void orksHurtThePlayerAndDieToAimedShotsFreeingTheirCell() throws Exception {
		MazeCanvas maze = newGame();
		walkToTheOrksEastOfTheKnight(maze);
		assertEquals(15, maze.playerCol);
		// Each idle paint clears activeEnemySprite before setting it again, so read it once.
		Emulator.waitFor(() -> {
			MazeSprite orks = maze.activeEnemySprite;
			return orks != null && orks.cells[0][9] >= 5 && maze.health < 170;
		});

		// Aimed far to the left, the shot misses; ammo still falls by 5.
		aim(-3, -70);
		Emulator.press(53);
		assertEquals(80, maze.ammo);
		Thread.sleep(400);
		assertEquals(0, maze.score);

		// Back at the centre, it fires until the pair's cell is cleared, which scores 400 and lets
		// the player step in.
		aim(-4, 0);
		while (maze.mapGrid[4][16] != 0 && maze.ammo > 0) {
			Emulator.press(53);
			Thread.sleep(250);
		}
		assertEquals(0, maze.mapGrid[4][16]);
		assertEquals(400, maze.score);
		Emulator.walk(maze, 50);
		assertEquals(16, maze.playerCol);
	}

	@Test
	public void theArrowFliesToTheSight() throws Exception {
		MazeCanvas maze = newGame();
		Emulator.press(-7);
		maze.fireArrow(null, 0);
		Vector sprites = (Vector) Emulator.get(maze, "sprites");
		MazeSprite arrow = (MazeSprite) sprites.lastElement();
		assertEquals(100, arrow.type);
		// drawSprites moves it by twice its velocity a step; two and a half steps reach the sight.
		int end = maze.screenHeight - maze.bowImages[0].getHeight() + 5 * arrow.dy;
		assertTrue(Math.abs(end - field("viewOriginY")) < 5);
	}

	@Test
	public void oneSpriteEndingInAPaintDoesNotHoldBackTheNext() throws Exception {
		MazeCanvas maze = newGame();
		Emulator.press(-7);
		Vector sprites = (Vector) Emulator.get(maze, "sprites");
		for (int i = 0; i < 2; i++) {
			MazeSprite shot = new MazeSprite(maze, 0, 0, 101, maze.ammoImages, 1);
			// A step count of 5 makes each shot resolve on its first paint, so health falls from
			// 170 to 160 only if one repaint applies both.
			shot.cells[0][9] = 5;
			sprites.addElement(shot);
		}
		maze.repaint();
		maze.serviceRepaints();
		assertEquals(160, maze.health);
	}

	@Test
	public void aBatIsHitOnlyWhereAndWhileItIsDrawn() throws Exception {
		MazeCanvas maze = newGame();
		Emulator.press(-7);
		MazeSprite bats = new MazeSprite(maze, 0, 0, 500, null, 1);
		MazeSprite arrow = new MazeSprite(maze, 0, 0, 100, null, 1);
		int[] bat = bats.cells[0];
		int x = field("viewOriginX");
		bat[3] = field("viewOriginY");
		// Each row is bat distance, wing frame and x offset from the sight; distance 60, or 50 and
		// 35 pixels off, all leave the bat's 60 health.
		int[][] misses = {{60, 0, 0}, {20, 0, 50}, {20, 1, 35}};
		for (int i = 0; i < misses.length; i++) {
			bat[12] = misses[i][0];
			bat[9] = misses[i][1];
			bat[1] = x + misses[i][2];
			maze.activeEnemySprite = bats;
			maze.resolveHit(arrow);
			assertEquals(60, bat[10]);
		}
		// At distance 20, frame 1 and 20 pixels off, the arrow hits: health goes to 0 and 50
		// points are scored.
		bat[1] = x + 20;
		maze.activeEnemySprite = bats;
		maze.resolveHit(arrow);
		assertEquals(0, bat[10]);
		assertEquals(50, maze.score);
	}

	@Test
	public void withNoLifeLeftTheOrksEndTheGameOnTheFailureScroll() throws Exception {
		MazeCanvas maze = newGame();
		// With no lives and 5 health, the orks' strikes end the game, and FIRE on the failure
		// scroll returns to the menu.
		maze.lives = 0;
		maze.health = 5;
		walkToTheOrksEastOfTheKnight(maze);
		Emulator.waitFor(() -> maze.defeated);
		assertTrue(maze.levelComplete);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
	}

	@Test
	public void allSwordsFoundTheKnightAppearsAndReachingHimSolvesTheMaze() throws Exception {
		MazeCanvas maze = newGame();
		// Once every sword is counted, the knight appears at (4,14) as map value 5; the orks'
		// route, one step shorter, ends on him.
		Emulator.set(maze, "swordsFound", Emulator.get(maze, "swordsTotal"));
		Emulator.waitFor(() -> maze.knightSprite != null);
		assertEquals(5, maze.mapGrid[4][14]);
		Emulator.walk(maze, 50, 50, 50, 52, 50, 50);
		assertTrue(maze.levelSolved);
	}
}
