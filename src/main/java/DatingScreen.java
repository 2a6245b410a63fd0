/*
 * Runs the game's day-by-day loop as a large state machine: render is called once per frame,
 * switches on scene and on the nested stage fields (phase, dateMode, girlStage, phoneStage,
 * callStage, subScreen, mallStage, shopStage), reads GameCanvas.pendingKey, draws the view and
 * moves the state on. A day starts in scene 0 with a date fade, passes the weekly stat check and a
 * story script in scenes 1 and 2, then lets the player pick places on the map in scene 3 until the
 * phone menu's last option calls nextDay. All of it reads and writes shared GameCanvas state: the
 * calendar, the five actors' affection levels, the stats array (index 4 is the balance that work
 * pays into and purchases draw from) and saveData. Most transitions wait for wipeRight/wipeLeft to
 * set their done flags, or for stepIndex to reach 1 or the loaded script's lineCount. update runs
 * the music changes, the exit and the mini-game panels that render only flags or draws.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DatingScreen extends BaseScreen {
    /**
     * Fills the lookup tables, replaces GameCanvas.inventory and the five GameCanvas.actors with
     * fresh objects, sets the calendar to month 9 day 1 and then calls reloadState. Constructing a
     * DatingScreen therefore starts a new game: any affection levels or stats held in GameCanvas
     * before are discarded.
     */
    public DatingScreen()
    {
        // day counts game days from day 1 of month 9; render case 0 and nextDay both derive it
        // from the calendar.
        this.day = 0;
        this.lastScene = 0;
        this.scene = 0;
        // The code* fields are fixed byte constants equal to the numbers in their names, set once
        // here; the switches in render compare against literal values.
        this.codeZero = 0;
        this.codeOne = 1;
        this.codeTwo = 2;
        this.codeThree = 3;
        this.codeFour = 4;
        this.codeFive = 5;
        this.codeSix = 6;
        this.codeSeven = 7;
        this.codeEight = 8;
        this.codeNine = 9;
        this.codeTen = 10;
        this.codeEleven = 11;
        this.codeTwelve = 12;
        this.codeThirteen = 13;
        this.codeFourteen = 14;
        this.codeFifteen = 15;
        this.codeSixteen = 16;
        this.codeSeventeen = 17;
        this.codeEighteen = 18;
        this.codeTwenty = 20;
        this.phase = 0;
        this.codeZeroAlt = 0;
        this.codeOneAlt = 1;
        this.codeTwoAlt = 2;
        this.codeThreeAlt = 3;
        this.codeFiveAlt = 5;
        this.codeFourAlt = 4;
        this.codeSixAlt = 6;
        this.phoneStage = 0;
        this.codeZeroC = 0;
        this.codeOneB = 1;
        this.codeTwoB = 2;
        this.codeThreeB = 3;
        this.codeFourB = 4;
        this.codeFiveB = 5;
        this.codeSixB = 6;
        this.codeSevenB = 7;
        this.girlStage = 0;
        this.codeZeroB = 0;
        this.codeOneC = 1;
        this.codeTwoC = 2;
        this.codeThreeC = 3;
        this.codeFourC = 4;
        this.codeFiveC = 5;
        this.codeSixC = 6;
        this.callStage = 0;
        this.codeZeroD = 0;
        this.codeOneD = 1;
        this.codeTwoD = 2;
        this.subScreen = 0;
        this.codeOneE = 1;
        this.codeTwoE = 2;
        this.codeThreeE = 3;
        this.codeFourE = 4;
        this.dateMode = 0;
        this.cursor = 0;
        // One sprite key per girl, indexed by girlIndex when that girl's ending starts in render
        // case 0.
        this.pageKeys = (new String[] { 
            "s10", "s16", "s4", "s10", "s16"
        });
        // One row of four sprite keys per girl for the ending sequence; scene 14 shows column 0
        // and scene 15 walks endingStep through columns 1 to 3 before moving on to scene 16.
        this.keyGrid = (new String[][] {
            {
                "s5", "s4", "s3", "s9"
            }, {
                "s4", "s3", "s5", "s29"
            }, {
                "s3", "s29", "s5", "s9"
            }, {
                "s3", "s4", "s29", "s5"
            }, {
                "s4", "s3", "s14", "s3"
            }
        });
        // x,y positions for each map's entries, passed to drawMap with mapData. The map index is
        // chosen by the caller: 0 for the daily map (nine entries), 1 for date places, 2 for food
        // places and 3 for work places.
        this.mapPositions = (new int[][][] {
            {
                {
                    0, 0
                }, {
                    0, 0
                }, {
                    150, 24
                }, {
                    0, 92
                }, {
                    44, 32
                }, {
                    152, 69
                }, {
                    0, 200
                }, {
                    46, 130
                }, {
                    173, 139
                }
            }, {
                {
                    0, 0
                }, {
                    43, 220
                }, {
                    0, 114
                }, {
                    141, 79
                }
            }, {
                {
                    0, 40
                }, {
                    59, 0
                }
            }, {
                {
                    0, 15
                }, {
                    0, 205
                }, {
                    178, 207
                }, {
                    49, 226
                }
            }
        });
        // Each map entry pairs a one-element array holding the map's own index with its list of
        // icon ids; the list lengths (9, 4, 2, 4) match the rows of mapPositions and placeNames.
        this.mapData = (new int[][][] {
            {
                {
                    0
                }, {
                    0, 1, 2, 3, 4, 5, 6, 7, 8
                }
            }, {
                {
                    1
                }, {
                    9, 10, 11, 12
                }
            }, {
                {
                    2
                }, {
                    6, 13
                }
            }, {
                {
                    3
                }, {
                    14, 6, 16, 15
                }
            }
        });
        // Labels for each map, row by row parallel to mapPositions; on map 0, focusIndex picks one
        // of these nine places and render case 3 dispatches on that index.
        this.placeNames = (new String[][] {
            {
                "\u8bfe\u4e1a\u5b66\u4e60", "\u8eab\u4f53\u953b\u70bc", "\u9b45\u529b\u4fee\u517b", "\u793e\u4ea4\u793c\u4eea", "\u6e38\u620f\u5385", "\u6253\u5de5", "\u9910\u996e", "\u8d2d\u7269", "\u56de\u5bdd\u4f11\u606f"
            }, {
                "\u516c\u56ed", "\u6d77\u8fb9", "\u7535\u5f71\u9662", "\u821e\u5385"
            }, {
                "\u5feb\u9910\u5385", "\u9152\u5427"
            }, {
                "\u516c\u56ed", "\u996d\u5e97", "\u9152\u5427", "\u5546\u53a6"
            }
        });
        // Numbers appended to "s" to form background sprite keys; imageIdsA is indexed by
        // focusIndex 0 to 3 on the daily map, imageIdsB by the date place and imageIdsD by the
        // work place.
        this.imageIdsA = (new byte[] {
            3, 4, 10, 9
        });
        this.imageIdsB = (new byte[] {
            10, 16, 8, 15
        });
        this.imageIdsC = (new byte[] {
            3, 6, 4, 2
        });
        this.imageIdsD = (new byte[] {
            10, 12, 20, 28
        });
        this.imageIdsE = (new byte[] {
            9, 10, 11, 12
        });
        this.imageIdsF = (new byte[] {
            9, 13, 14, 15
        });
        this.imageIdsG = (new byte[] {
            13, 14
        });
        this.indexList = (new byte[] {
            0, 1, 2, 3, 4, 5, 6, 7, 8
        });
        // One flag per girl, set when she is phoned; a set flag makes callStage 0 refuse a second
        // call to her, and nextDay clears all five.
        this.flagsDone = (new boolean[] {
            false, false, false, false, false
        });
        // Food purchases left today; each purchase in scene 12 decrements it and nextDay resets it
        // to 3.
        this.mealsLeft = 3;
        // Days from which each girl becomes reachable: maxIndex is the last i with day - 1 >=
        // dayThresholds[i]. For day 5, day - 1 = 4 passes 0, 3 and 4, so maxIndex is 2 and the
        // phone list offers girls 0 to 2.
        this.dayThresholds = (new byte[] {
            0, 3, 4, 10, 13
        });
        // Tips shown once when the map opens each day, chosen by Math.abs(day - 1) % 6, so the six
        // lines repeat weekly-ish in turn.
        this.dialogueLines = (new String[] {
            "\u60f3\u8981\u7ea6\u4f1a\u5fc3\u4eea\u7684\u5973\u5b69\u5b50\u5417\uff1f\u5728\u56de\u5bdd\u4f11\u606f\u7684\u9009\u9879\u91cc\uff0c\u53ef\u4ee5\u901a\u8fc7\u7535\u8bdd\u7ea6\u8bf7\u3002\u5973\u5b69\u7684\u6570\u91cf\u4f1a\u968f\u7740\u65f6\u95f4\u7684\u63a8\u79fb\u548c\u4ea4\u53cb\u7684\u8303\u56f4\u6269\u5927\u800c\u589e\u52a0\u3002", "\u6ce8\u610f\u6210\u7ee9\u8003\u6838\u65e5\u671f\u4e3a\u6bcf\u5468\u4e00\uff0c\u6210\u7ee9\u4e0d\u5408\u683c\u540e\u679c\u4f1a\u5f88\u4e25\u91cd\u3002", 
            "\u5728\u5546\u53a6\u8d2d\u4e70\u793c\u7269\u9001\u7ed9\u5973\u5b69\u5b50\u5bf9\u4e8e\u63d0\u9ad8\u4eb2\u5bc6\u5ea6\u5341\u5206\u6709\u5e2e\u52a9\u3002", "\u517b\u6210\u4f11\u606f\u524d\u8bb0\u5f55\u5b58\u6863\u7684\u597d\u4e60\u60ef\u53ef\u4ee5\u907f\u514d\u6570\u636e\u7684\u4e22\u5931\u3002", "\u5728\u9910\u996e\u533a\u8d2d\u4e70\u98df\u54c1\uff0c\u53ef\u4ee5\u6062\u590d\u4e00\u5b9a\u7684\u6d3b\u529b\uff0c\u4fdd\u8bc1\u6bcf\u5929\u5145\u8db3\u7684\u6d3b\u52a8\u7cbe\u529b\u3002", 
            "\u53bb\u6e38\u620f\u5385\u8bf4\u4e0d\u5b9a\u4f1a\u6709\u610f\u5916\u6536\u83b7\u3002"
        });
        this.endingStep = 0;
        // inventory holds gift item indexes as Strings (at most 16, enforced in the mall), parsed
        // back with Integer.parseInt when given or saved.
        this.inventory = new Vector();
        this.options = new Vector();
        this.animFrame = 0;
        // Rows are the four daily activities (focusIndex 0 to 3), columns the four stats;
        // applyDailyGains adds each non-zero entry plus a random -1, 0 or +1, times
        // multipliers[1].
        this.statGains = (new int[][] {
            {
                4, 0, 1, 0
            }, {
                0, 3, 2, 1
            }, {
                1, 0, 3, 2
            }, {
                1, 1, 0, 4
            }
        });
        // giftPrices and giftValues are parallel over the 16 mall items: buying item 4 costs 1048
        // from stats[4], and giving it adds 104 to the girl's level.
        this.giftPrices = (new int[] {
            150, 318, 540, 435, 1048, 34, 226, 270, 116, 57, 140, 2160, 23, 128, 45, 12
        });
        this.giftValues = (new int[] {
            13, 30, 50, 40, 104, 3, 20, 25, 10, 5, 
            12, 199, 2, 11, 4, 1
        });
        // Row 0 serves food place 0 (eight items) and row 1 food place 1 (seven items);
        // drawScrollList(8 - focusIndex) uses the same lengths, and drinkHeal has the same shape.
        this.drinkPrices = (new int[][] {
            {
                20, 20, 23, 30, 25, 26, 16, 10
            }, {
                64, 48, 30, 80, 160, 180, 172
            }
        });
        this.drinkHeal = (new int[][] {
            {
                10, 10, 12, 15, 13, 13, 8, 5
            }, {
                32, 24, 15, 40, 80, 90, 86
            }
        });
        // Power cost of each daily-map place; render case 3 only blocks places 0 to 4 when power
        // is short, and places 5 to 8 cost 0 here.
        this.staminaCost = (new int[] {
            15, 20, 18, 16, 20, 0, 0, 0, 0
        });
        // workCost and workPay are parallel over the four work places: place 2 needs 80 power and
        // pays 120.
        this.workCost = (new int[] {
            30, 50, 80, 100
        });
        this.workPay = (new int[] {
            45, 75, 120, 160
        });
        this.girlTarget = 0;
        this.lastRating = 0;
        // Start values for drawFade: alpha begins at 240 and changes by 8 per counted tick; a full
        // fade returns both fields to these values.
        this.fadeStep = -8;
        this.fadeAlpha = 240;
        this.fadeTicks = 0;
        this.moveDeltas = (new int[][] {
            {
                4, -4, -2, 2
            }, {
                -4, 4, 2, -2
            }
        });
        this.saveMessage = "";
        // Replacing the shared Inventory resets the stats array that every scene reads.
        GameCanvas.inventory = null;
        GameCanvas.inventory = new Inventory();
        GameCanvas.actors = null;
        // Five actors, matching the five-entry flagsDone, the five girl names and the loops of
        // five in saveSlot and loadSlot.
        GameCanvas.actors = new PlayerProfile[5];
        for(int i = 0; i < 5; i++)
        {
            GameCanvas.actors[i] = null;
            GameCanvas.actors[i] = new PlayerProfile(i);
        }

        // Sets the game's starting date; day is derived from it later in render case 0.
        GameCanvas.calendarScreen.day = 1;
        GameCanvas.calendarScreen.month = 9;
        // reloadState finishes the setup by loading stored names, the bonus multipliers and the
        // default screen fields.
        reloadState();
    }

    // Resets the screen state and reloads the stored names and bonuses.
    public void reloadState() {
        // Music is released here; the next piece starts only when update sees playMusic0Pending or
        // playMusic1Pending.
        GameCanvas.music.release();
        if(this.pieceImages != null)
        {
            this.pieceImages = null;
        }
        // Slot 0 holds the main background of the current view and slot 1 a second layer or the
        // next view's background.
        this.pieceImages = new Image[2];
        this.callImage = null;
        this.scene = 0;
        // Stored names fill nameList for girls 0 to 4 and PlayerInfoScreen.playerNames one index
        // higher, with the player's own name at playerNames[0].
        if(GameCanvas.saveData.hasRecord("namessss", 1))
        {
            PlayerInfoScreen.playerNames[0] = GameCanvas.saveData.loadString("namessss");
        }
        if(GameCanvas.saveData.hasRecord("g0", 1))
        {
            nameList[0] = GameCanvas.saveData.loadString("g0");
            PlayerInfoScreen.playerNames[1] = GameCanvas.saveData.loadString("g0");
        }
        if(GameCanvas.saveData.hasRecord("g1", 1))
        {
            nameList[1] = GameCanvas.saveData.loadString("g1");
            PlayerInfoScreen.playerNames[2] = GameCanvas.saveData.loadString("g1");
        }
        if(GameCanvas.saveData.hasRecord("g2", 1))
        {
            nameList[2] = GameCanvas.saveData.loadString("g2");
            PlayerInfoScreen.playerNames[3] = GameCanvas.saveData.loadString("g2");
        }
        if(GameCanvas.saveData.hasRecord("g3", 1))
        {
            nameList[3] = GameCanvas.saveData.loadString("g3");
            PlayerInfoScreen.playerNames[4] = GameCanvas.saveData.loadString("g3");
        }
        if(GameCanvas.saveData.hasRecord("g4", 1))
        {
            nameList[4] = GameCanvas.saveData.loadString("g4");
            PlayerInfoScreen.playerNames[5] = GameCanvas.saveData.loadString("g4");
        }
        // With no date record in slot 1, the current state is written to slot 1, so the auto-save
        // row of the load menu has a record from the first run on.
        if(!GameCanvas.saveData.hasRecord("timg", 1))
        {
            saveSlot(1);
        }
        // After the name entry intro, the game opens on scene 20, which shows the save menu in
        // load mode; the flag is cleared so this happens once.
        if(IntroScene2.nameEntered)
        {
            this.scene = 20;
            IntroScene2.nameEntered = false;
        }
        // multipliers[0] scales maxPower in render case 0 and multipliers[1] scales stat gains in
        // applyDailyGains; without the record both stay 1.
        if(GameCanvas.saveData.hasRecord("jinyanjiach", 1))
            multipliers = GameCanvas.saveData.loadIntArray(multipliers, "jinyanjiach", 1);
        // Resets every cursor and one-shot flag so a reload, including one from drawSaveMenu,
        // starts the day without a half-finished dialog, wipe or stage.
        selected = 0;
        focusIndex = 0;
        this.selectIndex = 0;
        this.scrollPos = 0;
        this.wipeLeftDone = false;
        this.mapLoaded = false;
        this.showInfo = false;
        this.showWarning = false;
        this.actionPending = false;
        this.cursor = 0;
        this.transitionDone = false;
        this.curtainX = 272;
        this.textDone = false;
        this.line1Width = 0;
        this.overflowWidth = 0;
        this.line2Start = 0;
        this.line2End = 0;
        this.shopStage = 0;
        this.mallStage = 0;
        this.phase = 0;
        this.subScreen = 0;
        this.selectedIndex = 0;
    }

    // --- Rendering ---
    public void render(Graphics graphics)
    {
        // While the overlay menu is open, the key is moved into this.pendingKey for drawMenu and
        // cleared from GameCanvas, so the scene logic below sees no key and does nothing. Key 7000
        // while open sets menuClosing false so the menu shrinks; key 7000 while closed opens it,
        // but only in views with a non-zero softKeyMode.
        if(menuOpen)
        {
            if(GameCanvas.pendingKey == 7000)
            {
                menuClosing = false;
            }
            this.pendingKey = GameCanvas.pendingKey;
            GameCanvas.pendingKey = 0;
        } else
        if(GameCanvas.pendingKey == 7000 && this.softKeyMode > 0)
        {
            menuCursor = 0;
            menuOpen = true;
            menuClosing = true;
            menuHeight = 0;
        }
        switch(scene)
        {
        // Shows the date and weekday under a fade; once drawFade sets transitionDone, the day's
        // checks run in a single frame.
        case 0:
            this.softKeyMode = 0;
            graphics.setColor(0xffffff);
            if(!transitionDone)
            {
                drawOutlinedText(graphics, 120, (320 - GameConstants.fontHeight * 2) / 2, GameCanvas.calendarScreen.month + "\u6708" + GameCanvas.calendarScreen.day + "\u65e5", 0x666666, 0xffffff, 17);
                drawOutlinedText(graphics, 120, 160, "\u661f\u671f" + weekdayText(GameCanvas.calendarScreen.year, GameCanvas.calendarScreen.month, GameCanvas.calendarScreen.day), 0x666666, 0xffffff, 17);
                drawFade(graphics);
            }
            if(!transitionDone)
                break;
            playMusic1Pending = true;
            transitionDone = false;
            // A girl whose affection is nearly full starts her ending.
            for(int girl = 0; girl < 5; girl++)
            {
                // The loop returns at the first girl over 198, so when two qualify the lower index
                // starts her ending first.
                if(GameCanvas.actors[girl].level > 198)
                {
                    girlIndex = (byte)girl;
                    pieceImages[0] = loadSprite(pageKeys[girlIndex]);
                    loadStage("r" + girlIndex);
                    scene = 14;
                    if(curtainX != -14)
                        curtainX = -14;
                    GameCanvas.resetPending = true;
                    return;
                }
            }
            // Converts month and day into the running day count: in month 11, day 3 becomes
            // daysPerMonth[8] + daysPerMonth[9] + 3. The byte cast holds values up to 127, well
            // above the 61-day limit below.
            if(GameCanvas.calendarScreen.month == 9)
            {
                day = GameCanvas.calendarScreen.day;
            }
            if(GameCanvas.calendarScreen.month == 10)
            {
                day = (byte)(GameConstants.daysPerMonth[8] + GameCanvas.calendarScreen.day);
            }
            if(GameCanvas.calendarScreen.month == 11)
            {
                day = (byte)(GameConstants.daysPerMonth[8] + GameConstants.daysPerMonth[9] + GameCanvas.calendarScreen.day);
            }
            // Past day 61 the game leaves the daily loop for the final scene 18 with the "fr"
            // script.
            if(day > 61)
            {
                scene = 18;
                loadStage("fr");
                pieceImages[0] = loadSprite("s25");
                return;
            }
            pieceImages[0] = loadSprite("s29");
            // The day story's background depends on (day + 1) % 7: day 6 gives 7 % 7 = 0 and uses
            // "s5", other days "s3".
            if((day + 1) % 7 != 0)
                pieceImages[1] = loadSprite("s3");
            else
                pieceImages[1] = loadSprite("s5");
            scene = 1;
            cursor = 0;
            curtainX = 0;
            // Power refills to the maximum at the start of each day: with stats[1] at 50 and
            // multipliers[0] at 1, maxPower is (60 + 10) * 1 = 70.
            maxPower = (60 + GameCanvas.inventory.stats[1] / 5) * multipliers[0];
            power = maxPower;
            break;

        case 1:
            // Shows the day's opening image; a key press either runs the weekly check or goes
            // straight to the wipe into the day story.
            this.softKeyMode = 1;
            drawImageCenter(graphics, pieceImages[0]);
            wipeRight(graphics);
            if(!wipeRightDone)
                break;
            if(actionPending)
            {
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    // The day's story script is keyed by day - 1, so day 1 loads script "0".
                    loadStage("" + (day - 1));
                    wipeLeftDone = false;
                    wipeRightDone = false;
                    scene = 2;
                    actionPending = false;
                    // maxIndex is recomputed from dayThresholds every time a day starts, and a
                    // "kaiqinvha" record opens all five girls regardless of day.
                    for(int i = 0; i < dayThresholds.length; i++)
                        if(day - 1 >= dayThresholds[i])
                            maxIndex = (byte)i;

                    if(GameCanvas.saveData.hasRecord("kaiqinvha", 1))
                        maxIndex = 4;
                }
                break;
            }
            if(showInfo)
            {
                // The number in this dialog is ((day + 1) / 7 + 1) * 20, one step of 20 above the
                // threshold just checked: on day 8 the check needs 20 and the dialog shows 40.
                drawDialog(graphics, "\u672c\u5468\u8ba1\u5212\u5b66\u4e1a\uff0c\u8fd0\u52a8\uff0c\u9b45\u529b\uff0c\u793e\u4ea4\u5404\u9879\u6700\u4f4e\u6807\u51c6" + ((day + 1) / 7 + 1) * 20 + "\u5206");
                if(stepIndex == 1)
                {
                    actionPending = true;
                    showInfo = false;
                }
                break;
            }
            drawHandCursor(graphics);
            if(GameCanvas.pendingKey != 0)
            {
                // Weekly grade check on the first five days of the week.
                if((day + 1) % 7 == 1 || (day + 1) % 7 == 2 || (day + 1) % 7 == 3 || (day + 1) % 7 == 4 || (day + 1) % 7 == 5)
                {
                    // All four stats must reach (day + 1) / 7 * 20: on day 15, 16 % 7 = 2 triggers
                    // the check and 16 / 7 * 20 = 40 is the bar. Any one stat below it leads to
                    // the game-over scene 13.
                    if(GameCanvas.inventory.stats[0] >= (day + 1) / 7 * 20 && GameCanvas.inventory.stats[1] >= (day + 1) / 7 * 20 && GameCanvas.inventory.stats[2] >= (day + 1) / 7 * 20 && GameCanvas.inventory.stats[3] >= (day + 1) / 7 * 20)
                    {
                        showInfo = true;
                    } else
                    {
                        loadStage("gameover");
                        scene = 13;
                    }
                } else
                {
                    // Days with (day + 1) % 7 of 0 or 6, such as day 6 or day 13, skip the check.
                    actionPending = true;
                }
            }
            GameCanvas.resetPending = true;
            break;

        case 2:
            // Plays the day story over pieceImages[1]; after its last line the images are dropped
            // and the map opens with the day's tip dialog.
            drawImageCenter(graphics, pieceImages[1]);
            wipeRight(graphics);
            if(!wipeRightDone)
                break;
            drawStepPanel(graphics);
            if(stepIndex == GameCanvas.storyScript.lineCount)
            {
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    stepIndex = 0;
                    clearPartImages();
                    if(pieceImages[0] != null)
                        pieceImages[0] = null;
                    if(pieceImages[1] != null)
                        pieceImages[1] = null;
                    wipeLeftDone = false;
                    wipeRightDone = false;
                    scene = 3;
                    // focusIndex is restored from mapCursor, so the map opens on the place last
                    // chosen; each later return to scene 3 does the same.
                    focusIndex = mapCursor;
                    showDialogue = true;
                }
            }
            break;

        case 3:
            this.softKeyMode = 1;
            // The daily map: the player picks a place, and after the wipe out the chosen
            // focusIndex selects the next scene.
            drawMap(graphics, mapData, mapPositions, 0, placeNames);
            if(showWarning)
            {
                drawDialog(graphics, "\u8fd9\u91cc\u9700\u8981\u7cbe\u529b" + staminaCost[focusIndex] + "\uff0c\u76ee\u524d\u7cbe\u529b\u4e0d\u8db3,\u9910\u996e\u53ef\u589e\u52a0\u60a8\u7684\u7cbe\u529b,(\u7cbe\u529b\u4e0a\u9650\u8fd8\u53ef\u901a\u8fc7\u8fd0\u52a8\u6765\u63d0\u5347)");
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    showWarning = false;
                }
                break;
            }
            // mapCursor tracks focusIndex every frame while the map is active, which is what lets
            // other scenes restore the cursor on return.
            mapCursor = focusIndex;
            if(actionPending)
            {
                wipeLeft(graphics);
                if(!wipeLeftDone)
                    break;
                wipeLeftDone = false;
                actionPending = false;
                wipeRightDone = false;
                mapImage = null;
                clearMapImages();
                mapLoaded = false;
                // Dispatch by place: 8 opens the phone menu (scene 7), 0 to 3 an activity (scene
                // 4), 4 the game hall (10), 5 the work map (8), 6 the food map (12) and 7 the mall
                // (11).
                if(focusIndex == 8)
                {
                    wipeLeftDone = false;
                    wipeRightDone = false;
                    scene = 7;
                    lastScene = scene;
                    phoneStage = 0;
                    pieceImages[0] = loadSprite("s5");
                    options.removeAllElements();
                    // The six phone menu icons are keyed "q0" to "q5"; loadImageList fills
                    // listImages, which phoneStage 1 draws.
                    for(int i = 0; i < 6; i++)
                        options.addElement("q" + i);

                    loadImageList(options, 6);
                    focusIndex = 0;
                    itemCursor = 0;
                    this.selectIndex = 0;
                    this.scrollPos = 0;
                } else
                if(focusIndex < 4)
                {
                    pieceImages[0] = loadSprite("s" + imageIdsA[focusIndex]);
                    loadStage("s" + focusIndex);
                    // selectedIndex was set to focusIndex when the place was confirmed, so the
                    // activity's animation image "m" + index matches the chosen place.
                    mImages[selectedIndex] = loadImage("m" + selectedIndex);
                    scene = 4;
                } else
                if(focusIndex == 4)
                {
                    uiImage = loadSprite("gameui");
                    pieceImages[0] = loadSprite("s14");
                    scene = 10;
                } else
                if(focusIndex == 5)
                {
                    scene = 8;
                    pieceImages[0] = null;
                    pieceImages[1] = null;
                    focusIndex = 0;
                } else
                if(focusIndex == 6)
                {
                    scene = 12;
                    focusIndex = 0;
                } else
                if(focusIndex == 7)
                {
                    pieceImages[0] = loadSprite("s28");
                    loadStage("gw");
                    scene = 11;
                }
                // Clears the cursor for the next scene whichever branch ran.
                focusIndex = 0;
                this.selectIndex = 0;
                this.scrollPos = 0;
                break;
            }
            wipeRight(graphics);
            if(!wipeRightDone)
                break;
            if(showDialogue)
            {
                // Math.abs guards the index against a negative day - 1.
                drawDialog(graphics, dialogueLines[Math.abs(day - 1) % dialogueLines.length]);
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    showDialogue = false;
                }
                break;
            }
            if(GameCanvas.pendingKey == 6000)
            {
                // Only places 0 to 4 are checked against power; for example with power 18, place 1
                // (cost 20) shows the warning while place 2 (cost 18) is accepted and leaves power
                // at 0. The cost is deducted as soon as the choice is accepted, before the wipe.
                if(power < staminaCost[focusIndex] && focusIndex < 5)
                {
                    showWarning = true;
                    break;
                }
                actionPending = true;
                power -= staminaCost[focusIndex];
                selectedIndex = focusIndex;
            }
            break;

        case 4:
            switch(phase)
            {
            // Phase 0 plays the activity's story; phase 1 loops the activity animation until a key
            // press decides whether visitors appear.
            case 0:
                this.softKeyMode = 1;
                drawImageCenter(graphics, pieceImages[0]);
                wipeRight(graphics);
                if(!wipeRightDone)
                    break;
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    phase = 1;
                    stepIndex = 0;
                    wipeRightDone = false;
                    cursor = 0;
                    animFrame = 0;
                }
                break;

            case 1:
                drawImageCenter(graphics, pieceImages[0]);
                // animFrame advances every second frame and wraps to 0 after the last entry of
                // mFrames for this activity.
                if(GameCanvas.frameCounter % 2 == 0)
                    if(animFrame < mFrames[selectedIndex].length - 1)
                        animFrame++;
                    else
                        animFrame = 0;
                if(mImages[selectedIndex] != null)
                    drawPartsLayered(graphics, mImages[selectedIndex], mFrames[selectedIndex], mModules[selectedIndex], animFrame, 120, 320, 0);
                drawHandCursor(graphics);
                if(GameCanvas.pendingKey != 0)
                {
                    int visitorCount = randomRange(0, 2);
                    // With no visitors the stat gains are applied at once and the result dialog
                    // follows (phase 4); otherwise visitor icons are loaded and phase 5 announces
                    // them.
                    if(visitorCount == 0)
                    {
                        chatText = applyDailyGains(selectedIndex);
                        phase = 4;
                    } else
                    {
                        // pick and lastPick both start at 0, so the first draw repeats until it is
                        // non-zero and each later draw until it differs from the one before.
                        int pick = 0;
                        int lastPick = 0;
                        options.removeAllElements();
                        for(int i = 0; i < visitorCount; i++)
                        {
                            // Draw again until the visitor differs from the previous one.
                            while(lastPick == pick)
                                pick = randomRange(0, 9);

                            options.addElement("x" + pick);
                            lastPick = pick;
                        }

                        // The activity's part images and animation image are released before the
                        // visitor icons are loaded into listImages.
                        clearPartImages();
                        mImages[selectedIndex] = null;
                        loadImageList(options, visitorCount);
                        phase = 5;
                    }
                }
                break;

            case 2:
            case 3:
                drawImageCenter(graphics, pieceImages[0]);
                if(phase == 3)
                {
                    this.softKeyMode = 2;
                    backLabel = "\u8df3\u8fc7";
                    // Icons are drawn right to left at x = 240 - (width + 8) * (i + 1), so key
                    // 4000 raising cursor moves the frame left: with 40-pixel icons, index 0 sits
                    // at 192 and index 1 at 144.
                    if(GameCanvas.pendingKey == 4000 && cursor < options.size() - 1)
                        cursor++;
                    if(GameCanvas.pendingKey == 5000 && cursor > 0)
                        cursor--;
                    if(GameCanvas.pendingKey == 6000 && options.size() > 0)
                    {
                        // The chosen visitor's key ("x" + number) doubles as the name of the
                        // conversation script that phase 2 plays.
                        loadStage(options.elementAt(cursor).toString());
                        phase = 2;
                    }
                    // Key 8000 skips the remaining visitors and goes straight to the stat gains.
                    if(GameCanvas.pendingKey == 8000)
                    {
                        cursor = 0;
                        phase = 4;
                        chatText = applyDailyGains(selectedIndex);
                    }
                }
                if(phase == 2)
                {
                    this.softKeyMode = 1;
                    drawTalkPanel(graphics);
                    // When the talk ends the visitor is removed, the icons are reloaded for those
                    // left, and the gains are applied only once the list is empty.
                    if(stepIndex == 1)
                    {
                        timer = 0;
                        this.portraitFrame = 0;
                        this.portraitId = 0;
                        this.mouthFrame = 0;
                        stepIndex = 0;
                        options.removeElementAt(cursor);
                        clearPartImages();
                        cursor = 0;
                        loadImageList(options, options.size());
                        if(options.size() > 0)
                            phase = 3;
                        else
                        {
                            chatText = applyDailyGains(selectedIndex);
                            phase = 4;
                        }
                    }
                }
                for(int i = 0; i < listImages.length; i++)
                {
                    // Each icon gets its own x, while frameX is computed from cursor, so the frame
                    // marks the selected icon at the same height as the row.
                    int x = 240 - (listImages[i].getWidth() + 8) * (i + 1);
                    int frameX = 240 - (listImages[i].getWidth() + 8) * (cursor + 1);
                    int y = 106 - listImages[i].getHeight() - GameConstants.fontHeight / 2;
                    graphics.drawImage(listImages[i], x, y, 0);
                    drawFrame(graphics, listImages[i].getWidth(), listImages[i].getHeight(), frameX, y);
                }

                break;

            case 4:
                this.softKeyMode = 1;
                drawImageCenter(graphics, pieceImages[0]);
                drawHandCursor(graphics);
                // The gains dialog shows first; once it closes, showInfo is set and key 6000
                // starts the wipe into phase 6 with the "s29" image loaded for it.
                if(showInfo)
                {
                    if(GameCanvas.pendingKey == 6000)
                        actionPending = true;
                    if(actionPending)
                    {
                        wipeLeft(graphics);
                        if(wipeLeftDone)
                        {
                            clearImageList();
                            clearPartImages();
                            pieceImages[1] = BaseScreen.loadSprite("s29");
                            phase = 6;
                            wipeLeftDone = false;
                            actionPending = false;
                            showInfo = false;
                        }
                    }
                    break;
                }
                drawDialog(graphics, chatText);
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    showInfo = true;
                }
                break;

            case 5:
                drawImageCenter(graphics, pieceImages[0]);
                phase = 5;
                drawDialog(graphics, "\u8fd9\u91cc\u597d\u8c61\u6709\u4eba\u5728,\u53ef\u4ee5\u548c\u4ed6\u4eec\u804a\u804a\u5929");
                // Moving on needs both the finished dialog and a key press in the same frame.
                if(stepIndex == 1 && GameCanvas.pendingKey != 0)
                {
                    phase = 3;
                    stepIndex = 0;
                }
                break;

            case 6:
                // Phase 6 asks what to do next and then returns to the map, resetting phase so the
                // next activity starts with its story.
                drawImageCenter(graphics, pieceImages[1]);
                wipeRight(graphics);
                if(!wipeRightDone)
                    break;
                if(pieceImages[0] != null)
                    pieceImages[0] = null;
                drawDialog(graphics, "\u63a5\u4e0b\u6765\u8be5\u5e72\u4ec0\u4e48\u5462\uff1f");
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    phase = 0;
                    scene = 3;
                    focusIndex = mapCursor;
                    wipeRightDone = false;
                    pieceImages[0] = null;
                    pieceImages[1] = null;
                    cursor = 0;
                    GameCanvas.pendingKey = 0;
                }
                break;

            default:
                break;
            }
            break;

        case 5:
            switch(dateMode)
            {
            case 0:
                // Date places map (map index 1) after a successful phone call; a date needs 40
                // power, checked here and paid when the date ends in girlStage 4.
                this.softKeyMode = 2;
                backLabel = "\u56de\u5bdd";
                drawMap(graphics, mapData, mapPositions, 1, placeNames);
                wipeRight(graphics);
                if(wipeRightDone && GameCanvas.pendingKey == 6000)
                {
                    if(power >= 40)
                        actionPending = true;
                    else
                        showInfo = true;
                }
                if(actionPending)
                {
                    wipeLeft(graphics);
                    if(wipeLeftDone)
                    {
                        // Levels are capped at 199 before the rating: lastRating = level / (20 *
                        // (cursor + 1)). With level 150 and cursor 2, 150 / 60 = 2, so the script
                        // key is "y" + 2 + place + 2. cursor here is still the girl chosen in the
                        // phone list.
                        if(GameCanvas.actors[girlTarget].level > 199)
                            GameCanvas.actors[girlTarget].level = 199;
                        lastRating = (byte)(GameCanvas.actors[girlTarget].level / (20 * (cursor + 1)));
                        loadStage("y" + cursor + focusIndex + GameCanvas.actors[girlTarget].level / (20 * (cursor + 1)));
                        pieceImages[0] = loadSprite("s" + imageIdsB[focusIndex]);
                        dateMode = 1;
                        mapImage = null;
                        clearMapImages();
                        mapLoaded = false;
                        wipeRightDone = false;
                        wipeLeftDone = false;
                        actionPending = false;
                        // Starts the date music through update.
                        playMusic0Pending = true;
                    }
                }
                if(showInfo)
                {
                    drawDialog(graphics, "\u7ea6\u4f1a\u9700\u898140\u70b9\u7cbe\u529b\uff01\u76ee\u524d\u7cbe\u529b\u592a\u5c11\u4e86,\u56de\u5bdd\u7761\u89c9\u53ef\u4ee5\u6062\u590d\u6ee1\u7cbe\u529b,\u4f46\u662f\u4f60\u4f1a\u6d6a\u8d39\u6389\u8fd9\u4e00\u5929\u3002(\u7cbe\u529b\u4e0a\u9650\u53ef\u901a\u8fc7\u8fd0\u52a8\u6765\u63d0\u5347)");
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showInfo = false;
                    }
                    break;
                }
                // Key 8000 on the date map returns to the phone menu rather than the daily map,
                // rebuilding its six icons as scene 3 does.
                if(GameCanvas.pendingKey == 8000)
                {
                    mapImage = null;
                    clearMapImages();
                    mapLoaded = false;
                    wipeLeftDone = false;
                    wipeRightDone = false;
                    scene = 7;
                    lastScene = scene;
                    phoneStage = 0;
                    pieceImages[0] = loadSprite("s5");
                    options.removeAllElements();
                    for(int i = 0; i < 6; i++)
                        options.addElement("q" + i);

                    loadImageList(options, 6);
                    focusIndex = 0;
                    this.selectIndex = 0;
                    this.scrollPos = 0;
                    dateMode = 0;
                }
                break;

            case 1:
                this.softKeyMode = 1;
                drawImageCenter(graphics, pieceImages[0]);
                switch(girlStage)
                {
                // The date opens by asking whether to give a gift: yes goes to the gift grid
                // (girlStage 5), no to the date story (girlStage 1).
                case 0:
                    if(actionPending)
                    {
                        drawMenuListSimple(graphics, 2, new String[] {
                            "\u662f", "\u5426"
                        });
                        if(closed && selected == 0)
                        {
                            if(uiImage != null)
                                uiImage = null;
                            uiImage = loadSprite("ss");
                            selected = 0;
                            this.scrollPos = 0;
                            this.selectIndex = 0;
                            girlStage = 5;
                            actionPending = false;
                            closed = false;
                        }
                        if(closed && selected == 1)
                        {
                            girlStage = 1;
                            closed = false;
                            selected = 0;
                            actionPending = false;
                        }
                        break;
                    }
                    wipeRight(graphics);
                    if(wipeRightDone)
                    {
                        drawDialog(graphics, "\u662f\u5426\u8d60\u9001\u793c\u7269\uff1f");
                        if(stepIndex == 1)
                        {
                            stepIndex = 0;
                            actionPending = true;
                            wipeRightDone = false;
                        }
                    }
                    break;

                case 1:
                    drawStepPanel(graphics);
                    if(stepIndex == GameCanvas.storyScript.lineCount)
                    {
                        stepIndex = 0;
                        girlStage = 6;
                        clearPartImages();
                        // After the date story, the choice script is keyed by girl, place and
                        // lastRating, and girlStage 6 shows its options.
                        loadStageSilently("a" + cursor + focusIndex + lastRating);
                    }
                    break;

                case 2:
                {
                    // Stage 2 lets the player try one of ten gestures, ordered by index; key 8000
                    // skips straight to the level summary.
                    this.softKeyMode = 2;
                    backLabel = "\u8df3\u8fc7";
                    if(uiImage == null)
                        uiImage = loadSprite("h");
                    if(focusIndex < 5)
                        drawScrollList(graphics, 10);
                    String actions[] = {
                        "\u7275\u5979\u7684\u8863\u89d2", "\u6478\u6478\u5979\u7684\u5934", "\u52fe\u5979\u7684\u624b\u6307", "\u630e\u7740\u5979\u80f3\u818a", "\u62c9\u62c9\u5979\u7684\u624b", "\u7d27\u6525\u5979\u7684\u624b", "\u8f7b\u8f7b\u62e5\u7740\u5979", "\u7528\u529b\u62b1\u4f4f\u5979", 
                        "\u8f7b\u543b\u5979\u8138\u835a", "\u70ed\u543b\u5979\u7684\u5634\u5507"
                    };
                    drawOutlinedText(graphics, 120, 213 + GameConstants.fontHeight, actions[this.selectIndex + this.scrollPos], 0xffffff, 0, 17);
                    if(GameCanvas.pendingKey == 6000)
                    {
                        int accepted = 0;
                        // A gesture can succeed only if level / 20 reaches its index, and then
                        // still at a random chance; success adds index / 2 to the level and
                        // failure subtracts it. With level 85, gestures 0 to 4 may succeed, while
                        // gesture 6 fails and costs 3.
                        if(GameCanvas.actors[girlTarget].level / 20 >= this.scrollPos + this.selectIndex && randomRange(0, 5) < 4)
                        {
                            accepted = 1;
                            GameCanvas.actors[girlTarget].level += (this.scrollPos + this.selectIndex) / 2;
                        } else
                        {
                            GameCanvas.actors[girlTarget].level -= (this.scrollPos + this.selectIndex) / 2;
                        }
                        if(GameCanvas.actors[girlTarget].level > maxLevel)
                            GameCanvas.actors[girlTarget].level = maxLevel;
                        // The reaction script key encodes girl, gesture index and the 0/1 outcome.
                        loadStage("h" + girlTarget + (this.scrollPos + this.selectIndex) + accepted);
                        girlStage = 3;
                        break;
                    }
                    if(GameCanvas.pendingKey == 8000)
                    {
                        this.scrollPos = 0;
                        this.selectIndex = 0;
                        uiImage = null;
                        girlStage = 4;
                    }
                    break;
                }

                case 3:
                    drawStepPanel(graphics);
                    if(stepIndex == GameCanvas.storyScript.lineCount)
                    {
                        stepIndex = 0;
                        clearPartImages();
                        uiImage = null;
                        girlStage = 4;
                    }
                    break;

                // Stage 4 shows the current level, then wipes out, pays the 40 power and returns
                // to the date map with the normal music.
                case 4:
                    this.softKeyMode = 1;
                    if(showInfo)
                    {
                        wipeLeft(graphics);
                        if(wipeLeftDone)
                        {
                            actionPending = false;
                            wipeLeftDone = false;
                            girlStage = 0;
                            dateMode = 0;
                            pieceImages[0] = null;
                            power -= 40;
                            this.scrollPos = 0;
                            this.selectIndex = 0;
                            selected = 0;
                            showInfo = false;
                            playMusic1Pending = true;
                        }
                        break;
                    }
                    // A level driven below zero by failed gestures or bad moods is raised back to
                    // 0 before it is shown.
                    if(GameCanvas.actors[cursor].level < 0)
                        GameCanvas.actors[cursor].level = 0;
                    drawDialog(graphics, "\u6211\u548c" + nameList[cursor] + "\u7684\u53cb\u597d\u5ea6\u4e3a" + GameCanvas.actors[cursor].level);
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showInfo = true;
                    }
                    break;

                case 5:
                    this.softKeyMode = 2;
                    backLabel = "\u8fd4\u56de";
                    if(showInfo)
                    {
                        drawDialog(graphics, "\u6211\u548c" + nameList[girlTarget] + "\u7684\u53cb\u597d\u5ea6\u589e\u52a0\u4e86" + lastGiftDelta);
                        if(stepIndex == 1)
                        {
                            stepIndex = 0;
                            showInfo = false;
                        }
                        break;
                    }
                    // Gift confirmation menu: row 0 adds the item's giftValues entry to the girl's
                    // level (capped at maxLevel), records the amount for the next dialog and
                    // removes the item.
                    if(actionPending)
                    {
                        drawMenuListSimple(graphics, 2, new String[] {
                            "\u8d60\u9001", "\u653e\u5f03"
                        });
                        if(closed)
                        {
                            if(selected == 0)
                            {
                                GameCanvas.actors[cursor].level += giftValues[Integer.parseInt((String)inventory.elementAt(itemCursor))];
                                if(GameCanvas.actors[cursor].level > maxLevel)
                                    GameCanvas.actors[cursor].level = maxLevel;
                                lastGiftDelta = (short)giftValues[Integer.parseInt((String)inventory.elementAt(itemCursor))];
                                inventory.removeElementAt(itemCursor);
                                showInfo = true;
                            }
                            selected = 0;
                            actionPending = false;
                            closed = false;
                        }
                    } else
                    if(inventory.size() == 0)
                    {
                        drawDialog(graphics, "\u60a8\u7684\u80cc\u5305\u65e0\u4efb\u4f55\u7269\u54c1,\u5546\u5e97\u91cc\u53ef\u4ee5\u591f\u4e70\u5973\u5b69\u559c\u6b22\u7684\u7269\u54c1");
                        if(stepIndex == 1)
                        {
                            actionPending = true;
                            stepIndex = 0;
                            girlStage = 1;
                            uiImage = null;
                            selected = 0;
                            this.scrollPos = 0;
                            this.selectIndex = 0;
                        }
                    } else
                    {
                        if(GameCanvas.pendingKey == 6000 && itemCursor < inventory.size())
                            actionPending = true;
                        // Cells are a sixteenth of the sheet width plus 2 wide and the sheet
                        // height plus 2 tall, laid out 4 by 4 and centred on the 240 by 320
                        // screen: a 512-pixel sheet gives 34-pixel cells and a left edge of (240 -
                        // 136) / 2 = 52.
                        drawInventoryGrid(graphics, (240 - (uiImage.getWidth() / 16 + 2) * 4) / 2, (320 - (uiImage.getHeight() + 2) * 4) / 2, uiImage.getWidth() / 16 + 2, uiImage.getHeight() + 2, inventory);
                    }
                    if(GameCanvas.pendingKey == 8000)
                    {
                        girlStage = 0;
                        uiImage = null;
                        selected = 0;
                        this.scrollPos = 0;
                        this.selectIndex = 0;
                    }
                    break;

                case 6:
                {
                    if(!showInfo)
                    {
                        // The script's options are shown until one is chosen; storyScript.order
                        // maps the chosen row to a mood index 0, 1 or 2.
                        drawChoices(graphics, GameCanvas.storyScript.options);
                        if(closed)
                        {
                            showInfo = true;
                            closed = false;
                        }
                        break;
                    }
                    String moods[] = {
                        "\u6211\u53d1\u73b0" + nameList[girlTarget] + "\u7684\u5fc3\u60c5\u4f3c\u4e4e\u8d8a\u6765\u8d8a\u597d\u3002", nameList[girlTarget] + "\u7684\u60c5\u7eea\u4e00\u76f4\u6ca1\u6709\u4ec0\u4e48\u53d8\u5316\uff0c\u6c14\u6c1b\u5f88\u5e73\u6de1\u3002", "\u6211\u53d1\u73b0" + nameList[girlTarget] + "\u7684\u8138\u8272\u4e0d\u592a\u597d\u770b\u3002"
                    };
                    drawDialog(graphics, moods[GameCanvas.storyScript.order[selected]]);
                    // Mood index 0 adds 5 to the level, 1 leaves it and 2 subtracts 5, applied
                    // when the mood dialog closes.
                    int moodDeltas[] = {
                        5, 0, -5
                    };
                    if(stepIndex == 1)
                    {
                        GameCanvas.actors[girlTarget].level += moodDeltas[GameCanvas.storyScript.order[selected]];
                        stepIndex = 0;
                        girlStage = 2;
                        showInfo = false;
                    }
                    break;
                }

                default:
                    break;
                }
                break;

            default:
                break;
            }
            break;

        case 7:
            // Phone menu: stage 0 wipes in, stage 1 picks among six entries, stages 2 to 7 run the
            // call, storage grid, stats, girl profile, save/load and sleep.
            switch(phoneStage)
            {
            case 0:
                this.softKeyMode = 2;
                backLabel = "\u8fd4\u56de";
                drawImageCenter(graphics, pieceImages[0]);
                wipeRight(graphics);
                if(wipeRightDone)
                {
                    wipeRightDone = false;
                    phoneStage = 1;
                }
                break;

            case 1:
            {
                drawImageCenter(graphics, pieceImages[0]);
                String labels[] = {
                    "\u7535\u8bdd\u7ea6\u4f1a", "\u50a8\u5b58\u67dc", "\u4e2a\u4eba\u8d44\u6599", "\u597d\u53cb\u8bb0\u5f55", "\u8bb0\u5f55\u5b58\u6863", "\u4f11\u606f\u7761\u89c9"
                };
                // Icons run left to right here, so key 4000 moves back and 5000 forward, the
                // opposite of the visitor row in scene 4.
                if(GameCanvas.pendingKey == 4000 && cursor > 0)
                    cursor--;
                if(GameCanvas.pendingKey == 5000 && cursor < options.size() - 1)
                    cursor++;
                drawOutlinedText(graphics, 120, 213 + GameConstants.fontHeight, labels[cursor], 0x666666, 0xffffff, 17);
                int frameX = 0;
                int rowY = GameConstants.fontHeight * 2;
                if(listImages != null)
                {
                    for(int i = 0; i < listImages.length; i++)
                    {
                        // Icons are spaced by their width plus half the frame width: with a
                        // 40-pixel frame and 32-pixel icons, x is 20, 72, 124 and so on.
                        int x = frameImage.getWidth() / 2 + i * (listImages[i].getWidth() + frameImage.getWidth() / 2);
                        frameX = frameImage.getWidth() / 2 + cursor * (listImages[i].getWidth() + frameImage.getWidth() / 2);
                        graphics.drawImage(listImages[i], x, rowY, 0);
                    }

                    drawFrame(graphics, listImages[0].getWidth(), listImages[0].getHeight(), frameX, rowY);
                }
                if(GameCanvas.pendingKey == 6000)
                {
                    switch(cursor)
                    {
                    case 0:
                        // Calling needs power above 1; otherwise a dialog is shown instead.
                        if(power > 1)
                        {
                            pieceImages[1] = BaseScreen.loadSprite("phone");
                            phoneStage = 2;
                        } else
                        {
                            showInfo = true;
                        }
                        break;

                    case 1:
                        uiImage = loadSprite("ss");
                        phoneStage = 3;
                        break;

                    case 2:
                        charImage = loadImage("ll");
                        phoneStage = 4;
                        break;

                    case 3:
                        phoneStage = 5;
                        break;

                    case 4:
                        phoneStage = 6;
                        break;

                    case 5:
                        phoneStage = 7;
                        break;

                    default:
                        break;
                    }
                    // cursor is reset after any confirm because the next stage reuses it, for
                    // example as the girl index in the call list.
                    cursor = 0;
                }
                if(showInfo)
                {
                    drawDialog(graphics, "\u8fd8\u662f\u65e9\u70b9\u4f11\u606f\u5427\uff0c\u73b0\u5728\u4e00\u70b9\u529b\u6c14\u90fd\u6ca1\u4e86");
                    if(stepIndex == 1)
                    {
                        showInfo = false;
                        stepIndex = 0;
                    }
                }
                // Key 8000 in stage 1 sets actionPending first, so the shared back handling below
                // is skipped and this wipe back to the map runs instead.
                if(GameCanvas.pendingKey == 8000)
                    actionPending = true;
                if(actionPending)
                {
                    wipeLeft(graphics);
                    if(wipeLeftDone)
                    {
                        scene = 3;
                        focusIndex = mapCursor;
                        phoneStage = 0;
                        clearImageList();
                        pieceImages[0] = null;
                        actionPending = false;
                        wipeLeftDone = false;
                    }
                }
                break;
            }

            case 2:
                drawImageCenter(graphics, pieceImages[0]);
                drawImageCenter(graphics, pieceImages[1]);
                graphics.setColor(0x3366);
                // During a call cursor is the girl being shown or called, so her name is drawn
                // over the phone image.
                drawOutlinedText(graphics, 120, 106 + GameConstants.fontHeight / 3, nameList[cursor], 0x666666, 0xffffff, 17);
                switch(callStage)
                {
                case 0:
                    if(showInfo)
                    {
                        drawDialog(graphics, "\u4eca\u5929\u5df2\u7ecf\u7ea6\u8fc7\u5979\u4e86\uff0c\u518d\u7ea6\u522b\u4eba\u5427");
                        if(stepIndex == 1)
                        {
                            stepIndex = 0;
                            showInfo = false;
                        }
                        break;
                    }
                    if(GameCanvas.pendingKey == 4000 && cursor > 0)
                        cursor--;
                    // The list stops at maxIndex, so only girls unlocked by day count can be
                    // called.
                    if(GameCanvas.pendingKey == 5000 && cursor < maxIndex)
                        cursor++;
                    if(GameCanvas.pendingKey == 6000)
                    {
                        if(!flagsDone[cursor])
                        {
                            girlTarget = cursor;
                            callImage = BaseScreen.loadSprite("phone0");
                            callStage = 1;
                        } else
                        {
                            showInfo = true;
                        }
                    }
                    break;

                case 1:
                {
                    String dots[] = {
                        ".", "..", "..."
                    };
                    // The left half of the phone image is drawn while ringing and the right half
                    // once connected (callStage 2).
                    drawRegionCopy(graphics, callImage, 0, 0, callImage.getWidth() / 2, callImage.getHeight(), 0, 80, 160 - GameConstants.fontHeight, 0);
                    // frameCounter % 30 / 10 gives 0, 1 or 2, each held for 10 frames, to animate
                    // the dots.
                    drawOutlinedText(graphics, 80 + callImage.getWidth() / 2, 160 - GameConstants.fontHeight, "\u547c\u53eb\u4e2d" + dots[GameCanvas.frameCounter % 30 / 10], 0x666666, 0xffffff, 0);
                    // The answer arrives on a frame where the counter matches a random draw, so
                    // the ringing lasts a random time; the girl is marked as called either way.
                    if(GameCanvas.frameCounter % 50 == randomRange(0, 50))
                    {
                        flagsDone[girlTarget] = true;
                        // The call fails more often while affection is low.
                        if(randomRange(0, 3) >= GameCanvas.actors[cursor].level / 20 + (5 - maxIndex) && day >= 4)
                        {
                            // "f" and "t" scripts play the refused and accepted calls; callPending
                            // remembers the outcome until the script ends.
                            loadStage("f" + cursor);
                            callPending = false;
                            callStage = 2;
                        } else
                        {
                            loadStage("t" + cursor);
                            callPending = true;
                            callStage = 2;
                        }
                    }
                    break;
                }

                case 2:
                {
                    if(showWarning)
                    {
                        drawDialog(graphics, "\u5b8c\u4e86\uff0c\u6309\u4e86\u6302\u673a\u952e\u4e86");
                        if(stepIndex == 1)
                        {
                            stepIndex = 0;
                            showWarning = false;
                            cursor = 0;
                            callStage = 0;
                            phoneStage = 1;
                            callImage = null;
                            pieceImages[1] = null;
                            clearPartImages();
                        }
                        break;
                    }
                    String dots[] = {
                        ".", "..", "..."
                    };
                    drawRegionCopy(graphics, callImage, callImage.getWidth() / 2, 0, callImage.getWidth() / 2, callImage.getHeight(), 0, 80, 160 - GameConstants.fontHeight, 0);
                    drawOutlinedText(graphics, 80 + callImage.getWidth() / 2, 160 - GameConstants.fontHeight, "\u901a\u8bdd\u4e2d" + dots[GameCanvas.frameCounter % 30 / 10], 0x666666, 0xffffff, 0);
                    drawStepPanel(graphics);
                    if(stepIndex == GameCanvas.storyScript.lineCount)
                    {
                        stepIndex = 0;
                        // An accepted call leads to the date map (scene 5) with cursor left on the
                        // girl; a refused one returns to the phone list with cursor reset.
                        if(callPending)
                        {
                            scene = 5;
                            wipeLeftDone = false;
                            wipeRightDone = false;
                            pieceImages[0] = null;
                            clearImageList();
                        } else
                        {
                            cursor = 0;
                        }
                        callStage = 0;
                        phoneStage = 1;
                        callImage = null;
                        pieceImages[1] = null;
                        clearPartImages();
                    }
                    break;
                }

                default:
                    break;
                }
                break;

            case 3:
                drawInventoryGrid(graphics, (240 - (uiImage.getWidth() / 16 + 2) * 4) / 2, (320 - (uiImage.getHeight() + 2) * 4) / 2, uiImage.getWidth() / 16 + 2, uiImage.getHeight() + 2, inventory);
                break;

            case 4:
                drawStats(graphics);
                break;

            case 5:
                drawGirlProfile(graphics);
                break;

            case 6:
            {
                String saveLabels[] = {
                    "\u5b58\u50a8", "\u8bfb\u53d6"
                };
                for(int i = 0; i < saveLabels.length; i++)
                    drawOutlinedText(graphics, 120 - GameConstants.charWidth * 3 + i * GameConstants.charWidth * 5, GameConstants.fontHeight * 3, saveLabels[i], 0x666666, 0xffffff, 0);

                // Key 4000 selects the first tab and passes false to drawSaveMenu (save), key 5000
                // the second tab and true (load).
                if(GameCanvas.pendingKey == 4000)
                {
                    saveLoadCursor = 0;
                    saveMode = false;
                } else
                if(GameCanvas.pendingKey == 5000)
                {
                    saveLoadCursor = 1;
                    saveMode = true;
                }
                drawFrame(graphics, GameConstants.charWidth * 2, GameConstants.fontHeight, 120 - GameConstants.charWidth * 3 + saveLoadCursor * GameConstants.charWidth * 5, GameConstants.fontHeight * 3);
                drawSaveMenu(graphics, saveMode);
                break;
            }

            // The sleep entry ends the day: nextDay advances the calendar and may autosave, then
            // scene 9 shows the night image until a key returns to scene 0.
            case 7:
                clearImageList();
                callStage = 0;
                phoneStage = 0;
                callImage = null;
                nextDay();
                pieceImages[1] = loadSprite("s2");
                scene = 9;
                break;

            default:
                break;
            }
            // Shared back handling for phone stages 2 to 7: key 8000, when no wipe or dialog is
            // active, returns to the phone list and drops the stage's images, except during a
            // connected call, where only cursor is reset.
            if(GameCanvas.pendingKey == 8000 && !actionPending && !showInfo)
            {
                if(callStage != 2)
                {
                    phoneStage = 1;
                    clearPartImages();
                    if(charImage != null)
                        charImage = null;
                    if(pieceImages[1] != null)
                        pieceImages[1] = null;
                    wipeLeftDone = false;
                    uiImage = null;
                    callStage = 0;
                }
                cursor = 0;
            }
            break;

        case 8:
            switch(dateMode)
            {
            case 0:
                this.softKeyMode = 2;
                // Work map (map index 3); the chosen job needs its workCost in power, checked on
                // confirm.
                drawMap(graphics, mapData, mapPositions, 3, placeNames);
                if(showInfo)
                {
                    drawDialog(graphics, "\u8fd9\u91cc\u6253\u5de5\u9700\u8981" + workCost[focusIndex] + "\u70b9\u7cbe\u529b,\u7cbe\u529b\u7684\u4e0a\u9650\u4e0e\u8fd0\u52a8\u6709\u5173\u54e6");
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showInfo = false;
                    }
                    break;
                }
                wipeRight(graphics);
                if(wipeRightDone && GameCanvas.pendingKey == 6000)
                {
                    if(power >= workCost[focusIndex])
                        actionPending = true;
                    else
                        showInfo = true;
                }
                if(actionPending)
                {
                    wipeLeft(graphics);
                    if(wipeLeftDone)
                    {
                        // A random variant picks one of several work scripts for the place, keyed
                        // "d" + place + variant.
                        int variant = randomRange(0, 4);
                        mapImage = null;
                        clearMapImages();
                        loadStage("d" + focusIndex + variant);
                        pieceImages[0] = loadSprite("s" + imageIdsD[focusIndex]);
                        dateMode = 1;
                        mapLoaded = false;
                        wipeRightDone = false;
                        wipeLeftDone = false;
                        actionPending = false;
                    }
                }
                if(GameCanvas.pendingKey == 8000)
                {
                    mapImage = null;
                    clearMapImages();
                    mapLoaded = false;
                    wipeRightDone = false;
                    wipeLeftDone = false;
                    actionPending = false;
                    scene = 3;
                    focusIndex = mapCursor;
                    dateMode = 0;
                }
                break;

            case 1:
                this.softKeyMode = 1;
                drawImageCenter(graphics, pieceImages[0]);
                wipeRight(graphics);
                if(wipeRightDone)
                {
                    drawStepPanel(graphics);
                    if(stepIndex == GameCanvas.storyScript.lineCount)
                    {
                        dateMode = 2;
                        stepIndex = 0;
                        wipeRightDone = false;
                        clearPartImages();
                    }
                }
                break;

            case 2:
                drawImageCenter(graphics, pieceImages[0]);
                drawHandCursor(graphics);
                if(GameCanvas.pendingKey != 0)
                    dateMode = 3;
                break;

            // Power and pay are applied when the payout dialog closes: place 2 takes 80 power and
            // adds 120 to stats[4]. The scene then returns to the work map rather than the daily
            // map.
            case 3:
                drawImageCenter(graphics, pieceImages[0]);
                drawDialog(graphics, "\u83b7\u5f97\u91d1\u94b1" + workPay[focusIndex]);
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    pieceImages[0] = null;
                    power -= workCost[focusIndex];
                    GameCanvas.inventory.stats[4] += workPay[focusIndex];
                    dateMode = 0;
                    focusIndex = 0;
                }
                break;

            default:
                break;
            }
            break;

        case 9:
            this.softKeyMode = 1;
            // Night screen after sleeping; a key press clears both images and starts the next day
            // at scene 0.
            drawImageCenter(graphics, pieceImages[1]);
            wipeRight(graphics);
            if(wipeRightDone)
            {
                drawHandCursor(graphics);
                if(GameCanvas.pendingKey != 0)
                {
                    wipeRightDone = false;
                    pieceImages[1] = null;
                    pieceImages[0] = null;
                    scene = 0;
                }
            }
            break;

        case 10:
            this.softKeyMode = 2;
            backLabel = "\u8fd4\u56de";
            drawImageCenter(graphics, pieceImages[0]);
            // A mini-game that has just closed (subScreenOpen false, subScreen 1 to 3) is wiped
            // out and subScreen reset to 0; the early return skips the overlay menu for those
            // frames.
            if(!subScreenOpen && subScreen != 0 && subScreen != 4)
            {
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    subScreen = 0;
                    wipeLeftDone = false;
                    subScreen = 0;
                }
                return;
            }
            switch(subScreen)
            {
            case 0:
                wipeRight(graphics);
                if(wipeRightDone)
                {
                    // Lists the three mini-games; key 6000 sets subScreenOpen, and update then
                    // builds the panel for selectIndex and sets subScreen to selectIndex + 1,
                    // which the cases below render.
                    drawScrollList(graphics, 3);
                    if(GameCanvas.pendingKey == 6000)
                    {
                        wipeRightDone = false;
                        subScreenOpen = true;
                    }
                }
                if(GameCanvas.pendingKey == 8000)
                {
                    subScreen = 4;
                    wipeRightDone = false;
                }
                break;

            case 1:
                hitBarPane.render(graphics);
                break;

            case 2:
                slotMachinePane.render(graphics);
                break;

            case 3:
                whackAMolePane.render(graphics);
                break;

            // subScreen 4 is the exit path from the game hall back to the daily map.
            case 4:
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    scene = 3;
                    focusIndex = mapCursor;
                    wipeLeftDone = false;
                    subScreen = 0;
                    uiImage = null;
                    pieceImages[0] = null;
                }
                break;

            default:
                break;
            }
            break;

        case 11:
            this.softKeyMode = 1;
            drawImageCenter(graphics, pieceImages[0]);
            switch(mallStage)
            {
            // Mall: story first, then a list of 16 gifts with price and balance, an item
            // description, a buy confirmation and the inventory view after a purchase.
            case 0:
                wipeRight(graphics);
                if(wipeRightDone)
                    drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    clearPartImages();
                    stepIndex = 0;
                    mallStage = 1;
                    uiImage = loadSprite("ss");
                    wipeRightDone = false;
                }
                break;

            case 1:
            {
                this.softKeyMode = 2;
                backLabel = "\u8fd4\u56de";
                drawScrollList(graphics, 16);
                if(GameCanvas.pendingKey == 6000)
                {
                    // The description script for gift n is "g7" + n.
                    loadStage("g7" + (this.scrollPos + this.selectIndex));
                    mallStage = 2;
                }
                if(GameCanvas.pendingKey == 8000)
                {
                    mallStage = 5;
                }
                String giftNames[] = {
                    "\u84dd\u8272\u53d1\u5708", " \u4e1d\u8d28\u94b1\u5305", "\u94f6\u8d28\u6212\u6307", "\u9ad8\u8ddf\u51c9\u978b", "\u9ad8\u7ea7\u8033\u73af", "\u9ec4\u8272\u624b\u5e15", "\u53e4\u5178\u97f3\u4e50\u5178\u85cf", "\u6447\u6eda\u4e4b\u591c\u4e13\u8f91", 
                    "\u4e0d\u9508\u94a2\u5200\u5177", "\u8fd0\u52a8\u886c\u8863", "\u62a4\u624b\u971c", "\u9ad8\u7ea7\u9879\u94fe", "\u6050\u6016\u5c0f\u8bf4", "\u5e03\u5a03\u5a03", "\u7231\u60c5\u5c0f\u8bf4", "\u53a8\u623f\u6e05\u6d01\u5dfe"
                };
                drawOutlinedText(graphics, 120, 213 + GameConstants.fontHeight, giftNames[this.selectIndex + this.scrollPos] + " \uffe5\uff1a" + giftPrices[this.selectIndex + this.scrollPos], 0xffffff, 0, 17);
                drawOutlinedText(graphics, 120, 213 + GameConstants.fontHeight * 2, "\u5269\u4f59\u91d1\u94b1\uff1a" + GameCanvas.inventory.stats[4], 0xffffff, 0, 17);
                break;
            }

            case 2:
                this.softKeyMode = 1;
                drawStepPanel(graphics);
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    mallStage = 3;
                    clearPartImages();
                }
                break;

            case 3:
                if(actionPending)
                {
                    drawMenuListSimple(graphics, 2, new String[] {
                        "\u8d2d\u4e70", "\u53d6\u6d88"
                    });
                    if(closed && selected == 0)
                    {
                        // A purchase needs the full price in stats[4] and fewer than 16 items;
                        // money is checked first, so a full bag with too little money shows the
                        // money warning.
                        if(GameCanvas.inventory.stats[4] >= giftPrices[this.selectIndex + this.scrollPos])
                        {
                            if(inventory.size() < 16)
                            {
                                inventory.addElement(String.valueOf(this.selectIndex + this.scrollPos));
                                GameCanvas.inventory.stats[4] -= giftPrices[this.selectIndex + this.scrollPos];
                                mallStage = 4;
                            } else
                            {
                                showInfo = true;
                            }
                        } else
                        {
                            showWarning = true;
                        }
                        stepIndex = 0;
                        // The dialog text layout fields are cleared so the next dialog starts from
                        // its first character.
                        line1End = 0;
                        textPos = 0;
                        line1Width = 0;
                        overflowWidth = 0;
                        closed = false;
                        selected = 0;
                        actionPending = false;
                    }
                    if(closed && selected == 1)
                    {
                        stepIndex = 0;
                        line1End = 0;
                        textPos = 0;
                        line1Width = 0;
                        overflowWidth = 0;
                        mallStage = 1;
                        closed = false;
                        selected = 0;
                        actionPending = false;
                    }
                    break;
                }
                if(showInfo)
                {
                    drawDialog(graphics, "\u60a8\u7684\u80cc\u5305\u5df2\u6ee1\uff0c\u65e0\u6cd5\u8d2d\u4e70\u7269\u54c1\u4e86\uff01");
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showInfo = false;
                    }
                    break;
                }
                if(showWarning)
                {
                    drawDialog(graphics, "\u91d1\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff01");
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showWarning = false;
                    }
                    break;
                }
                drawDialog(graphics, "\u662f\u5426\u8d2d\u4e70\uff1f");
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    actionPending = true;
                }
                break;

            case 4:
                this.softKeyMode = 2;
                backLabel = "\u8fd4\u56de";
                drawInventoryGrid(graphics, (240 - (uiImage.getWidth() / 16 + 2) * 4) / 2, (320 - (uiImage.getHeight() + 2) * 4) / 2, uiImage.getWidth() / 16 + 2, uiImage.getHeight() + 2, inventory);
                if(GameCanvas.pendingKey == 8000)
                {
                    mallStage = 1;
                }
                break;

            // Stage 5 is the exit from the mall back to the daily map, restoring the map cursor.
            case 5:
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    uiImage = null;
                    pieceImages[0] = null;
                    scene = 3;
                    focusIndex = mapCursor;
                    mallStage = 0;
                    wipeLeftDone = false;
                }
                break;

            default:
                break;
            }
            break;

        case 12:
            this.softKeyMode = 2;
            backLabel = "\u8fd4\u56de";
            // Food places: map index 2, then the chosen place's story, menu, item description,
            // purchase and the power message.
            switch(shopStage)
            {
            case 0:
                drawMap(graphics, mapData, mapPositions, 2, placeNames);
                if(actionPending)
                {
                    wipeLeft(graphics);
                    if(wipeLeftDone)
                    {
                        mapImage = null;
                        clearMapImages();
                        mapLoaded = false;
                        // Place 0 and place 1 differ only in background, script and list sheet;
                        // the same focusIndex later selects the price and heal row.
                        if(focusIndex == 0)
                        {
                            pieceImages[0] = loadSprite("s12");
                            loadStage("gk");
                            uiImage = loadSprite("kcd");
                        } else
                        if(focusIndex == 1)
                        {
                            pieceImages[0] = loadSprite("s20");
                            loadStage("gj");
                            uiImage = loadSprite("jb");
                        }
                        shopStage = 1;
                        wipeLeftDone = false;
                        actionPending = false;
                    }
                    break;
                }
                if(showInfo)
                {
                    drawDialog(graphics, "\u8c8c\u4f3c\u4eca\u5929\u5403\u5f97\u4e0d\u5c11\u4e86\uff0c\u518d\u5403\u4f1a\u6491\u6b7b\u7684\uff01");
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showInfo = false;
                    }
                    break;
                }
                wipeRight(graphics);
                if(wipeRightDone)
                {
                    if(GameCanvas.pendingKey == 6000)
                    {
                        // Each day allows mealsLeft purchases; at 0 the place can't be entered.
                        if(mealsLeft > 0)
                            actionPending = true;
                        else
                            showInfo = true;
                    } else
                    if(GameCanvas.pendingKey == 8000)
                    {
                        mapImage = null;
                        clearMapImages();
                        mapLoaded = false;
                        scene = 3;
                        focusIndex = mapCursor;
                        shopStage = 0;
                    }
                    wipeRightDone = false;
                }
                break;

            case 1:
                this.softKeyMode = 1;
                drawImageCenter(graphics, pieceImages[0]);
                wipeRight(graphics);
                if(wipeRightDone)
                {
                    drawStepPanel(graphics);
                    if(stepIndex == GameCanvas.storyScript.lineCount)
                    {
                        wipeRightDone = false;
                        stepIndex = 0;
                        shopStage = 2;
                        clearPartImages();
                    }
                }
                break;

            case 2:
            {
                this.softKeyMode = 2;
                backLabel = "\u8fd4\u56de";
                drawImageCenter(graphics, pieceImages[0]);
                drawScrollList(graphics, 8 - focusIndex);
                String dishNames[][] = {
                    {
                        "\u725b\u8089\u9762", "\u8fa3\u9171\u9762", "\u9999\u9c9c\u9e21\u8089\u9762", "\u9171\u9999\u80a5\u725b\u996d", "\u5364\u8089\u996d", "\u9999\u8fa3\u9e21\u67f3\u996d", "\u53ef\u4e50", "\u6a59\u6c41"
                    }, {
                        "\u8461\u8404\u9152", "\u9e21\u5c3e\u9152", "\u5564\u9152", "\u5e72\u9091", "\u5a01\u58eb\u5fcc", "\u6717\u59c6\u9152", "\u4f0f\u7279\u52a0"
                    }
                };
                drawOutlinedText(graphics, 120, 213 + GameConstants.fontHeight, dishNames[focusIndex][this.selectIndex + this.scrollPos] + " \uffe5\uff1a" + drinkPrices[focusIndex][this.selectIndex + this.scrollPos], 0xffffff, 0, 17);
                drawOutlinedText(graphics, 120, 213 + GameConstants.fontHeight * 2, "\u5269\u4f59\u91d1\u94b1\uff1a" + GameCanvas.inventory.stats[4], 0xffffff, 0, 17);
                if(GameCanvas.pendingKey == 6000)
                {
                    // The item description script is "g" + (5 + place) + item, so place 0 uses
                    // "g5…" and place 1 "g6…".
                    loadStage("g" + (5 + focusIndex) + (this.scrollPos + this.selectIndex));
                    shopStage = 3;
                }
                if(GameCanvas.pendingKey == 8000)
                    actionPending = true;
                if(actionPending)
                {
                    wipeLeft(graphics);
                    if(wipeLeftDone)
                    {
                        actionPending = false;
                        wipeLeftDone = false;
                        uiImage = null;
                        pieceImages[0] = null;
                        scene = 3;
                        focusIndex = mapCursor;
                        shopStage = 0;
                    }
                }
                break;
            }

            case 3:
                drawImageCenter(graphics, pieceImages[0]);
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    stepIndex = 0;
                    shopStage = 4;
                    clearPartImages();
                }
                break;

            case 4:
                drawImageCenter(graphics, pieceImages[0]);
                if(showInfo)
                {
                    drawDialog(graphics, "\u91d1\u94b1\u4e0d\u591f\uff0c\u65e0\u6cd5\u8d2d\u4e70\uff01");
                    if(stepIndex == 1)
                    {
                        stepIndex = 0;
                        showInfo = false;
                    }
                    break;
                }
                drawMenuListSimple(graphics, 2, new String[] {
                    "\u8d2d\u4e70", "\u53d6\u6d88"
                });
                if(closed && selected == 0)
                {
                    // Buying adds drinkHeal to power and deducts the price; power may pass
                    // maxPower here and is clamped in the next stage.
                    if(GameCanvas.inventory.stats[4] >= drinkPrices[focusIndex][this.selectIndex + this.scrollPos])
                    {
                        power += drinkHeal[focusIndex][this.selectIndex + this.scrollPos];
                        GameCanvas.inventory.stats[4] -= drinkPrices[focusIndex][this.selectIndex + this.scrollPos];
                        shopStage = 5;
                        mealsLeft--;
                    } else
                    {
                        showInfo = true;
                    }
                    closed = false;
                    selected = 0;
                }
                if(closed && selected == 1)
                {
                    shopStage = 2;
                    closed = false;
                    selected = 0;
                }
                break;

            case 5:
            {
                drawImageCenter(graphics, pieceImages[0]);
                String message = "";
                // Clamping example: power 60, maxPower 70 and a heal of 15 give 75, which is cut
                // to 70 and reported as full; otherwise the heal amount is shown.
                if(power >= maxPower)
                {
                    power = maxPower;
                    message = "\u7cbe\u529b\u56de\u590d\u6ee1";
                } else
                {
                    message = "\u7cbe\u529b\u56de\u590d" + drinkHeal[focusIndex][this.selectIndex + this.scrollPos] + "\u70b9";
                }
                drawDialog(graphics, message);
                if(stepIndex == 1)
                {
                    stepIndex = 0;
                    // Stage 0 returns to the food map, so the player can buy again while mealsLeft
                    // lasts.
                    shopStage = 0;
                    uiImage = null;
                    pieceImages[0] = null;
                    this.selectIndex = 0;
                    this.scrollPos = 0;
                }
                break;
            }

            default:
                break;
            }
            break;

        case 13:
            // Game over: the failure story plays, then a two-row menu; row 0 plays "gameover0" and
            // opens the load menu (scene 20), row 1 plays "gameover1" and exits through update.
            drawImageCenter(graphics, pieceImages[0]);
            if(showWarning)
            {
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    stepIndex = 0;
                    // selected still holds the row picked in the menu, which decides the
                    // destination once the chosen script ends.
                    if(selected == 1)
                    {
                        exitRequested = true;
                        selected = 0;
                    } else
                    {
                        scene = 20;
                    }
                    showWarning = false;
                    clearPartImages();
                }
                break;
            }
            if(showInfo)
            {
                drawMenuListSimple(graphics, 2, new String[] {
                    "\u8bfb\u53d6\u5b58\u6863", "\u91cd\u65b0\u5f00\u59cb"
                });
                if(closed && selected == 0)
                {
                    loadStage("gameover0");
                    showInfo = false;
                    closed = false;
                    showWarning = true;
                    break;
                }
                if(closed && selected == 1)
                {
                    closed = false;
                    showInfo = false;
                    loadStage("gameover1");
                    showWarning = true;
                }
                break;
            }
            drawStepPanel(graphics);
            if(stepIndex == GameCanvas.storyScript.lineCount)
            {
                stepIndex = 0;
                showInfo = true;
                clearPartImages();
            }
            break;

        case 14:
            // Ending offer: story, a two-row accept/refuse menu, the response script "r" + girl +
            // row, then a wipe.
            drawImageCenter(graphics, pieceImages[0]);
            if(showWarning)
            {
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    wipeLeftDone = false;
                    showWarning = false;
                    pieceImages[0] = null;
                    // Accepting starts the ending sequence with keyGrid column 0 and sets
                    // endingStep to 1 for scene 15.
                    if(selected == 0)
                    {
                        scene = 15;
                        pieceImages[0] = loadSprite(keyGrid[girlIndex][endingStep]);
                        loadStage("rs" + girlIndex + endingStep);
                        endingStep = 1;
                        break;
                    }
                    // Refusing resets her level to 0, so the level check in scene 0 does not
                    // restart the same ending on the next day.
                    scene = 0;
                    selected = 0;
                    GameCanvas.actors[girlIndex].level = 0;
                }
                break;
            }
            if(showInfo)
            {
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    stepIndex = 0;
                    clearPartImages();
                    showInfo = false;
                    showWarning = true;
                }
                break;
            }
            if(actionPending)
            {
                drawMenuListSimple(graphics, 2, new String[] {
                    "\u63a5\u53d7", "\u62d2\u7edd"
                });
                if(closed)
                {
                    closed = false;
                    actionPending = false;
                    showInfo = true;
                    loadStage("r" + girlIndex + selected);
                }
                break;
            }
            wipeRight(graphics);
            if(wipeRightDone)
            {
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    stepIndex = 0;
                    actionPending = true;
                    wipeRightDone = false;
                    clearPartImages();
                }
            }
            break;

        case 15:
            // Each step shows one keyGrid image with its "rs" script; after column 3 endingStep
            // reaches 4 and the epilogue scene 16 starts with the "lr" script.
            if(!wipeLeftDone)
                drawImageCenter(graphics, pieceImages[0]);
            if(actionPending)
            {
                wipeLeft(graphics);
                if(wipeLeftDone)
                {
                    wipeLeftDone = false;
                    actionPending = false;
                    if(endingStep == 4)
                    {
                        scene = 16;
                        loadStage("lr" + girlIndex);
                        return;
                    }
                    pieceImages[0] = loadSprite(keyGrid[girlIndex][endingStep]);
                    loadStage("rs" + girlIndex + endingStep);
                    endingStep++;
                }
                break;
            }
            wipeRight(graphics);
            if(wipeRightDone)
            {
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    stepIndex = 0;
                    clearPartImages();
                    actionPending = true;
                    wipeRightDone = false;
                }
            }
            break;

        case 16:
            // The epilogue fades a caption in and out with drawFade, then plays the loaded story
            // before the credits.
            graphics.setColor(0xffffff);
            if(!transitionDone)
            {
                graphics.drawString("\u51e0\u5e74\u4e4b\u540e", 120, (320 - GameConstants.fontHeight * 2) / 2, 17);
                drawFade(graphics);
            }
            if(transitionDone)
            {
                drawStepPanel(graphics);
                if(stepIndex == GameCanvas.storyScript.lineCount)
                {
                    stepIndex = 0;
                    clearPartImages();
                    transitionDone = false;
                    scene = 17;
                }
            }
            break;

        case 17:
        {
            // Credits scroll up one pixel per frame: line i sits at 320 - creditsY + i * 2 *
            // fontHeight.
            String credits[] = {
                "Game Over", "", "", "", "", "", "", "", 
                "", "\u5267\u7ec8", "", "", "\u66f4\u591a\u6e38\u620f\uff1a", "www.games.example"
            };
            graphics.setColor(0xffffff);
            for(int i = 0; i < credits.length; i++)
                drawOutlinedText(graphics, 120, 320 - creditsY + i * GameConstants.fontHeight * 2, credits[i], 0xffffff, 0, 17);

            creditsY++;
            // The scroll ends once the last line has passed the top: with a 16-pixel font, 14 * 32
            // + 320 = 768 frames. Then the scene exits.
            if(creditsY > credits.length * GameConstants.fontHeight * 2 + 320)
            {
                exitRequested = true;
                creditsY = 0;
            }
            break;
        }

        case 18:
            // Final scene after day 61: the story plays, then drawFade runs over the last image
            // before the credits.
            if(actionPending)
            {
                if(!transitionDone)
                {
                    drawImageCenter(graphics, pieceImages[0]);
                    drawFade(graphics);
                    break;
                }
                clearPartImages();
                transitionDone = false;
                scene = 17;
                actionPending = false;
                break;
            }
            drawStepPanel(graphics);
            if(stepIndex == GameCanvas.storyScript.lineCount)
            {
                stepIndex = 0;
                actionPending = true;
            }
            break;

        case 20:
            this.softKeyMode = 1;
            // Scene 20 shows the save menu in load mode only.
            drawSaveMenu(graphics, true);
            break;
        default:
            break;
        }
        // The overlay menu is drawn last so it covers whatever the scene drew.
        if(menuOpen)
            drawMenu(graphics);
    }

    /**
     * Draws the pause menu, which grows and shrinks by 16 pixels a frame, and handles its keys
     * from this.pendingKey, the copy render took from GameCanvas.
     */
    public void drawMenu(Graphics graphics)
    {
        String fullItems[] = {
            "\u7ee7\u7eed\u6e38\u620f", "\u97f3\u4e50\u8bbe\u7f6e:\u5f00", "\u5e2e\u52a9\u4fe1\u606f", "\u8fd4\u56de\u4e3b\u83dc\u5355"
        };
        if(!GameCanvas.musicOn)
            fullItems[1] = "\u97f3\u4e50\u8bbe\u7f6e:\u5173";
        String items[] = {
            "\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9\u4fe1\u606f", "\u8fd4\u56de\u4e3b\u83dc\u5355"
        };
        // The box spans 160 - menuHeight to 160 + menuHeight, and the clip keeps text inside it
        // while it animates.
        drawFramedBox(graphics, 0, 160 - menuHeight, 238, menuHeight * 2);
        graphics.setClip(0, 160 - menuHeight, 238, menuHeight * 2);
        drawHighlightSimple(graphics, menuCursor, 160 - menuHeight + GameConstants.fontHeight / 2 - 2);
        for(int i = 0; i < items.length; i++)
            drawOutlinedText(graphics, 120, 160 - menuHeight + GameConstants.fontHeight * i + GameConstants.fontHeight / 2, items[i], 0xffffff, 0, 17);

        // Help covers the screen with the wrapped intro text; the clip is restored to the menu box
        // afterwards.
        if(helpOpen)
        {
            graphics.setClip(0, 0, 240, 320);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 240, 320);
            for(int i = 0; i < IntroScene2.lineCount; i++)
                drawOutlinedText(graphics, 10, GameConstants.fontHeight * i, IntroScene2.textLines[i], 0xff4eb3, 0xffffff, 0);

            drawOutlinedText(graphics, 235, 315, "\u8fd4\u56de", 0xff4eb3, 0xffffff, 40);
            graphics.setClip(0, 160 - menuHeight, 238, menuHeight * 2);
        }
        if(!helpOpen)
        {
            // Keys 2000 and 3000 move the cursor and wrap at both ends of the three items.
            if(pendingKey == 2000)
            {
                if(menuCursor > 0)
                    menuCursor--;
                else
                    menuCursor = items.length - 1;
            } else
            if(pendingKey == 3000)
            {
                if(menuCursor < items.length - 1)
                    menuCursor++;
                else
                    menuCursor = 0;
            } else
            if(pendingKey == 6000)
            {
                switch(menuCursor)
                {
                case 0:
                    menuClosing = false;
                    break;

                case 1:
                    // Wraps the intro text to 200 pixels into IntroScene2.textLines before help is
                    // shown.
                    IntroScene2.wrapText(IntroScene2.introText, 200);
                    helpOpen = true;
                    break;

                // Setting exitRequested hands the exit to update, which releases the images and
                // switches to scene 2.
                case 2:
                    menuClosing = false;
                    exitRequested = true;
                    break;

                case 3:
                    menuClosing = false;
                    exitRequested = true;
                    break;

                default:
                    break;
                }
            }
            // While the flag is set the menu grows, otherwise it shrinks and closes.
            if(menuClosing)
            {
                // The limit is (fontHeight + 2) * 3 / 2: with a 16-pixel font it is 27, so the
                // height goes 16, 32 and stops, and shrinking goes 16, 0 before the menu closes.
                if(menuHeight < (GameConstants.fontHeight + 2) * items.length / 2)
                    menuHeight += 16;
            } else
            if(menuHeight > 0)
                menuHeight -= 16;
            else
                menuOpen = false;
        }
        // Key 8000 in help clears the wrapped lines and lineCount so the next opening wraps the
        // text again.
        if(helpOpen && pendingKey == 8000)
        {
            for(int i = 0; i < IntroScene2.textLines.length; i++)
                IntroScene2.textLines[i] = null;

            IntroScene2.lineCount = 0;
            helpOpen = false;
        }
        // Clearing the copied key makes each press act for one frame only.
        pendingKey = 0;
    }

    /**
     * Writes one save slot as four int arrays: 16 item indexes with 17 for empty, the five stats,
     * the five levels, and [month, day] under "timg", the record other code checks to know a slot
     * exists.
     */
    public void saveSlot(int slot)
    {
        int things[] = new int[16];
        for(int i = 0; i < things.length; i++)
        {
            things[i] = 17;
            if(i < inventory.size())
                things[i] = Integer.parseInt((String)inventory.elementAt(i));
        }

        GameCanvas.saveData.saveIntArray(things, "thing", slot);
        int playerStats[] = new int[5];
        for(int i = 0; i < playerStats.length; i++)
            playerStats[i] = GameCanvas.inventory.stats[i];

        GameCanvas.saveData.saveIntArray(playerStats, "player", slot);
        int girlLevels[] = new int[5];
        for(int i = 0; i < girlLevels.length; i++)
            girlLevels[i] = GameCanvas.actors[i].level;

        GameCanvas.saveData.saveIntArray(girlLevels, "girl", slot);
        int date[] = new int[2];
        date[0] = GameCanvas.calendarScreen.month;
        date[1] = GameCanvas.calendarScreen.day;
        GameCanvas.saveData.saveIntArray(date, "timg", slot);
    }

    /**
     * Restores a slot written by saveSlot; without a "player" record it returns and changes
     * nothing.
     */
    public void loadSlot(int slot)
    {
        if(!GameCanvas.saveData.hasRecord("player", slot))
            return;
        inventory.removeAllElements();
        int defaults[] = new int[16];
        for(int i = 0; i < defaults.length; i++)
            defaults[i] = 17;

        int things[] = GameCanvas.saveData.loadIntArray(defaults, "thing", slot);
        // 17 marks an empty inventory slot.
        for(int i = 0; i < 16; i++)
            if(things[i] != 17)
                inventory.addElement(String.valueOf(things[i]));

        // stats is replaced by the loaded array, with the current array passed as the fallback.
        GameCanvas.inventory.stats = GameCanvas.saveData.loadIntArray(GameCanvas.inventory.stats, "player", slot);
        int girlLevels[] = new int[5];
        girlLevels = GameCanvas.saveData.loadIntArray(girlLevels, "girl", slot);
        for(int i = 0; i < girlLevels.length; i++)
            GameCanvas.actors[i].level = (short)girlLevels[i];

        int date[] = new int[2];
        date = GameCanvas.saveData.loadIntArray(date, "timg", slot);
        GameCanvas.calendarScreen.month = (byte)date[0];
        // Slot 1 is saved at the start of the day it names (nextDay writes it after moving the date on).
        GameCanvas.calendarScreen.day = (byte)(date[1] - (slot == 1 ? 1 : 0));
        // nextDay runs after the date is set, so it advances one day and refreshes day, the call
        // flags and mealsLeft. A slot 2 save from month 10 day 5 is restored as day 6.
        nextDay();
    }

    /**
     * Returns the weekday character for the calendar's current day: (firstWeekday(year, month) +
     * day - 1) % 7, where a first weekday of 3 and day 5 give 0 and the first case. The day
     * argument is not used in the calculation.
     */
    public String weekdayText(byte year, byte month, byte day)
    {
        String s = " ";
        switch((GameCanvas.calendarScreen.firstWeekday(year, month) + GameCanvas.calendarScreen.day - 1) % 7)
        {
        case 0:
            s = "\u65e5";
            break;

        case 1:
            s = "\u4e00";
            break;

        case 2:
            s = "\u4e8c";
            break;

        case 3:
            s = "\u4e09";
            break;

        case 4:
            s = "\u56db";
            break;

        case 5:
            s = "\u4e94";
            break;

        case 6:
            s = "\u516d";
            break;

        default:
            break;
        }
        return s;
    }

    // --- Per-frame update hook ---
    public void update()
    {
        // Each flag releases the current music before loading the next file, and is cleared so the
        // piece is started once.
        if(playMusic0Pending)
        {
            GameCanvas.music.release();
            GameCanvas.music.load("music0.mid");
            GameCanvas.music.play();
            playMusic0Pending = false;
        }
        if(playMusic1Pending)
        {
            GameCanvas.music.release();
            GameCanvas.music.load("music1.mid");
            GameCanvas.music.play();
            playMusic1Pending = false;
        }
        // Exit drops the images and resets the dialog text state so the next entry starts clean,
        // then hands control to scene 2.
        if(exitRequested)
        {
            pieceImages[0] = null;
            pieceImages[1] = null;
            pieceImages = null;
            clearPartImages();
            stepIndex = 0;
            line1End = 0;
            line1Width = 0;
            overflowWidth = 0;
            textDone = false;
            typing = true;
            textPos = 0;
            GameCanvas.changeScene((byte)2);
            exitRequested = false;
            scene = 0;
        }
        if(subScreenOpen)
        {
            // The panel is created on the first frame after a choice in the game hall and
            // subScreen set so render draws it; later frames only update it.
            switch(this.selectIndex)
            {
            case 0:
                if(hitBarPane == null)
                {
                    hitBarPane = new HitBarPanel();
                    subScreen = (byte)(this.selectIndex + 1);
                }
                hitBarPane.update();
                break;

            case 1:
                if(slotMachinePane == null)
                {
                    slotMachinePane = new SlotMachineScreen();
                    subScreen = (byte)(this.selectIndex + 1);
                }
                slotMachinePane.update();
                break;

            case 2:
                if(whackAMolePane == null)
                {
                    whackAMolePane = new SlotMachineScreen2();
                    subScreen = (byte)(this.selectIndex + 1);
                }
                whackAMolePane.update();
                break;

            default:
                break;
            }
            // Key 8000 closes the mini-game and drops all three panels, so the next choice builds
            // a new one and render's wipe-out branch runs.
            if(GameCanvas.pendingKey == 8000)
            {
                subScreenOpen = false;
                hitBarPane = null;
                slotMachinePane = null;
                whackAMolePane = null;
                typing = true;
            }
        }
    }

    /**
     * Adds the activity's stat gains and returns a summary line for the result dialog.
     */
    public String applyDailyGains(byte activity)
    {
        StringBuffer buffer = new StringBuffer();
        String labels[] = {
            "\u5b66\u4e1a", "\u8fd0\u52a8", "\u9b45\u529b", "\u793e\u4ea4"
        };
        for(int i = 0; i < 4; i++)
        {
            int gain = 0;
            if(this.statGains[activity][i] != 0)
                gain = (this.statGains[activity][i] + GameConstants.random.nextInt() % 2) * multipliers[1];
            if(gain < 0)
                gain = 0;
            buffer.append(labels[i] + "\u589e\u52a0" + gain + "  ");
            GameCanvas.inventory.stats[i] += gain;
            // Each stat is capped at 200.
            if(GameCanvas.inventory.stats[i] > 200)
                GameCanvas.inventory.stats[i] = 200;
        }

        return buffer.toString();
    }

    /**
     * Ends the current day: advances the calendar, rolls over the month using daysPerMonth[month -
     * 1], clears the call flags, restores three meals, recomputes day and autosaves on the first
     * day of each week.
     */
    public void nextDay()
    {
        GameCanvas.music.release();
        GameCanvas.calendarScreen.day++;
        if(GameCanvas.calendarScreen.day > GameConstants.daysPerMonth[GameCanvas.calendarScreen.month - 1])
        {
            GameCanvas.calendarScreen.day = 1;
            GameCanvas.calendarScreen.month++;
        }
        for(int i = 0; i < flagsDone.length; i++)
            flagsDone[i] = false;

        focusIndex = 0;
        mealsLeft = 3;
        if(GameCanvas.calendarScreen.month == 9)
        {
            day = GameCanvas.calendarScreen.day;
        }
        if(GameCanvas.calendarScreen.month == 10)
        {
            day = (byte)(GameConstants.daysPerMonth[8] + GameCanvas.calendarScreen.day);
        }
        if(GameCanvas.calendarScreen.month == 11)
        {
            day = (byte)(GameConstants.daysPerMonth[8] + GameConstants.daysPerMonth[9] + GameCanvas.calendarScreen.day);
        }
        // Automatic save at the start of each week.
        if((day + 1) % 7 == 1)
        {
            System.out.println(day + "ssssssssss");
            saveSlot(1);
        }
    }

    /**
     * Fades a band of the screen from alpha 240 down to 0 and back up to 248, then signals the
     * end. The text drawn first shows through as alpha falls and is covered again as it rises.
     */
    public void drawFade(Graphics graphics)
    {
        // 30 ticks down to 0, 31 up to 248 and one more down to 240 make 62; at that count the
        // fade ends with fadeAlpha at 240 and fadeStep at -8, the same values as before, so it can
        // run again.
        if(fadeTicks == 62)
        {
            transitionDone = true;
            fadeTicks = 0;
            GameCanvas.frameCounter = 0;
        }
        // At the bottom of the fade, ticking pauses until frameCounter is a multiple of 10.
        if(fadeUp && GameCanvas.frameCounter % 10 == 0)
            fadeUp = false;
        if(!fadeUp)
        {
            fadeAlpha += fadeStep;
            fadeTicks++;
        }
        // With fadeStep at +8 the turning point is 248; while fadeStep is negative the threshold
        // is above any reachable alpha.
        if(fadeAlpha >= 256 - fadeStep)
        {
            fadeStep = (byte)(-Math.abs(fadeStep));
            fadeUp = false;
            GameCanvas.frameCounter = 0;
        }
        if(fadeAlpha <= 0)
        {
            fadeStep = (byte)Math.abs(fadeStep);
            fadeUp = true;
        }
        // fadeAlpha << 24 sets the alpha byte of a black ARGB colour, so values up to 248 stay in
        // range.
        fillRectArgb(graphics, 0, 106, 240, 116, fadeAlpha << 24);
    }

    /**
     * Shows the two save rows, labelled with the stored month and day when a slot exists. Row 0 is
     * slot 1 and row 1 slot 2; isLoad chooses between loading and saving.
     */
    public void drawSaveMenu(Graphics graphics, boolean isLoad)
    {
        String labels[] = {
            "\u81ea\u52a8\u6863   \u7a7a", "\u624b\u52a8\u6863   \u7a7a"
        };
        if(GameCanvas.saveData.hasRecord("timg", 1))
        {
            int slotA[] = new int[2];
            slotA = GameCanvas.saveData.loadIntArray(slotA, "timg", 1);
            labels[0] = "\u81ea\u52a8\u6863   " + slotA[0] + "\u6708/" + String.valueOf(slotA[1]) + "\u65e5";
        }
        if(GameCanvas.saveData.hasRecord("timg", 2))
        {
            int slotB[] = new int[2];
            slotB = GameCanvas.saveData.loadIntArray(slotB, "timg", 2);
            labels[1] = "\u624b\u52a8\u6863   " + slotB[0] + "\u6708/" + slotB[1] + "\u65e5";
        }
        if(saveMessageShown)
        {
            drawDialog(graphics, saveMessage);
            if(stepIndex == 1)
            {
                stepIndex = 0;
                saveMessageShown = false;
            }
        } else
        {
            drawMenuListSimple(graphics, 2, labels);
            if(closed && selected == 0)
            {
                // Loading closes the overlay, restores the slot, drops every loaded image and runs
                // reloadState; reloadState keeps the loaded calendar and the day restarts at scene
                // 0.
                if(isLoad)
                {
                    if(GameCanvas.saveData.hasRecord("timg", 1))
                    {
                        menuOpen = false;
                        loadSlot(1);
                        closed = false;
                        pieceImages[0] = null;
                        pieceImages[1] = null;
                        clearImageList();
                        clearPartImages();
                        mapImage = null;
                        clearMapImages();
                        reloadState();
                        scene = 0;
                    } else
                    {
                        saveMessageShown = true;
                        saveMessage = "\u5b58\u6863\u4e3a\u7a7a";
                    }
                } else
                {
                    saveMessageShown = true;
                    saveMessage = "\u7cfb\u7edf\u5b58\u6863\u65e0\u6cd5\u624b\u52a8\u50a8\u5b58,\u6bcf\u5468\u4e8c\u7cfb\u7edf\u81ea\u52a8\u8fdb\u884c\u5b58\u6863";
                }
                closed = false;
            } else
            if(closed && selected == 1)
            {
                if(isLoad)
                {
                    if(GameCanvas.saveData.hasRecord("timg", 2))
                    {
                        menuOpen = false;
                        loadSlot(2);
                        pieceImages[0] = null;
                        pieceImages[1] = null;
                        clearImageList();
                        clearPartImages();
                        mapImage = null;
                        clearMapImages();
                        reloadState();
                        scene = 0;
                    } else
                    {
                        saveMessageShown = true;
                        saveMessage = "\u5b58\u6863\u4e3a\u7a7a";
                    }
                } else
                {
                    saveSlot(2);
                    saveMessageShown = true;
                    saveMessage = "\u5b58\u50a8\u6210\u529f";
                }
                closed = false;
            }
        }
    }

    /**
     * Shows name, age, height and level of the girl at profileIndex; keys 2000 and 3000 step
     * through girls 0 to maxIndex.
     */
    public void drawGirlProfile(Graphics graphics)
    {
        String lines[] = {
            "\u59d3\u540d:  " + nameList[profileIndex], "\u5e74\u9f84:  " + GameCanvas.actors[profileIndex].ageText, "\u8eab\u9ad8:  " + GameCanvas.actors[profileIndex].heightText, "\u597d\u611f\u5ea6:  " + GameCanvas.actors[profileIndex].level
        };
        // Rows are fontHeight + 10 tall and the box is centred in 310 pixels: with a 16-pixel
        // font, four rows take 104 and the box starts at (310 - 104) / 2 = 103.
        drawFramedBox(graphics, 0, (310 - lines.length * (GameConstants.fontHeight + 10)) / 2, 238, 10 + lines.length * (GameConstants.fontHeight + 10));
        drawPanel(graphics, 8, (310 - lines.length * (GameConstants.fontHeight + 10)) / 2 + 8, 224, lines.length * (GameConstants.fontHeight + 10) - 6, 0xffffff, 0x333366, 0x333366);
        for(int i = 0; i < lines.length; i++)
            drawOutlinedText(graphics, 43 + GameConstants.charWidth * 2, (310 - lines.length * (GameConstants.fontHeight + 10)) / 2 + i * (GameConstants.fontHeight + 10) + 12, lines[i], 0x333333, 0xff9933, 0);

        if(GameCanvas.pendingKey == 2000)
        {
            if(profileIndex > 0)
                profileIndex--;
        } else
        if(GameCanvas.pendingKey == 3000 && profileIndex < maxIndex)
            profileIndex++;
        // Arrow images are drawn beside the second and fourth rows only while there is a girl
        // before or after the current one.
        if(profileIndex > 0)
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 6, 43, (310 - lines.length * (GameConstants.fontHeight + 10)) / 2 + 1 * (GameConstants.fontHeight + 10) + 12, 3);
        if(profileIndex < maxIndex)
            graphics.drawRegion(arrowImage, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 4, 43, (310 - lines.length * (GameConstants.fontHeight + 10)) / 2 + 3 * (GameConstants.fontHeight + 10) + 12, 3);

    }

    public byte day;
    public byte lastScene;
    /**
     * Current top-level state of render; values 0 to 18 and 20 are handled.
     */
    public byte scene;
    public final byte codeZero;
    public final byte codeOne;
    public final byte codeTwo;
    public final byte codeThree;
    public final byte codeFour;
    public final byte codeFive;
    public final byte codeSix;
    public final byte codeSeven;
    public final byte codeEight;
    public final byte codeNine;
    public final byte codeTen;
    public final byte codeEleven;
    public final byte codeTwelve;
    public final byte codeThirteen;
    public final byte codeFourteen;
    public final byte codeFifteen;
    public final byte codeSixteen;
    public final byte codeSeventeen;
    public final byte codeEighteen;
    public final byte codeTwenty;
    public byte shopStage;
    public byte mallStage;
    public byte phase;
    public final byte codeZeroAlt;
    public final byte codeOneAlt;
    public final byte codeTwoAlt;
    public final byte codeThreeAlt;
    public final byte codeFiveAlt;
    public final byte codeFourAlt;
    public final byte codeSixAlt;
    public byte phoneStage;
    public final byte codeZeroC;
    public final byte codeOneB;
    public final byte codeTwoB;
    public final byte codeThreeB;
    public final byte codeFourB;
    public final byte codeFiveB;
    public final byte codeSixB;
    public final byte codeSevenB;
    public byte girlStage;
    public final byte codeZeroB;
    public final byte codeOneC;
    public final byte codeTwoC;
    public final byte codeThreeC;
    public final byte codeFourC;
    public final byte codeFiveC;
    public final byte codeSixC;
    public byte callStage;
    public final byte codeZeroD;
    public final byte codeOneD;
    public final byte codeTwoD;
    public byte subScreen;
    public final byte codeOneE;
    public final byte codeTwoE;
    public final byte codeThreeE;
    public final byte codeFourE;
    public byte dateMode;
    /**
     * Shared cursor reused by many stages; in the call and date flow it holds the chosen girl's
     * index.
     */
    public byte cursor;
    public boolean callPending;
    public Image callImage;
    public byte selectedIndex;
    /**
     * actionPending, showInfo and showWarning are static one-shot flags reused by nearly every
     * stage; each stage clears the ones it sets before moving on, or the next stage would see
     * them.
     */
    public static boolean actionPending;
    public String pageKeys[];
    public String keyGrid[][];
    public int mapPositions[][][];
    public int mapData[][][];
    public String placeNames[][];
    public byte imageIdsA[];
    public byte imageIdsB[];
    public byte imageIdsC[];
    public byte imageIdsD[];
    public byte imageIdsE[];
    public byte imageIdsF[];
    public byte imageIdsG[];
    public byte indexList[];
    public boolean flagsDone[];
    public byte mealsLeft;
    public static boolean showInfo;
    public static boolean showWarning;
    public static boolean exitRequested;
    /**
     * Girl whose ending is running; set in render case 0 and used by scenes 14 to 16.
     */
    public static byte girlIndex = 0;
    public byte dayThresholds[];
    /**
     * Highest girl index reachable in the phone list and profile, recomputed each day from
     * dayThresholds.
     */
    public static byte maxIndex = 0;
    public static boolean menuOpen;
    /**
     * Copy of the key taken by render while the overlay menu is open, consumed and cleared by
     * drawMenu.
     */
    public int pendingKey;
    public boolean showDialogue;
    public String dialogueLines[];
    public static boolean helpOpen;
    public static int menuCursor = 0;
    /**
     * While true the menu grows; false makes it shrink and close.
     */
    public boolean menuClosing;
    public int menuHeight;
    public int creditsY;
    /**
     * Next keyGrid column of the ending sequence, from 0 to 4.
     */
    public byte endingStep;
    /**
     * Gift item indexes as Strings, at most 16 entries; saved and loaded through saveSlot and
     * loadSlot.
     */
    public Vector inventory;
    /**
     * Keys of the images currently in listImages: phone icons or visitors.
     */
    public Vector options;
    public boolean subScreenOpen;
    public byte animFrame;
    public HitBarPanel hitBarPane;
    public SlotMachineScreen slotMachinePane;
    public SlotMachineScreen2 whackAMolePane;
    public boolean playMusic0Pending;
    public boolean playMusic1Pending;
    public String chatText;
    public int statGains[][];
    public int giftPrices[];
    public int giftValues[];
    public int drinkPrices[][];
    public int drinkHeal[][];
    public int staminaCost[];
    public int workCost[];
    public int workPay[];
    /**
     * Static multipliers loaded from the "jinyanjiach" record: index 0 scales maxPower, index 1
     * scales stat gains.
     */
    public static int multipliers[] = {
        1, 1
    };
    /**
     * Girl who accepted the date call; date reactions, gestures and mood changes apply to her
     * level.
     */
    public byte girlTarget;
    /**
     * Level divided by 20 * (girl index + 1), capped before use; part of the date script keys.
     */
    public byte lastRating;
    public byte fadeStep;
    public short fadeAlpha;
    public short fadeTicks;
    /**
     * Set by drawFade when a fade finishes; scenes 0, 16 and 18 wait on it and clear it again.
     */
    public boolean transitionDone;
    public boolean fadeUp;
    public int moveDeltas[][];
    public static boolean saveMessageShown;
    public String saveMessage;
    public byte saveLoadCursor;
    /**
     * Affection added by the last gift, kept for the follow-up dialog.
     */
    public short lastGiftDelta;
    public boolean saveMode;
    public byte profileIndex;
    /**
     * Last place chosen on the daily map, restored into focusIndex whenever a scene returns to
     * scene 3.
     */
    public byte mapCursor;
    public static boolean inputLocked;
    public static boolean confirmMode;
}
