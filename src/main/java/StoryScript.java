/*
 * Builds dialogue data from an encoded script resource named id.bin, falling back to error.bin.
 * readChar masks and decodes UTF-8 characters from it. The first constructor splits the text into
 * '@'-headed entries, each with a five-digit header that yields a speaker id, an expression and a
 * layout. It then collects the distinct speakers. The second constructor reads three option
 * strings, measures their widths and randomly swaps two of them, with order tracking where each
 * one came from. Both constructors substitute fixed name literals with the matching
 * PlayerInfoScreen.playerNames entries through replaceAll.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class StoryScript implements GameConstants {
	public InputStream is;
	public int lineCount;
	public String[] lines;
	public int[] lineIds;
	public int[] expressions;
	public int[] layout;
	public String selectedLine;
	public boolean hasZeroId;
	public Vector idList;
	/**
	 * Ids from lineIds, with later repeats of the first three removed.
	 */
	public int[] speakerIds;
	public String[] options;
	/**
	 * order[i] is the original position of the option now stored in options[i].
	 */
	public int[] order;
	/**
	 * Sum of font.charWidth over every character appended to each option.
	 */
	public int[] optionWidths;
	public boolean flag;

	public StoryScript(String id) {
		hasZeroId = false;
		lines = null;
		lineIds = null;
		expressions = null;
		selectedLine = null;
		layout = null;
		BaseScreen.timer = 0;
		BaseScreen.portraitFrame = 0;
		BaseScreen.portraitId = 0;
		BaseScreen.mouthFrame = 0;
		lineCount = 0;
		optionWidths = new int[] { 0, 0, 0 };
		order = new int[] { 0, 1, 2 };
		flag = false;
		is = this.getClass().getResourceAsStream("/" + id + ".bin");
		if (is == null) {
			is = this.getClass().getResourceAsStream("/error.bin");
		}
		boolean reading = true;
		int ch = 0;
		int lines = 0;
		StringBuffer sb = new StringBuffer();
		// '@' starts a new entry, '*' ends the script, '&' is the player's name
		while (reading) {
			// The test sees the character read in the previous pass, so each '@' is counted after
			// it has been appended. The closing '*' is also appended before the loop ends, and the
			// last entry's parse below stops on it.
			if (ch == 64) {
				++lines;
			}
			try {
				if (ch == 42) {
					is.close();
					reading = false;
					break;
				}
				ch = this.readChar();
				if (ch == 0) {
					continue;
				}
				if (ch == 38) {
					sb.append(PlayerInfoScreen.playerNames[0]);
					continue;
				}
				sb.append((char) ch);
			} catch (Exception e) {
			}
		}
		this.lineCount = lines;
		this.lines = new String[this.lineCount];
		final StringBuffer[] newSBs = new StringBuffer[this.lineCount];
		final StringBuffer[] newIdSBs = new StringBuffer[this.lineCount];
		this.lineIds = new int[this.lineCount];
		this.expressions = new int[this.lineCount];
		this.layout = new int[this.lineCount];
		for (int l = 0; l < newSBs.length; ++l) {
			newSBs[l] = new StringBuffer();
			newIdSBs[l] = new StringBuffer();
		}
		int counter = 0;
		int idCount = 0;
		boolean readingId = false;
		// Each pass of k stops at the '@' that opens entry k, so text read during pass k belongs
		// to entry k-1. The final entry's '@' does not stop the loop, so that entry runs on to
		// '*'.
		for (int k = 0; k < newSBs.length; ++k) {
			int textIndex = k - 1;
			boolean finished = false;
			while (!finished) {
				if (sb.charAt(counter) == '@') {
					++textIndex;
					readingId = true;
					if (textIndex < newSBs.length - 1) {
						finished = true;
					}
				}
				// The five characters after each '@' form its header; the sixth character only
				// ends header reading and is not kept.
				if (readingId) {
					if (sb.charAt(counter) != '@') {
						if (idCount < 5) {
							newIdSBs[textIndex].append(sb.charAt(counter));
							++idCount;
						} else {
							readingId = false;
							idCount = 0;
						}
					}
				} else {
					if (sb.charAt(counter) == '*') {
						finished = true;
					}
					// Spaces are dropped from entry text.
					if (sb.charAt(counter) != '@' && sb.charAt(counter) != '*' && sb.charAt(counter) != ' ') {
						newSBs[textIndex].append(sb.charAt(counter));
					}
				}
				++counter;
			}
		}
		if (this.idList != null) {
			this.idList.removeAllElements();
		}
		this.idList = new Vector();
		for (int i = 0; i < this.lines.length; ++i) {
			// The last two collected characters of each entry are removed before any name
			// substitution.
			newSBs[i].deleteCharAt(newSBs[i].length() - 1);
			newSBs[i].deleteCharAt(newSBs[i].length() - 1);
			this.lines[i] = newSBs[i].toString();
			// Each fixed name literal is replaced only when the matching playerNames slot is set.
			if (PlayerInfoScreen.playerNames[1] != null) {
				this.lines[i] = replaceAll(this.lines[i], "\u82e5\u5357", PlayerInfoScreen.playerNames[1]);
				this.lines[i] = replaceAll(this.lines[i], "\u82e5\u7537", PlayerInfoScreen.playerNames[1]);
			}
			if (PlayerInfoScreen.playerNames[2] != null) {
				this.lines[i] = replaceAll(this.lines[i], "\u53ef\u99a8", PlayerInfoScreen.playerNames[2]);
			}
			if (PlayerInfoScreen.playerNames[3] != null) {
				this.lines[i] = replaceAll(this.lines[i], "\u5b9b\u7af9", PlayerInfoScreen.playerNames[3]);
			}
			if (PlayerInfoScreen.playerNames[4] != null) {
				this.lines[i] = replaceAll(this.lines[i], "\u5c14\u9999", PlayerInfoScreen.playerNames[4]);
			}
			if (PlayerInfoScreen.playerNames[5] != null) {
				this.lines[i] = replaceAll(this.lines[i], "\u591c\u8431", PlayerInfoScreen.playerNames[5]);
			}
			newSBs[i] = null;
			// A header of 12345 yields line id 12, expression 34 and layout 5.
			this.lineIds[i] = Integer.parseInt(newIdSBs[i].toString()) / 1000;
			this.expressions[i] = Integer.parseInt(newIdSBs[i].toString()) / 10 % 100;
			this.layout[i] = Integer.parseInt(newIdSBs[i].toString()) % 10;
			this.idList.addElement(String.valueOf(this.lineIds[i]));
		}
		// One line is picked at random from all the entries.
		this.selectedLine = this.lines[Math.abs(GameConstants.random.nextInt()) % this.lines.length];
		// Each loop removes later copies of the id at position 0, then position 1, then position
		// 2. It restarts the scan after every removal, because j is reset just before its
		// increment. Repeats found only beyond position 2 are kept.
		int j = 1;
		while (j < this.idList.size()) {
			if (this.idList.elementAt(0).equals(this.idList.elementAt(j))) {
				this.idList.removeElementAt(j);
				j = 0;
			}
			++j;
		}
		j = 2;
		if (this.idList.size() > 1) {
			while (j < this.idList.size()) {
				if (this.idList.elementAt(1).equals(this.idList.elementAt(j))) {
					this.idList.removeElementAt(j);
					j = 1;
				}
				++j;
			}
		}
		j = 3;
		if (this.idList.size() > 2) {
			while (j < this.idList.size()) {
				if (this.idList.elementAt(2).equals(this.idList.elementAt(j))) {
					this.idList.removeElementAt(j);
					j = 2;
				}
				++j;
			}
		}
		this.speakerIds = new int[this.idList.size()];
		for (int m = 0; m < this.idList.size(); ++m) {
			this.speakerIds[m] = Integer.parseInt((String) this.idList.elementAt(m));
			if (this.speakerIds[m] == 0) {
				this.hasZeroId = true;
			}
		}
	}

	/**
	 * Each character other than 0, '@' or '*' goes to the option numbered by how many '@' have
	 * been seen so far, and its width is added to that option's total.
	 */
	public StoryScript(String id, final boolean isList) {
		this.order = new int[] { 0, 1, 2 };
		this.optionWidths = new int[] { 0, 0, 0 };
		this.options = new String[3];
		this.flag = false;
		final StringBuffer[] sb = new StringBuffer[3];
		for (int i = 0; i < sb.length; ++i) {
			sb[i] = new StringBuffer();
		}
		this.is = null;
		this.is = this.getClass().getResourceAsStream("/" + id + ".bin");
		if (this.is == null) {
			this.is = this.getClass().getResourceAsStream("/error.bin");
		}
		int ch = 0;
		boolean reading = true;
		int lines = 0;
		while (reading) {
			if (ch == 64) {
				++lines;
			}
			try {
				if (ch == 42) {
					this.is.close();
					reading = false;
					break;
				}
				ch = this.readChar();
				if (ch == 0 || ch == 64 || ch == 42) {
					continue;
				}
				sb[lines - 1].append((char) ch);
				this.optionWidths[lines - 1] += GameConstants.font.charWidth((char) ch);
			} catch (Exception ex) {
			}
		}
		this.is = null;
		for (int j = 0; j < sb.length; ++j) {
			// The last two characters of each option are removed before the name substitutions.
			sb[j].delete(sb[j].length() - 2, sb[j].length());
			this.options[j] = sb[j].toString();
			if (PlayerInfoScreen.playerNames[1] != null) {
				this.options[j] = replaceAll(this.options[j], "\u82e5\u5357", PlayerInfoScreen.playerNames[1]);
				this.options[j] = replaceAll(this.options[j], "\u82e5\u7537", PlayerInfoScreen.playerNames[1]);
			}
			if (PlayerInfoScreen.playerNames[2] != null) {
				this.options[j] = replaceAll(this.options[j], "\u53ef\u99a8", PlayerInfoScreen.playerNames[2]);
			}
			if (PlayerInfoScreen.playerNames[3] != null) {
				this.options[j] = replaceAll(this.options[j], "\u5b9b\u7af9", PlayerInfoScreen.playerNames[3]);
			}
			if (PlayerInfoScreen.playerNames[4] != null) {
				this.options[j] = replaceAll(this.options[j], "\u5c14\u9999", PlayerInfoScreen.playerNames[4]);
			}
			if (PlayerInfoScreen.playerNames[5] != null) {
				this.options[j] = replaceAll(this.options[j], "\u591c\u8431", PlayerInfoScreen.playerNames[5]);
			}
		}
		// r1 and r2 are each 0 to 2 and may be equal, which leaves the order unchanged. For
		// example, r1 = 0 and r2 = 2 gives order {2, 1, 0}.
		final int r1 = Math.abs(GameConstants.random.nextInt() % 3);
		final int r2 = Math.abs(GameConstants.random.nextInt() % 3);
		final int temp = this.order[r1];
		String temp2 = this.options[r1];
		this.order[r1] = this.order[r2];
		this.options[r1] = this.options[r2];
		this.order[r2] = temp;
		this.options[r2] = temp2;
		temp2 = null;
	}

	// Reads one UTF-8 encoded character whose bytes are XORed with 0x3E.
	private int readChar() throws IOException {
		// End of stream returns -1. After the XOR, a byte below 0x80 is the character itself, a
		// 110xxxxx lead reads one continuation byte, and a 1110xxxx lead reads two. Any other lead
		// returns 0, which both constructors skip. For example, a stored 0x7F becomes 0x41.
		int c = 0;
		int temp = this.is.read();
		if (temp == -1) {
			c = -1;
		} else if (((temp ^= 62) & 0x80) == 0x0) {
			c = temp;
		} else {
			if ((temp & 0xE0) == 0xC0) {
				int temp2 = this.is.read();
				c = ((temp & 0x1F) << 6 | ((temp2 ^= 62) & 0x3F));
			}
			if ((temp & 0xF0) == 0xE0) {
				int temp2 = this.is.read();
				int temp3 = this.is.read();
				c = ((temp & 0xF) << 12 | ((temp2 ^= 62) & 0x3F) << 6 | ((temp3 ^= 62) & 0x3F));
			}
		}
		return c;
	}

	public static String replaceAll(final String source, final String search, final String replacement) {
		return replaceAll(source, search, replacement, false);
	}

	/**
	 * Returns source unchanged if any argument is null. Otherwise it copies the text before each
	 * match followed by the replacement and continues after the match, so replaceAll("aXbX", "X",
	 * "Y") gives "aYbY".
	 */
	public static String replaceAll(String source, final String search, final String replacement, final boolean ignoreCase) {
		String result = "";
		if (source == null || search == null || replacement == null) {
			return source;
		}
		if (ignoreCase) {
			final String seLower = search.toLowerCase();
			int index;
			// Matches are found on a lowercased copy, but the prefix is copied from source, so
			// text outside the matches keeps its case.
			while ((index = source.toLowerCase().indexOf(seLower)) != -1) {
				result = result + source.substring(0, index) + replacement;
				source = source.substring(index + seLower.length());
			}
		} else {
			while (source.indexOf(search) != -1) {
				result = result + source.substring(0, source.indexOf(search)) + replacement;
				source = source.substring(source.indexOf(search) + search.length());
			}
		}
		result = result + source;
		return result;
	}

	public void update() {
	}

	public void render(final Graphics g) {
	}
}
