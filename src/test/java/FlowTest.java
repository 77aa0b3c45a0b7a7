import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class FlowTest {
	private static Icarus game;

	@BeforeClass
	public static void start() throws Exception {
		game = Emulator.startAtMenu();
	}

	/** Level 1 from a new game, its swords all found, walked to the knight and on to the challenge. */
	private static MemoryCanvas challenge() throws Exception {
		game.goBack();
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		MazeCanvas maze = Emulator.newGame(game);
		Emulator.set(maze, "swordsFound", Emulator.get(maze, "swordsTotal"));
		Emulator.waitFor(() -> maze.knightSprite != null);
		Emulator.walk(maze, 50, 50, 50, 52, 50, 50);
		assertTrue(maze.levelSolved);
		Emulator.press(53);
		assertTrue(maze.endScreen);
		// The help's text starts higher on the scroll than the knight's message.
		Emulator.waitFor(() -> Emulator.whitePixels(70, 100) > 0);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == maze.memoryCanvas);
		assertEquals(1, game.mode);
		return maze.memoryCanvas;
	}

	/** FIRE skips the ready picture and the memorising countdown. */
	private static void play(MemoryCanvas panel) throws Exception {
		Emulator.waitFor(() -> !Emulator.flag(panel, "showingReady"));
		assertTrue(Emulator.flag(panel, "timerRunning"));
		Emulator.press(53);
		assertFalse(Emulator.flag(panel, "timerRunning"));
	}

	/** Puts the pointer on slot (ring, side) and opens its tile. */
	private static void open(MemoryCanvas panel, int ring, int side) throws Exception {
		Emulator.set(panel, "ringIndex", Integer.valueOf(ring));
		Emulator.set(panel, "ringSide", Integer.valueOf(side));
		Emulator.press(53);
	}

	/** Opens the first tile with the face (0 safe, 1 poisoned). */
	private static void openFirst(MemoryCanvas panel, int face) throws Exception {
		int tile = 0;
		while (panel.tileStates[tile][0] != face) {
			tile++;
		}
		open(panel, tile / 2, tile % 2);
	}

	private static void clearRound(MemoryCanvas panel) throws Exception {
		play(panel);
		for (int i = 0; i < 16; i++) {
			if (panel.tileStates[i][0] == 0) {
				open(panel, i / 2, i % 2);
			}
		}
		assertTrue(panel.levelCleared);
	}

	@Test
	public void safeTilesScoreAndClearingTwoRoundsCompletesTheLevel() throws Exception {
		MemoryCanvas panel = challenge();
		// The pointer steps round the ring: RIGHT from inner slot 0 goes out, UP wraps to slot 7.
		play(panel);
		Emulator.press(-4);
		assertEquals(1, Emulator.get(panel, "ringSide"));
		Emulator.press(-4, -3, -1);
		assertEquals(7, Emulator.get(panel, "ringIndex"));

		openFirst(panel, 0);
		assertEquals(100, panel.points);
		assertFalse(panel.tileMatched);
		startRoundAgain(panel);
		clearRound(panel);
		Emulator.press(53);
		clearRound(panel);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == game.maze);
		MazeCanvas maze = game.maze;
		assertTrue(maze.levelComplete);
		assertEquals(panel.points, maze.score);
		// The challenge's win picture still paints, as when its canvas repaints before the switch.
		panel.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
		Emulator.press(53);
		assertEquals(2, maze.currentLevel);
		assertTrue(game.highestLevel >= 2);
		assertFalse(maze.levelComplete);
	}

	/** A poisoned tile costs a life and shows the failure picture; a key starts the round again. */
	private static void startRoundAgain(MemoryCanvas panel) throws Exception {
		int lives = game.maze.lives;
		openFirst(panel, 1);
		assertTrue(panel.failed);
		assertEquals(lives - 1, game.maze.lives);
		Emulator.press(49);
		assertTrue(Emulator.flag(panel, "showingReady"));
		game.maze.lives = lives;
	}

	@Test
	public void runningOutOfTimeCostsOneLife() throws Exception {
		MemoryCanvas panel = challenge();
		play(panel);
		int lives = game.maze.lives;
		Emulator.set(panel, "deadline", Long.valueOf(System.currentTimeMillis() - 1000));
		Emulator.waitFor(() -> panel.failed);
		Thread.sleep(300);
		assertEquals(lives - 1, game.maze.lives);
	}

	@Test
	public void withNoLifeLeftTheChallengeEndsOnTheFailureScrollAndContinueRetriesIt() throws Exception {
		MemoryCanvas panel = challenge();
		play(panel);
		game.maze.lives = 1;
		openFirst(panel, 1);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == game.maze);
		assertTrue(game.maze.defeated);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);

		// The checkpoint is the level's challenge, with fresh lives.
		game.menu.reset();
		Emulator.openItem(game, "Continue");
		Emulator.waitFor(() -> Emulator.current(game) == panel);
		assertEquals(3, game.maze.lives);
		assertTrue(Emulator.flag(panel, "showingReady"));
	}

	@Test
	public void pauseResumeAndTheMenuKeyLeaveACheckpointThatContinueRestores() throws Exception {
		game.goBack();
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		MazeCanvas maze = Emulator.newGame(game);
		Emulator.press(-7);
		assertTrue(maze.paused);
		Emulator.walk(maze, 50);
		assertEquals(1, maze.playerRow);
		Emulator.press(-7);
		assertFalse(maze.paused);
		Emulator.walk(maze, 50);
		assertEquals(2, maze.playerRow);

		maze.score = 300;
		maze.ammo = 45;
		Emulator.press(21);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		assertEquals(0, game.mode);
		maze.score = 0;
		Emulator.openItem(game, "Continue");
		Emulator.waitFor(() -> Emulator.current(game) == maze);
		assertEquals(300, maze.score);
		assertEquals(45, maze.ammo);
		assertEquals(1, maze.playerRow);
		assertFalse(maze.paused);

		// From the challenge the menu key leaves a mode 1 checkpoint.
		MemoryCanvas panel = challenge();
		Emulator.press(-6);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		game.menu.reset();
		Emulator.openItem(game, "Continue");
		Emulator.waitFor(() -> Emulator.current(game) == panel);
	}

	@Test
	public void theEpisodeEndsAfterLevelFourAndAHighScoreIsNamedAndKept() throws Exception {
		game.goBack();
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		game.highestLevel = 4;
		Emulator.openItem(game, "New Game");
		Emulator.waitFor(() -> Emulator.current(game) == game.maze && game.maze.selectingLevel);
		game.maze.selectedLevel = 0;
		Emulator.press(-1, 53, 53);
		MazeCanvas maze = game.maze;
		assertEquals(4, maze.currentLevel);
		Emulator.set(maze, "swordsFound", Emulator.get(maze, "swordsTotal"));
		Emulator.waitFor(() -> maze.knightSprite != null);
		Emulator.walk(maze, 50, 50, 50, 52, 50, 50);
		assertTrue(maze.levelSolved);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == maze.memoryCanvas);
		clearRound(maze.memoryCanvas);
		Emulator.press(53);
		clearRound(maze.memoryCanvas);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == maze && maze.levelComplete);
		Emulator.press(53);
		assertTrue(maze.gameCompleted);
		assertEquals(2000, maze.score);

		Emulator.press(53);
		HighScoreScreen scores = game.highScoreScreen;
		Emulator.waitFor(() -> Emulator.current(game) == scores);
		assertFalse(Emulator.flag(scores, "showingScores"));
		Emulator.press(-2, -4, -1, -4, -4, -4, -4, -4, -3, 56);
		assertEquals("aZ  a ", Emulator.get(scores, "enteredName"));
		Emulator.press(-7);
		assertTrue(Emulator.flag(scores, "showingScores"));
		assertEquals("aZ  a ", ((String[]) Emulator.get(scores, "names"))[0]);
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);

		// The table is read back from the record store, as after a restart.
		assertEquals("aZ  a ", ((String[]) Emulator.get(new HighScoreScreen(game), "names"))[0]);
	}
}
