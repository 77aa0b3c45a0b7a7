import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game's text: MIDP's small system font, always drawn in white.
 */
public final class GameFont {
	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public int lineHeight = font.getHeight();

	/**
	 * Draws in white and leaves the Graphics colour and font as it found them.
	 */
	public final void drawString(Graphics g, String s, int x, int y) {
		int color = g.getColor();
		Font old = g.getFont();
		g.setColor(0xffffff);
		g.setFont(font);
		g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
		g.setFont(old);
		g.setColor(color);
	}

	public final int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * Puts '\n' between words so that no line is wider than width; the text's own '\n' stay. A
	 * single word wider than width stands alone on its line.
	 */
	public final String wrap(String text, int width) {
		StringBuffer out = new StringBuffer();
		String line = "";
		String word = "";
		for (int i = 0; i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c != ' ' && c != '\n') {
				word += c;
				continue;
			}
			if (word.length() > 0) {
				if (line.length() == 0) {
					line = word;
				} else if (font.stringWidth(line + " " + word) > width) {
					out.append(line).append('\n');
					line = word;
				} else {
					line = line + " " + word;
				}
				word = "";
			}
			if (c == '\n') {
				out.append(line);
				if (i < text.length()) {
					out.append('\n');
				}
				line = "";
			}
		}
		return out.toString();
	}
}
