/*
 * Coin-operated aiming mini-game drawn over a background sprite. Its render method is also its
 * state machine. While inactive it shows a purchase dialog and a two-item menu that trades 20 of
 * inventory.stats[4] for 5 plays. While active, a marker sweeps sideways, a held key charges a
 * power gauge, and releasing it fires a shot that rises to the charged height. A hit near the
 * centre pays 10 coins. update clears sprites and inherited text state when pendingKey is 8000.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HitBarPanel extends BaseScreen {
	public Image background;
	public Image[] frames;
	public Image base;
	public int width;
	public int height;
	/**
	 * Plays left in the current purchase; set to 5 on buying and decremented after each scored
	 * shot.
	 */
	public byte remainingPlays;
	public boolean active;
	public boolean won;
	public boolean showingPrompt;
	public boolean notEnoughCoins;
	public int stepX;
	public int stepY;
	public int startX;
	public int baseY;
	/**
	 * Horizontal distance of the marker from startX, swept between 0 and width.
	 */
	public byte offset;
	/**
	 * 0 and 1 sweep right and left, 2 charges power, and 3 flies the shot.
	 */
	public byte phase;
	public byte speed;
	public byte frameIndex;
	public int x;
	public int shotHeight;
	public int powerMax;
	public byte yOffset;

	public HitBarPanel() {
		this.background = null;
		this.stepX = 20;
		this.stepY = 20;
		this.speed = 0;
		this.frameIndex = 0;
		this.x = 0;
		this.background = loadSprite("fb");
		(this.frames = new Image[2])[0] = loadSprite("fbs1");
		this.frames[1] = loadSprite("fbs2");
		this.base = loadSprite("fbb");
		this.height = this.background.getHeight();
		this.width = this.background.getWidth();
		this.stepX = this.width / 10;
		this.stepY = this.height / 10;
		// Centres the bar art on the same 120, 160 point where the background is drawn with anchor
		// 3 (HCENTER | VCENTER). baseY sits half the background height below that point plus a
		// quarter of the base sprite height.
		this.startX = 120 - this.width / 2;
		this.baseY = 160 + this.height / 2 + this.base.getHeight() / 4;
		this.speed = 4;
		this.x = this.startX;
		this.active = false;
		this.remainingPlays = 0;
		this.showingPrompt = false;
	}

	@Override
	public void update() {
		// Drops every sprite reference and resets the inherited loading flags and text-layout
		// counters.
		if (GameCanvas.pendingKey == 8000) {
			this.wipeLeftDone = false;
			this.loaded = false;
			this.frames[0] = null;
			this.frames[1] = null;
			this.frames = null;
			this.background = null;
			this.base = null;
			this.charIndex = 0;
			this.textPos = 0;
			this.stepIndex = 0;
			this.line1Width = 0;
			this.overflowWidth = 0;
		}
	}

	@Override
	public void render(final Graphics g) {
		g.drawImage(this.background, 120, 160, 3);
		if (!this.active) {
			if (!this.showingPrompt) {
				// Each dialog branch advances once stepIndex reads 1 and sets it back to 0, so the
				// next dialog needs its own acknowledgement.
				this.drawDialog(g, "\u60a8\u9700\u8981\u652f\u4ed820\u91d1\u5e01\u8d2d\u4e705\u6b21\u673a\u4f1a\uff0c\u53ea\u8981\u547d\u4e2d\u4e2d\u5fc3\u5373\u53ef\u83b7\u5f9710\u91d1\u5e01,\u662f\u5426\u652f\u4ed8");
				if (this.stepIndex == 1) {
					this.stepIndex = 0;
					this.showingPrompt = true;
				}
			} else if (this.notEnoughCoins) {
				this.drawDialog(g, "\u60a8\u7684\u91d1\u94b1\u4e0d\u8db3\uff01");
				if (this.stepIndex == 1) {
					this.stepIndex = 0;
					this.notEnoughCoins = false;
				}
			} else {
				this.drawMenuListSimple(g, 2, new String[] { "\u8d2d\u4e70", "\u53d6\u6d88" });
				// Item 0 buys only when stats[4] is at least 20. Otherwise notEnoughCoins makes
				// the next frames show the shortage dialog before returning to the menu.
				if (this.closed && this.selected == 0) {
					if (GameCanvas.inventory.stats[4] >= 20) {
						this.remainingPlays = 5;
						GameCanvas.inventory.stats[4] -= 20;
						this.showingPrompt = false;
						this.active = true;
						GameCanvas.pendingKey = 0;
					} else {
						this.notEnoughCoins = true;
					}
					this.closed = false;
				} else if (this.closed && this.selected == 1) {
					this.closed = false;
					this.showingPrompt = false;
				}
			}
		} else if (!this.showingPrompt && !this.won) {
			switch (this.phase) {
				// Phases 0 and 1 move the offset by speed (4) each frame between 0 and width. A
				// pendingKey of 6000 in either phase freezes the marker and starts charging.
				case 0: {
					this.x = this.startX + this.offset;
					if (this.offset < this.width) {
						this.offset += this.speed;
					} else {
						this.phase = 1;
					}
					if (GameCanvas.pendingKey == 6000) {
						this.phase = 2;
						GameCanvas.resetPending = false;
					}
					break;
				}
				case 1: {
					this.x = this.startX + this.offset;
					if (this.offset > 0) {
						this.offset -= this.speed;
					} else {
						this.phase = 0;
					}
					if (GameCanvas.pendingKey == 6000) {
						this.phase = 2;
						GameCanvas.resetPending = false;
					}
					break;
				}
				// The gauge grows by speed each frame and wraps to 0 once it reaches the full
				// height, until pendingKey drops to 0.
				case 2: {
					this.yOffset = 10;
					if (this.powerMax < this.height) {
						this.powerMax += this.speed;
					} else {
						this.powerMax = 0;
					}
					if (GameCanvas.pendingKey == 0) {
						this.phase = 3;
						GameCanvas.resetPending = true;
					}
					break;
				}
				case 3: {
					this.yOffset = 0;
					this.frameIndex = 1;
					// The shot climbs 4 pixels per frame up to the charged power and then waits
					// for a non-zero pendingKey before it is scored.
					if (this.shotHeight < this.powerMax) {
						this.shotHeight += 4;
					} else if (GameCanvas.pendingKey != 0) {
						// Both bounds are strict. With a height of 100, the shot must be at 49 to
						// 51 and x must be 119 to 121.
						if (this.shotHeight > this.height / 2 - 2 && this.shotHeight < this.height / 2 + 2
								&& this.x > 118 && this.x < 122) {
							this.won = true;
						}
						this.phase = 0;
						this.shotHeight = 0;
						this.frameIndex = 0;
						this.offset = 0;
						this.powerMax = 0;
						--this.remainingPlays;
						// When no plays remain, active turns false and the next frame returns to
						// the purchase branch.
						if (this.remainingPlays <= 0) {
							this.active = false;
						}
					}
					break;
				}
			}
			g.drawImage(this.frames[this.frameIndex], this.x, this.baseY + this.yOffset, 17);
			// The base sprite is lifted by shotHeight, so it climbs above the marker frame as the
			// shot rises.
			g.drawImage(this.base, this.x, this.baseY - this.base.getHeight() / 4 - this.shotHeight + this.yOffset, 17);
			g.setColor(16711680);
			g.drawRect(GameConstants.charWidth, 160 - this.height / 2,
					GameConstants.charWidth, this.height);
			// The fill is anchored to the gauge's bottom edge and grows upward with powerMax,
			// drawn in 0xFF0000.
			g.fillRect(GameConstants.charWidth, 160 + this.height / 2 - this.powerMax + 2,
					GameConstants.charWidth, this.powerMax);
			g.setColor(16777215);
			g.drawString(String.valueOf(this.remainingPlays) + "/5", 120, GameConstants.fontHeight, 17);
			this.drawOutlinedText(g, 120, 213 + GameConstants.fontHeight * 2,
					"\u5269\u4f59\u91d1\u94b1\uff1a" + GameCanvas.inventory.stats[4], 16777215, 0, 17);
		} else if (this.won) {
			this.drawDialog(g, "\u606d\u559c\u60a8\u83b7\u5f9710\u91d1\u5e01\uff01");
			if (this.stepIndex == 1) {
				// The 10-coin prize is credited only when the win dialog is acknowledged.
				GameCanvas.inventory.stats[4] += 10;
				this.stepIndex = 0;
				this.won = false;
			}
		} else if (this.showingPrompt) {
			this.drawDialog(g, "\u6e38\u620f\u6b21\u6570\u7528\u5b8c\uff01,\u8bf7\u53f3\u952e\u8fd4\u56de");
			if (this.stepIndex == 1) {
				this.stepIndex = 0;
			}
		}
	}
}
