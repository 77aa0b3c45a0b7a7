import com.telrivia.fullscreen.FullCn;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * High Score Screen
 *
 */
public final class HighScoreScreen extends FullCn {
    
    /** Flag which indicates if the screen is showing the high scores or the enter new score form. */
    private boolean showingScores = true;
    
    /** Reference to the main midlet. */
    private Icarus game = null;
    
    /** Flag to dictate whether the back button should be displayed. */
    private boolean showBackButton = false;
    
    /** High Score scores. */
    private int[] scores = {1000, 800, 600, 400, 200};
    
    /** High Score names. */
    private String[] names = {"Ada", "Leo", "Mia", "Ned", "Ivo"};
    
    /** High scores title image. */
    private Image titleImage = null;
    
    /** Up arrow image. */
    private Image upArrow;
    
    /** Down arrow image. */
    private Image downArrow;
    
     /** Position of cursor when editing name. */
    private int cursorPos = 0;
    
    /** Name to enter to highs score table. */
    private String enteredName = "      ";
    
    /** New entered score. */
    private int newScore = 0;
    
    /**
     * Construct the FullCn high scores screen.
     */
    public HighScoreScreen(Icarus game) {
	// Scores are read from storage here, so the table holds stored values before the first paint.
	// If no record exists, the built-in defaults stay.
	setFullScreenMode(true);
	this.game = game;
	loadScores();
    }
    
    /**
     * True if images have been released
     *
     * @return True if the screens images are null, false otherwise.
     */
    public boolean imagesReleased() {
	// Only upArrow is checked. loadImages assigns it second, so if the title image fails to load,
	// upArrow stays null and this still reports true.
	if (upArrow == null) {
	    return true;
	}
	
	return false;
    }
    
    /**
     * Load all highscores images.
     */
    public void loadImages() {
	try {
	    titleImage	= Image.createImage("/icarus/highscores.png");
	    upArrow	= Image.createImage("/icarus/up_arrow.png");
	    downArrow	= Image.createImage("/icarus/down_arrow.png");
	} catch (Exception ex) { }
    }
    
    /**
     * Release the high score images when not in use.
     */
    public void releaseImages() {
	titleImage	= null;
	upArrow		= null;
	downArrow	= null;
	
	System.gc();
    }
    
    /**
     * Set the new score entered by the player.
     *
     * @param score New score obtained by player.
     */
    public void setNewScore(int score) {
	newScore = score;
	// Switches to the name entry form with no back button. The "Continue" label comes from
	// showBackButton being false.
	showingScores = false;
	showBackButton = false;
    }
    
    /**
     * Show the high scores screen.
     */
    public void showHighScores() {
	showingScores = true;
	showBackButton = true;
    }
    
    /**
     * Paint the current screen.
     *
     * @param g Graphics object.
     */
    public void paint(Graphics g) {
	g.setColor(0);
	g.fillRect(0, 0, getWidth(), getHeight());
	
	int offsetY	= (getHeight() - game.logoImage.getHeight())/2;
	int offsetX	= getWidth()/2 - (game.logoImage.getWidth()/2);
	
	g.drawImage(game.logoImage, offsetX, offsetY, Graphics.LEFT|Graphics.TOP);
	// The title is placed at a fixed offset from the logo's top-left corner, so both move together
	// when the screen is recentred.
	g.drawImage(titleImage, offsetX + 34, offsetY + 33, Graphics.LEFT|Graphics.TOP);
	
	if (showingScores) {
	    int x = offsetX + 35;
	    
	    //Draw all high scores.
	    for (int i = 0; i < 5; i++) {
		game.font.drawString(g, (i + 1) + ". " + names[i], x, offsetY + 70);
		// Scores are right-aligned so that their right edge sits x pixels from the screen's right
		// edge, mirroring the names' left margin.
		game.font.drawString(g, Integer.toString(scores[i]), (getWidth() - game.font.stringWidth(Integer.toString(scores[i]))) - x, offsetY + 70);
		// Rows are spaced one and a half line heights apart. For example, a lineHeight of 10 gives
		// a 15 pixel step.
		offsetY += game.font.lineHeight + game.font.lineHeight/2;
	    }
	    
	    //Draw the back button.
	    if (showBackButton) {
		game.font.drawString(g, "Back", 5, getHeight() - 15);
	    }
	    //Draw the continue button.
	    else {
		game.font.drawString(g, "Continue", getWidth() - 5 - game.font.stringWidth("Continue"), getHeight() - 15);
	    }
	}
	else {
	    offsetY += 70;
	    
	    game.font.drawString(g, "Well Done!", (getWidth() - game.font.stringWidth("Well Done!"))/2, offsetY);
	    offsetY += game.font.lineHeight + game.font.lineHeight/2;
	    
	    game.font.drawString(g, "You got a new high score,", (getWidth() - game.font.stringWidth("You got a new high score,"))/2, offsetY);
	    offsetY += game.font.lineHeight;
	    
	    game.font.drawString(g, "enter your name below.", (getWidth() - game.font.stringWidth("enter your name below."))/2, offsetY);
	    offsetY += game.font.lineHeight*2;
	    
	    int x = offsetX + 30;
	    
	    //Draw name box.
	    g.setColor(0);
	    // Six 16 pixel boxes on a 20 pixel pitch, one per character of enteredName. cursorPos is
	    // kept in 0..5 to match.
	    for (int i = 0; i < 6; i++) {
		g.drawRect(x, offsetY, 16, 16);
		x += 20;
	    }
	    
	    x = offsetX + 30;
	    
	    //Draw cursor box.
	    g.setColor(0xffffff);
	    // A white 18 pixel frame inside a black 20 pixel frame, both drawn around the 16 pixel box
	    // under the cursor.
	    g.drawRect((x + (cursorPos*20)) - 1, (offsetY) - 1, 18, 18);
	    g.setColor(0);
	    g.drawRect((x + (cursorPos*20)) - 2, (offsetY) - 2, 20, 20);
	    g.drawImage(upArrow, x + (cursorPos*20) + 3, (offsetY - upArrow.getHeight()) - 3, Graphics.LEFT|Graphics.TOP);
	    g.drawImage(downArrow, x + (cursorPos*20) + 3, offsetY + 16 + 4, Graphics.LEFT|Graphics.TOP);
	    
	    //Draw the name characters in boxes.
	    for (int i = 0; i < 6; i++) {
		// This needs enteredName to be at least six characters long. Editing only swaps characters
		// in place, so the length stays six.
		String s = enteredName.substring(i, i + 1);
		
		// Centres the glyph in its 16 pixel box. For example, a width of 8 gives an inset of 4.
		int inset = (16 - game.font.stringWidth(s)) / 2;
		
		game.font.drawString(g, s, x + (i*20) + inset, offsetY + 3);
	    }
	    
	    game.font.drawString(g, "Continue", getWidth() - 5 - game.font.stringWidth("Continue"), getHeight() - 15);
	}
    }
    
    /**
     * Handle repeated key events.
     *
     * @param keyCode The code of the pressed key.
     */
    public void KEYREPEATED(int keyCode) {
	KEYPRESSED(keyCode);
    }
    
    /**
     * Handle key presses.
     *
     * @param keyCode The code of the pressed key.
     */
    public void KEYPRESSED(int keyCode) {
	if (showingScores) {
	    game.goBack();
	}
	else {
	    // These key codes confirm the entry. All other keys are mapped through getGameAction.
	    if ((keyCode == -7) || (keyCode == 22) || (keyCode == -22)) {
		insertScore();
		saveScores();
		
		// showBackButton stays false, so the table shows "Continue", and the next key press calls
		// goBack.
		showingScores = true;
		
		repaint();
	    }
	    else {
		int action = getGameAction(keyCode);
		
		if (action == RIGHT) {
		    if (cursorPos < 5) {
			cursorPos++;
		    }
		}
		else if (action == LEFT) {
		    if (cursorPos > 0) {
			cursorPos--;
		    }
		}
		else if (action == UP) {
		    // UP steps backwards through the cycle A..Z, space, a..z, 0..9 and wraps around. DOWN
		    // walks the same cycle forwards.
		    char[] name = enteredName.toCharArray();
		    
		    if (name[cursorPos] == 'A') {
			name[cursorPos]	= '9';
		    }
		    else if (name[cursorPos] == '0') {
			name[cursorPos]	= 'z';
		    }
		    else if (name[cursorPos] == 'a') {
			name[cursorPos]	= ' ';
		    }
		    else if (name[cursorPos] == ' ') {
			name[cursorPos]	= 'Z';
		    }
		    else {
			name[cursorPos]	= (char)(name[cursorPos] - 1);
		    }
		    
		    enteredName	= new String(name);
		    
		    repaint();
		}
		else if (action == DOWN) {
		    char[] name = enteredName.toCharArray();
		    
		    if (name[cursorPos] == '9') {
			name[cursorPos]	= 'A';
		    }
		    else if (name[cursorPos] == 'z') {
			name[cursorPos]	= '0';
		    }
		    else if (name[cursorPos] == 'Z') {
			name[cursorPos]	= ' ';
		    }
		    else if (name[cursorPos] == ' ') {
			name[cursorPos]	= 'a';
		    }
		    else {
			name[cursorPos]	= (char)(name[cursorPos] + 1);
		    }
		    
		    enteredName	= new String(name);
		    
		    repaint();
		}
	    }
	    
	    repaint();
	}
    }
    
    /**
     * Serialise the high scores to a byte array.
     */
    private byte[] serializeScores() {
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
	DataOutputStream os = new DataOutputStream(baos);
	
	try {
	    for (int i = 0; i < 5; i++) {
		// The record holds five pairs of a UTF name followed by an int score. deserializeScores
		// must read them in the same order.
		os.writeUTF(names[i]);
		os.writeInt(scores[i]);
	    }
	} catch (Exception e) { e.printStackTrace(); }
	
	return baos.toByteArray();
    }
    
    /**
     * Deserialize high scores from a byte array.
     */
    private void deserializeScores(byte[] data) {
	if (data == null) {
	    return;
	}
	
	DataInputStream is = new DataInputStream(new ByteArrayInputStream(data));
	
	try {
	    // If the data is short or corrupt, the entries read before the failure are replaced and
	    // the rest keep their current values.
	    for (int i = 0; i < 5; i++) {
		names[i] = is.readUTF();
		scores[i] = is.readInt();
	    }
	} catch (Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Load the high scores from RMS.
     */
    private void loadScores() {
	try {
	    if (RecordStorage.exists("scores")) {
		deserializeScores(RecordStorage.read("scores"));
	    }
	} catch (Exception e) { }
    }
    
    /**
     * Insert new high score into old ones.
     */
    private void insertScore() {
	String[] newNames	= new String[5];
	int[] newScores		= new int[5];
	
	int j = 0;
	boolean inserted = false;
	
	for (int i = 0; i < 5; i++) {
	    // The comparison is strict, so a tie is placed below the existing equal score. inserted
	    // makes the insert happen only once. j lags behind i, so the last old entry drops out. For
	    // example, 700 into 1000,800,600,400,200 gives 1000,800,700,600,400.
	    if (newScore > scores[i] && inserted == false) {
		newNames[i] = enteredName;
		newScores[i] = newScore;
		
		inserted = true;
	    }
	    else {
		newNames[i] = names[j];
		newScores[i] = scores[j];
		j++;
	    }
	}
	
	for (int i = 0; i < newNames.length; i++) {
	    names[i] = newNames[i];
	    scores[i] = newScores[i];
	}
    }
    
    /**
     * Save all the new high scores.
     */
    private void saveScores() {
	try {
	    RecordStorage.write(serializeScores(), "scores");
	} catch (Exception e) { }
    }
    
    /**
     * Tests to see if the passed score is a high score.
     *
     * @return True if the score is a high score, false otherwise.
     */
    public boolean isHighScore(int score) {
	// The strict > matches insertScore: a score equal to the lowest entry is not a high score.
	for (int i = 0; i < scores.length; i++) {
	    if (score > scores[i]) {
		return true;
	    }
	}
	
	return false;
    }
}
