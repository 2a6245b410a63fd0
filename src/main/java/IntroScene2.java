/*
 * Plays an animated title sequence and then a sideways carousel menu. The constructor starts
 * music, loads sprite data, three background layers and a title image, and fills a tinted overlay
 * buffer. render moves phase through 0 (title opens from its middle), 1 (scene scrolls down), 2
 * (overlay widens) and 3 (carousel takes input), reading GameCanvas.pendingKey each frame.
 * Confirming a carousel entry sets the inherited loaded flag, and update then acts once on
 * menuIndex: it changes scene, opens a link, or raises the text, music or exit overlays. The text
 * overlays rely on wrapText filling the shared static textLines and lineCount, which render clears
 * when the overlay is closed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScene2 extends BaseScreen {
  public Image reelImage = null;
  public Image slideImage;
  public short runFrames[][][];
  public short runData[][];
  public short f3Frames[][][];
  public short f3Data[][];
  /**频帧缓冲*/
  public int[] frameBuffer;
  public static boolean nameEntered;
  /**画幕最顶端坐标*/
  public short scrollOffset = 0;
  public int slideOffset = 0;
  /**
   * Half the height of the clip window that reveals the title in phase 0; it grows by 6 per frame.
   */
  public int dropHeight = 0;
  /**播放状态*/
  public byte phase = 0;
  /**可见宽度*/
  public int visibleWidth;
  public Image[] backgroundLayers;
  /**
   * Advanced only on frames where frameCounter is a multiple of 20, and reset to 0 after the last
   * f3Frames index.
   */
  public byte frameIndex;
  public boolean showPromo;
  public boolean showExitDialog;
  public Image dialogImage = null;
  /**
   * Carousel entry from 0 to 6; it picks both the row of reelImage that is drawn and the action
   * update performs.
   */
  public int menuIndex = 0;
  public byte animTick = 0;
  /**
   * Added to animTick to give the run sprite frame, and reset to 0 on every frame the carousel
   * moves.
   */
  public byte animBase = 0;
  public Image titleImage;
  /**
   * Horizontal shift of the carousel entry from visibleWidth / 2; travelled counts how far the
   * current scroll has gone.
   */
  public short reelOffsetX = 0;
  public short travelled = 0;
  public boolean scrollingRight;
  public boolean scrollingLeft;
  public boolean showDeveloperInfo;
  public boolean showIntroText;
  public boolean needsRedraw = true;
  public boolean showMusicSettings;
  public boolean ready;
  public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  public static String introText = "玩家可以在虚拟的校园里以及校园的周边交朋友，约会。游戏里有大量的人物以及丰富的故事情节,并有游戏厅功能，方便玩家转换心情。^方向键,2,4,6,8键选择,左软键呼出菜单,中键和5键确定。^";
  public String developerInfo = "开发商：^示例软件工作室^公司名称：^样例互娱集团^简称：^样例互娱^客服邮箱：^service@studio.example^客服电话：^000-00000000^";
  public String[] developerLines = new String[]{"开发商：", "示例软件工作室", "公司名称：", "样例互娱集团", "简称：", "样例互娱", "客服邮箱：", "service@studio.example", "电话：", "000-00000000"};
  /**
   * Shared output of wrapText, with room for 600 lines; lineCount is how many are filled.
   */
  public static String[] textLines = new String[600];
  public static int lineCount = 0;

  //载入过程
  public IntroScene2() {
    // The title music is started only when no player has been created yet.
    if (GameCanvas.music.player == null) {
      GameCanvas.music.load("music0.mid");
      GameCanvas.music.play();
    }
    visibleWidth = 0;
    runFrames = GameMidlet.game.loadShortCube("run");
    runData = GameMidlet.game.loadShortMatrix("run");

    f3Frames = GameMidlet.game.loadShortCube("f3");
    f3Data = GameMidlet.game.loadShortMatrix("f3");
    ready = true;
    // Layer order matters: render stacks layer 0 at the bottom and each later layer above it, and
    // phase 1 scrolls until the scene has moved by the height of layer 2.
    backgroundLayers = new Image[3];
    for (int i = 0; i < backgroundLayers.length; ++i) {
      backgroundLayers[i] = GameMidlet.game.loadImage("f" + i);
    }
    titleImage = GameMidlet.game.loadImage("fp");
    GameCanvas.stopLoading();
    // 320 x 240 ints cover the widest overlay drawOverlay can draw, 240 columns by 320 rows.
    frameBuffer = new int[320*240];
    for (int i = 0; i < frameBuffer.length; i++)
    frameBuffer[i] = 0x22FF00FF;
    GameCanvas.resetPending = true;
    softKeyMode = 0;
  }

  public void update() {
      // loaded is set only by render in phase 3 and is cleared at the end, so each confirmation
      // runs exactly one case.
      if (loaded ) {
        switch (menuIndex) {
           case 0:
             GameCanvas.changeScene((byte) 9);
             frameBuffer = null;
             break;
           case 1:
              // With a stored name record the game resumes in scene 3; without one it goes to
              // scene 9, the same as entry 0.
              if (GameCanvas.saveData.hasRecord("namessss", 1)) {
                nameEntered = true;
                GameCanvas.changeScene((byte)3);
              } else {
                GameCanvas.changeScene((byte)9);
              }
              frameBuffer = null;
              break;
           case 2:
              // Any exception from the request is swallowed, so a failed link leaves the menu
              // running.
              try {
                GameMidlet.game.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
                GameMidlet.game.notifyDestroyed();
              } 
              catch(Exception ex){}
              break;
           case 3:
              wrapText(introText, 200);
              showIntroText = true;
              break;
           case 4:
              wrapText(developerInfo, 200);
              showDeveloperInfo = true;
              break;
           case 5:
              showMusicSettings = true;
              break;
           case 6:
              // A second confirmation while the exit dialog is already open moves on to the
              // promotion screen.
              if (showExitDialog == false)
                showExitDialog = true;
              else
                showPromo = true;
              break;
        }
        loaded = false;
      }
  }
  public void render(Graphics g) {
    g.setClip(0, 0, 240, 340);
    // Layer i is drawn with its bottom edge at 320 - height * i + scrollOffset; with 100 px layers
    // and no scroll, layer 0 starts at y 220, layer 1 at 120 and layer 2 at 20. Layers set to null
    // are skipped.
    for (int ij = 0; ij < backgroundLayers.length; ++ij) {
      if (backgroundLayers[ij] != null) 
      g.drawImage(backgroundLayers[ij], 0, 320 - backgroundLayers[ij].getHeight() * (ij+1) + scrollOffset, 0);
    }
    switch (phase) {
      case 0:
        // The clip is centred on the title's middle and is 2 * dropHeight tall. For a 60 px title,
        // dropHeight goes 0, 6, … 30 and the title is fully shown on the frame phase becomes 1.
        g.setClip(120 - titleImage.getWidth() / 2, 320 - titleImage.getHeight() / 2 - dropHeight, titleImage.getWidth(), dropHeight * 2);
        g.drawImage(titleImage, 120, 320 - titleImage.getHeight() + scrollOffset, Graphics.HCENTER | Graphics.TOP);
        if (dropHeight < titleImage.getHeight() / 2) {
          dropHeight += 6;
        } else {
          phase++;
        }
        break;
      case 1:
        g.setClip(0, 0, 240, 320);
        g.drawImage(titleImage, 120, 320 - titleImage.getHeight() + scrollOffset, Graphics.HCENTER | Graphics.TOP);
        // When the scroll ends, the bottom layer and the title are released, and the slide and
        // carousel images are loaded; a failed load is ignored and leaves the field null.
        if (scrollOffset < backgroundLayers[2].getHeight()) {
          scrollOffset+= 4;
        } else {
          phase++;
          if(backgroundLayers[0] != null) {
            backgroundLayers[0] = null;
          }
          titleImage = null;
          try {
            slideImage = Image.createImage("/f3.png");
            reelImage = Image.createImage("/fc.png");
          }
          catch (Exception ex) {

          }
        }
        break;
        // Phases 2 and 3 share drawing. While a text or music overlay is open, the overlay width,
        // the slide and frameIndex all stay frozen.
        case 2:
          case 3:
          drawOverlay(g);
          if (!(showDeveloperInfo || showIntroText || showMusicSettings)) {
          // The width grows 15 px per frame, so it reaches 240 after 16 frames.
          if (visibleWidth < 240) {
            visibleWidth += 15;
            if (visibleWidth > 240) {
              visibleWidth = 240;
            }
          }
          else {
            phase = 3;
          }
          // The else pairs with the inner if, so frameIndex wraps to 0 only on a 20th frame.
          if (GameCanvas.frameCounter % 20  == 0)
            if(frameIndex < f3Frames.length - 1)
            ++frameIndex;
          else
            frameIndex = 0;
          // The slide centre sits at visibleWidth - 125, so it enters from the left edge in step
          // with the overlay and ends at x 115.
          g.drawImage(slideImage, -120 + visibleWidth - 5, 80 - slideImage.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
        }
        if(showIntroText) {
          if(GameCanvas.pendingKey == 8000) {
            showIntroText = false;
            needsRedraw = true;
            for (int l = 0; l < textLines.length; ++l) 
            textLines[l] = null;
            lineCount = 0;

          }

          for (int l = 0; l < lineCount; ++l) {
            drawOutlinedText(g, 10, (GameConstants.fontHeight) * l, textLines[l], 0xFF4EB3, 0xFFFFFF, 0);
          }
          drawOutlinedText(g, 235, 315, "返回", 0xFF4EB3, 0xFFFFFF, Graphics.RIGHT | Graphics.BOTTOM);
          break;
        }else if(showDeveloperInfo) {
          if(GameCanvas.pendingKey == 8000) {
            showDeveloperInfo = false;
             needsRedraw = true;
             for(int l = 0; l < textLines.length; ++l)
             textLines[l] = null;
             lineCount = 0;
          }
          for (int l = 0; l < lineCount; ++l) {
            drawOutlinedText(g, 10, (GameConstants.fontHeight) * l, textLines[l], 0xFF4EB3, 0xFFFFFF, 0);
          }
          drawOutlinedText(g, 235, 315, "返回", 0xFF4EB3, 0xFFFFFF, Graphics.RIGHT | Graphics.BOTTOM);
          break;
        }else if(showMusicSettings) {
          if(GameCanvas.pendingKey == 8000) {
            showMusicSettings = false;
          }
          // Keys 6000 and 7000 toggle music: turning it off stops the player, and turning it on
          // prefetches and plays again.
          if(GameCanvas.pendingKey == 6000 || GameCanvas.pendingKey == 7000) {
            if(GameCanvas.musicOn) {
              GameCanvas.musicOn = false;
              GameCanvas.music.stop();
            }else if(!GameCanvas.musicOn){
              GameCanvas.musicOn = true;
              GameCanvas.music.prefetch();
              GameCanvas.music.play();

            }
          }
          String sp = "音乐：开";
          if(!GameCanvas.musicOn) {
            sp = "音乐：关";
          }
          drawOutlinedText(g, 120, GameConstants.fontHeight * 2, sp, 0xFF4EB3, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);

          drawOutlinedText(g, 0, 315, "选择", 0xFF4EB3, 0xFFFFFF, Graphics.LEFT | Graphics.BOTTOM);

          drawOutlinedText(g, 235, 315, "返回", 0xFF4EB3, 0xFFFFFF, Graphics.RIGHT | Graphics.BOTTOM);
          break;
        }else if(phase == 3) {
          // Key 5000 starts a rightward scroll and key 4000 a leftward one; each is ignored while
          // the other is running.
          if(GameCanvas.pendingKey == 5000 && !scrollingLeft) {
            scrollingRight = true;
          }else if(GameCanvas.pendingKey == 4000 && !scrollingRight)
          {
            scrollingLeft = true;
          }
          if(scrollingRight) {
            // The carousel moves 32 px per frame. Once it passes 120 + w / 2 it wraps to the left
            // side showing the next entry. The scroll ends after 240 + w px, with the offset back
            // at 0. For w = 80 that is 10 frames.
            if(travelled < 240 + reelImage.getWidth()) {
              reelOffsetX += 32;
              travelled += 32;
              animBase = 0;
              if(reelOffsetX > 120 + reelImage.getWidth() / 2) {
                reelOffsetX = (short) -(120 + reelImage.getWidth() / 2);
                // Entry 5 is stepped over and 6 wraps to 0, so the visible cycle is 0, 1, 2, 3, 4,
                // 6.
                menuIndex++;
                // entry 5 is skipped in the carousel
                if(menuIndex == 5) {
                  menuIndex++;
                }
                if(menuIndex > 6) {
                  menuIndex = 0;
                }
              }
            }else {
              reelOffsetX = 0;
              travelled = 0;
              scrollingRight = false;
            }
          }
          else if(scrollingLeft) {
            if(travelled < 240 + reelImage.getWidth()) {
              reelOffsetX -= 32;
              travelled += 32;
              animBase = 0;
              // Leftward scrolling mirrors this: it wraps to x 240, steps back over entry 5, and
              // wraps from 0 to 6.
              if(reelOffsetX < -(120 + reelImage.getWidth() / 2)) {
                reelOffsetX = 240;
                menuIndex--;
                if(menuIndex == 5)
                menuIndex--;
                if(menuIndex < 0)
                menuIndex = 6;
                }
                }
                else {
                  reelOffsetX = 0;
                  travelled = 0;
                  scrollingLeft = false;
                }
            }
            // Confirming sets loaded, so the next update call performs the action for the current
            // menuIndex.
            if(GameCanvas.pendingKey == 6000 || GameCanvas.pendingKey == 7000) {
              loaded = true;
            }
          }
            // animTick cycles 0 to 5, giving the runner sprites six frames.
            if(animTick < 5) {
              ++animTick;
            }else {
              animTick = 0;
            }
            // reelImage stacks 7 equal rows, one per entry. With a height of 140, entry 3 is the
            // 20 px row starting at y 60. The two runners are drawn 20 px outside its left and
            // right edges.
            drawRegion(g, reelImage, 0, menuIndex * reelImage.getHeight() / 7, reelImage.getWidth(), reelImage.getHeight() / 7, 0, visibleWidth / 2 + reelOffsetX, 320 - reelImage.getHeight() / 3, Graphics.HCENTER | Graphics.TOP);
            BaseScreen.drawPartsLayered(g, GameCanvas.loadingImage, runFrames, runData, animTick + animBase, visibleWidth / 2 + reelOffsetX - reelImage.getWidth() / 2 - 20, 320 - reelImage.getHeight() / 7, 0);
            BaseScreen.drawPartsLayered(g, GameCanvas.loadingImage, runFrames, runData, animTick + animBase, visibleWidth / 2 + reelOffsetX + reelImage.getWidth() / 2 + 20, 320 - reelImage.getHeight() / 7, 0);
            break;
        }

        if(showExitDialog) {
          // The dialog image is loaded lazily on first use and then shared with the promotion
          // screen.
          if (dialogImage == null) {
            try {
              dialogImage = Image.createImage("/last.png");
            } catch (Exception ex) {}
            
          }
          g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(0xFFFFFF);
         g.drawImage(dialogImage, 120 - dialogImage.getWidth() / 2, 160 - dialogImage.getHeight() / 2, 0);
         g.drawString("确认退出",120, 106, Graphics.HCENTER | Graphics.TOP);
         g.drawString("是", 0, 320 - GameConstants.fontHeight, 0);
         g.drawString("否", 240 - smallFont.stringWidth("退出"), 320 - GameConstants.fontHeight, 0);
        }

        if(showPromo) {
          if(dialogImage == null) {
            try {
              dialogImage = Image.createImage("/last.png");
            }catch(Exception ex) {

            }
          }
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         g.setColor(0xFFFFFF);
         g.drawImage(dialogImage, 120 - dialogImage.getWidth() / 2, 160 - dialogImage.getHeight() / 2, 0);
         g.drawString("更多精彩游戏",120, 106, Graphics.HCENTER | Graphics.TOP);
         g.drawString("尽在游戏频道", 120,  106 + GameConstants.fontHeight + 3, Graphics.HCENTER | Graphics.TOP);
         g.drawString("portal.example", 120, 106 + (GameConstants.fontHeight + 3)* 2, Graphics.HCENTER | Graphics.TOP);
         g.drawString("确定", 0, 320 - GameConstants.fontHeight, 0);
         g.drawString("退出", 240 - smallFont.stringWidth("退出"), 320 - GameConstants.fontHeight, 0);

         
         // Key 7000 opens the channel link and then exits whether or not that succeeded; key 8000
         // exits directly.
         if(GameCanvas.pendingKey == 7000) {
           try {
           GameMidlet.game.platformRequest("http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel");
           GameMidlet.game.notifyDestroyed();
           } 
           catch(Exception ex){}
           GameMidlet.game.exitGame();
         }else if(GameCanvas.pendingKey == 8000) { 
          GameMidlet.game.exitGame();
         }
        }

      // Exit dialog keys are read after drawing: 7000 moves on to the promotion screen and 8000
      // closes the dialog.
      if(showExitDialog) {
        if(GameCanvas.pendingKey == 7000) {
          showPromo = true;
        }else if(GameCanvas.pendingKey == 8000) {
          showExitDialog = false;
        }
      }

    }
    public void drawOverlay(Graphics graphics) {
    // Draws the first visibleWidth columns of 320 rows with alpha, using visibleWidth as the row
    // stride.
    graphics.drawRGB(frameBuffer, 0, visibleWidth, 0, 0, visibleWidth, 320, true);
    }
    /**
     * Splits src into lines no wider than boundWidth in smallFont and appends them to textLines
     * starting at lineCount. A '^' ends a line and is consumed. A line that would overflow is
     * stored, and the overflowing character starts the next line. Text after the last '^' or
     * overflow is never stored, which is why both texts end with '^'. For example, developerInfo
     * yields "开发商：" as its first line.
     */
    public static void wrapText(String src, int boundWidth) {

            StringBuffer buf  = new StringBuffer();
            int totalLength = 0;
            int wordLength = 0;
            while(totalLength + wordLength < src.length() ) {
                if( (smallFont.substringWidth(src, totalLength, wordLength+1) <= boundWidth) && (src.charAt(totalLength + wordLength) != '^') ) {
                    buf.append(src.charAt(totalLength + wordLength));
                    wordLength++;
                }
                else if((src.charAt(totalLength + wordLength) == '^') && (wordLength == 1)) {
                    buf.delete(buf.length() - 1, buf.length());
                    buf.append(src.charAt(totalLength + wordLength));
                    buf.delete(0, buf.length());
                    wordLength++;
                } 
                else if(src.charAt(totalLength + wordLength) == '^') {
                    textLines[lineCount++] = buf.toString();
                    buf.delete(0, buf.length());
                    totalLength += wordLength + 1;
                    wordLength = 0;
                }
                else {
                    textLines[lineCount++] = buf.toString();
                    buf.delete(0, buf.length());
                    totalLength += wordLength;
                    wordLength = 0;
                }
            }
    }
}
