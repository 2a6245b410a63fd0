/*
 * Runs the game: a thread calls the current scene's update and then repaint about every 66 ms, and
 * paint shows either the loading animation or the scene with its soft keys. Key and touch handlers
 * turn input into one shared pendingKey code that scenes poll and that a release clears.
 * changeScene builds the next scene from a numeric id and starts the loading animation; each
 * loading paint advances a bar, and a full bar ends loading and starts music.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements GameConstants, Runnable {
    public static boolean useAltKeys = false;
    public static StoryScript storyScript;

    public static GameConstants currentScene;
    public static SaveData saveData = null;

    /**
     * Holds the current input code: 0 for none, a code from mapKey, mapAltKey or a touch zone, or
     * -99 for keys blocked by the pause screen.
     */
    public static int pendingKey = 0;
    public static short[][] spriteCoords;
    public static short[][][] spriteFrames;
    public static Image loadingImage;

    public static boolean loopReset = false;
    public static boolean loading = false;
    /**
     * Pixel width of the loading bar drawn so far; it grows by 8 per loading paint up to
     * loadingSize[0].
     */
    public static short loadingOffset = 0;
    public static byte frameIndex = 0;
    public static PlayerProfile[] actors;
    public static Inventory inventory;
    public static CalendarScreen calendarScreen;
    public static short[] loadingSize = {158, 10};
    public static MusicPlayer music = null;
    public static boolean musicOn = false;
    public static boolean ready = true;
    public static Image touchImage = null;
    public static Image overlayImage = null;
    public static boolean resetPending = false;
    public boolean initializing = true;

    public static int frameCounter = 0;
    public static int tickCount = 0;

    public static boolean paused = false;
    public static boolean showPauseMenu = false;
    public static boolean overlayActive = false;

    public static byte startYear;
    public static byte startMonth;
    public static byte startDay;
    public static byte nextState;
    public static byte stateFrame = 0;
    public static byte pendingAction = -1;

    /**
     * Each row is {x, y, width, height}. pointerPressed tests the rows in order and maps rows 0 to
     * 6 to codes 2000, 3000, 4000, 5000, 6000, 7000 and 8000.
     */
    public static int touchZones[][] = {
        {50, 300, 17, 14}, {81, 300, 17, 14}, {142, 300, 17, 14}, {167, 300, 17, 14},
        {111, 300, 21, 20}, {0, 300, 45, 19}, {196, 300, 45, 19}
    };

    /**
     * init must finish before the thread starts, because run calls currentScene.update at once and
     * init is what sets currentScene through changeScene. paint returns early until initializing
     * is cleared.
     */
    public GameCanvas() {
        useAltKeys = true;
        init();
        setFullScreenMode(true);
        new Thread(this).start();
        initializing = false;

        try {
            touchImage = Image.createImage("/touch.png");
        } catch (Exception e) {
        }
    }

    public void init() {
        spriteFrames = GameMidlet.game.loadShortCube("loading");
        spriteCoords = GameMidlet.game.loadShortMatrix("loading");
        loadingImage = BaseScreen.loadImage("loading");
        BaseScreen.loadAssets();
        // Start date handed to every new CalendarScreen: year 9, month 9, day 1.
        startYear = 9;
        startMonth = 9;
        startDay = 1;
        saveData = new SaveData();
        calendarScreen = new CalendarScreen(startYear, startMonth, startDay);
        // Six slots, so PlayerInfoScreen copies at most six names.
        PlayerInfoScreen.playerNames = new String[6];
        music = new MusicPlayer();
        music.load("music0.mid");
        musicOn = false;
        changeScene((byte) 8);
    }

    public void paintGame(Graphics g) {
        // Face 64, style 0 and size 8 are MIDP's proportional, plain and medium font constants.
        g.setFont(Font.getFont(64, 0, 8));
        clearScreen(g);

        if (!loading) {
            currentScene.render(g);
            BaseScreen.drawSoftKeys(g, BaseScreen.softKeyMode);
        } else {
            paintLoading(g);
        }
    }

    public void paintLoading(Graphics canvasGraphics) {
        // Part 0 is drawn unclipped. Part 1 and the frameIndex part are drawn loadingOffset pixels
        // right of the bar's left edge, clipped to the bar's columns.
        BaseScreen.drawPartsLayered(canvasGraphics, loadingImage, spriteFrames, spriteCoords, 0, 120, 213, 0);
        canvasGraphics.setClip(120 - loadingSize[0] / 2, 213 - loadingSize[1], loadingSize[0], loadingSize[1]);
        BaseScreen.drawPartsLayered(canvasGraphics, loadingImage, spriteFrames, spriteCoords, 1, (120 - loadingSize[0] / 2) + loadingOffset, (213 - loadingSize[1] / 2) + 2, 0);
        canvasGraphics.setClip(120 - loadingSize[0] / 2, 0, loadingSize[0], 320);
        BaseScreen.drawPartsLayered(canvasGraphics, loadingImage, spriteFrames, spriteCoords, frameIndex, (120 - loadingSize[0] / 2) + loadingOffset, 213 - loadingSize[1], 0);

        // Starting from 0, the offset reaches 160 after 20 paints, so the 21st paint ends loading
        // and calls music.play. Without loopReset, the offset keeps its last value.
        if (loadingOffset < loadingSize[0]) {
            loadingOffset += 8;
        } else {
            if (loopReset) {
                loadingOffset = 0;
            }
            loading = false;
            music.play();
        }

        // Frames 0 and 1 are the fixed layers, so after the first pass the animated frame cycles
        // from 2 to the last frame.
        if (frameIndex < spriteFrames.length - 1) {
            frameIndex++;
        } else {
            frameIndex = 2;
        }
    }

    public static void startLoading() {
        loadingOffset = 0;
        loopReset = true;
        // While loading is true, paint shows only the animation and key input is ignored.
        loading = true;
        music.stop();
    }

    public static void stopLoading() {
        loopReset = false;
    }

    public void paint(Graphics g) {
        if (initializing) {
            return;
        }

        if (!showPauseMenu) {
            paintGame(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xFFFFFF);
            // In the pause screen, only code 8000 gets through keyPressed, and it closes this
            // screen.
            g.drawString("返回", 240 - 2 * charWidth - 2, 320 - fontHeight - 4, 0);
            g.drawString("暂停", 120, 160, Graphics.TOP | Graphics.HCENTER);

            if (pendingKey == 8000) {
                showPauseMenu = false;
            }
        }

        if (resetPending) {
            resetKey();
        }
    }

    public void run() {
        while (true) {
            long startTime = System.currentTimeMillis();
            currentScene.update();
            repaint();
            tickCount++;

            // Yields until 66 ms have passed since the tick began, which allows at most about 15
            // ticks a second. A tick that already took longer than 66 ms does not wait.
            while (System.currentTimeMillis() - startTime < 66L) {
                Thread.yield();
            }

            if (frameCounter < 16777216) {
                frameCounter++;
            } else {
                frameCounter = 0;
            }
        }
    }

    public static void setState(byte state) {
        // Clearing the key first stops the press that caused the change from acting on the new
        // scene.
        resetKey();
        nextState = state;
        stateFrame = 0;
        pendingAction = -1;
    }

    public static void changeScene(byte sceneId) {
        // startLoading stops the music too; MusicPlayer.stop returns early when nothing is
        // playing, so this second stop does nothing.
        music.stop();
        startLoading();
        if (currentScene != null) {
            currentScene = null;
        }

        // Ids must be 1 to 9, because any other id leaves currentScene null. The scene is built
        // after startLoading, so its constructor may still change the loading flags.
        switch (sceneId) {
            case 1:
                currentScene = new LoadingScreen();
                break;
            case 2:
                currentScene = new IntroScene2();
                break;
            case 3:
                currentScene = new DatingScreen();
                break;
            case 4:
                currentScene = new CalendarScreen(startYear, startMonth, startDay);
                break;
            case 5:
                currentScene = new SlotMachineScreen();
                break;
            case 6:
                currentScene = new HitBarPanel();
                break;
            case 7:
                currentScene = new SlotMachineScreen2();
                break;
            case 8:
                currentScene = new IntroScene();
                break;
            case 9:
                currentScene = new PlayerInfoScreen();
                break;
        }

        setState(sceneId);
        BaseScreen.focusIndex = 0;
    }

    public void update() {
    }

    public static void clearScreen(Graphics g) {
        g.setClip(0, 0, 240, 320);
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
    }

    public void keyPressed(int keyCode) {
        // Both presses and releases are ignored while loading or while the curtain moves.
        if (loading || BaseScreen.curtainMoving) {
            return;
        }

        if (useAltKeys) {
            pendingKey = mapAltKey(keyCode);
        } else {
            pendingKey = mapKey(keyCode);
        }

        // While paused, every code except 8000 is replaced, so only 8000 can close the pause
        // screen in paint.
        if (showPauseMenu && pendingKey != 8000) {
            pendingKey = -99;
        }
    }

    public void keyReleased(int keyCode) {
        if (loading || BaseScreen.curtainMoving) {
            return;
        }
        // Codes last only while a key is held: scenes see the press on each tick until it is
        // released.
        resetKey();
    }

    public static void resetKey() {
        pendingKey = 0;
    }

    public void sizeChanged(int w, int h) {
    }

    public void showNotify() {
        if (BaseScreen.softKeyMode > 0) {
            DatingScreen.menuOpen = true;
        }
    }

    public void hideNotify() {
        DatingScreen.menuOpen = false;
        music.stop();
        repaint();
    }

    /**
     * Maps MIDP key codes to game codes. Keys 2, 5, 6 and 8 give 2000, 6000, 5000 and 3000, and
     * the other digits give 1000 plus the digit. The # key gives 1010 and * gives 1011. Small
     * device codes give the movement and action codes, and unknown codes give 0.
     */
    private static int mapKey(int keyCode) {
        switch (keyCode) {
            case 35:
                return 1010;
            case 42:
                return 1011;
            case 48:
                return 1000;
            case 49:
                return 1001;
            case 50:
                return 2000;
            case 51:
                return 1003;
            case 52:
                return 1004;
            case 53:
                return 6000;
            case 54:
                return 5000;
            case 55:
                return 1007;
            case 56:
                return 3000;
            case 57:
                return 1009;
            case -22:
            case 22:
                return 8000;
            case -1:
            case 1:
                return 2000;
            case -20:
            case 20:
                return 6000;
            case -21:
            case 21:
                return 7000;
            case -5:
            case 5:
                return 5000;
            case -6:
            case 6:
                return 3000;
            case -2:
            case 2:
                return 4000;
            default:
                return 0;
        }
    }

    /**
     * Uses the same result codes as mapKey, with extra raw codes for each, but several codes map
     * differently. For example, key 4 gives 4000 instead of 1004, and -2, -5 and -6 give 3000,
     * 6000 and 7000.
     */
    private static int mapAltKey(int keyCode) {
        switch (keyCode) {
            case 35:
            case 106:
                return 1010;
            case 42:
            case 117:
                return 1011;
            case 48:
            case 109:
                return 1000;
            case 49:
            case 114:
                return 1001;
            case 50:
            case 116:
                return 2000;
            case 51:
            case 121:
                return 1003;
            case 52:
            case 102:
                return 4000;
            case 53:
            case 103:
                return 6000;
            case 54:
            case 104:
                return 5000;
            case 55:
            case 118:
                return 1007;
            case 56:
            case 98:
                return 3000;
            case 57:
            case 110:
                return 1009;
            case -22:
            case -7:
            case 22:
            case 4173:
                return 8000;
            case -1:
            case 4115:
                return 2000;
            case -20:
            case -5:
            case 20:
            case 4100:
                return 6000;
            case -21:
            case -6:
            case 21:
            case 4147:
                return 7000;
            case -4:
            case 4116:
                return 5000;
            case -3:
            case 4114:
                return 4000;
            case -2:
            case 4117:
                return 3000;
            default:
                return 0;
        }
    }

    public void render(Graphics g) {
    }

    /**
     * Touch behaves like a key: the code lasts until the pointer lifts.
     */
    public void pointerReleased(int x, int y) {
        pendingKey = 0;
    }

    /**
     * Zones are tested in order and the first hit wins. A touch outside every zone leaves
     * pendingKey unchanged.
     */
    public void pointerPressed(int x, int y) {
        if (inRect(x, y, touchZones[0][0], touchZones[0][1], touchZones[0][2], touchZones[0][3])) {
            pendingKey = 2000;
        } else if (inRect(x, y, touchZones[1][0], touchZones[1][1], touchZones[1][2], touchZones[1][3])) {
            pendingKey = 3000;
        } else if (inRect(x, y, touchZones[2][0], touchZones[2][1], touchZones[2][2], touchZones[2][3])) {
            pendingKey = 4000;
        } else if (inRect(x, y, touchZones[3][0], touchZones[3][1], touchZones[3][2], touchZones[3][3])) {
            pendingKey = 5000;
        } else if (inRect(x, y, touchZones[4][0], touchZones[4][1], touchZones[4][2], touchZones[4][3])) {
            pendingKey = 6000;
        } else if (inRect(x, y, touchZones[5][0], touchZones[5][1], touchZones[5][2], touchZones[5][3])) {
            pendingKey = 7000;
        } else if (inRect(x, y, touchZones[6][0], touchZones[6][1], touchZones[6][2], touchZones[6][3])) {
            pendingKey = 8000;
        }
    }

    /**
     * Both edges are inclusive, so a zone of width 17 at x 50 accepts x from 50 to 67.
     */
    public boolean inRect(int x, int y, int x1, int y1, int w, int h) {
        boolean result = false;
        if (x >= x1 && y >= y1 && x <= x1 + w && y <= y1 + h) {
            result = true;
        }
        return result;
    }
}
