/*
 * Interface that hands implementers a shared random generator, font metrics and month lengths, and
 * requires render(Graphics) and update() methods.
 */
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public interface GameConstants {
    Random random = new Random();
    Font font = Font.getFont(0, 0, 8);
    int charWidth = font.stringWidth("我"); // 获取汉字宽度
    int fontHeight = font.getHeight();

    /**
     * Index 0 is January; February is fixed at 28, so leap years are not covered.
     */
    byte[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    void render(Graphics g);

    void update();
}
