import com.telrivia.fullscreen.FullCn;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling text screen showing the credits, the storyline or the sound prompt.
 *
 */
public final class InfoScreen extends FullCn {
    
    /** Scroll arrows image. */
    private Image arrowsImage = null;
    
    /** Reference to main midlet. */
    private Icarus game = null;
    
    /** Info screen page. */
    private int page = 0;
    
    /** Number of lines scrolled. */
    private int scrollOffset = 0;
    
    /** Number of lines per page. */
    private int linesPerPage = 11;
    
    /** Flag which indicates if user has got to the last page. */
    private boolean atLastPage = false;
    
    /** Flag to indicate whether the scroll arrows should be shown. */
    private boolean showScrollArrows = false;
    
    /** Info screen credits text. */
    private String creditsText = "This game is brought to you by Example Games Ltd. For more information visit www.games.example or contact us on support@games.example";
    
    /** Info screen Storyline text. */
    private String storyText = "Episode 2 - The Castle of the Green Knight You have tracked down Galahad, Geraint, landelot and Gaheris at the Castle of the Green Knight, explore the dungeons of the Castle to find the knights. On each level you have to find the swords to reveal the location of each knight. At the end of each level you will have to play a challenging memory game in order to rescue them.\n\nSteer King Arthur with the key pad and shoot fire balls by pressing the joystick button. Aim using the joystick, you will need to kill the Orcs and the evil bats on your way. Find keys to unlock the secret passages in each of the dungeons. dodge and weave past the evil bats on your way to each of the caves to reach your destiny!";
    
    /** Info screen sound prompt text. */
    private String soundPrompt = "Would like to enable sound?";
    
    /**
     * Constructor.
     *
     * @param game Reference to main midlet.
     */
    public InfoScreen(Icarus game) {
	setFullScreenMode(true);
	this.game = game;
	
	// The screen opens on the sound prompt page.
	page	= 2;
	
	try {
	    arrowsImage = Image.createImage("/icarus/arrows.png");
	} catch(Exception ex) { }
    }
    
    /**
     * Paint the current screen.
     *
     * @param g Graphics object.
     */
    public void paint(Graphics g) {
	g.setColor(0);
	g.fillRect(0, 0, getWidth(), getHeight());
	
	int offsetY = (getHeight() - game.logoImage.getHeight())/2;
	
	g.drawImage(game.logoImage, getWidth()/2 - (game.logoImage.getWidth()/2), offsetY, Graphics.LEFT|Graphics.TOP);
	
	if (page == 0) {
	    drawText(g, creditsText);
	}
	else if (page == 1) {
	    drawText(g, storyText);
	}
	else {
	    drawText(g, soundPrompt);
	}
	
	if (showScrollArrows) {
	    g.drawImage(arrowsImage, (getWidth() - arrowsImage.getWidth())/2, offsetY + 187, Graphics.LEFT|Graphics.TOP);
	}
	
	//Draw the ok and back buttons for the sound prompt.
	if (page == 2) {
	    game.font.drawString(g, "Yes", 5, getHeight() - 15);
	    game.font.drawString(g, "No", getWidth() - 5 - game.font.stringWidth("No"), getHeight() - 15);
	}
	//Draw the back button.
	else {
	    game.font.drawString(g, "Back", 5, getHeight() - 15);
	}
    }
    
    /**
     * Set the page the info screen will display.
     *
     * @param p Page to display.
     */
    public void setPage(int p) {
	page		= p;
	scrollOffset	= 0;
	// The scroll position is reset so a new page starts at its first line.
	atLastPage	= false;
    }
    
    /**
     * Draw information text.
     *
     * @param g Graphics object.
     * @param text The text to display.
     */
    private void drawText(Graphics g, String text) {
	int width = getWidth();
	int height = getHeight();
	
	// The text is wrapped to 140 pixels, then split on newlines into display lines.
	Vector lines = StringSplitter.split("\n", game.font.wrap(text, 140));
	
	// Lines step by lineHeight - 2 and the block is centred vertically. For example, 5 lines at
	// lineHeight 12 on a 200 pixel screen start at 75.
	int offsetY = (height - (lines.size()*(game.font.lineHeight - 2))) / 2;
	
	int perPage = 0;
	
	// This is recomputed on every draw. paint reads it afterwards, so drawText must run before the
	// arrows are drawn.
	showScrollArrows = false;
	
	if (lines.size() > linesPerPage) {
	    offsetY = (height - (linesPerPage*(game.font.lineHeight - 2))) / 2;
	    showScrollArrows = true;
	}
	
	for (int i = 0; i < lines.size(); i++) {
	    // Skips the first scrollOffset lines.
	    if (i < scrollOffset) {
		continue;
	    }
	    
	    String s = (String)lines.elementAt(i);
	    
	    game.font.drawString(g, s, (width - game.font.stringWidth(s))/2, offsetY);
	    
	    offsetY += (game.font.lineHeight - 2);
	    
	    perPage++;
	    
	    // Stops after a full page. atLastPage is true only when the final line has been drawn.
	    if (perPage == linesPerPage) {
		if (i == lines.size() - 1) {
		    atLastPage = true;
		    
		    return;
		}
		
		atLastPage = false;
			return;
	    }
	    else if (i == lines.size() - 1) {
		atLastPage = true;
	    }
	}
    }
    
    /**
     * Handle key presses.
     *
     * @param keyCode The code of the pressed button.
     */
    public void KEYPRESSED(int keyCode ) {
	// Keys other than these codes fall through to scrolling, the "No" answer, or going back.
	if (!((keyCode == -6) || (keyCode == 21) || (keyCode == -21))) {
	    //If on page which shows sound prompt.
	    if (((keyCode == -7) || (keyCode == 22) || (keyCode == -22)) && (page == 2)) {
		game.soundEnabled = false;
		
		game.showScreen(this);
		
		return;
	    }
	    
            // While game.state is 99, scrolling and back keys are ignored.
            if (game.state == 99) {
		return;
	    }
	    
	    int action = getGameAction(keyCode);
	    
	    if (action == UP) {
		if (scrollOffset > 0) {
		    scrollOffset--;
		}
		
		repaint();
	    }
	    else if (action == DOWN) {
		// atLastPage comes from the last paint, so scrolling down stops once the final line has
		// been shown.
		if (!atLastPage) {
		    scrollOffset++;
		}
		
		repaint();
	    }
	    else {
		// Any key that is not UP or DOWN leaves the screen.
		game.goBack();
	    }
	}
	else {
	    //If on page which shows sound prompt.
	    if (page == 2) {
		game.soundEnabled = true;
		
		game.showScreen(this);
	    }
	    else {
		game.goBack();
	    }
	}
    }
}
