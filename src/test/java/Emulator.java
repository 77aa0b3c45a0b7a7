import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts Icarus in MicroEmulator's headless emulator, in the test's JVM, and presses its keys.
 */
public final class Emulator {
	public static Icarus start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "Icarus"});
		waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof Icarus
				&& ((Icarus) MIDletBridge.getCurrentMIDlet()).display != null
				&& ((Icarus) MIDletBridge.getCurrentMIDlet()).display.getCurrent() != null);
		return (Icarus) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts Icarus and answers the sound prompt with No. */
	public static Icarus startAtMenu() throws Exception {
		Icarus game = start();
		press(-7);
		waitFor(() -> current(game) == game.menu);
		return game;
	}

	private static DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases each key, then waits until the emulator has handled them. */
	public static void press(int... keys) throws Exception {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
		}
		sync();
	}

	public static void hold(int key) throws Exception {
		display().keyPressed(key);
		sync();
	}

	public static void release(int key) throws Exception {
		display().keyReleased(key);
		sync();
	}

	/** Waits until every event queued so far has been handled (or the MIDlet is gone). */
	public static void sync() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		display().getDisplay().callSerially(done::countDown);
		done.await(5, TimeUnit.SECONDS);
	}

	/** Moves the menu's cursor down to the item and opens it with FIRE. */
	public static void openItem(Icarus game, String item) throws Exception {
		java.lang.reflect.Method items = MainMenu.class.getDeclaredMethod("items");
		items.setAccessible(true);
		for (int i = 0; i < 8 && !item.equals(((java.util.Vector) items.invoke(game.menu))
				.elementAt(((Integer) get(game.menu, "selected")).intValue())); i++) {
			press(56);
		}
		press(53);
	}

	/** New Game, level 1 from the level select, past the instructions into the maze. */
	public static MazeCanvas newGame(Icarus game) throws Exception {
		openItem(game, "New Game");
		waitFor(() -> current(game) == game.maze && game.maze.selectingLevel);
		for (int i = 0; i < 4 && game.maze.selectedLevel != 0; i++) {
			press(-1);
		}
		press(53);
		press(53);
		waitFor(() -> !game.maze.introShown);
		return game.maze;
	}

	/** Presses each maze key and waits until its step or turn is over. */
	public static void walk(MazeCanvas maze, int... keys) throws Exception {
		for (int key : keys) {
			press(key);
			waitFor(() -> number(maze, "moveStep") == 0);
			// The tick ending a step clears moveStep before it applies the cell; it holds the monitor till then.
			synchronized (maze) {
			}
		}
	}

	/** Counts the white pixels the last paint left in rows top to bottom of the phone's screen. */
	public static int whitePixels(int top, int bottom) {
		int[] rgb = new int[240 * (bottom - top)];
		org.microemu.device.DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage()
				.getRGB(rgb, 0, 240, 0, top, 240, bottom - top);
		int count = 0;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xffffff) == 0xffffff) {
				count++;
			}
		}
		return count;
	}

	public static Displayable current(Icarus game) {
		return game.display.getCurrent();
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Reads a private field, for states that only the screen shows. */
	public static Object get(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	public static int number(Object owner, String name) {
		try {
			return ((Integer) get(owner, name)).intValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static boolean flag(Object owner, String name) {
		try {
			return ((Boolean) get(owner, name)).booleanValue();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object owner, String name, Object value) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
