/*
 * Collects a required player name and optional extra names through an LCDUI form, then saves them
 * and moves to scene 3. render shows a prompt and, once stepIndex is 1, sets showForm; the next
 * update then shows the form with this screen as its command listener. Confirm copies the entered
 * names and sets namesSaved, which the following update turns into record-store writes. Key 8000
 * leaves for scene 2, and key 7000 saves a fixed name and goes to scene 3.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;

public class PlayerInfoScreen extends BaseScreen implements CommandListener {
    public Form form;
    public TextField[] nameFields;
    public Command backCommand;
    public Command confirmCommand;
    public static String[] playerNames;
    public boolean showForm;
    public boolean namesSaved;

    public PlayerInfoScreen() {
        // After release the player is null, so later play calls do nothing until load is called
        // again.
        GameCanvas.music.release();
        softKeyMode = 0;
        form = new Form("资料输入界面");
        nameFields = new TextField[9];
        // Each field holds at most four characters. Field 0 is the required player name and fields
        // 1 to 8 are the optional ones.
        nameFields[0] = new TextField("玩家姓名(必填)", "", 4, TextField.ANY);

        for (int i = 0; i < 8; i++) {
            nameFields[i + 1] = new TextField("女孩姓名(选填)" + (i + 1), "", 4, TextField.ANY);
        }

        backCommand = new Command("返回", Command.BACK, 0);
        confirmCommand = new Command("确认", Command.OK, 1);

        for (int i = 0; i < nameFields.length; i++) {
            form.append(nameFields[i]);
        }

        form.addCommand(backCommand);
        form.addCommand(confirmCommand);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == backCommand) {
            GameMidlet.game.display.setCurrent(GameMidlet.gameCanvas);
            GameCanvas.pendingKey = 0;
        }

        // Only a non-empty first field is accepted, and only the first playerNames.length fields
        // (six) are copied. Empty fields keep whatever playerNames already held.
        if (cmd == confirmCommand && nameFields[0].getString().length() != 0) {
            for (int i = 0; i < playerNames.length; i++) {
                if (nameFields[i].getString().length() != 0) {
                    playerNames[i] = nameFields[i].getString();
                }
            }

            // The writes happen in the next update, on the game loop's thread.
            namesSaved = true;
        }
    }

    public void update() {
        if (showForm) {
            showForm = false;
            form.setCommandListener(this);
            GameMidlet.game.display.setCurrent(form);
        }

        if (namesSaved) {
            namesSaved = false;
            if (GameCanvas.saveData == null) {
                GameCanvas.saveData = new SaveData();
            }

            // Each name goes to record 1 of its own store. saveString skips null slots, so they
            // keep any value saved earlier.
            GameCanvas.saveData.saveString(playerNames[0], "namessss");
            GameCanvas.saveData.saveString(playerNames[1], "g0");
            GameCanvas.saveData.saveString(playerNames[2], "g1");
            GameCanvas.saveData.saveString(playerNames[3], "g2");
            GameCanvas.saveData.saveString(playerNames[4], "g3");
            GameCanvas.saveData.saveString(playerNames[5], "g4");
            GameCanvas.resetKey();
            GameMidlet.game.display.setCurrent(GameMidlet.gameCanvas);
            GameCanvas.changeScene((byte) 3);
        }

        if (GameCanvas.pendingKey == 8000) {
            charIndex = 0;
            textPos = 0;
            stepIndex = 0;
            line1Width = 0;
            overflowWidth = 0;
            typing = true;
            showForm = false;
            GameCanvas.changeScene((byte) 2);
        } else if (GameCanvas.pendingKey == 7000) {
            charIndex = 0;
            textPos = 0;
            stepIndex = 0;
            line1Width = 0;
            overflowWidth = 0;
            typing = true;

            GameCanvas.saveData.saveString("凌一晨", "namessss");
            GameCanvas.resetKey();
            GameCanvas.changeScene((byte) 3);
        }
    }

    public void render(Graphics g) {
        g.setColor(0xFFFFFF);
        g.drawString("返回", (240 - 5), (320 - 5), Graphics.RIGHT | Graphics.BOTTOM);
        g.drawString("跳过", 0, 320, Graphics.LEFT | Graphics.BOTTOM);
        drawOutlinedText(g, 120, 160, "玩家资料输入", 0x666666, 0xFFFFFF, Graphics.HCENTER | Graphics.TOP);

        if (!showForm) {
            drawDialog(g, "输入游戏人物姓名，左键可跳过");
            if (stepIndex == 1) {
                stepIndex = 0;
                showForm = true;
            }
        }
    }

}
