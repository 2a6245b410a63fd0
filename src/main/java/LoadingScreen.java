import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LoadingScreen extends BaseScreen {
	public Image firstImage;
	public Image secondImage;
	public Image thirdImage;
	public boolean started;
	public short spriteX;
	public short spriteY;

	public LoadingScreen() {
		this.spriteX = 240;
		this.spriteY = -8;
		try {
			this.firstImage = Image.createImage("/0.png");
			this.secondImage = Image.createImage("/1.png");
			this.thirdImage = Image.createImage("/2.png");
		} catch (Exception ex) {
			Image.createImage(1, 1);
			ex.printStackTrace();
		}
		BaseScreen.softKeyMode = 0;
	}

	@Override
	public void update() {
		// Only render sets started, so the scene change waits until at least one paint pass has
		// run.
		if (this.started) {
			if (MainCanvas.soundEnabled) {
				GameCanvas.musicOn = true;
			}
			GameCanvas.changeScene((byte) 8);
		}
	}

	@Override
	public void render(final Graphics g) {
		// Nothing is drawn here; the call only records that a paint pass has happened.
		this.started = true;
	}
}
