/*
 * Drives the game's menu through an emulator by key code, checking the cursor, the item count and
 * each info screen by reading fields by name. All tests share one game, so each first calls goBack
 * to return to the menu, and a game started in one test stays started for the next.
 */
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MenuTest {
	private static Icarus game;

	@BeforeClass
	public static void start() throws Exception {
		game = Emulator.startAtMenu();
	}

	/**
	 * Reads the menu's selected index by field name; the cast expects the field to hold an int.
	 */
	private static int selected() throws Exception {
		return ((Integer) Emulator.get(game.menu, "selected")).intValue();
	}

	@Test
	public void theCursorWrapsAndContinueIsListedOnceAGameHasStarted() throws Exception {
		game.goBack();
		game.menu.reset();
		// From item 0, -1 lands on 5, so the cursor wraps to the last of six items; 50 and 56 then
		// step back and forth, and -2 from 5 wraps to 0.
		Emulator.press(-1);
		assertEquals(5, selected());
		Emulator.press(50);
		assertEquals(4, selected());
		Emulator.press(56);
		assertEquals(5, selected());
		Emulator.press(-2);
		assertEquals(0, selected());

		// FIRE on the first item, New Game, opens the level select.
		Emulator.press(-5);
		Emulator.waitFor(() -> Emulator.current(game) == game.maze && game.maze.selectingLevel);
		Emulator.press(53, 53);
		Emulator.waitFor(() -> !game.maze.introShown);
		Emulator.press(-6);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		assertEquals(0, selected());
		// Once a game has started the list has seven items, so -1 from 0 wraps to 6, and choosing
		// it resumes the maze unpaused instead of opening the level select.
		Emulator.press(-1);
		assertEquals(6, selected());
		Emulator.press(-2, -5);
		Emulator.waitFor(() -> Emulator.current(game) == game.maze);
		assertFalse(game.maze.selectingLevel);
		assertFalse(game.maze.paused);
	}

	@Test
	public void storylineScrollsToItsLastLineAndAnyOtherKeyGoesBack() throws Exception {
		game.goBack();
		Emulator.openItem(game, "Storyline");
		Emulator.waitFor(() -> Emulator.current(game) == game.infoScreen);
		Emulator.press(-1);
		assertEquals(0, Emulator.get(game.infoScreen, "scrollOffset"));
		int lines = StringSplitter.split("\n", game.font.wrap((String) Emulator.get(game.infoScreen, "storyText"), 140)).size();
		for (int i = 0; i < lines; i++) {
			Emulator.press(-2);
			Thread.sleep(50);
		}
		// Scrolling stops at lines minus 11, the last full page; with 30 wrapped lines the offset
		// stays at 19 however many more presses follow.
		assertEquals(lines - 11, Emulator.get(game.infoScreen, "scrollOffset"));
		Emulator.press(50);
		assertEquals(lines - 12, Emulator.get(game.infoScreen, "scrollOffset"));
		Emulator.press(53);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
	}

	@Test
	public void creditsFitOnOnePageAndTheLeftSoftKeyGoesBack() throws Exception {
		game.goBack();
		Emulator.openItem(game, "Credits");
		Emulator.waitFor(() -> Emulator.current(game) == game.infoScreen);
		assertEquals(0, Emulator.get(game.infoScreen, "page"));
		Thread.sleep(100);
		// The offset stays 0 after -2 because the credits need no scrolling.
		Emulator.press(-2);
		assertEquals(0, Emulator.get(game.infoScreen, "scrollOffset"));
		Emulator.press(-6);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
	}

	@Test
	public void highScoresShowTheFiveStoredRowsAndAKeyGoesBack() throws Exception {
		game.goBack();
		Emulator.openItem(game, "High Scores");
		Emulator.waitFor(() -> Emulator.current(game) == game.highScoreScreen);
		assertFalse(game.highScoreScreen.imagesReleased());
		assertArrayEquals(new int[] {1000, 800, 600, 400, 200}, (int[]) Emulator.get(game.highScoreScreen, "scores"));
		assertTrue((Boolean) Emulator.get(game.highScoreScreen, "showBackButton"));
		Emulator.press(-4);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
	}
}
