/*
 * Draws a month grid under a row of weekday labels and moves a highlighted cell with the shared
 * key code, paging months at the grid's top and bottom edges. The selected day is not stored;
 * render recomputes it each frame from the highlight's pixel position and the month's first
 * weekday.
 */
import javax.microedition.lcdui.Graphics;

public class CalendarScreen extends BaseScreen {

    public int[] monthLengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /**
     * Centers seven two-character cells on the 240-pixel width and seven rows (the header plus six
     * weeks) on the 320-pixel height.
     */
    public int gridLeft = (240 - 14 * charWidth) / 2;
    public int gridTop = (320 - fontHeight * 7) / 2;

    public int cellWidth = charWidth * 2;
    public int cellHeight = fontHeight;

    public int selectedX = gridLeft;

    public int selectedY = gridTop + cellHeight;

    public String[] weekdayNames = {"日", "一", "二", "三", "四", "五", "六"};

    public byte day;
    public byte month;
    public byte year;

    public CalendarScreen(byte startYear, byte startMonth, byte startDay) {
        day = startDay;
        month = startMonth;
        year = startYear;

        // The cell index counts from the first date row, and row 0 is the header: if the month
        // starts at column 2, day 1 sits at column 2, row 1.
        selectedX = (firstWeekday(year, month) + startDay - 1) % 7 * cellWidth + gridLeft;
        selectedY = ((firstWeekday(year, month) + startDay - 1) / 7 + 1) * cellHeight + gridTop;

        // Clears the loopReset that changeScene sets just before it constructs this scene.
        GameCanvas.stopLoading();
    }

    /**
     * Gives day 1's column by counting days from a base month: year 9 counts from month 8 (column
     * 6), and years 10 and 11 count from month 1 (columns 5 and 6). With 31 days in month 8, month
     * 9 of year 9 gives (31 + 6) % 7 = 2. Other years give 0.
     */
    public byte firstWeekday(byte currentYear, byte currentMonth) {
        byte result = 0;
        if (currentYear == 9 && currentMonth == 8) {
            return 6;
        }

        int totalDays = 0;

        if (currentYear == 9) {
            for (int i = 8; i < currentMonth; i++) {
                totalDays += daysPerMonth[i - 1];
            }

            result = (byte) ((totalDays + 6) % 7);
        }

        if (currentYear == 10) {
            for (int i = 1; i < currentMonth; i++) {
                totalDays += daysPerMonth[i - 1];
            }

            result = (byte) ((totalDays + 5) % 7);
        }

        if (currentYear == 11) {
            for (int i = 1; i < currentMonth; i++) {
                totalDays += daysPerMonth[i - 1];
            }

            result = (byte) ((totalDays + 6) % 7);
        }

        return result;
    }

    public void render(Graphics g) {
        g.setColor(0xFFFFFF);

        for (int i = 0; i < 8; i++) {
            g.drawLine(gridLeft, gridTop + i * cellHeight, cellWidth * 7 + gridLeft, gridTop + i * cellHeight);
            g.drawLine(gridLeft + i * cellWidth, gridTop, gridLeft + i * cellWidth, gridTop + 7 * cellHeight);

            if (i < 7) {
                g.drawString(weekdayNames[i], gridLeft + (i + 1) * cellWidth - cellWidth / 2, gridTop, Graphics.TOP | Graphics.HCENTER);
            }
        }

        // Inverts the drawing placement: column + 7 × (row − 1) − first weekday + 1, so column 2,
        // row 1 with first weekday 2 gives day 1. It is taken before keys apply, so the title
        // shows the selection from before this frame's move.
        int currentDay = (selectedX - gridLeft) / cellWidth + 7 * ((selectedY - gridTop) / cellHeight - 1) - firstWeekday(year, month) + 1;

        if (GameCanvas.pendingKey == 4000) {
            if (selectedX > gridLeft && currentDay > 1) {
                selectedX -= cellWidth;
            }
        }

        if (GameCanvas.pendingKey == 5000) {
            if (selectedX < gridLeft + cellWidth * 6) {
                if (currentDay < daysPerMonth[month - 1]) {
                    selectedX += cellWidth;
                }
            }
        }

        if (GameCanvas.pendingKey == 3000) {
            // Moves down only while the day a week later is inside the month. Otherwise it pages
            // forward, no further than month 7 of year 11, and puts the highlight on day 1 even
            // when the month cannot advance.
            if (selectedY < gridTop + cellHeight * 6 && currentDay + 6 < daysPerMonth[month - 1]) {
                selectedY += cellHeight;
            } else {
                if (month == 12) {
                    month = 1;
                    year = (byte) (year + 1);
                    selectedX = firstWeekday(year, month) * cellWidth + gridLeft;
                    selectedY = gridTop + cellHeight;
                } else if (year == 11 && month < 7) {
                    month = (byte) (month + 1);
                } else if (year < 11) {
                    month = (byte) (month + 1);
                }

                selectedX = firstWeekday(year, month) * cellWidth + gridLeft;
                selectedY = gridTop + cellHeight;
            }
        }

        if (GameCanvas.pendingKey == 2000) {
            // Moves up only while the day a week earlier is day 1 or later. Otherwise it pages
            // back, no further than month 8 of year 9, and resets the highlight to day 1 only when
            // the month changes.
            if (selectedY > gridTop + cellHeight && currentDay - 7 > 0) {
                selectedY -= cellHeight;
            } else if (month == 1) {
                month = 12;
                year = (byte) (year - 1);
                selectedX = firstWeekday(year, month) * cellWidth + gridLeft;
                selectedY = gridTop + cellHeight;
            } else if (year == 9 && month > 8) {
                month = (byte) (month - 1);
                selectedX = firstWeekday(year, month) * cellWidth + gridLeft;
                selectedY = gridTop + cellHeight;
            } else if (year > 9) {
                month = (byte) (month - 1);
                selectedX = firstWeekday(year, month) * cellWidth + gridLeft;
                selectedY = gridTop + cellHeight;
            }
        }

        g.setColor(0x18A9);

        for (int i = 1; i < daysPerMonth[month - 1] + 1; i++) {
            int dayOfMonth = i + firstWeekday(year, month) - 1;
            // Starts half a cell left of the grid, so adding (column + 1) cells lands on the
            // column's center for HCENTER text.
            int dayX = gridLeft + (cellWidth * -1) / 2 + cellWidth * (dayOfMonth % 7 + 1);
            int dayY = gridTop + cellHeight * (dayOfMonth / 7 + 1);
            g.drawString(i + "", dayX, dayY, Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(0xEAFF00);
        g.drawRect(selectedX, selectedY, cellWidth, cellHeight);

        String dateText = (2000 + year) + "年" + month + "月" + currentDay + "日";
        g.setColor(0xFFFFFF);
        g.drawString(dateText, 120, 0, Graphics.TOP | Graphics.HCENTER);
    }

    public void update() {
        switchToMainScreen();
    }
}
