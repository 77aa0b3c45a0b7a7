import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
	@Test
	public void exitEndsTheMidlet() throws Exception {
		Icarus game = Emulator.startAtMenu();
		Emulator.openItem(game, "Exit");
		// The emulator destroys the MIDlet and opens its launcher in its place.
		Emulator.waitFor(() -> MIDletBridge.getCurrentMIDlet() != game);
	}
}
