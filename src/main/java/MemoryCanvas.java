/*
 * Runs a timed memory puzzle on a full-screen canvas in three phases: a ready picture, then a
 * countdown with all 16 tiles face up, then play with the covered tiles hidden. In play the player
 * steers a pointer around an eight-position ring with two slots per position and uncovers tiles,
 * scoring 100 for each face-0 tile and losing a life on a face-1 tile. startLevel resets the
 * shared fields and starts a thread whose run loop moves between phases on elapsed time and
 * repaints about every 100 ms. KEYPRESSED handles selection, retries and level changes, and paint,
 * through formatTime, takes a life when the play deadline passes. Setting thread to null stops the
 * loop, and only startLevel starts a new one.
 */
import com.telrivia.fullscreen.FullCn;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One instance is both the canvas and the Runnable for its own loop thread, and paint, run and
 * KEYPRESSED share all state through fields.
 */
public final class MemoryCanvas
    extends FullCn implements Runnable
{
    /**
     * run keeps looping only while this field still refers to its own thread, so assigning null or
     * a new thread ends the running loop at its next check.
     */
    private Thread thread;

    /**
     * Supplies the scroll frame image, the drawing font and the puzzleWon/puzzleLost callbacks.
     */
    private final Icarus icarus;

    /**
     * Owns the lives, score, lives icon and per-stage layout table; loseLife decrements its lives
     * directly.
     */
    private final MazeCanvas session;

    /**
     * Reseeded from the clock on every shuffle.
     */
    public Random random = new Random();

    /**
     * Pointer position as an index into ringPositions, 0 to 7, running clockwise on screen from
     * the right-hand side.
     */
    private int ringIndex;
    /**
     * 0 selects the inner slot of the position, 1 the outer one.
     */
    private int ringSide;
    /**
     * Top-left of the centred scroll frame; originY also places the timer and lives rows.
     */
    private int originX;
    private int originY;
    /**
     * 1 or 2 within one puzzle; a higher level shortens both time limits.
     */
    private int level = 1;
    private int maxLevel = 1;
    /**
     * Row of session.levelLayouts whose element 5 gives the number of face-1 tiles.
     */
    private int stageIndex = 0;
    /**
     * Cycles 1, 2, 3 on each play-phase tick.
     */
    private int animFrame = 1;
    /**
     * Countdown length in ms, set by startLevel to (13 - level) * 1000, so 12000 for level 1 and
     * 11000 for level 2.
     */
    public int levelTimeLimit = 3000;
    public int previewDelay = 1000;
    /**
     * Part of the play allowance: at level 1 the deadline is (10 - 1 + 21 + 1) = 31 s away, and
     * formatTime caps the display at 30.
     */
    private int timeBase = 21;
    public int points;
    private int screenWidth;
    private int screenHeight;
    /**
     * Milliseconds the loop waits between ticks.
     */
    private int frameDelay = 100;
    /**
     * When showingReady is true the ready picture shows, and it takes priority over this flag;
     * timerRunning alone means the countdown; both false means play.
     */
    private boolean timerRunning;
    private boolean showingReady;
    /**
     * Set on winning and also when the last life is lost; after that paint draws resultImage and a
     * key press only stops the loop.
     */
    private boolean won;
    /**
     * Start of the current phase in ms; run measures both the ready and countdown phases from it.
     */
    private long startTime;
    /**
     * Absolute time in ms at which play times out.
     */
    private long deadline;
    public boolean tileMatched;
    /**
     * Set by loseLife after a face-1 pick or a timeout; paint then shows every tile face up.
     */
    public boolean failed;
    public boolean levelCleared;
    public boolean quit;

    // {x offset, y offset, tile index} from the screen centre, inner and outer slot of each of the 8 positions
    private int[][][] ringPositions = {
            {
                    {30, 12, 0},
                    {50, 20, 0}
            },
            {
                    {12, 30, 0},
                    {21, 50, 0}
            },
            {
                    {-12, 30, 0},
                    {-20, 50, 0}
            },
            {
                    {-30, 12, 0},
                    {-50, 21, 0}
            },
            {
                    {-30, -12, 0},
                    {-50, -20, 0}
            },
            {
                    {-12, -30, 0},
                    {-21, -50, 0}
            },
            {
                    {12, -30, 0},
                    {20, -50, 0}
            },
            {
                    {30, -12, 0},
                    {50, -21, 0}
            }
    };
    // per tile: {face, still covered, opened, unused}
    public int[][] tileStates = {
            {
                    1, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            },
            {
                    0, 1, 0, 0
            }
    };
    /**
     * tileStates row picked last; loseLife marks this row opened, including on a timeout.
     */
    private int currentTile;
    public Image readyImage;
    public Image girlImage;
    public Image resultImage;
    public Image backgroundImage;
    public Image pointerImage;
    public Image tileImage;

    /**
     * Only turns on full-screen mode; reset or loadImages and then startLevel must follow before
     * painting.
     */
    public MemoryCanvas(Icarus parent, MazeCanvas session)
    {
        this.setFullScreenMode(true);
        this.icarus = parent;
        this.session = session;
    }

    /**
     * The images are assigned in order, so an exception leaves the failing image and every later
     * one null and is only printed; backgroundImage comes second, so imagesUnloaded stays true if
     * it or get.png fails, and reset tries again.
     */
    public final void loadImages()
    {
        try
        {
            this.readyImage = Image.createImage("/memory/get.png");
            this.backgroundImage = Image.createImage("/memory/bg.png");
            this.girlImage = Image.createImage("/memory/girl.png");
            this.tileImage = Image.createImage("/memory/tile.png");
            this.pointerImage = Image.createImage("/memory/pointer.png");
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * Also drops the thread reference, which ends the run loop.
     */
    public final void releaseImages()
    {
        this.readyImage = null;
        this.backgroundImage = null;
        this.girlImage = null;
        this.tileImage = null;
        this.pointerImage = null;
        this.thread = null;
        System.gc();
    }

    /**
     * Loads only when the background is missing, so calling this again does not reload a complete
     * set.
     */
    public final void reset()
    {
        if (this.imagesUnloaded())
        {
            this.loadImages();
        }
    }

    public final void finish()
    {
        // Ending the loop ends the round, so the points read afterwards are final.
        this.thread = null;
    }

    /**
     * backgroundImage stands as the marker for the whole image set.
     */
    public final boolean imagesUnloaded()
    {
        if (this.backgroundImage == null)
        {
            return true;
        }

        return false;
    }

    /**
     * Resets every flag, marks and shuffles the tiles, and starts a new loop. The order matters:
     * stageIndex must be set before initTileStates reads it, and the faces must be marked before
     * the shuffle scatters them.
     */
    public final void startLevel(int levelNumber, int stageIndex)
    {
        System.out.println("puzzle level: " + levelNumber);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // icarus.scrollImage must already be loaded here because its size is read directly.
        this.originX = this.getWidth() / 2 - icarus.scrollImage.getWidth() / 2;
        this.originY = (this.getHeight() - icarus.scrollImage.getHeight()) / 2;

        this.timerRunning = true;
        this.showingReady = true;
        // Example: level 1 gives (10 - 1 + 3) * 1000 = 12000 ms of countdown.
        this.levelTimeLimit = (10 - levelNumber + 3) * 1000;
        this.resultImage = null;
        // Only level 1 takes the session score, so points carry over into level 2, while a retry
        // of level 1 restarts from session.score.
        if (levelNumber == 1)
        {
            this.points = this.session.score;
        }
        this.level = levelNumber;
        this.stageIndex = stageIndex;
        this.maxLevel = 2;
        this.initTileStates();
        this.currentTile = 0;
        this.ringIndex = 0;
        this.ringSide = 0;
        this.tileMatched = false;
        this.failed = false;
        this.levelCleared = false;
        this.won = false;
        this.quit = false;
        this.startTime = System.currentTimeMillis();
        this.tileStates = this.shuffleTiles(System.currentTimeMillis(), this.tileStates);

        // The slot-to-row mapping is fixed: position i, side s reads row 2i + s, so position 3
        // outer reads row 7; only the row shuffle randomises the board.
        int tileIndex = 0;
        for (int i = 0; i < this.ringPositions.length; ++i)
        {
            for (int side = 0; side < 2; ++side)
            {
                this.ringPositions[i][side][2] = tileIndex++;
            }
        }
        // Replacing the reference makes any older loop exit at its next check.
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Rows below N = levelLayouts[stageIndex][5] get face 1 and the rest get face 0; with N = 5,
     * rows 0 to 4 are face 1 and 11 face-0 tiles remain to uncover.
     */
    private void initTileStates()
    {
        for (int i = 0; i < this.tileStates.length; ++i)
        {
            if (i < this.session.levelLayouts[this.stageIndex] [5])
            {
                this.tileStates[i][0] = 1;
            }
            else
            {
                this.tileStates[i][0] = 0;
            }
        }
    }

    /**
     * Ready to countdown restarts startTime so the countdown runs from now; countdown to play
     * fixes the deadline. run calls this on timeout, and FIRE calls it to skip a phase; in play it
     * does nothing.
     */
    private void advancePhase()
    {
        if (this.showingReady)
        {
            this.startTime = System.currentTimeMillis();
            this.showingReady = false;
            this.timerRunning = true;
        }
        else if (this.timerRunning)
        {
            this.timerRunning = false;
            this.startTime = System.currentTimeMillis();
            // Level 2 gives (10 - 2 + 22) = 30 s.
            this.deadline = this.startTime + (10 - this.level + (this.timeBase + 1)) * 1000;
        }

    }

    /**
     * Face [0] is left untouched so the marks from initTileStates survive.
     */
    private static int[][] resetTileStates(int[][] tiles)
    {
        for (int i = 0; i < tiles.length; ++i)
        {
            tiles[i][1] = 1;
            tiles[i][2] = 0;
            tiles[i][3] = 0;
        }

        return tiles;
    }

    /**
     * Swaps each row with a random one. Whole row arrays move, so a tile's fields stay together.
     * Math.abs(nextInt() % 16) is always 0 to 15 because the remainder's size is below the length.
     */
    private int[][] shuffleTiles(long seed, int[][] tiles)
    {
        tiles = resetTileStates(tiles);
        this.random.setSeed(seed);

        for (int i = 0; i < tiles.length; ++i)
        {
            tiles[i][2] = 0;
            tiles[i][3] = 0;
            int swapIndex;
            int[] temp = tiles [swapIndex = Math.abs(this.random.nextInt() % tiles.length)];
            tiles[swapIndex] = tiles[i];
            tiles[i] = temp;
        }

        return tiles;
    }

    /**
     * Draws in layers: black fill, scroll, background, then the phase content, the play HUD, any
     * result screen and the Menu label.
     */
    public final void paint(Graphics g)
    {
        int ringX;
        int ringY;
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        if (this.icarus.scrollImage == null)
        {
            try
            {
                this.icarus.scrollImage = Image.createImage("/icarus/scroll.png");
                this.repaint();
            }
            catch (Exception ex)
            {
            }
        }

        // originX is recomputed on every paint so the frame stays centred if the width changes.
        this.originX = this.getWidth() / 2 - this.icarus.scrollImage.getWidth() / 2;
        g.drawImage(this.icarus.scrollImage, this.originX, this.originY, Graphics.LEFT | Graphics.TOP);
        g.drawImage(this.backgroundImage, this.originX, this.originY, Graphics.LEFT | Graphics.TOP);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        g.setColor(16777215);
        int ring;
        int tileIndex;
        if (this.showingReady)
        {
            g.drawImage(this.readyImage, this.screenWidth / 2 - this.readyImage.getWidth() / 2, this.screenHeight / 2 - this.readyImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            int tileX;
            int tileY;
            int secondsLeft;
            if (this.timerRunning)
            {
                for (ring = tileIndex = 0; ring < this.ringPositions.length; ++ring)
                {
                    for (int segment = 0; segment < 2; ++segment)
                    {
                        // The tile image holds two frames side by side. The clip shows half its
                        // width, and shifting left by face * w / 2 picks the left frame for face 0
                        // or the right frame for face 1. Subtracting w / 4 centres that half on
                        // the ring point, so with w = 40 the 20 px tile starts 10 px left of the
                        // point.
                        tileX = this.screenWidth / 2 + this.ringPositions[ring][segment][0] - this.tileImage.getWidth() / 4;
                        tileY = this.screenHeight / 2 + this.ringPositions[ring][segment][1] - this.tileImage.getHeight() / 2;
                        g.setClip(tileX, tileY, this.tileImage.getWidth() / 2, this.tileImage.getHeight());
                        g.drawImage(this.tileImage, tileX - this.tileStates[tileIndex][0] * this.tileImage.getWidth() / 2, tileY, Graphics.LEFT | Graphics.TOP);
                        ++tileIndex;
                    }
                }
                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                // Example: a 12000 ms limit with 3.5 s gone gives 8, shown as "08".
                secondsLeft = (int) (this.startTime + this.levelTimeLimit - System.currentTimeMillis()) / 1000;
                String countdown = (secondsLeft < 10 ? "0" : "") + secondsLeft;
                this.icarus.font.drawString(g, countdown, (this.screenWidth - this.icarus.font.stringWidth (countdown)) / 2, this.originY + 8);
            }
            else
            {
                for (ring = tileIndex = 0; ring < this.ringPositions.length; ++ring)
                {
                    for (int segment = 0; segment < 2; ++segment)
                    {
                        // Covered, unopened tiles are not drawn, so the background shows through
                        // them; once failed is set every tile is drawn and the answer is revealed.
                        if (this.failed || this.tileStates[tileIndex][1] <= 0 || this.tileStates[tileIndex][2] > 0)
                        {
                            tileX = this.screenWidth / 2 + this.ringPositions[ring][segment][0] - this.tileImage.getWidth() / 4;
                            tileY = this.screenHeight / 2 + this.ringPositions[ring][segment][1] - this.tileImage.getHeight() / 2;
                            g.setClip(tileX, tileY, this.tileImage.getWidth() / 2, this.tileImage.getHeight());
                            g.drawImage(this.tileImage, tileX - this.tileStates[tileIndex][0] * this.tileImage.getWidth() / 2, tileY, Graphics.LEFT | Graphics.TOP);
                        }

                        ++tileIndex;
                    }
                }
            }
        }

        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // The pointer, timer and lives appear only during live play.
        if (!this.tileMatched && !this.failed && !this.showingReady && !this.timerRunning && !this.quit)
        {
            ringX = this.screenWidth / 2 + this.ringPositions[this.ringIndex][this.ringSide][0];
            ringY = this.screenHeight / 2 + this.ringPositions[this.ringIndex][this.ringSide][1];
            // The pointer is drawn with its top-left corner at the ring point, not centred on it.
            g.drawImage(this.pointerImage, ringX, ringY, Graphics.LEFT | Graphics.TOP);
            // formatTime takes a life once time is up; the failed flag it sets keeps this block
            // from running again, so a timeout costs exactly one life.
            String timeText = this.formatTime((this.deadline - System.currentTimeMillis()) / 1000L);
            this.icarus.font.drawString(g, timeText, (this.screenWidth - this.icarus.font.stringWidth (timeText)) / 2, this.originY + 8);

            for (ring = 0; ring < this.session.lives; ++ring)
            {
                // Icons start 1.5 icon widths left of the centre, so a row of three is centred.
                g.drawImage(this.session.blasterIcon, this.session.screenWidth / 2 - 3 * this.session.blasterIcon.getWidth() / 2 + ring * this.session.blasterIcon.getWidth(), this.originY + 25, Graphics.LEFT | Graphics.TOP);
            }
        }

        g.setColor(255, 255, 255);
        // Each result branch clears thread, which freezes the frame until a key press.
        if (this.won)
        {
            // When won was set by losing the last life, resultImage still holds the failed picture
            // that the failed branch loaded.
            g.drawImage(this.resultImage, this.screenWidth / 2 - this.resultImage.getWidth() / 2, this.screenHeight / 2 - this.resultImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            g.setColor(255, 255, 255);
            this.icarus.font.drawString(g, "Points: " + this.points, (this.screenWidth - this.icarus.font.stringWidth ("Points: " + this.points)) / 2, this.screenHeight - this.originY - 20);
            this.thread = null;
        }
        else if (this.levelCleared)
        {
            g.drawImage(this.girlImage, (this.screenWidth - this.girlImage.getWidth()) / 2, (this.screenHeight - this.girlImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
            this.icarus.font.drawString(g, "Points: " + this.points, (this.screenWidth - this.icarus.font.stringWidth ("Points: " + this.points)) / 2, this.screenHeight - this.originY - 20);
            this.thread = null;
        }
        else if (this.failed)
        {
            try
            {
                // The failed picture is loaded again on each paint of this state.
                this.resultImage = Image.createImage("/memory/failed.png");
                g.drawImage(this.resultImage, this.screenWidth / 2 - this.resultImage.getWidth() / 2, this.screenHeight / 2 - this.resultImage.getHeight() / 2, Graphics.LEFT | Graphics.TOP);
            }
            catch (Exception ex)
            {
            }

            this.icarus.font.drawString(g, "Points: " + this.points, (this.screenWidth - this.icarus.font.stringWidth ("Points: " + this.points)) / 2, this.screenHeight - this.originY - 20);
            this.thread = null;
        }

        this.session.icarusGame.font.drawString(g, "Menu", 10, this.getHeight() - this.session.icarusGame.font.lineHeight - 1);
    }

    /**
     * Each tick runs under this object's lock: it moves on when the current phase's time is up,
     * repaints, then waits frameDelay ms.
     */
    public final void run()
    {
        Thread current = Thread.currentThread();

        while (current == this.thread)
        {
            synchronized (this)
            {
                try
                {
                    if (this.showingReady)
                    {
                        if (System.currentTimeMillis() - this.startTime > this.previewDelay)
                        {
                            this.advancePhase();
                        }
                    }
                    else if (this.timerRunning)
                    {
                        if (System.currentTimeMillis() - this.startTime > this.levelTimeLimit)
                        {
                            this.advancePhase();
                        }
                    }
                    else
                    {
                        this.animFrame = this.animFrame == 3 ? 1 : this.animFrame + 1;
                    }

                    // serviceRepaints finishes the paint before the wait, so a thread = null set
                    // in paint stops the loop at the next check.
                    this.repaint(0, 0, this.screenWidth, this.screenHeight);
                    this.serviceRepaints();
                    // The timed wait releases the lock between ticks; an interrupt is ignored and
                    // the loop goes on.
                    this.wait(this.frameDelay);
                }
                catch (InterruptedException ex)
                {
                }
            }
        }

    }

    private void onTileMatched()
    {
        this.tileMatched = true;
        this.points += 100;
        this.tileStates[this.currentTile][2] = 1;
        // checkRemainingTiles clears tileMatched again unless this was the last face-0 tile, so
        // tileMatched stays true only together with levelCleared.
        this.checkRemainingTiles();
    }

    private void loseLife()
    {
        --this.session.lives;
        this.failed = true;
        this.tileStates[this.currentTile][2] = 1;
    }

    /**
     * Acts only on a tile that is still covered and not yet opened, so pressing FIRE again on an
     * uncovered tile does nothing; face 1 costs a life, face 0 uncovers the tile.
     */
    private void selectTile()
    {
        this.currentTile = this.ringPositions[this.ringIndex][this.ringSide][2];
        if (this.tileStates[this.currentTile][1] > 0 && this.tileStates[this.currentTile][2] == 0)
        {
            if (this.tileStates[this.currentTile][0] > 0)
            {
                this.loseLife();
            }
            else
            {
                this.tileStates[this.currentTile][1] = 0;
                this.onTileMatched();
            }

        }
    }

    /**
     * Counts the face-0 tiles still covered; with 11 such tiles the eleventh safe pick brings the
     * count to 0 and clears the level.
     */
    private void checkRemainingTiles()
    {
        int remainingTiles = 0;

        for (int i = 0; i < this.tileStates.length; ++i)
        {
            if (this.tileStates[i][0] == 0 && this.tileStates[i][1] == 1)
            {
                ++remainingTiles;
            }
        }

        if (remainingTiles > 0)
        {
            this.tileMatched = false;
            this.failed = false;
            this.showingReady = false;
            this.timerRunning = false;
        }
        else
        {
            this.levelCleared = true;
        }

    }

    private void nextLevel()
    {
        // A puzzle has two levels; clearing the second reports a win, over the cleared picture.
        if (this.level >= this.maxLevel)
        {
            this.resultImage = this.girlImage;
            this.won = true;
            this.icarus.puzzleWon();
        }
        else
        {
            ++this.level;
            this.startLevel(this.level, stageIndex);
        }
    }

    /**
     * The first matching state decides what a key does, so the order of the branches is
     * significant.
     */
    public final void KEYPRESSED(int keyCode)
    {
        // These three codes store level, score, lives and result flags on the game object and
        // leave for the menu in any state.
        if (keyCode == -6 || keyCode == 21 || keyCode == -21)
        {
            this.session.icarusGame.savedLevel = this.session.currentLevel;
            this.session.icarusGame.savedScore = this.session.score;
            this.session.icarusGame.savedLives = this.session.lives;
            this.session.icarusGame.savedFailed = this.failed;
            this.session.icarusGame.savedWon = this.won;
            this.session.icarusGame.returnScreen = 1;
            this.session.returnToMenu();
            return;
        }

        int gameAction = this.getGameAction(keyCode);
        if (this.won)
        {
            this.thread = null;
        }
        else if (this.levelCleared)
        {
            this.nextLevel();
        }
        else if (this.tileMatched)
        {
            this.checkRemainingTiles();
        }
        else if (this.quit)
        {
            this.thread = null;
            return;
        }
        else if (this.failed)
        {
            if (this.session.lives > 0)
            {
                // Retrying reshuffles and re-marks the same level with new timers.
                this.startLevel(this.level, stageIndex);
            }
            else
            {
                // won is reused here so paint shows the result screen and the next key only stops
                // the loop.
                this.won = true;
                this.icarus.puzzleLost();
            }
        }
        else if (gameAction == FIRE)
        {
            // FIRE skips the ready picture or the rest of the countdown; in play it picks the tile
            // under the pointer.
            if (this.timerRunning || this.showingReady)
            {
                this.advancePhase();
            }
            else
            {
                this.selectTile();
            }
        }
        else if (this.timerRunning || this.showingReady)
        {
        }
        else if (gameAction == LEFT)
        {
            // Arrow keys move the pointer in that direction on screen. From inner 0, LEFT goes to
            // 1, 2 and 3 along the bottom, then out to outer 3, where it stops; at outer 0 or 7 it
            // steps inward.
            if (this.ringSide == 0)
            {
                if (this.ringIndex >= 3)
                {
                    if (this.ringIndex <= 4)
                    {
                        this.ringSide = 1;
                    }
                    else
                    {
                        --this.ringIndex;
                    }
                }
                else
                {
                    ++this.ringIndex;
                }
            }
            else if (this.ringIndex != 0 && this.ringIndex != 7)
            {
                if (this.ringIndex >= 3)
                {
                    if (this.ringIndex > 4)
                    {
                        --this.ringIndex;
                    }
                }
                else
                {
                    ++this.ringIndex;
                }
            }
            else
            {
                this.ringSide = 0;
            }
        }
        else if (gameAction == RIGHT)
        {
            // Mirrors LEFT: inner 0 or 7 step outward, inner 1 to 3 count down, inner 4 to 6 count
            // up, and outer 3 or 4 step inward.
            if (this.ringSide == 0)
            {
                if (this.ringIndex == 0 || this.ringIndex == 7)
                {
                    this.ringSide = 1;
                }
                else if (this.ringIndex < 4)
                {
                    --this.ringIndex;
                }
                else if (this.ringIndex > 3)
                {
                    ++this.ringIndex;
                }
            }
            else if (this.ringIndex != 4 && this.ringIndex != 3)
            {
                if (this.ringIndex < 4 && this.ringIndex > 0)
                {
                    --this.ringIndex;
                }
                else if (this.ringIndex > 3 && this.ringIndex < 7)
                {
                    ++this.ringIndex;
                }
            }
            else
            {
                this.ringSide = 0;
            }
        }
        else if (gameAction == UP)
        {
            // Inner 0 wraps to 7, inner 5 and 6 step outward at the top, and outer 1 and 2 step
            // inward.
            if (this.ringSide == 0)
            {
                if (this.ringIndex == 0)
                {
                    this.ringIndex = 7;
                }
                else if (this.ringIndex >= 2 && this.ringIndex <= 6)
                {
                    if (this.ringIndex >= 5)
                    {
                        this.ringSide = 1;
                    }
                    else
                    {
                        ++this.ringIndex;
                    }
                }
                else
                {
                    --this.ringIndex;
                }
            }
            else if (this.ringIndex != 2 && this.ringIndex != 1)
            {
                if (this.ringIndex == 0)
                {
                    this.ringIndex = 7;
                }
                else if (this.ringIndex >= 5)
                {
                    if (this.ringIndex > 6)
                    {
                        --this.ringIndex;
                    }
                }
                else
                {
                    ++this.ringIndex;
                }
            }
            else
            {
                this.ringSide = 0;
            }
        }
        else if (gameAction == DOWN)
        {
            // Inner 7 wraps to 0, inner 1 and 2 step outward at the bottom, and outer 5 and 6 step
            // inward.
            if (this.ringSide == 0)
            {
                if (this.ringIndex == 7)
                {
                    this.ringIndex = 0;
                }
                else if (this.ringIndex != 2 && this.ringIndex != 1)
                {
                    if (this.ringIndex > 2 && this.ringIndex < 6)
                    {
                        --this.ringIndex;
                    }
                    else
                    {
                        ++this.ringIndex;
                    }
                }
                else
                {
                    this.ringSide = 1;
                }
            }
            else if (this.ringIndex != 5 && this.ringIndex != 6)
            {
                if (this.ringIndex == 7)
                {
                    this.ringIndex = 0;
                }
                else if (this.ringIndex > 2 && this.ringIndex < 6)
                {
                    --this.ringIndex;
                }
                else if (this.ringIndex < 1 || this.ringIndex > 5)
                {
                    ++this.ringIndex;
                }
            }
            else
            {
                this.ringSide = 0;
            }
        }

        // After a win or final loss no repaint is asked for here.
        if (!this.won)
        {
            this.repaint();
        }

    }

    /**
     * A negative time shows 00 and takes a life; larger times are capped at 10 - level + timeBase,
     * so level 1 shows at most 30. The result is padded to two digits.
     */
    private String formatTime(long time)
    {
        if (time < 0L)
        {
            time = 0L;
            this.loseLife();
        }
        else if (time > 10 - level + timeBase)
        {
            time = 10 - level + timeBase;
        }

        return time < 10L ? "0" + time : "" + time;
    }
}
