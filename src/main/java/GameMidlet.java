/*
 * Starts the game and loads packed resources for it. The constructor builds the shared GameCanvas,
 * wraps it in a MainCanvas and shows that screen at once. The lifecycle callbacks only drive
 * GameCanvas.music: startApp prefetches and plays it, pauseApp stops it, and destroyApp releases
 * it. Three loaders read binary resources from the JAR: a length-prefixed image (.shy), a ragged
 * byte matrix (.md) and a ragged three-level array of big-endian shorts (.fd).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet implements GameConstants {
	/**
	 * Static handle to the running MIDlet, set in the constructor and cleared by exitGame.
	 */
	public static GameMidlet game;
	public static GameCanvas gameCanvas;
	public Display display;
	public Image splash = null;
	public MainCanvas canvas;

	/**
	 * GameCanvas must exist before MainCanvas, which receives it, and MainCanvas becomes the
	 * visible screen before startApp runs.
	 */
	public GameMidlet() {
		display = Display.getDisplay(this);
		game = this;
		gameCanvas = new GameCanvas();
		canvas = new MainCanvas(this, gameCanvas);
		display.setCurrent(canvas);
	}

	public void update() {

	}

	public void render(Graphics g) {

	}

	public void destroyApp(boolean unconditional) {
		GameCanvas.music.release();
	}

	/**
	 * destroyApp releases the music before notifyDestroyed tells the platform the MIDlet is
	 * finished; the static reference is cleared last.
	 */
	public void exitGame() {
		game.destroyApp(true);
		game.notifyDestroyed();
		game = null;
	}

	/**
	 * Called when the MIDlet is paused; an open soft-key mode also marks the
	 * menu as open before the music is stopped.
	 */
	public void pauseApp() {
		if (BaseScreen.softKeyMode > 0) {
			DatingScreen.menuOpen = true;
		}
		GameCanvas.music.stop();
	}

	public void startApp() throws MIDletStateChangeException {
		GameCanvas.music.prefetch();
		GameCanvas.music.play();
	}

	/**
	 * Loads an image stored as a 4-byte little-endian length followed by the
	 * image data.
	 */
	public Image loadImage(String filename) {
		// The resource path gets a leading slash and a ".shy" suffix; on IOException the stack
		// trace is printed and null is returned.
		Image result = null;
		byte[] buffer = null;
		InputStream os = getClass().getResourceAsStream(
				"/" + filename + ".shy");
		byte[] temp = new byte[4];
		try {
			os.read(temp);
			buffer = new byte[bytesToInt(temp)];
			os.read(buffer);
			result = Image.createImage(buffer, 0, buffer.length);
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * b[0] is the lowest byte, and masking each shifted byte drops sign extension, so {0x10, 0x02,
	 * 0x00, 0x00} gives 0x0210 = 528.
	 */
	public static int bytesToInt(byte[] b) {
		return b[0] & 0x000000FF | b[1] << 8 & 0x0000FF00 | b[2] << 16
				& 0x00FF0000 | b[3] << 24 & 0xFF000000;
	}

	public short[][] loadShortMatrix(String filename) {
		short[][] result = null;
		System.out.println(filename);
		InputStream os = "".getClass().getResourceAsStream(
				"/" + filename + ".md");
		try {
			// One byte gives the row count, then one byte per row gives its length. For example 2,
			// 3, 1 makes rows of 3 and 1 values, and the next four bytes fill them in order, each
			// read as 0 to 255.
			int size = (byte) os.read();
			byte[] length = new byte[size];
			for (int i = 0; i < length.length; i++)
				length[i] = (byte) os.read();
			result = new short[size][];
			for (int i = 0; i < size; i++)
				result[i] = new short[length[i]];
			for (int i = 0; i < length.length; i++) {
				for (int j = 0; j < length[i]; j++)
					result[i][j] = (short)os.read();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally{
			try {
				os.close();
				os = null;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The data is read as big-endian shorts: the group count, then each group's row count, then
	 * every row length in group order, then all the values. Any exception is swallowed and
	 * whatever was built so far is returned.
	 */
	public short[][][] loadShortCube(String filename) {
		short[][][] result = null;
		try {
			InputStream is = "".getClass().getResourceAsStream(
					"/" + filename + ".fd");
			DataInputStream dis = new DataInputStream(is);
			short size = dis.readShort();
			result = new short[size][][];
			short[] length = new short[size];
			int total = 0;
			for (int i = 0; i < length.length; i++) {
				length[i] = dis.readShort();
				total += length[i];
				result[i] = new short[length[i]][];
			}
			short[] height = new short[total];
			for (int i = 0; i < height.length; i++) {
				height[i] = dis.readShort();
			}
			// part walks the flat height array. For example, lengths {2, 1} with heights {4, 0, 2}
			// give group 0 rows of 4 and 0 values and group 1 one row of 2.
			int part = 0;
			for (int k = 0; k < size; k++) {
				for (int i = 0; i < length[k]; i++) {
					result[k][i] = new short[height[part++]];
				}
			}
			for (int k = 0; k < size; k++) {
				for (int i = 0; i < length[k]; i++) {
					for (int j = 0; j < result[k][i].length; j++) {
						result[k][i][j] = dis.readShort();
					}
				}
			}
			is.close();
			dis.close();
		} catch (Exception e) {
		}
		return result;
	}
}
