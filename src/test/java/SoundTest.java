/*
 * Scans the maze source text for playSound calls with a literal name and checks that each name has
 * a WAV under /sounds on the classpath, typed WAVE and PCM-encoded.
 */
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import static org.junit.Assert.*;

public class SoundTest {
	@Test
	public void everySoundTheMazePlaysShipsAsAPcmWav() throws Exception {
		String source = new String(Files.readAllBytes(Paths.get("src/main/java/MazeCanvas.java")), StandardCharsets.UTF_8);
		Matcher names = Pattern.compile("playSound\\(\"(\\w+)\"").matcher(source);
		int count = 0;
		while (names.find()) {
			InputStream wav = Icarus.class.getResourceAsStream("/sounds/" + names.group(1) + ".wav");
			assertNotNull(names.group(1), wav);
			AudioFileFormat format = AudioSystem.getAudioFileFormat(new BufferedInputStream(wav));
			assertEquals(AudioFileFormat.Type.WAVE, format.getType());
			assertTrue(format.getFormat().getEncoding().toString().startsWith("PCM"));
			count++;
		}
		// Requiring at least five matches stops the test passing with no checks if the pattern no
		// longer matches the source.
		assertTrue(count >= 5);
	}
}
