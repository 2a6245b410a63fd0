/*
 * Runs a slot-machine minigame, mostly inside render. A prompt dialog and a start menu come first.
 * Then a betting loop lets the player pick one of five symbols (focusIndex) and a bet from 10 to
 * 50, and spin three reels that slow down and stop on whole symbols. Bets and payouts move money
 * in GameCanvas.inventory.stats[4]. winTier counts the reels whose stopped row matches stopPattern
 * for the chosen symbol, and it indexes payoutMultipliers. update only reacts to key 8000,
 * releasing the images and resetting inherited text state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SlotMachineScreen extends BaseScreen{
  public short reelFrames[][][];
  public short reelData[][];
  public int score;
  public int bet = 10;
  public Image reelStrip;
  public Image symbolImage;
  /**
   * Pixels scrolled by each reel; taken modulo the symbol image height, it gives the visible
   * position.
   */
  public int[] reelOffsets = {0, 0, 0};
  public byte reelState = 0;
  /**
   * Pixels each reel moves per frame.
   */
  public byte[] reelSpeeds = {0, 0, 0};
  /**
   * Frames a reel keeps its starting speed before it begins slowing, counted by reelPositions.
   */
  public short[] reelTargets = {0, 0, 0};
  public short[] reelPositions = {0, 0, 0};
  public boolean canSpin = true;
  public boolean showStartPrompt;
  public boolean spinning;
  /**
   * True while reel i is still moving; all three false means the reels are idle.
   */
  public boolean[] reelStopped = {false, false, false};
  public boolean started = false;
  public boolean showResult;
  public boolean broke;
  /**
   * Indexed by winTier. Since the bet is taken before the spin, tier 1 refunds it, tier 2 pays 3
   * times it and tier 3 pays 10 times it.
   */
  public byte[] payoutMultipliers = {0, 1, 3, 10};
  public String promptText;
  /**
   * Symbol row a reel must stop on to count for each focusIndex; focus 1, for example, needs row
   * 4.
   */
  public byte[] stopPattern = {0, 4, 3, 2, 1};
  public byte winTier = 0;
  public SlotMachineScreen() {
    reelStrip = loadSprite("lhj");
    symbolImage = loadSprite("lhjz");
    reelFrames = GameMidlet.game.loadShortCube("lhj");
    reelData = GameMidlet.game.loadShortMatrix("lhj");
    bet = 0;
    bet = 10;
    started = false;
    promptText = "方向键左右可选择押注,方向键上下可选择押金,中键开压,右键随时退出游戏,您是否开始游戏？";
  }
  
   public void update() {  
    if(GameCanvas.pendingKey == 8000) {
      reelStrip = null;
      symbolImage = null;
      charIndex = 0;
      textPos = 0;
      stepIndex = 0;
      started = true;
      line1Width = 0;
      overflowWidth = 0;
      textDone = false;
    } 
    
  }

  public void render(Graphics g) {
    drawPartsLayered(g, reelStrip, reelFrames, reelData, reelState, 120, 160, 0);
    if (!started) {
        // The prompt dialog runs until stepIndex reaches 1, then the menu appears. Choosing the
        // first entry starts the game and clears pendingKey, so the same key press is not also
        // read by the betting input.
        if (showStartPrompt) {
          drawMenuListSimple(g, 2, new String[]{"开始", "取消"});
          if (closed && selected == 0) {
            started = true;
            GameCanvas.pendingKey = 0;
            closed = false;
            showStartPrompt = false;
          } else if (closed && selected == 1) {
            selected = 0;
            closed = false;
            showStartPrompt = false;
          }
        } else {
          drawDialog(g, promptText);
          if(stepIndex == 1) {
            showStartPrompt = true;
            stepIndex = 0;
          }
        }

      }

        if(started) {
        int symbolHeight = symbolImage.getHeight();
        int symbolWidth = symbolImage.getWidth();
        drawFramedBox(g, 80, 161, 80, GameConstants.fontHeight * 2 + 6);
        
        drawOutlinedText(g, 120, 164, "押金:" + bet, 0x666666, 0xFFFFFF, 17);
        drawOutlinedText(g, 120,  164 + GameConstants.fontHeight, "分数:" + score, 0x666666, 0xFFFFFF, 17);
        drawOutlinedText(g, 120, 213 + GameConstants.fontHeight * 2, "剩余金钱：" + GameCanvas.inventory.stats[4], 0xFFFFFF, 0x000000, 17);
        // The five symbols are the rows of symbolImage, placed charWidth + 3 + width apart, with a
        // frame drawn at the focused slot.
        for(int i = 0; i < 5; ++i) {
          drawFrame(g, symbolWidth, symbolHeight / 5, focusIndex * (GameConstants.charWidth + 3 + symbolWidth) + GameConstants.charWidth, GameConstants.fontHeight);
          drawRegionCopy(g, symbolImage, 0, i * (symbolHeight / 5), symbolWidth, symbolHeight / 5, 0, i * (GameConstants.charWidth + 3 + symbolWidth) + GameConstants.charWidth, GameConstants.fontHeight, 0);
        }
          if(showResult) {
            String sp = "";
            if(winTier == 0) {
              sp = "很遗憾，您失去了" + bet + "金币！";
            }else if(winTier == 1) {
              sp = "恭喜您中了三等奖，您获得了" + bet + "金币";
            }else if(winTier == 2) {
              sp = "恭喜您中了二等奖，您获得了" + bet * 3 + "金币";
            }else {
              sp = "恭喜您中了一等奖,您获得了" + bet * 10 + "金币";
            }
            drawDialog(g, sp);
            if(stepIndex == 1) {
              stepIndex = 0;
              showResult = false;
              // Payout is multiplier × bet; with a bet of 20 and tier 2, 60 coins are added and
              // score rises by 3.
              GameCanvas.inventory.stats[4] += payoutMultipliers[winTier] * bet;
              score += payoutMultipliers[winTier];
              winTier = 0;
            }
          }else if(broke) {
          String sp = "非常抱歉！您没有足够的金币，右键随时退出游戏。";
          drawDialog(g, sp);
          if(stepIndex == 1) {
            stepIndex = 0;
            broke = false;
          }
        }else if (canSpin) {
           // Keys 4000 and 5000 move focus within 0 to 4, and keys 2000 and 3000 change the bet in
           // steps of 10 between 10 and 50.
           if(GameCanvas.pendingKey == 4000) {
              if (focusIndex > 0)
                focusIndex--;
            } else if (GameCanvas.pendingKey == 5000) {
              if (focusIndex < 4)
                focusIndex++;
            } else if(GameCanvas.pendingKey == 2000) {
              if(bet < 50)
               bet += 10;
            }else if(GameCanvas.pendingKey == 3000) {
              if(bet > 10)
                bet -= 10;
            }else if(GameCanvas.pendingKey == 6000) {
              if(GameCanvas.inventory.stats[4] >= bet) {
              for(int i = 0; i < 3; ++i) {
                // Start speed is symbolHeight / 10 minus randomRange(0, 2). The full-speed period
                // is between 2 and 5 symbol heights of frames.
                reelSpeeds[i] = (byte) ((byte) (symbolHeight / 10) - randomRange(0, 2));
                reelStopped[i] = true;
                reelTargets[i] = (short)randomRange(symbolHeight * 2, symbolHeight * 5);
              }
              reelState = 1;
              
              
                spinning = true;
                GameCanvas.inventory.stats[4] -= bet;
              } else {
                 broke = true;
              } 
            }
        }
        // A moving reel counts frames up to its target, then loses 1 px of speed per frame down to
        // 1. At speed 1 it stops once its offset is a multiple of the row height (symbolHeight /
        // 5), so it rests on a whole symbol.
        for (int i = 0; i < 3; i++) {
          if (reelStopped[i]) {
            if (reelPositions[i] < reelTargets[i])
            reelPositions[i]++;
            else {
              if (reelSpeeds[i] > 1) {
                reelSpeeds[i]--;
              }
            }
            reelOffsets[i] += reelSpeeds[i];
            if(reelSpeeds[i] == 1) {
              if((reelOffsets[i] % (symbolHeight / 5)) == 0) {
                reelStopped[i] = false;
                reelPositions[i] = 0;
              }
            }
          }
            // Each reel shows a 16 px window at x 89 + 24 i. The strip is drawn twice, one symbol
            // height apart, so the wrap-around point is always filled.
            g.setClip(89 + i * 24, 122, symbolImage.getWidth(), 16);
            g.drawImage(symbolImage, 89 + i * 24, 122 - (symbolHeight - (Math.abs(reelOffsets[i]) % symbolHeight)), 0);
            g.drawImage(symbolImage, 89 + i * 24, 122 - (symbolHeight - (Math.abs(reelOffsets[i]) % symbolHeight)) + symbolHeight, 0);
            g.setClip(0, 0, 240, 320);
           }
           // Input is allowed only while all reels are idle. After a spin, each reel whose row
           // (offset mod height) / (height / 5) equals the target adds one tier, so two matching
           // reels give tier 2.
           if (reelStopped[0] == reelStopped[1] && reelStopped[1] == reelStopped[2] && reelStopped[2] == false) {
            canSpin = true;
            reelState = 0;
            if(spinning) {
              for(int i = 0; i < 3; ++i) {
                if((Math.abs(reelOffsets[i]) % symbolHeight) / (symbolImage.getHeight() / 5) == stopPattern[focusIndex]) {
                  winTier++;
                }
              }
              spinning = false;
              showResult = true;

            }

           }else canSpin = false;
        }
  }
}
