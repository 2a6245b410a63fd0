/*
 * Plays an intro sequence: an opening paragraph typed out and then faded under a black overlay,
 * followed by five image steps. In each image step the picture wipes in, its caption types out,
 * and then it wipes out before the next image loads. subIndex is the shared step counter: render
 * advances it, and update switches to scene 2 once it reaches 6.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class IntroScene extends BaseScreen {

    public int timer = 0;

    public int[] introMapIds   = {9, 30, 31, 32, 25};
    public byte   fadeDirection  = 16;
    public short  alpha    = 0;
    public byte   subIndex     = 0;
    public boolean textDone;

    public IntroScene() {
        softKeyMode         = 0;
        timer           = 0;
        // Equals 240, the same threshold case 0 uses to end the fade.
        alpha         = (short)(256 - fadeDirection);

        pieceImages  = new Image[2];
        GameCanvas.stopLoading();
        loadScene(subIndex);
    }


    public void loadScene(int idx) {

        // Indices past 4 load nothing, so the final loadScene(5) call is a no-op.
        if (idx < introMapIds.length) {
            try {
                // Index 0 builds "/s9.png". A load failure leaves the slot's previous image in
                // place.
                pieceImages[0] = Image.createImage("/s" +introMapIds[idx] + ".png");
            } catch (Exception e) { }
        }

    }



    public void update() {
        // Step 6 is reached only after the fifth caption wipes out. Images are released before the
        // scene change.
        if (subIndex == 6) {

                if(pieceImages != null){
                        for (int i = 0; i < pieceImages.length; i++) {
                            if (pieceImages[i] != null) {
                                pieceImages[i] = null;
                            }
                        }
                }
                pieceImages = null;
                GameCanvas.changeScene((byte) 2);
        }
        timer++;
    }
    
    public void render(Graphics g) {
        switch (subIndex) {

            case 0:
                String script0 = "我是在回忆里……在回忆的年华里寻找你的踪迹,用纯真的年华来忐忑的等待，哪怕只能是回忆……";

                int X0 = 40;
                int Y0 = GameConstants.fontHeight;

                if (quickDone) {
                    // alpha climbs by 16 per frame from 0 (set in the else branch), so 0, 16, …,
                    // 240 draws 15 overlay frames before advancing.
                    if (alpha >= (256 - fadeDirection)) {
                        fadeDirection = (byte)(-fadeDirection);
                        charIndex = 0;
                        quickDone = false;
                        
                        subIndex++;
                        timer = 0;
                    } else {
                        drawTypewriterText(g, script0, X0, Y0, 160, 3, 0x666666, 0xffffff, 0, false, true, 0);
                        // fade the text out with a growing black overlay
                        int v = alpha << 24;
   
                        fillRectArgb(g, 0, GameConstants.fontHeight - 1, 240, 320, v);
                        alpha += fadeDirection;
                        break;
                    }

                } else {
                        
                    drawTypewriterText(g, script0, X0, Y0, 160, 3, 0x666666, 0xffffff, 0, false, true, 0);
                    alpha = 0;
                    fadeDirection = (byte)Math.abs(fadeDirection);
                    curtainX = -14;
                }
                break;

            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                String[] script = {
                    "曾经美丽的校园……",
                    "一张张熟悉的面孔……",
                    "一个个懵懂萌动的故事……",
                    "那是对过往的承诺和缅怀……",
                    "苦乐的往事，淡淡的甘甜，一段美好的记忆……"
                };

                g.drawImage(pieceImages[0], 120, 106, Graphics.TOP | Graphics.HCENTER);
              
                if(!textDone){
                    wipeRight(g);
                    if(wipeRightDone){ 
                        drawCaption(script[subIndex - 1], g);
                    
                    
                        // After the whole caption is typed, the flags reset so the next frames run
                        // the wipe-out branch.
                        if(charIndex == script[subIndex - 1].length()) {
                           
                            charIndex = 0;
                            wipeRightDone = false;
                            textDone = true;
                            sleep(1000);
                        }  
                    }
                } else {
                   
                   wipeLeft(g);
                

                   if(wipeLeftDone){

                        subIndex++;

                    
                        // Images are indexed from 0 while steps start at 1. For example, leaving
                        // step 1 sets subIndex to 2 and loads introMapIds[1] (30) for step 2.
                        loadScene(subIndex-1);
                        textDone = false;
                        wipeLeftDone = false;

            
                    }
                }

                break;

            
        }
    }

    public void drawCaption(String script, Graphics g) {

        drawTypewriterText(g, script,  GameConstants.charWidth, 215, 160, 3, 0x666666, 0xffffff, 0, true, true, 0);

    }

}
