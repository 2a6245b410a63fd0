/*
 * Shows a startup sequence on a fixed 240x320 full-screen canvas, then hands the display to the
 * Displayable passed to the constructor. The constructor loads the images and a MIDI player, then
 * starts a thread whose run method drives the sequence: a two-second splash while showingSplash is
 * set, a sound prompt repainted every 200 ms while showingSoundMenu is set, then one
 * animationScript row per repaint until the rows run out. The key and pointer handlers answer the
 * prompt by setting the static flags that run polls. paint chooses what to draw from those same
 * flags and from animationStep.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends Canvas implements Runnable, GameConstants
{

    /**
     * Soft key codes that keyPressed treats as yes (left) and no (right) on the sound prompt,
     * alongside the fixed codes ±21 and ±22.
     */
    public int leftKeyCode = -6;
    public int rightKeyCode = -7;
    public int lastKeyCode;

    /**
     * Only stopThread clears this; run ends through the animating flag, not by checking this
     * field.
     */
    private volatile Thread animationThread;

    /**
     * End time of the previous frame; 0 means no frame has run yet, so run's first pass only
     * records the time.
     */
    public long lastFrameTime = 0L;
        
    /**
     * Logical size used for all layout, set to 240x320 in the constructor; sizeChanged is empty,
     * so it is never updated.
     */
    public int screenWidth; 
    public int screenHeight;
    public int designWidth;
    public int designHeight;

    public MIDlet midlet;
    public Displayable nextDisplayable;

    /**
     * These flags are static, so they outlive this canvas: a second instance starts with whatever
     * the first run left, such as showingSplash and animating both false.
     */
    public static boolean soundEnabled = false;
    public static boolean animating = true;
    public static boolean showingSplash = true;
    /**
     * loadImages clears this in the constructor, before the thread starts; keyPressed and
     * pointerPressed respond only while it is true.
     */
    public static boolean showingSoundMenu = true;

    public Image logoImage;
    public Image logoOverlay;
    public Image backgroundImage = null;
    public Image[] buttonImages;
    public Image titleImage = null;
    public Image titleOverlay = null;

    public Player bgmPlayer;


    /**
     * Index of the animationScript row on screen; run advances it after each row's delay, and
     * drawBackground reads it.
     */
    public static int animationStep = 0;            
    /**
     * Default per-row delay in animationScript, and the minimum gap run keeps between frames.
     */
    public static int frameDelayMs = 40;


    /**
     * Centre x of each of the three columns, relative to the background image, because
     * drawBackground translates to the image's corner first.
     */
    public int[] columnX = {35, 88, 140};
    /**
     * Vertical offsets for ordinary images: drawBackground centres each image at 100 plus the
     * offset, so 16 gives y 116.
     */
    public int[] noteOffsets = {16, 14, 5, 1, -3, -2, 2};
    public int[] noteOffsetsAlt = {16, 12, 2, -8, -12};
    /**
     * For image index 5 these values select an image rather than a position, compared by equality,
     * so all four must stay distinct: 18 draws titleImage, 15 draws buttonImages[5], -2 draws
     * titleOverlay and 0 draws nothing.
     */
    public int[] laneOffsets = {18,15, -2, 0};
    public int baseY = 72;

    // Each row: three (image index, y offset) pairs, one per column, then the frame delay in ms.
    // An image index of -1 skips the column, 5 selects the title images.
    public int[][] animationScript = {
               {2, noteOffsets[6], 0,noteOffsets[6], 1,noteOffsets[6], 500},
               {2, noteOffsets[2], 0,noteOffsets[2], 1,noteOffsets[2], frameDelayMs},
               {2, noteOffsets[1], 0,noteOffsets[1], 1,noteOffsets[1], frameDelayMs},
        {2, noteOffsets[0], 0,noteOffsets[0], 1,noteOffsets[0], frameDelayMs, 2},
                  {-1, laneOffsets[0], -1, laneOffsets[0], -1, laneOffsets[0], frameDelayMs},
                 {-1, laneOffsets[0], 5, laneOffsets[0], -1, laneOffsets[0], frameDelayMs},
         {-1, laneOffsets[0], 5, laneOffsets[1], -1, laneOffsets[0], frameDelayMs},
           {-1, laneOffsets[0], 5, laneOffsets[2], -1, laneOffsets[0], frameDelayMs},
           {-1, laneOffsets[0], 5, laneOffsets[3], -1, laneOffsets[0], frameDelayMs},
           {-1, laneOffsets[0], 5, laneOffsets[0], -1, laneOffsets[0], frameDelayMs},
        {-1, laneOffsets[0], 5, laneOffsets[1], 5, laneOffsets[0], frameDelayMs, 1},
         {-1, laneOffsets[0], 5, laneOffsets[2], 5, laneOffsets[1], frameDelayMs},
        {5, laneOffsets[0], 5, laneOffsets[3], 5, laneOffsets[2], frameDelayMs},
        {5, laneOffsets[1], 5, laneOffsets[0], 5, laneOffsets[3], frameDelayMs},
        {5, laneOffsets[2], 5, laneOffsets[1], 5, laneOffsets[0], frameDelayMs},
        {5, laneOffsets[3], 5, laneOffsets[2], 5, laneOffsets[1], frameDelayMs},
        {5, laneOffsets[0], 5, laneOffsets[3], 5, laneOffsets[2], frameDelayMs},
        {5, laneOffsets[1], 5, laneOffsets[0], 5, laneOffsets[3], frameDelayMs},
        {5, laneOffsets[2], 2, noteOffsets[0], 5, laneOffsets[0], frameDelayMs},
        {5, laneOffsets[3], 2, noteOffsets[1], 5, laneOffsets[1], frameDelayMs},
        {5, laneOffsets[0], 2, noteOffsets[2], 5, laneOffsets[2], frameDelayMs},
        {5, laneOffsets[1], 2, noteOffsets[3], 5, laneOffsets[3], frameDelayMs},
        {5, laneOffsets[2], 2, noteOffsets[4], 5, laneOffsets[0], frameDelayMs},
        {5, laneOffsets[3], 2, noteOffsets[5], 5, laneOffsets[1], frameDelayMs},
        {3, noteOffsets[0], 2, noteOffsets[6], 5, laneOffsets[2], frameDelayMs},
        {3, noteOffsets[1], 2, noteOffsets[6], 5, laneOffsets[3], frameDelayMs},
        {3, noteOffsets[2], 2, noteOffsets[6], 5, laneOffsets[0], frameDelayMs},
        { 3, noteOffsets[3], 2, noteOffsets[6], 5, laneOffsets[1], frameDelayMs},
        {3, noteOffsets[4], 2, noteOffsets[6], 5, laneOffsets[2], frameDelayMs},
        {3, noteOffsets[5], 2, noteOffsets[6], 5, laneOffsets[3], frameDelayMs},
        {4, noteOffsets[0], 2, noteOffsets[6], 3, noteOffsets[6], frameDelayMs},
        {4, noteOffsets[1], 2, noteOffsets[6], 3, noteOffsets[6], frameDelayMs},
        {4, noteOffsets[2], 2, noteOffsets[6], 3, noteOffsets[6], frameDelayMs},
        {4, noteOffsets[6], 2, noteOffsets[6], 3, noteOffsets[6], 1000} };

    /**
     * Font.getFont(0, 0, 8) is the system face, plain, small. glyphWidth and lineHeight2 are
     * measured from it, but drawOutlinedText draws in the proportional small face, so the layout
     * fits exactly only when the two fonts share metrics.
     */
    public  static Font textFont = Font.getFont(0, 0, 8);
    /**
     * Width of one CJK character, used to right-align the one-character "no" label.
     */
    public  static int glyphWidth = textFont.stringWidth("她");
    public  static int lineHeight2 = textFont.getHeight() - 1;

    /**
     * The images must load before the canvas becomes current and the thread starts, because the
     * first paint draws logoImage.
     */
    public MainCanvas(MIDlet midlet, Displayable displayable) {
        
        setFullScreenMode(true);

        this.midlet = midlet;
        nextDisplayable = displayable;

        designWidth = 240;
        designHeight = 320;
    
        screenWidth = 240;
        screenHeight = 320;

        loadImages();
        startMusic();
        
        Display.getDisplay(this.midlet).setCurrent(this);
        
        animationThread = new Thread(this);
        animationThread.start();
    }
    
    
    
    public void run() {
       

        try {
            
            if (showingSplash) {
                repaint();
                serviceRepaints();
                // The splash stays up for 2 s; clearing the flag afterwards lets paint move on to
                // its next branch.
                Thread.sleep(2000);
                showingSplash = false;
            }

            while(showingSoundMenu){

                repaint();
                serviceRepaints();

                // Polls every 200 ms until a key press or a touch clears showingSoundMenu.
                Thread.sleep(200);
            }

            while (animating) {

                // The music is started or closed once, on the first row, after the prompt has had
                // its chance to set soundEnabled.
                if(animationStep == 0) {
                    toggleMusic();
                }

                repaint();

                // Column 6 holds the row's delay: 500 ms for the first row, 1000 ms for the last.
                Thread.sleep(animationScript[animationStep][6]);
                animationStep++;

                // Tops up the wait so that at least frameDelayMs passes between timestamps. The
                // row's own sleep falls inside that span, so the top-up only matters for row
                // delays under 40 ms.
                if(lastFrameTime == 0) {
                    lastFrameTime = System.currentTimeMillis();
                } else {
                    long now = System.currentTimeMillis();
                    long elapsed = now - lastFrameTime;
                    if (elapsed < frameDelayMs) {
                        Thread.sleep(frameDelayMs - elapsed);
                    }
                    lastFrameTime = System.currentTimeMillis();
                }

                
                
                // The script has 34 rows, so the loop stops once animationStep reaches 34, after
                // the last row's 1000 ms pause.
                if(animationStep >= animationScript.length) {
                    animating = false;
                }
            }
        } catch (Exception e) {
        } finally {
            // The finally block also runs when a sleep is interrupted or a row lookup throws, so
            // the display still passes to nextDisplayable. If nextDisplayable is null, this canvas
            // stays current and keeps its images.
            stopThread();
        
            if (nextDisplayable != null) {
                Display.getDisplay(midlet).setCurrent(nextDisplayable);
                releaseImages();

            }
        }
    }
    




    /**
     * Loads the splash images, six button images named logo0 to logo5, and two title images. One
     * failure stops the loading and is only logged, leaving that image and every later one null.
     */
    public void loadImages() {
        try {
            showingSoundMenu = false;

            logoImage = Image.createImage("/s25.png");
            logoOverlay = Image.createImage("/f3.png");
            backgroundImage = Image.createImage("/bg.png");
            buttonImages = new Image[6];
            for (int i = 0; i < buttonImages.length; i++) {
                buttonImages[i] = Image.createImage("/logo" + i + ".png");
            }
            titleImage = Image.createImage("/logo51.png");
            titleOverlay = Image.createImage("/logo52.png");

            showingSoundMenu = false;

            System.out.println("BBBBBBBBBBBBBBBBb~~~~~~~~~~~~~````");

        } catch (Exception e) {
            System.out.println("there is a error when init");
        }
    }




    /**
     * Creates and realizes the MIDI player but does not start it; toggleMusic starts it later.
     * Level 60 is on VolumeControl's 0 to 100 scale. Any failure is swallowed, leaving bgmPlayer
     * null or unrealized.
     */
    public void startMusic() {

        try {
            bgmPlayer = Manager.createPlayer(midlet.getClass().getResourceAsStream("/xjoy.mid"), "audio/midi");
            bgmPlayer.realize();
                
            VolumeControl volume = (VolumeControl) bgmPlayer.getControl("VolumeControl");
            if (volume != null) volume.setLevel(60);
        } catch (Exception e) { }

    }

    /**
     * Starts the player when soundEnabled is set. Otherwise it closes the player and drops the
     * reference, so this canvas cannot restart it. Exceptions are swallowed, including the one
     * thrown on the close path when the player is null.
     */
    public void toggleMusic() {
        
        try {
            if (soundEnabled) {
    
                if (bgmPlayer != null) bgmPlayer.start();
            
            } else {
    
                bgmPlayer.close();
                bgmPlayer = null;
            
            }
        } catch (Exception e) { }

    }

    /**
     * On the sound prompt, the left soft key or ±21 means yes and also sets GameCanvas.musicOn;
     * the right soft key or ±22 means no. Both set animating. Other keys, and any key outside the
     * prompt, are only recorded.
     */
    public void keyPressed(int keyCode) {
        
        lastKeyCode = keyCode;
            

        if (showingSoundMenu) {

            if (keyCode == leftKeyCode || keyCode == -21 || keyCode == 21) {
                soundEnabled = true;
                animating = true;
                showingSoundMenu = false;
                GameCanvas.musicOn = true;
                return;
            }
            if (keyCode == rightKeyCode || keyCode == -22 || keyCode == 22) {
                soundEnabled = false;
                animating = true;
                showingSoundMenu = false;
                return;
            }
        }
    }


    public void keyReleased(int keyCode) {
    }

    public void sizeChanged(int width, int height) {
    }

    /**
     * The touch version of keyPressed: rows 5 and 6 of GameCanvas.touchZones (x, y, width, height)
     * are the yes and no zones, and each sets GameCanvas.musicOn to match. Touches outside both
     * zones, or while the prompt is hidden, do nothing.
     */
    public void pointerPressed(int x, int y) {

        if (isInside(x, y, GameCanvas.touchZones[5][0], GameCanvas.touchZones[5][1], GameCanvas.touchZones[5][2], GameCanvas.touchZones[5][3])) {
            if (showingSoundMenu) {
                soundEnabled = true;
                animating = true;
                showingSoundMenu = false;
                GameCanvas.musicOn = true;
                return;
            }
        } else if( isInside(x, y, GameCanvas.touchZones[6][0], GameCanvas.touchZones[6][1], GameCanvas.touchZones[6][2], GameCanvas.touchZones[6][3])) {
            if (showingSoundMenu) {
                soundEnabled = false;
                animating = true;
                showingSoundMenu = false;
                GameCanvas.musicOn = false;
                return;
            }
        }

       
    }

    public void pointerReleased(int x, int y) {
        lastKeyCode = 0;
    }


    /**
     * The edges are inclusive, so a zone spans its width plus one pixel: with zx 10 and zw 20,
     * every px from 10 to 30 is inside.
     */
    public boolean isInside(int px, int py, int zx, int zy, int zw, int zh){
        boolean result = false;
        if (px >= zx && py >= zy && px <= zx + zw && py <= zy + zh) {
            
            result = true;
        }
        return result;

    }
    
    /**
     * Drops the references so that this canvas no longer holds the images or the player after the
     * next screen takes over.
     */
    public void releaseImages() {
        logoImage = null;
        logoOverlay = null;
        backgroundImage = null;
        buttonImages = null;
        titleImage = null;
        titleOverlay = null;

        bgmPlayer = null;
    }

    /**
     * Checks the flags in priority order: splash, then sound prompt, then animation frame, and
     * otherwise a black screen.
     */
    public void paint(Graphics g) {

        g.setClip(0, 0, screenWidth, screenHeight + 20);

        if (showingSplash) {


            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(logoOverlay, screenWidth / 2, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);

        } else if (showingSoundMenu) {

            g.setColor(0x000000);
            g.fillRect(0, 0, screenWidth, screenHeight);

            g.drawImage(logoImage, screenWidth / 2, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(logoOverlay, screenWidth / 2, screenHeight / 2 - 15, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0xffffff);
            // Centres the prompt ("turn on music?") on x 120, half of 240. With a 16-pixel
            // textFont, lineHeight2 is 15 and y0 = 320 - 30 - 10 = 280.
            int x0 = 120 - textFont.stringWidth("是否开启音乐") / 2;
            int y0 = screenHeight - lineHeight2 * 2 - 10;
            drawOutlinedText(g, "是否开启音乐", x0, y0, 0x000000, 0xffffff, 0);
            // buttonImages[2] is centred horizontally, with its bottom edge at y0 - 2 * fontHeight
            // + 30.
            g.drawImage(buttonImages[2], 120 - buttonImages[2].getWidth() / 2, y0 - GameConstants.fontHeight * 2 - buttonImages[2].getHeight() + 30, 0);
            g.setColor(0x427688);
            // Two-pixel divider just below the prompt text.
            int rectY = y0 + lineHeight2 + 4;
            g.drawLine(0, rectY, 240, rectY);
            g.drawLine(0, rectY + 1, 240, rectY + 1);
            // "Yes" sits at the bottom left and "No" is right-aligned at the bottom right,
            // matching the left and right soft keys in keyPressed.
            drawOutlinedText(g, "是", 1, 320 - lineHeight2, 0x000000, 0xffffff, 0); 
            drawOutlinedText(g, "否", 240 - glyphWidth, 320 - lineHeight2, 0x000000, 0xffffff, 0);   
            return;

        } else if (animating && animationStep < animationScript.length) {

            // drawBackground leaves the Graphics translated. The shift back uses the background's
            // height on both axes, so it cancels exactly only for a square image; for example, a
            // 200-pixel square shifts by (20, 60) and back.
            drawBackground(g);

            int imgUnit = backgroundImage.getHeight();
    
            int offsetX = (screenWidth - imgUnit) / 2;
            int offsetY = (screenHeight - imgUnit) / 2;
                
                
            g.translate(-offsetX, -offsetY);

        } else {

            g.setColor(0x000000);
            g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
            return;
        }

        
        
    }






    /**
     * Clears the reference under the canvas lock; it neither interrupts nor stops the thread.
     */
    public synchronized void stopThread() {
        if (animationThread != null) {
            animationThread = null;
        }
    }


        /**
         * Draws the current animationScript row over the background. Column i reads its image
         * index at i*2 and its y value at i*2+1. -1 leaves the column empty, and images 3 and 4
         * always use the x of the first and third columns, whichever column holds them.
         */
        public void drawBackground(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
                

        // Moves the origin to the background's top-left corner so that columnX and the y values
        // are image-relative.
        g.translate((screenWidth - backgroundImage.getWidth()) / 2, (screenHeight - backgroundImage.getHeight()) / 2);
        g.drawImage(backgroundImage, 0, 0, 0);

        for (int i = 0; i < 3; i++) {
            if (animationScript[animationStep][i * 2] == -1) continue;
            int x0;
            x0 = columnX[i];
            if(animationScript[(animationStep)][i * 2] == 3)
                x0 = columnX[0];
            else if(animationScript[(animationStep)][i * 2] == 4)
                x0 = columnX[2];

            if(animationScript[(animationStep)][i * 2] == 5) {
                // Per-column x nudge for the title images: the second and third columns shift one
                // pixel left.
                int offsets[] = {0, -1, -1};
                if(animationScript[(animationStep)][i * 2+1] == laneOffsets[0])
                    g.drawImage(titleImage, x0 + offsets[i], 73, Graphics.TOP | Graphics.HCENTER);
                else if(animationScript[(animationStep)][i * 2+1] == laneOffsets[1])
                    g.drawImage(buttonImages[animationScript[(animationStep)][i * 2]], x0, 100, Graphics.VCENTER | Graphics.HCENTER);
                else if(animationScript[(animationStep)][i * 2+1] == laneOffsets[2])
                    g.drawImage(titleOverlay, x0 + offsets[i], 72, Graphics.TOP | Graphics.HCENTER);
            } else 
                g.drawImage(buttonImages[animationScript[(animationStep)][i * 2]], x0, animationScript[animationStep][i * 2+1] + 100, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    public void render(Graphics g){
    }

    public void update(){
    }

    /**
     * Draws a one-pixel outline by stamping the text in outlineColor at all eight neighbouring
     * offsets, then draws the fill colour on top at the centre; equal colours give a single plain
     * draw. It sets the proportional small font on g every call, replacing any font set earlier.
     */
    public static void drawOutlinedText(Graphics g, String s, int x0, int y0, int outlineColor, int fillColor, int anchor) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, 0, Font.SIZE_SMALL));
        if (outlineColor == fillColor) {
            g.setColor(outlineColor);
            g.drawString(s, x0, y0, anchor);
            return;
        }

        g.setColor(outlineColor);

        g.drawString(s, x0 + 1, y0, anchor);
        g.drawString(s, x0 - 1, y0, anchor);
        g.drawString(s, x0, y0 + 1, anchor);
        g.drawString(s, x0, y0 - 1, anchor);
        g.drawString(s, x0 + 1, y0 + 1, anchor);
        g.drawString(s, x0 - 1, y0 - 1, anchor);
        g.drawString(s, x0 + 1, y0 - 1, anchor);
        g.drawString(s, x0 - 1, y0 + 1, anchor);
        g.setColor(fillColor);
        g.drawString(s, x0, y0, anchor);
    }

}
