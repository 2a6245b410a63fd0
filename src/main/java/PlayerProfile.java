/*
 * Stores a fixed profile for one of five player types, set by the constructor from a type number;
 * the render and update methods do nothing.
 */
import javax.microedition.lcdui.Graphics;

public class PlayerProfile implements GameConstants {
  public byte typeIndex;
  public short level;
  public String ageText;
  public String heightText;
  /**
   * Cases 0 to 4 set level to 0, typeIndex to t, and fixed height and age texts. Any other t
   * matches no case, so both strings stay null.
   */
  public PlayerProfile(int t) {
    
    switch (t) {
      case 0:
      level = 0;
       typeIndex = 0;
       heightText = "1.70米";
       ageText = "19岁";
       break;
      case 1:
        level = 0;
        typeIndex = 1;
        ageText = "18岁";
        heightText = "1.68米";
        break;
       case 2:
        level = 0;
        typeIndex = 2;
        heightText = "1.71米";
        ageText = "20岁";
        break;
        case 3:
        level = 0;
        typeIndex = 3;
        heightText = "1.67米";
        ageText = "19岁";
        break;
        case 4:
        level = 0;
        typeIndex = 4;
        heightText = "1.74米";
        ageText = "21岁";
        break;
    }
  }
  public void render(Graphics g) {
  }
  public void update() {
  }
}
