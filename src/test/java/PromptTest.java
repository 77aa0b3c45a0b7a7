/*
 * Starts a fresh game and checks that the startup sound prompt, state 99, ignores every key but
 * the soft keys, that -6 answers Yes, and that 22 answers No when Sound is reopened.
 */
import org.junit.Test;

import static org.junit.Assert.*;

public class PromptTest {
	@Test
	public void theSoftKeysAloneAnswerTheSoundPromptAndSoundAsksAgain() throws Exception {
		Icarus game = Emulator.start();
		assertSame(game.infoScreen, Emulator.current(game));
		assertEquals(99, game.state);
		// None of these keys leaves the prompt.
		Emulator.press(53, -5, -1, -2, 49);
		assertSame(game.infoScreen, Emulator.current(game));

		Emulator.press(-6);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		assertTrue(game.soundEnabled);
		assertTrue(game.state != 99);

		// Sound from the menu asks again; 22, Motorola's right soft key, answers No.
		Emulator.openItem(game, "Sound");
		Emulator.waitFor(() -> Emulator.current(game) == game.infoScreen);
		Emulator.press(-2);
		assertSame(game.infoScreen, Emulator.current(game));
		Emulator.press(22);
		Emulator.waitFor(() -> Emulator.current(game) == game.menu);
		assertFalse(game.soundEnabled);
	}
}
