/*
 * Checks the hit area of LeftDrawableClickListener on an EditText with a left compound drawable.
 * Only an ACTION_DOWN inside that area counts as a click. Also checks how NumberExtention formats
 * numbers to a given count of decimals, with and without trailing zeros, and how it parses text,
 * where input it cannot read gives 0.
 */
package by.evmetia.tsd.ui;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.widget.EditText;

import by.brivenor.extentions.NumberExtention;
import by.evmetia.tsd.AppTest;
import by.evmetia.tsd.ui.global.DrawableClickListener;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UtilsTest extends AppTest {

    /**
     * The counter is reset before each touch, so each assertion sees only the clicks from that
     * touch.
     */
    private int clicks;

    // drawable 24 px wide at padding 8, slack 10: x from -2 to 42, y from -6 to 40 - 4 + 10
    @Test
    public void leftDrawableClickIsReportedOnlyOnTheDrawable() {
        EditText text = new EditText(RuntimeEnvironment.getApplication());
        ColorDrawable drawable = new ColorDrawable();
        drawable.setBounds(0, 0, 24, 24);
        text.setCompoundDrawables(drawable, null, null, null);
        text.setPadding(8, 4, 8, 4);
        // Layout gives the view its 300 by 40 size before any touch is sent.
        text.layout(0, 0, 300, 40);
        text.setOnTouchListener(new DrawableClickListener.LeftDrawableClickListener(text) {
            public boolean onDrawableClick() {
                clicks++;
                return true;
            }
        });

        // Each touch is x, y and the expected click count. The corners -2,0 and 42,46 lie inside
        // the area. A point one step past it, such as x 43 or y 47 or y -7, must not count.
        int[][] touches = {{20, 20, 1}, {-2, 0, 1}, {42, 46, 1}, {43, 20, 0}, {150, 20, 0}, {20, 47, 0}, {20, -7, 0}};
        for (int[] touch : touches) {
            clicks = 0;
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, touch[0], touch[1], 0));
            assertEquals(touch[0] + "," + touch[1], touch[2], clicks);
        }
        // An ACTION_UP on the drawable gives no click, so only ACTION_DOWN is reported.
        text.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 20, 0));
        assertEquals(0, clicks);
    }

    @Test
    public void numbersAreFormattedAndParsed() {
        // format keeps at least one decimal when digits are asked for, so 2 becomes 2.0 and
        // 1.23456 rounds to 1.235. With 0 digits, 10 stays 10.
        assertEquals("1.5 2.0 0.0 1.235 10 -0.5", NumberExtention.format(1.5, 3) + " " + NumberExtention.format(2, 3) + " "
                + NumberExtention.format(0, 2) + " " + NumberExtention.format(1.23456, 3) + " "
                + NumberExtention.format(10, 0) + " " + NumberExtention.format(-0.5, 1));
        // formatTrimmed drops trailing fractional zeros, so 2 becomes 2, while the zeros of 100
        // are kept.
        assertEquals("1.5 2 0 100 1.235 20", NumberExtention.formatTrimmed(1.5, 3) + " " + NumberExtention.formatTrimmed(2, 3) + " "
                + NumberExtention.formatTrimmed(0, 3) + " " + NumberExtention.formatTrimmed(100, 3) + " "
                + NumberExtention.formatTrimmed(1.23456, 3) + " " + NumberExtention.formatTrimmed(20, 0));
        // A comma is accepted as the decimal separator. Trailing letters make the whole value 0,
        // parseInteger gives 0 for 1.5 rather than 1, parseLong handles values past the int range,
        // and empty text gives 0.
        assertEquals(1.5, NumberExtention.parseDouble("1,5"), 0);
        assertEquals(-2.25, NumberExtention.parseDouble("-2.25"), 0);
        assertEquals(0, NumberExtention.parseDouble("1,5кг"), 0);
        assertEquals(12, NumberExtention.parseInteger("12"));
        assertEquals(0, NumberExtention.parseInteger("1.5"));
        assertEquals(9000000000L, NumberExtention.parseLong("9000000000"));
        assertEquals(0, NumberExtention.parseLong(""));
    }
}
