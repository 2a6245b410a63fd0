/*
 * Shared drawing and input helpers for the game's screens, kept in an abstract base whose
 * subclasses supply render and update. loadAssets fills the static sprite tables, and
 * drawPartsLayered builds each figure frame from module rectangles using offsets picked by
 * getTransform. Dialogue goes through drawStepPanel or drawTalkPanel into drawPortrait and
 * drawTypewriterText, indexed by the static stepIndex into GameCanvas.storyScript. Menus, lists,
 * the map and the inventory read GameCanvas.pendingKey inside their draw calls, so each call both
 * changes the selection state and paints it. The typing, portrait, focus and curtain-moving fields
 * are static, so every screen instance shares them.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BaseScreen implements GameConstants {
    public static Image arrowImage;
    public short maxLevel = 199;
    /**
     * Module tables hold a source rectangle of the figure image in columns 1 to 4 (x, y, width,
     * height). Frame tables list the parts of each frame, as drawPartsLayered reads them.
     */
    public static short[][] figureModules;
    public static short[][][] figureFrames;
    public static short[][][] npcModules;
    public static short[][][][] npcFrames;
    public static Image handImage;
    public static short[][][] mModules;
    public static short[][][][] mFrames;
    public static Image[] mImages;
    public static boolean loaded;
    public String[] nameList = {"\u82e5\u5357", "\u53ef\u99a8", "\u5b9b\u7af9", "\u5c14\u9999", "\u591c\u8431"};
    /**
     * Width and height for each figure id. drawPortrait uses the speaker's width to place the
     * portrait half a width left of x 240, and the panels use entry 0 for the left-hand figure
     * column.
     */
    public static final short[][] figureSizes = {{48, 48}, {75, 76}, {71, 76}, {66, 75}, {68, 76}, {63, 76}, {65, 76}, {79, 76},
            {64, 70}, {73, 70}, {61, 75}, {93, 76}, {109, 66}, {52, 77}, {100, 64}, {66, 76}};
    public static Image[] npcImages;
    public Image[] pieceImages;
    public Image[] listImages;
    public static Image frameImage;
    public static byte state = 0;
    /**
     * Index in the current line where the visible page starts. drawTypewriterText moves it to
     * charIndex when a paused page resumes, and it is static, so all screens share one typing
     * position.
     */
    public static short textPos = 0;
    /**
     * Number of characters revealed so far in the current line. The page cut points and the
     * quick-mode grid both read it.
     */
    public static int charIndex = 0;
    /**
     * Set once quick mode has revealed the whole string and held it. After that, quick mode stops
     * sleeping and only redraws.
     */
    public static boolean quickDone;
    /**
     * Becomes false when the second line of a page is nearly full. Typing then waits for a key and
     * resumes on a fresh page.
     */
    public static boolean typing = true;
    public static boolean textDone = false;
    /**
     * Pixel width typed on the page's first line. Once it reaches the width limit, further
     * characters are counted in overflowWidth, the second line.
     */
    public int line1Width;
    public int overflowWidth;
    /**
     * Substring bounds of the page's second line, which runs from line1End to charIndex. The first
     * line runs from textPos to line1End.
     */
    public int line2Start = 0;
    public int line2End = 0;
    public int line1End = 0;
    /**
     * The grow-in dialog box draws no text until this is set.
     */
    public boolean boxOpened;
    public int boxHalfWidth;
    public int boxHalfHeight;
    /**
     * Set on each call that types a character. drawPortrait animates the mouth only while it is
     * set, and drawInventoryGrid ignores keys.
     */
    public static boolean talking;
    /**
     * Index of the script line being shown. drawTypewriterText advances it when a finished line is
     * confirmed, and loadStage sets it back to zero.
     */
    public static int stepIndex = 0;
    public static byte stepFlag = 0;
    public Image uiImage;
    /**
     * First cell of the three-cell window in drawScrollList, kept between 0 and count - 3.
     */
    public int scrollPos = 0;
    /**
     * Position of the frame inside the visible window, from 0 to 2.
     */
    public int selectIndex = 0;
    public boolean paused = false;
    /**
     * Left edge of the wipe curtain. Starting at 272 puts every rectangle right of the 272-wide
     * clip, so the first wipeLeft call shows nothing yet.
     */
    public int curtainX = 272;
    public int offsetX = -55;
    public boolean wipeLeftDone;
    public boolean wipeRightDone;
    /**
     * True while either wipe still has steps left.
     */
    public static boolean curtainMoving;
    /**
     * Last non-zero speaker id. drawPortrait keeps drawing this figure for lines whose id is 0.
     */
    public static int portraitId = 0;
    public static int portraitFrame = 0;
    public static int timer = 0;
    /**
     * Frame offset added to the expression for the open-mouth pose. It is cleared after every
     * portrait draw.
     */
    public static byte mouthFrame = 0;
    /**
     * Focused place on the map. It is static, so the focus carries over between screens and map
     * visits.
     */
    public static byte focusIndex = 0;
    public static byte menuIndex = 0;
    public boolean hidden = false;
    public boolean mapLoaded;
    public Image[] iconImages = null;
    public Image mapImage;
    public Image bloodImage;
    public Image[] placeImages;
    /**
     * Current and maximum value shown by drawEnergyBar. The bar's fill scales power against
     * maxPower over 60 pixels.
     */
    public static int power = 60;
    public static int maxPower = 60;
    /**
     * Frame of the animated figure in drawStats, wrapping to 0 after the last frame.
     */
    public byte figureFrame;
    public Image charImage;
    /**
     * Cell of the 4x4 inventory grid, 0 to 15. The column is itemCursor % 4 and the row is
     * itemCursor / 4.
     */
    public byte itemCursor = 0;
    /**
     * Once set by the confirm key, both menu methods return at once without drawing.
     */
    public boolean closed;
    /**
     * One horizontal scroll offset for each row of a three-option menu. The start value equals the
     * clip width 234 - 2 * fontHeight, which puts the text flush with the left edge of its clip.
     */
    public int[] scrollOffsets = {234 - fontHeight * 2, 234 - fontHeight * 2, 234 - fontHeight * 2};
    public byte selected = 0;
    public static String menuLabel = "\u83dc\u5355";
    public static String backLabel = "\u8fd4\u56de";
    /**
     * Zero hides the soft-key labels entirely.
     */
    public static byte softKeyMode = 2;

    /**
     * Loads the part tables for 16 "n" figures, 4 "m" figures and the "ll" figure, plus the frame,
     * hand and arrow images. It must run before any method that uses frameImage, handImage,
     * arrowImage or the npc tables. It fills no npc images; loadStage loads those per script.
     */
    public static void loadAssets() {
        npcImages = new Image[16];
        npcModules = new short[16][20][5];
        npcFrames = new short[16][30][20][7];
        // Each loader call replaces the preallocated row, so the tables take the sizes the loaded
        // data has.
        for (int i = 0; i < npcModules.length; i++) {
            npcModules[i] = GameMidlet.game.loadShortMatrix("n" + i);
            npcFrames[i] = GameMidlet.game.loadShortCube("n" + i);
        }
        mImages = new Image[4];
        mModules = new short[4][15][5];
        mFrames = new short[4][10][10][7];
        for (int i = 0; i < mModules.length; i++) {
            mModules[i] = GameMidlet.game.loadShortMatrix("m" + i);
            mFrames[i] = GameMidlet.game.loadShortCube("m" + i);
        }
        figureModules = GameMidlet.game.loadShortMatrix("ll");
        figureFrames = GameMidlet.game.loadShortCube("ll");
        frameImage = loadImage("kuang");
        handImage = loadImage("hand");
        arrowImage = loadImage("jiao");
    }

    // draws the four corners of the selection frame around a cell
    public static void drawFrame(Graphics g, int frameW, int frameH, int x, int y) {
        // Transform 0 draws the corner unchanged at the top-left. The other calls use Sprite
        // transforms 3 (rotate 180), 1 (mirror then rotate 180, a vertical flip) and 2 (mirror) to
        // place copies at the bottom-right, bottom-left and top-right, each shifted by frameW
        // and/or frameH.
        drawRegionCopy(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 0, x - frameImage.getWidth() / 2 - 1,
                y - frameImage.getHeight() / 2, 0);
        drawRegionCopy(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 3, x - frameImage.getWidth() / 2 + frameW,
                y - frameImage.getHeight() / 2 + frameH, 0);
        drawRegionCopy(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 1, x - frameImage.getWidth() / 2 - 1,
                y - frameImage.getHeight() / 2 + frameH, 0);
        drawRegionCopy(g, frameImage, 0, 0, frameImage.getWidth(), frameImage.getHeight(), 2, x - frameImage.getWidth() / 2 + frameW,
                y - frameImage.getHeight() / 2, 0);
    }

    /**
     * Releases the previous list first, then loads count images. Each image is named by the string
     * form of the matching element of v, so v must hold at least count elements.
     */
    public void loadImageList(Vector v, int count) {
        clearImageList();
        listImages = new Image[count];
        for (int i = 0; i < listImages.length; i++) {
            listImages[i] = loadImage("" + v.elementAt(i));
        }
    }

    /**
     * Nulls each slot and then the array, so the images can be reclaimed once nothing else refers
     * to them.
     */
    public void clearImageList() {
        if (listImages != null) {
            for (int i = 0; i < listImages.length; i++) {
                listImages[i] = null;
            }
        }
        listImages = null;
    }

    /**
     * Fills a rectangle with an ARGB colour. A colour with a fully set top byte takes the plain
     * fillRect path. A partly transparent one is blended pixel by pixel through drawRGB. A top
     * byte of zero draws nothing, and so does a width or height of zero or less.
     */
    public static final void fillRectArgb(Graphics g, int x, int y, int w, int h, int m) {
        if (w <= 0 || h <= 0) {
            return;
        }
        // The mask selects the top (alpha) byte of m. setColor uses only the low 24 bits.
        if ((m & 4278190080L) == 4278190080L) {
            g.setColor(m);
            g.fillRect(x, y, w, h);
        } else if ((m & 4278190080L) != 0) {
            int[] rgb = new int[w * h];
            // Fills the buffer by doubling: copies 1, then 2, then 4 elements, and so on, with the
            // last copy cut to fit. For w * h = 10, the copies are 1, 2 and 4 elements, then 2
            // more to reach 10.
            rgb[0] = m;
            int i = 1;
            while (i < rgb.length) {
                int len = i;
                if (i + len > rgb.length) {
                    len = rgb.length - i;
                }
                System.arraycopy(rgb, 0, rgb, i, len);
                i += len;
            }
            // processAlpha is true, so the alpha byte blends each pixel with what is already
            // drawn.
            g.drawRGB(rgb, 0, w, x, y, w, h, true);
        }
    }

    /**
     * Subclasses paint their screen here. The helpers below take the same Graphics and may change
     * its colour, font and clip.
     */
    public abstract void render(Graphics g);

    public static void switchToMainScreen() {
        GameCanvas.changeScene((byte) 2);
    }

    /**
     * Returns a value from min to max inclusive. For min 2 and max 5, the remainder is taken
     * modulo 4, giving 0 to 3, and adding 2 gives 2 to 5.
     */
    public static int randomRange(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    /**
     * Draws the string eight times in outlineColor, offset one pixel in each direction including
     * the diagonals, then once in textColor on top, which gives a one-pixel outline.
     */
    public static void drawOutlinedText(Graphics g, int x, int y, String s, int outlineColor, int textColor, int anchor) {
        g.setColor(outlineColor);
        // Proportional, plain, small system font. It replaces whatever font g had before.
        g.setFont(Font.getFont(64, 0, 8));
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x + 1, y + 1, anchor);
        g.drawString(s, x - 1, y - 1, anchor);
        g.drawString(s, x + 1, y - 1, anchor);
        g.drawString(s, x - 1, y + 1, anchor);
        g.setColor(textColor);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Reveals s a character at a time across calls, one character per call in normal mode, on a
     * two-line page. When a page fills, a key press starts the next page; when the line is
     * finished, key 6000 advances stepIndex and resets the typing state. The y value 270 -
     * fontHeight selects the grow-in dialog box. In quick mode, the call sleeps for each character
     * and lays the characters out on a fixed grid.
     */
    public void drawTypewriterText(Graphics g, String s, int x, int y, int width, int height, int outlineColor, int textColor,
            int anchor, boolean preload, boolean quick, int lineSpacing) {
        if (y == 270 - fontHeight) {
            // dialog box grows from its center until fully open
            int boxW = 240 - x - 4;
            int boxH = fontHeight * 2 + 6 + fontHeight / 2;
            int centerX = x + 1 + boxW / 2;
            int centerY = y - 6 + boxH / 2;
            // The box grows 24 pixels in half-width and 6 in half-height per call. With x 0, boxW
            // is 236, so the half-width goes 24, 48 and so on up to 120, where it is clamped to
            // 118 and the box counts as open.
            if (boxHalfWidth < boxW / 2) {
                boxHalfWidth += 24;
            }
            if (boxHalfHeight < boxH / 2) {
                boxHalfHeight += 6;
            }
            if (boxHalfWidth >= boxW / 2) {
                boxHalfWidth = boxW / 2;
                boxHalfHeight = boxH / 2;
                boxOpened = true;
            }
            drawFramedBox(g, centerX - boxHalfWidth, centerY - boxHalfHeight, boxHalfWidth * 2, boxHalfHeight * 2);
            if (!boxOpened) {
                return;
            }
        } else if (charIndex >= s.length()) {
            talking = false;
        }
        // Average character width of the whole string. It sets perLine, the number of columns in
        // the quick-mode grid.
        int charW = font.stringWidth(s) / s.length();
        int perLine = width / charW;
        int charDelay = 30;
        if (!quick) {
            if (charIndex < s.length()) {
                if (typing) {
                    // Characters count toward the first line until its width reaches the limit.
                    // Later characters count toward the second line.
                    if (line1Width < width) {
                        line1Width += font.stringWidth(s.charAt(charIndex) + "");
                    } else {
                        overflowWidth += font.stringWidth(s.charAt(charIndex) + "");
                    }
                    charIndex++;
                    talking = true;
                }
            } else {
                textDone = true;
            }
            // Typing pauses once the second line is within two character widths of the limit. For
            // example, with width 230 and charWidth 12, the pause comes when overflowWidth reaches
            // 206.
            if (overflowWidth + charWidth * 2 >= width) {
                typing = false;
            }
            // These default to the current page start and the saved line1End, so once the first
            // line is full only the second line keeps growing.
            short start = textPos;
            int end = line1End;
            if (line1Width < width) {
                line1End = charIndex;
                start = textPos;
                end = line1End;
                line2Start = 0;
                line2End = 0;
            }
            // The second line starts where the first stopped and ends at the last revealed
            // character.
            if (line1Width >= width) {
                line2Start = line1End;
                line2End = charIndex;
            }
            // The hand cursor marks a page or line that is waiting for a key.
            if (textDone || !typing) {
                drawHandCursor(g);
                talking = false;
            }
            drawOutlinedText(g, x + 8, y, s.substring(start, end), outlineColor, textColor, anchor);
            drawOutlinedText(g, x + 8, y + fontHeight, s.substring(line2Start, line2End), outlineColor, textColor, anchor);
            // Confirming a finished line resets every page and box field and increments stepIndex,
            // so the next call shows the following script line with the box growing again from
            // zero.
            if (textDone && GameCanvas.pendingKey == 6000) {
                boxHalfWidth = 0;
                boxHalfHeight = 0;
                textPos = 0;
                charIndex = 0;
                stepIndex++;
                line1Width = 0;
                overflowWidth = 0;
                boxOpened = false;
                textDone = false;
            }
            // On a full page, any pending key starts a new page if text remains. The widths return
            // to zero and textPos jumps to charIndex, so the next first line begins where the last
            // page stopped.
            if (!typing && GameCanvas.pendingKey != 0 && !textDone && s.length() > charIndex) {
                typing = true;
                line1Width = 0;
                overflowWidth = 0;
                if (s.length() > charIndex) {
                    textPos = (short) charIndex;
                }
            }
        } else {
            // Sleeping here blocks the calling thread: 30 ms for each character and 2500 ms once
            // at the end.
            if (!quickDone) {
                if (charIndex < s.length()) {
                    sleep(charDelay);
                    charIndex++;
                } else {
                    sleep(2500);
                    textDone = true;
                    quickDone = true;
                }
            }
            // Characters fill rows of perLine columns. With perLine 10, character 13 lands in
            // column 3 of row 1, one row height of fontHeight + 2 down.
            for (int j = 0; j < charIndex; j++) {
                drawOutlinedText(g, x + j % perLine * charWidth, y + j / perLine * (fontHeight + 2),
                        s.charAt(j) + "", outlineColor, textColor, anchor);
            }
        }
    }

    public static void drawHandCursor(Graphics g) {
        // frameCounter % 4 / 3 is 1 only when the remainder is 3. So the right half of the hand
        // image shows one frame in four, and the left half shows otherwise.
        int tempX = GameCanvas.frameCounter % 4 / 3 * handImage.getWidth() / 2;
        drawRegionCopy(g, handImage, tempX, 0, handImage.getWidth() / 2, handImage.getHeight(), 0, 120,
                320 - handImage.getHeight() - 5, 17);
    }

    /**
     * Subclasses advance their state here, apart from painting.
     */
    public abstract void update();

    /**
     * Shows three equal cells of the uiImage strip, which is count cells wide, with a frame on the
     * selected cell. Arrows appear when more cells lie to either side. Keys move the frame first
     * and scroll only when it is already at an end of the window.
     */
    public void drawScrollList(Graphics g, int count) {
        if (uiImage == null) {
            System.out.println("ui\u4e3a\u7a7a");
            return;
        }
        if (GameCanvas.pendingKey == 4000) {
            if (selectIndex == 0) {
                // Scrolls back only when the frame sits on the first visible cell.
                scrollPos--;
            } else if (selectIndex > 0) {
                selectIndex--;
            }
            if (scrollPos < 0) {
                scrollPos = 0;
            }
        }
        if (GameCanvas.pendingKey == 5000) {
            if (selectIndex == 2) {
                scrollPos++;
            } else if (selectIndex < 2) {
                selectIndex++;
            }
            // Keeps the window inside the strip. With count 5, scrollPos stops at 2, which shows
            // cells 2 to 4.
            if (scrollPos > count - 3) {
                scrollPos = (byte) (count - 3);
            }
        }
        // left is 120 minus one and a half cell widths minus charWidth, which roughly centres
        // three cells. Cells are spaced one cell width plus charWidth apart.
        drawFrame(g, uiImage.getWidth() / count, uiImage.getHeight(),
                120 - uiImage.getWidth() / count * 3 / 2 - charWidth + selectIndex * (uiImage.getWidth() / count + charWidth), fontHeight);
        if (scrollPos > 0) {
            drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2,
                    120 - uiImage.getWidth() / count * 3 / 2 - charWidth - charWidth, fontHeight + uiImage.getHeight() / 2, 3);
        }
        if (scrollPos < count - 3) {
            drawRegion(g, arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 1,
                    120 - uiImage.getWidth() / count * 3 / 2 - charWidth + (uiImage.getWidth() / count + charWidth) * 3,
                    fontHeight + uiImage.getHeight() / 2, 3);
        }
        for (int i = 0; i < 3; i++) {
            int left = 120 - uiImage.getWidth() / count * 3 / 2 - charWidth;
            int top = fontHeight;
            // Source x of the first visible cell. Each following cell reads one cell width further
            // along the strip.
            int srcX = scrollPos * uiImage.getWidth() / count;
            drawRegionCopy(g, uiImage, srcX + i * uiImage.getWidth() / count, 0, uiImage.getWidth() / count, uiImage.getHeight(), 0,
                    left + i * (uiImage.getWidth() / count + charWidth), top, 0);
        }
    }

    /**
     * Each call moves the curtain 32 pixels left, covering the 272-wide clip area from the right.
     * From 272, it reaches -16 after nine calls and sets wipeLeftDone on the tenth. Once that flag
     * is set, the method draws nothing until it is cleared.
     */
    public void wipeLeft(Graphics g) {
        if (wipeLeftDone) {
            return;
        }
        g.setColor(0);
        g.setClip(0, 0, 272, 320);
        // A solid block from curtainX + 14 plus four thin strips of width 4, 3, 2 and 1 with gaps
        // between them, which makes a ragged leading edge.
        g.fillRect(curtainX + 14, 0, 272, 320);
        g.fillRect(curtainX + 9, 0, 4, 320);
        g.fillRect(curtainX + 5, 0, 3, 320);
        g.fillRect(curtainX + 2, 0, 2, 320);
        g.fillRect(curtainX, 0, 1, 320);
        if (curtainX > -14) {
            curtainX -= 32;
            curtainMoving = true;
        } else {
            wipeLeftDone = true;
            curtainMoving = false;
        }
    }

    /**
     * Mirror of wipeLeft that moves the shared curtainX 32 pixels right per call. From -16 it
     * reaches 272 after nine calls, so a left wipe followed by a right wipe covers the area and
     * then reveals it again.
     */
    public void wipeRight(Graphics g) {
        if (wipeRightDone) {
            return;
        }
        g.setColor(0);
        g.setClip(0, 0, 272, 320);
        g.fillRect(curtainX + 14, 0, 272, 320);
        g.fillRect(curtainX + 9, 0, 4, 320);
        g.fillRect(curtainX + 5, 0, 3, 320);
        g.fillRect(curtainX + 2, 0, 2, 320);
        g.fillRect(curtainX, 0, 1, 320);
        if (curtainX < 272) {
            curtainX += 32;
            curtainMoving = true;
        } else {
            wipeRightDone = true;
            curtainMoving = false;
        }
    }

    /**
     * Draws the current script line. Layout 0 puts the text right of the left figure column, and
     * layout 1 puts it higher and from x 0 at width 120. Nothing is drawn once stepIndex reaches
     * lineCount.
     */
    public void drawStepPanel(Graphics g) {
        if (stepIndex == GameCanvas.storyScript.lineCount) {
            return;
        }
        int[] x = {figureSizes[0][0] + charWidth, 0};
        // For any positive fontHeight, neither y equals 270 - fontHeight, so the grow-in box path
        // of drawTypewriterText is not taken here.
        int[] y = {213 + fontHeight, 213 - 2 * fontHeight};
        int[] TextAlign = {1, 4};
        boolean[] p = {false, true};
        boolean[] isQuickShow = {false, false};
        int[] lineHeight = {2, 2};
        int[] lineWidth = {240 - (figureSizes[0][0] + charWidth + 10), 120};
        // Layout 0 draws figure 0 with the line's expression frame. Otherwise, after the first
        // line, figure 0 is drawn in frame 0 when the script's hasZeroId flag is set.
        if (GameCanvas.storyScript.layout[stepIndex] == 0) {
            drawPartsLayered(g, npcImages[0], npcFrames[0], npcModules[0], GameCanvas.storyScript.expressions[stepIndex], x[0] / 2,
                    y[0] + figureSizes[0][1] - fontHeight / 2, 0);
        } else if (stepIndex != 0 && GameCanvas.storyScript.hasZeroId) {
            drawPartsLayered(g, npcImages[0], npcFrames[0], npcModules[0], 0, x[0] / 2, y[0] + figureSizes[0][1] - fontHeight / 2, 0);
        }
        drawPortrait(g, GameCanvas.storyScript.lineIds[stepIndex]);
        // The layout value of each line indexes these arrays, so it must be 0 or 1. The array
        // passed as height holds 1 or 4.
        drawTypewriterText(g, GameCanvas.storyScript.lines[stepIndex], x[GameCanvas.storyScript.layout[stepIndex]],
                y[GameCanvas.storyScript.layout[stepIndex]], lineWidth[GameCanvas.storyScript.layout[stepIndex]],
                TextAlign[GameCanvas.storyScript.layout[stepIndex]], 6710886, 16777215, 0,
                p[GameCanvas.storyScript.layout[stepIndex]], isQuickShow[GameCanvas.storyScript.layout[stepIndex]],
                lineHeight[GameCanvas.storyScript.layout[stepIndex]]);
    }

    /**
     * Same as drawStepPanel without the left figure, and with the text width fixed at 120 for both
     * layouts.
     */
    public void drawTalkPanel(Graphics g) {
        int[] x = {figureSizes[0][0] + charWidth, 0};
        int[] y = {213 + fontHeight, 213 - 2 * fontHeight};
        int centerX = 120;
        int[] TextAlign = {1, 4};
        boolean[] p = {false, true};
        boolean[] isQuickShow = {false, false};
        int[] lineHeight = {2, 2};
        drawPortrait(g, GameCanvas.storyScript.lineIds[stepIndex]);
        drawTypewriterText(g, GameCanvas.storyScript.lines[stepIndex], x[GameCanvas.storyScript.layout[stepIndex]],
                y[GameCanvas.storyScript.layout[stepIndex]], centerX, TextAlign[GameCanvas.storyScript.layout[stepIndex]], 6710886, 16777215, 0,
                p[GameCanvas.storyScript.layout[stepIndex]], isQuickShow[GameCanvas.storyScript.layout[stepIndex]],
                lineHeight[GameCanvas.storyScript.layout[stepIndex]]);
    }

    /**
     * Draws a speaker portrait at the right edge, at y 214. Id 0 keeps the last speaker on screen
     * in the last expression frame. A non-zero id updates both, and animates the mouth.
     */
    public void drawPortrait(Graphics g, int id) {
        if (id != 0) {
            portraitId = id;
        }
        if (id != 0) {
            portraitFrame = GameCanvas.storyScript.expressions[stepIndex];
        }
        Image image = npcImages[portraitId];
        short[][][] frames = npcFrames[portraitId];
        short[][] modules = npcModules[portraitId];
        // If no speaker has been seen yet (portraitId still 0) and id is 0, nothing is drawn.
        if (id == 0 && portraitId != 0) {
            if (image == null) {
                return;
            }
            drawPartsLayered(g, image, frames, modules, portraitFrame, 240 - figureSizes[portraitId][0] / 2, 214, 0);
        } else if (id != 0) {
            // toggles the mouth frame while the text is being typed
            if (GameCanvas.frameCounter % 2 == 0 && talking) {
                // The offset is 10 for ids 1 to 5 and 1 for the others. Because mouthFrame is
                // cleared after each draw below, the open pose shows on even frames while talking
                // and the closed pose on all other frames.
                if (mouthFrame == 0) {
                    if (id < 6 && id != 0) {
                        mouthFrame = 10;
                    } else {
                        mouthFrame = 1;
                    }
                } else {
                    mouthFrame = 0;
                }
            }
            if (image == null) {
                return;
            }
            drawPartsLayered(g, image, frames, modules, GameCanvas.storyScript.expressions[stepIndex] + mouthFrame,
                    240 - figureSizes[portraitId][0] / 2, 214, 0);
            mouthFrame = 0;
        }
    }

    /**
     * Loads an image through the game object's loader, the same as loadImage.
     */
    public static Image loadSprite(String imageName) {
        return GameMidlet.game.loadImage(imageName);
    }

    // draws every module of one frame of a figure
    public static void drawPartsLayered(Graphics g, Image image, short[][][] frames, short[][] modules, int frame, int x, int y,
            int anchor) {
        // Each part row gives a module index in column 0 and the part's x and y offsets in columns
        // 3 and 6. The module row supplies the source rectangle.
        int length = frames[frame].length;
        for (int i = 0; i < length; i++) {
            short module = frames[frame][i][0];
            // The correction moves a flipped or rotated module back onto the same box. For
            // example, a mirrored part is shifted left by the module's width.
            int[] transform = getTransform(frames, frame, i, module, modules);
            drawRegionCopy(g, image, modules[module][1], modules[module][2], modules[module][3], modules[module][4], transform[0],
                    x + frames[frame][i][3] - transform[1], y + frames[frame][i][6] - transform[2], 0);
        }
    }

    // returns the region transform and the x/y offset it needs, from the part's flip flags
    public static int[] getTransform(short[][][] frames, int frame, int part, int module, short[][] modules) {
        // Returns the Sprite transform constant, then the x and y corrections. The first matching
        // pair of flag columns wins. Columns 1 and 5 give transforms 0 to 3, and columns 2 and 4
        // give 4 to 7. If no pair matches, the result is transform 0 with no offset.
        int[] result = {0, 0, 0};
        if (frames[frame][part][1] == 1 && frames[frame][part][5] == 1) {
            result[0] = 0;
            result[1] = 0;
            result[2] = 0;
        } else if (frames[frame][part][1] == 1 && frames[frame][part][5] == -1) {
            result[0] = 1;
            result[1] = 0;
            result[2] = modules[module][4];
        } else if (frames[frame][part][1] == -1 && frames[frame][part][5] == 1) {
            result[0] = 2;
            result[1] = modules[module][3];
            result[2] = 0;
        } else if (frames[frame][part][1] == -1 && frames[frame][part][5] == -1) {
            result[0] = 3;
            result[1] = modules[module][3];
            result[2] = modules[module][4];
        } else if (frames[frame][part][2] == -1 && frames[frame][part][4] == -1) {
            result[0] = 4;
            result[1] = modules[module][3];
            result[2] = modules[module][4];
        } else if (frames[frame][part][2] == 1 && frames[frame][part][4] == -1) {
            result[0] = 5;
        } else if (frames[frame][part][2] == -1 && frames[frame][part][4] == 1) {
            result[0] = 6;
        } else if (frames[frame][part][2] == 1 && frames[frame][part][4] == 1) {
            result[0] = 7;
        }
        return result;
    }

    /**
     * Both wrappers pass their arguments straight to Graphics.drawRegion.
     */
    public static final void drawRegion(Graphics g, Image image, int srcX, int srcY, int srcW, int srcH, int transform, int x,
            int y, int anchor) {
        g.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, anchor);
    }

    public static final void drawRegionCopy(Graphics g, Image image, int srcX, int srcY, int srcW, int srcH, int transform,
            int x, int y, int anchor) {
        g.drawRegion(image, srcX, srcY, srcW, srcH, transform, x, y, anchor);
    }

    /**
     * Releases the npc images of the current script's speakers. It reads speakerIds from the
     * script now held, so it frees the images loadStage loaded for that same script.
     */
    public void clearPartImages() {
        if (GameCanvas.storyScript == null) {
            return;
        }
        for (int i = 0; i < GameCanvas.storyScript.speakerIds.length; i++) {
            int id = GameCanvas.storyScript.speakerIds[i];
            if (npcImages[id] != null) {
                npcImages[id] = null;
            }
        }
    }

    /**
     * Drops the map, energy-bar and place images so drawMap can load a fresh set.
     */
    public void clearMapImages() {
        if (placeImages != null) {
            for (int i = 0; i < placeImages.length; i++) {
                placeImages[i] = null;
            }
        }
        mapImage = null;
        bloodImage = null;
    }

    /**
     * The first call only loads the images for map index and sets mapLoaded, and draws nothing.
     * Later calls handle keys, then draw the map, the focused place image, the energy bar and the
     * place name.
     */
    public void drawMap(Graphics g, int[][][] mapData, int[][][] positions, int index, String[][] placeNames) {
        GameCanvas.overlayActive = true;
        if (!mapLoaded) {
            clearMapImages();
            bloodImage = loadImage("blood");
            mapImage = loadImage("w" + mapData[index][0][0]);
            placeImages = new Image[mapData[index][1].length];
            for (int i = 0; i < placeImages.length; i++) {
                placeImages[i] = loadImage("c" + mapData[index][1][i]);
            }
            mapLoaded = true;
        } else {
            // Keys 4000 and 5000 step focusIndex through the places with wrap-around, from 0 to
            // last.
            byte last = (byte) (mapData[index][1].length - 1);
            if (GameCanvas.pendingKey == 4000) {
                if (focusIndex > 0) {
                    focusIndex--;
                } else {
                    focusIndex = last;
                }
            } else if (GameCanvas.pendingKey == 5000) {
                if (focusIndex < last) {
                    focusIndex++;
                } else {
                    focusIndex = 0;
                }
            } else if (GameCanvas.pendingKey == 2000) {
                // Map 0 steps by three places on its layout. Tracing key 2000: from 1, -2 plus 8
                // gives 6. From 0, -3 plus 8 gives 5, which is remapped to 8.
                if (index == 0) {
                    focusIndex -= 3;
                    if (focusIndex < 0) {
                        focusIndex += 8;
                        if (focusIndex == 5) {
                            focusIndex = 8;
                        }
                        if (focusIndex > 8) {
                            focusIndex = 0;
                        }
                    }
                } else if (focusIndex > 0) {
                    focusIndex--;
                } else {
                    focusIndex = last;
                }
            } else if (GameCanvas.pendingKey == 3000) {
                if (index == 0) {
                    focusIndex += 3;
                    // Tracing key 3000: from 7, 10 minus 8 gives 2. From 8, 11 minus 8 gives 3,
                    // which is remapped to 0. From 5, the result 8 stays.
                    if (focusIndex > 8) {
                        focusIndex -= 8;
                        if (focusIndex == 3) {
                            focusIndex = 0;
                        }
                    }
                } else if (focusIndex < last) {
                    focusIndex++;
                } else {
                    focusIndex = 0;
                }
            }
            g.setColor(16711680);
            g.drawImage(mapImage, 0, 0, 0);
            // positions[index][focusIndex] gives the top-left corner of the highlighted place
            // image.
            g.drawImage(placeImages[focusIndex], positions[index][focusIndex][0], positions[index][focusIndex][1], 0);
            drawEnergyBar(g, bloodImage);
            // Name box six character widths wide, centred on x 120 near the bottom of the screen.
            drawBox(g, 120 - charWidth * 3, 320 - 2 * fontHeight - fontHeight / 4, charWidth * 6, fontHeight * 3 / 2);
            drawOutlinedText(g, 120, 320 - 2 * fontHeight, placeNames[index][focusIndex], 1722986, 16777215, 17);
        }
    }

    /**
     * Draws the label, a 4-pixel left cap, five 12-pixel segments and a mirrored right cap,
     * followed by "power/maxPower" as text.
     */
    public void drawEnergyBar(Graphics g, Image image) {
        drawOutlinedText(g, 5, fontHeight / 4, "\u7cbe\u529b", 1722986, 16776960, 0);
        drawRegionCopy(g, image, 0, 0, 4, 10, 0, font.stringWidth("\u7cbe\u529b\uff1a"), fontHeight / 2, 0);
        for (int i = 0; i < 5; i++) {
            // The fill is clipped to power * 60 / maxPower pixels. With power 30 and maxPower 60,
            // that is 30 pixels, two and a half segments. The clip is reset before each segment
            // frame, so the frames always draw in full.
            g.setClip(font.stringWidth("\u7cbe\u529b\uff1a") + 4, fontHeight / 2 + 3, power * 60 / maxPower, 4);
            drawRegionCopy(g, image, 16, 0, 12, 4, 0, font.stringWidth("\u7cbe\u529b\uff1a") + 4 + 12 * i, fontHeight / 2 + 3, 0);
            g.setClip(0, 0, 240, 320);
            drawRegionCopy(g, image, 4, 0, 12, image.getHeight(), 0, font.stringWidth("\u7cbe\u529b\uff1a") + 4 + 12 * i,
                    fontHeight / 2, 0);
        }
        // Transform 2 mirrors the left cap for the right end, 60 pixels past the first segment.
        drawRegionCopy(g, image, 0, 0, 4, 10, 2, font.stringWidth("\u7cbe\u529b\uff1a") + 4 + 60, fontHeight / 2, 0);
        g.setColor(16711680);
        drawOutlinedText(g, font.stringWidth("\u7cbe\u529b\uff1a") + 4 + 60 + 12, fontHeight / 4,
                power + "/" + maxPower, 1722986, 16777215, 0);
    }

    public static Image loadImage(String imageName) {
        return GameMidlet.game.loadImage(imageName);
    }

    /**
     * Anchor 3 is horizontal and vertical centre, so the image is centred on 120, 160.
     */
    public void drawImageCenter(Graphics g, Image image) {
        g.drawImage(image, 120, 160, 3);
    }

    public void loadStage(String scriptName) {
        System.out.println(scriptName);
        GameCanvas.storyScript = null;
        GameCanvas.storyScript = new StoryScript(scriptName);
        stepIndex = 0;
        for (int i = 0; i < GameCanvas.storyScript.speakerIds.length; i++) {
            int cId = GameCanvas.storyScript.speakerIds[i];
            npcImages[cId] = loadSprite("n" + cId);
        }
    }

    /**
     * Draws the bevelled box, then frame corners inset by 4 pixels.
     */
    public static void drawFramedBox(Graphics g, int x, int y, int w, int h) {
        drawBox(g, x, y, w, h);
        drawFrame(g, w - 7, h - 8, x + 4, y + 4);
    }

    /**
     * Three nested outline rectangles, then a fill inside them.
     */
    public static void drawBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(13421772);
        g.drawRect(x, y, w, h);
        g.setColor(16777215);
        g.drawRect(x + 1, y + 1, w - 2, h - 2);
        g.setColor(6710886);
        g.drawRect(x + 2, y + 2, w - 4, h - 4);
        g.setColor(13421772);
        g.fillRect(x + 3, y + 3, w - 5, h - 5);
    }

    /**
     * Draws the stats panel. The animated figure sits on a black striped background at the left,
     * and four labelled bars on the right each use four colour strips for one of the first four
     * entries of inventory.stats.
     */
    public void drawStats(Graphics g) {
        // The figure advances one frame every five ticks and wraps to frame 0 after the last.
        if (GameCanvas.frameCounter % 5 == 0) {
            if (figureFrame < figureFrames.length - 1) {
                figureFrame++;
            } else {
                figureFrame = 0;
            }
        }
        String[] p = {"\u5b66\u4e1a:", "\u8fd0\u52a8:", "\u9b45\u529b:", "\u793e\u4ea4:"};
        drawFramedBox(g, 0, 80, 238, 10 + 4 * (fontHeight + 10));
        g.setColor(0);
        g.setClip(3 + charWidth / 2, 90, 37 + charWidth, 4 * (fontHeight + 10) - 10);
        g.fillRect(3 + charWidth / 2, 90, 37 + charWidth, 4 * (fontHeight + 10) - 10);
        g.setColor(26112);
        // Horizontal lines every 4 pixels across the black area. Their count is the area's height
        // divided by 4.
        for (int i = 0; i < (4 * (fontHeight + 10) - 10) / 4; i++) {
            g.drawLine(3 + charWidth / 2, 90 + i * 4, 40 + charWidth * 3 / 2, 90 + i * 4);
        }
        // The clip set above keeps the figure inside the black area until the clip is reset below.
        drawPartsLayered(g, charImage, figureFrames, figureModules, figureFrame, charWidth + 19,
                80 + 4 * (fontHeight + 10) - (4 * (fontHeight + 10) - 100) / 2, 0);
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 4; i++) {
            drawPanel(g, 40 + charWidth * 2, 90 + i * (fontHeight + 10), font.stringWidth("\u54e6\u54c8\u54c8"), fontHeight + 4,
                    6710886, 10066329, 16777215);
            drawOutlinedText(g, 43 + charWidth * 2, 93 + i * (fontHeight + 10), p[i], 3355443, 16750899, 0);
            // Each strip is another call to drawStatBar with the same value, at a different y and
            // height, which builds a shaded bar.
            drawStatBar(g, 52275, i, 90 + i * (fontHeight + 10) + fontHeight / 2 + 1, fontHeight / 2 - 1,
                    GameCanvas.inventory.stats[i]);
            drawStatBar(g, 3407667, i, 90 + i * (fontHeight + 10) + fontHeight / 2 + 2, 1, GameCanvas.inventory.stats[i]);
            drawStatBar(g, 16777215, i, 90 + i * (fontHeight + 10) + fontHeight / 2 + fontHeight / 4, 1,
                    GameCanvas.inventory.stats[i]);
            drawStatBar(g, 39219, i, 90 + i * (fontHeight + 10) + fontHeight - 2, 1, GameCanvas.inventory.stats[i]);
            drawOutlinedText(g, 237 - font.stringWidth("200"), 93 + i * (fontHeight + 10),
                    GameCanvas.inventory.stats[i] + "", 16777215, 0, 0);
        }
    }

    // bar length scales the value against a maximum of 200
    public void drawStatBar(Graphics g, int color, int index, int y, int height, int value) {
        // Bars start right of the label panel. The usable width is what remains before the value
        // text and a 3-pixel gap, times value / 200. If 100 pixels remain and the value is 50, the
        // bar is 25 pixels long. Multiplying first keeps integer precision.
        g.setColor(color);
        g.fillRect(40 + charWidth * 5 / 2 + font.stringWidth("\u54e6\u54c8\u54c8") + 1, y,
                (240 - (40 + charWidth * 5 / 2 + font.stringWidth("\u54e6\u54c8\u54c8") + 1 + 3 + font.stringWidth("200")))
                        * value / 200, height);
    }

    /**
     * Fills the rectangle, then draws lightColor on the top and left edges and darkColor on the
     * bottom and right.
     */
    public void drawPanel(Graphics g, int x, int y, int w, int h, int fillColor, int lightColor, int darkColor) {
        g.setColor(fillColor);
        g.fillRect(x, y, w, h);
        g.setColor(lightColor);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x, y + h);
        g.setColor(darkColor);
        g.drawLine(x, y + h, x + w, y + h);
        g.drawLine(x + w, y, x + w, y + h);
    }

    /**
     * Passes y = 270 - fontHeight so drawTypewriterText takes its grow-in box path.
     */
    public void drawDialog(Graphics g, String s) {
        drawTypewriterText(g, s, 0, 270 - fontHeight, 230, 1, 6710886, 16777215, 0, false, false, 2);
    }

    /**
     * Blocks the calling thread for x milliseconds. An interruption is printed and the wait ends
     * early.
     */
    public void sleep(int x) {
        try {
            Thread.sleep(x);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws 16 cells in a 4x4 grid with the cursor frame, the item icons, the focused item's name
     * and stats[4]. Each element of s is a string holding an icon and name index, 0 to 15, and
     * items fill the cells in order.
     */
    public void drawInventoryGrid(Graphics g, int x, int y, int w, int h, Vector s) {
        // Arrow keys move the cursor by one cell or one row of four, with no wrap. They are
        // ignored while dialogue is typing.
        if (!talking) {
            if (GameCanvas.pendingKey == 4000) {
                if (itemCursor > 0) {
                    itemCursor--;
                }
            } else if (GameCanvas.pendingKey == 5000) {
                if (itemCursor < 15) {
                    itemCursor++;
                }
            } else if (GameCanvas.pendingKey == 2000) {
                if (itemCursor > 3) {
                    itemCursor -= 4;
                }
            } else if (GameCanvas.pendingKey == 3000 && itemCursor < 12) {
                itemCursor += 4;
            }
        }
        g.setClip(0, 0, 240, 320);
        for (int i = 0; i < 16; i++) {
            drawBox(g, x + i % 4 * w, y + i / 4 * h, w, h);
        }
        drawFrame(g, w - 7, h - 8, x + 4 + itemCursor % 4 * w, y + 4 + itemCursor / 4 * h);
        if (s.size() != 0) {
            for (int i = 0; i < s.size(); i++) {
                // Each icon is a 1/16-wide slice of uiImage, chosen by the item's index and inset
                // 3 pixels in its cell.
                drawRegionCopy(g, uiImage, Integer.parseInt((String) s.elementAt(i)) * (uiImage.getWidth() / 16), 0,
                        uiImage.getWidth() / 16, uiImage.getHeight(), 0, x + i % 4 * w + 3, y + i / 4 * h + 3, 0);
            }
        }
        drawBox(g, x, y + 4 * h, w * 4, h);
        g.setColor(0);
        String[] itemNames = {"\u84dd\u8272\u53d1\u5708", " \u4e1d\u8d28\u94b1\u5305", "\u94f6\u8d28\u6212\u6307",
                "\u9ad8\u8ddf\u51c9\u978b", "\u9ad8\u7ea7\u8033\u73af", "\u9ec4\u8272\u624b\u5e15",
                "\u53e4\u5178\u97f3\u4e50\u5178\u85cf", "\u6447\u6eda\u4e4b\u591c\u4e13\u8f91",
                "\u4e0d\u9508\u94a2\u5200\u5177", "\u8fd0\u52a8\u886c\u8863", "\u62a4\u624b\u971c",
                "\u9ad8\u7ea7\u9879\u94fe", "\u6050\u6016\u5c0f\u8bf4", "\u5e03\u5a03\u5a03",
                "\u7231\u60c5\u5c0f\u8bf4", "\u53a8\u623f\u6e05\u6d01\u5dfe"};
        // A name is shown only when the cursor is on a filled cell.
        if (itemCursor < s.size()) {
            drawOutlinedText(g, 120, y + 4 * h + (h - fontHeight) / 4, itemNames[Integer.parseInt((String) s.elementAt(itemCursor))],
                    16777215, 0, 17);
        }
        // stats[4] is printed after a fixed prefix in the bottom-left of the name box.
        drawOutlinedText(g, x + 3, y + 5 * h - fontHeight, "\uffe5\uff1a" + GameCanvas.inventory.stats[4], 16777215, 0, 0);
    }

    /**
     * Vertically centred menu with one row per option and blank rows between them. Keys 2000 and
     * 3000 move the selection, and 6000 closes the menu. With three options, the selected row's
     * text scrolls as a marquee.
     */
    public void drawChoiceMenu(Graphics g, int count, String[] options) {
        if (closed) {
            return;
        }
        // The box height is fontHeight * (2 * count - 1) + 6. For count 3 and fontHeight 16, that
        // is 86, so top is (320 - 86) / 2 = 117.
        int top = (320 - (fontHeight * (count * 2 - 1) + 6)) / 2;
        drawFramedBox(g, 1, top, 236, fontHeight * (count * 2 - 1) + 6);
        if (GameCanvas.pendingKey == 2000) {
            if (selected > 0) {
                // The row being left is reset to its start offset so it shows from its left edge
                // again.
                scrollOffsets[selected] = 234 - fontHeight * 2;
                selected--;
            }
        } else if (GameCanvas.pendingKey == 3000) {
            if (selected < count - 1) {
                scrollOffsets[selected] = 234 - fontHeight * 2;
                selected++;
            }
        } else if (GameCanvas.pendingKey == 6000) {
            scrollOffsets[selected] = 234 - fontHeight * 2;
            closed = true;
        }
        drawHighlight(g, selected, top + fontHeight / 12);
        if (count == 3) {
            // scrolls the selected option text horizontally
            if (scrollOffsets[selected] < GameCanvas.storyScript.optionWidths[GameCanvas.storyScript.order[selected]] + 240 - 6
                    - fontHeight * 2) {
                // The text moves left charWidth / 4 pixels per call. Once the offset passes the
                // option's width plus the clip width, the text has left the clip. Resetting to 0
                // then puts it just past the clip's right edge.
                scrollOffsets[selected] += charWidth / 4;
            } else {
                scrollOffsets[selected] = 0;
            }
        }
        for (int i = 0; i < count; i++) {
            g.setColor(0);
            if (count == 3) {
                // Each row is clipped to width 234 - 2 * fontHeight. The text x is the clip left
                // plus the clip width minus the offset.
                g.setClip(3 + charWidth, top + 3 + fontHeight * i * 2, 234 - fontHeight * 2, fontHeight);
                drawOutlinedText(g, 3 + charWidth - scrollOffsets[i] + (234 - fontHeight * 2), top + 3 + fontHeight * i * 2, options[i],
                        16777215, 0, 0);
            } else {
                g.drawString(options[i], 120, top + 3 + fontHeight * i * 2, 17);
            }
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Same layout as drawChoiceMenu, with centred outlined text and no marquee. Keys are ignored
     * while DatingScreen.inputLocked is set.
     */
    public void drawMenuListSimple(Graphics g, int count, String[] options) {
        if (closed) {
            return;
        }
        int top = (320 - (fontHeight * (count * 2 - 1) + 6)) / 2;
        drawFramedBox(g, 1, top, 236, fontHeight * (count * 2 - 1) + 6);
        if (!DatingScreen.inputLocked) {
            if (GameCanvas.pendingKey == 2000) {
                if (selected > 0) {
                    selected--;
                }
            } else if (GameCanvas.pendingKey == 3000) {
                if (selected < count - 1) {
                    selected++;
                }
            } else if (GameCanvas.pendingKey == 6000) {
                closed = true;
            }
        }
        drawHighlight(g, selected, top + fontHeight / 12);
        for (int i = 0; i < count; i++) {
            drawOutlinedText(g, 120, top + 3 + fontHeight * i * 2, options[i], 16777215, 0, 17);
        }
        g.setClip(0, 0, 240, 320);
    }

    // translucent gradient bar behind the selected row
    public void drawHighlight(Graphics g, int index, int top) {
        // Each strip is fontHeight / 6 rows tall, and each buffer holds one strip.
        int[] outer = new int[232 * (fontHeight / 6)];
        int[] middle = new int[232 * (fontHeight / 6)];
        int[] inner = new int[232 * (fontHeight / 6)];
        for (int i = 0; i < outer.length; i++) {
            outer[i] = -1603888641;
            middle[i] = -1610586471;
            inner[i] = -1610599578;
        }
        // Five strips in outer, middle, inner, middle, outer order make a symmetric band. The rows
        // are 2 * fontHeight apart, matching the menus' row spacing.
        g.drawRGB(outer, 0, 232, 3, top + 3 + index * fontHeight * 2, 232, fontHeight / 6, true);
        g.drawRGB(middle, 0, 232, 3, top + 3 + fontHeight / 6 + index * fontHeight * 2, 232, fontHeight / 6, true);
        g.drawRGB(inner, 0, 232, 3, top + 3 + fontHeight / 3 + index * fontHeight * 2, 232, fontHeight / 6, true);
        g.drawRGB(middle, 0, 232, 3, top + 3 + fontHeight / 2 + index * fontHeight * 2, 232, fontHeight / 6, true);
        g.drawRGB(outer, 0, 232, 3, top + 3 + fontHeight * 2 / 3 + index * fontHeight * 2, 232, fontHeight / 6, true);
    }

    /**
     * Solid bar, stepping one fontHeight per row instead of two.
     */
    public void drawHighlightSimple(Graphics g, int index, int top) {
        g.setColor(13158);
        g.fillRect(3, top + 3 + index * fontHeight, 232, fontHeight);
    }

    /**
     * Three-option form of drawChoiceMenu, with the marquee active.
     */
    public void drawChoices(Graphics g, String[] options) {
        drawChoiceMenu(g, 3, options);
    }

    /**
     * Replaces the script through the two-argument constructor. Unlike loadStage, it leaves
     * stepIndex and the speaker images unchanged.
     */
    public void loadStageSilently(String string) {
        if (GameCanvas.storyScript != null) {
            GameCanvas.storyScript = null;
        }
        if (GameCanvas.storyScript == null) {
            System.out.println(string);
            GameCanvas.storyScript = new StoryScript(string, true);
        }
    }

    /**
     * Draws the soft-key labels at y 315. Anchor 36 is left and bottom, and 40 is right and
     * bottom. Type 1 shows only the menu label, 2 shows both, and 3 shows only the back label.
     */
    public static void drawSoftKeys(Graphics g, byte type) {
        if (softKeyMode == 0) {
            return;
        }
        // Confirm mode takes priority and shows a single left label, whatever the type.
        if (DatingScreen.confirmMode) {
            drawOutlinedText(g, 5, 315, "\u786e\u5b9a", 1722986, 16777215, 36);
            return;
        }
        if (type == 1) {
            drawOutlinedText(g, 5, 315, menuLabel, 1722986, 16777215, 36);
        } else if (type == 2) {
            drawOutlinedText(g, 5, 315, menuLabel, 1722986, 16777215, 36);
            drawOutlinedText(g, 235, 315, backLabel, 1722986, 16777215, 40);
        } else if (type == 3) {
            drawOutlinedText(g, 235, 315, backLabel, 1722986, 16777215, 40);
        }
    }
}
