/*
 * A four-hole tapping minigame. Each round, one of two sprite kinds pops up at a randomly chosen
 * hole, and the player spends or wins points held in GameCanvas.inventory.stats[4]. update reads
 * the pending key and decides hit or miss. render runs the intro dialog and menu, advances the
 * pop-up stage on frame-counter ticks, and plays the strike animation. The two methods share
 * stage, hitting, needsInit and moleShown: render ends a round by setting needsInit, and update
 * then chooses the next hole and kind.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class SlotMachineScreen2 extends BaseScreen {

	public Image firstFrame = null;
	public Image holeImage;
	public Image hitImage;
	public Image[] frames;

	public int slotWidth = 32;
	/**
	 * Field initializers run in order before the constructor body, so these offsets use the
	 * default width of 32, not the hole image width assigned later.
	 */
	public int[] slotOffsets = {160, 160, 160, 160 - slotWidth, 160 + slotWidth};
	public byte[] slotStates = {0, 0, 0, 0, 0};
	public int spinLimit = 10;
	public int elapsed = 0;
	public boolean active = true;

	public byte INDEX_FIRST = 0;
	public byte INDEX_SECOND = (byte) (INDEX_FIRST + 1);
	public byte INDEX_THIRD = (byte) (INDEX_SECOND + 1);
	public byte INDEX_FOURTH = (byte) (INDEX_THIRD + 1);
	//击打动画部件数据
	public short[][][] frameData;
	public short[][] frameTable;

	public byte mode2 = 1;
	public byte moleKind = 0;
	public byte moleHole = 0;
	public byte hitHole = 0;
	public boolean needsInit = true;
	public boolean moleShown = true;
	public boolean hitting;
	/**
	 * Selects one column of the three-column sprite strip: 0 is rising, 1 is fully up and the only
	 * stage that can be hit, 2 is struck.
	 */
	public byte stage;
	public byte frameIndex;
	public boolean introDone;
	public boolean showMenu;

	public SlotMachineScreen2() {
		super();
		frames = new Image[2];
		frames[INDEX_FIRST] = loadSprite("ddszs");
		this.firstFrame = frames[INDEX_FIRST];
		frames[INDEX_SECOND] = loadSprite("ddsls");

		this.holeImage = loadSprite("dds");
		this.hitImage = loadSprite("ddss");
		GameCanvas.resetPending = true;
		// All hole and sprite positions in render are derived from this width.
		slotWidth = holeImage.getWidth();
		frameData = GameMidlet.game.loadShortCube("dscz");
		frameTable = GameMidlet.game.loadShortMatrix("dscz");
		showMenu = false;
		introDone = false;
	}


	public void update() {
		// Key code 8000 drops the image references and resets the inherited dialog text state.
		if (GameCanvas.pendingKey == 8000) {
			this.loaded = false;
			if (frames != null) {
				frames[0] = null;
				frames[1] = null;
				frames = null;
			}
			this.holeImage = null;
			this.firstFrame = null;
			this.hitImage = null;
			typing = true;
			charIndex = 0;
			textPos = 0;
			stepIndex = 0;
			line1Width = 0;
			overflowWidth = 0;
		}

		// render sets needsInit when a round ends, so the new hole and kind are drawn here on the
		// next update.
		if (needsInit) {
			moleHole = (byte) randomRange(0, 3);
			moleKind = (byte) randomRange(0, 1);
			needsInit = false;
			moleShown = true;
		}

		// 游戏开始前和金币不足时不击打
		if (!introDone || GameCanvas.inventory.stats[4] < 1) {
			return;
		}

		// 根据按键选择击打位置
		if (GameCanvas.pendingKey == 4000) {
			hitting = true;
			hitHole = 0;
			if (moleHole == hitHole && stage == 1) {
				stage = 2;
				applyBonus();
			} else {
				GameCanvas.inventory.stats[4] -= 1;
			}
		}
		if (GameCanvas.pendingKey == 2000) {
			hitting = true;
			hitHole = 1;
			if (moleHole == hitHole && stage == 1) {
				stage = 2;
				applyBonus();
			} else {
				GameCanvas.inventory.stats[4] -= 1;
			}
		}
		if (GameCanvas.pendingKey == 5000) {
			hitting = true;
			hitHole = 2;
			if (moleHole == hitHole && stage == 1) {
				stage = 2;
				applyBonus();
			} else {
				GameCanvas.inventory.stats[4] -= 1;
			}
		}
		if (GameCanvas.pendingKey == 3000) {
			hitting = true;
			hitHole = 3;
			if (moleHole == hitHole && stage == 1) {
				stage = 2;
				applyBonus();
			} else {
				GameCanvas.inventory.stats[4] -= 1;
			}
		}
	}

	/**
	 * Called without the miss deduction, so kind 0 nets +2 and kind 1 nets −2.
	 */
	public void applyBonus() {

		if (moleKind == INDEX_FIRST) {
			GameCanvas.inventory.stats[4] += 2;

		}

		if (moleKind == INDEX_SECOND) {
			GameCanvas.inventory.stats[4] -= 2;
		}

	}

	public void render(Graphics g) {
		g.setColor(0xFFFFFF);
		// The dialog shows until stepIndex reaches 1, then the menu appears. Choice 0 starts play,
		// and choice 1 returns to the dialog.
		if (!introDone) {
			if (showMenu) {
				String[] menuItems = {"开始", "取消"};
				drawMenuListSimple(g, 2, menuItems);
				if (closed && selected == 0) {
					showMenu = false;
					closed = false;
					introDone = true;
				} else if (closed && selected == 1) {
					showMenu = false;
					closed = false;
					selected = 0;
				}
			} else {
				drawDialog(g, "根据方向键来击中地鼠，击中红色地鼠增加2金币，击中绿色地鼠减少金币，未击中则扣除1金币，是否开始游戏？");
				if (stepIndex == 1) {
					stepIndex = 0;
					showMenu = true;
				}
			}
		} else {
			if (GameCanvas.inventory.stats[4] < 1) {
				drawDialog(g, "对不起您的金币不足，不能继续游戏，右键退出游戏");
				if (stepIndex == 1) {
					stepIndex = 0;
					// Clamps a negative balance, which kind 1 can cause, back to 0.
					GameCanvas.inventory.stats[4] = 0;
				}
			} else {
				// 绘制四个洞口
				for (int i = 0; i < 2; i++) {
					// 左/右洞
					g.drawImage(holeImage,
							120 - 2 * slotWidth + i * (3 * slotWidth),
							160, 0);
					// 上/下洞
					g.drawImage(holeImage,
							120,
							160 - 2 * holeImage.getHeight() + i * (3 * holeImage.getHeight()),
							Graphics.TOP | Graphics.HCENTER);
				}

				// 地鼠出现的位置
				int[] slotXs = {
						120 - 2 * slotWidth + (slotWidth / 2) - 0, // 左列 (居中X)
						120, // 上列 (居中X)
						120 + slotWidth * 3 / 2, // 右列 (居中X)
						120      // 下列 (居中X)
				};
				int[] slotYs = {
						160 + (holeImage.getHeight() / 2),// 左列 (居中Y)
						160 - 3 * holeImage.getHeight() / 2, // 上列 (居中Y)
						160 + (holeImage.getHeight() / 2),// 右列 (居中Y)
						160 + 3 * holeImage.getHeight() / 2      // 下列 
				};


				// Stage 0 becomes 1 on the next frame divisible by 5. After that, on a frame
				// divisible by 10, an unstruck sprite ends its round, while a struck one waits for
				// a frame divisible by 50.
				if (moleShown) {
					if (stage < 1) {
						if (GameCanvas.frameCounter % 5 == 0) {
							stage++;
						}
					} else {
						if (GameCanvas.frameCounter % 10 == 0) {
							if (hitting) {
								if (stage == 2) {
									if (GameCanvas.frameCounter % 50 == 0) {
										stage = 0;
										needsInit = true;
										moleShown = false;
									}
								}
							} else {
								stage = 0;
								needsInit = true;
								moleShown = false;
							}
						}
					}
					// The source x is stage × width/3. For example, with a 96-pixel strip and
					// stage 2, the region starts at x 64 and is 32 wide. The bottom of the sprite
					// rests on slotYs.
					g.drawRegion(
							frames[moleKind],
							stage * frames[INDEX_FIRST].getWidth() / 3, 0,
							frames[INDEX_FIRST].getWidth() / 3, frames[INDEX_FIRST].getHeight(),
							Sprite.TRANS_NONE,
							slotXs[moleHole],
							slotYs[moleHole] - frames[INDEX_FIRST].getHeight(),
							Graphics.TOP | Graphics.HCENTER);

					//显示金币
					drawOutlinedText(
							g, 120,
							213 + GameConstants.fontHeight * 2,
							"剩余金钱：" + GameCanvas.inventory.stats[4], 0xFFFFFF, 0x000000,
							Graphics.TOP | Graphics.HCENTER);
				}
				// 绘制击打动画
				if (hitting) {
					// Advances to 1, 2 and 3. On the next call it resets to 0, clears hitting, and
					// still draws frame 0 once.
					if (frameIndex < 3) {
						frameIndex++;
					} else {
						frameIndex = 0;
						hitting = false;
					}
					drawPartsLayered(g,
							hitImage,
							frameData,
							frameTable,
							frameIndex,
							slotXs[hitHole] + 10,
							slotYs[hitHole],
							0);
				}
			}
		}
	}
}
