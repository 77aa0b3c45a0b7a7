import java.util.Vector;

/**
 * Splits text into a Vector of the pieces between delimiters.
 */
public final class StringSplitter {
	public static Vector split(String delimiter, String text) {
		Vector pieces = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(delimiter, start)) >= 0) {
			pieces.addElement(text.substring(start, end));
			start = end + delimiter.length();
		}
		pieces.addElement(text.substring(start));
		return pieces;
	}
}
