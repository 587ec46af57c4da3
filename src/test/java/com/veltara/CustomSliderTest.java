/*
 * Exercises CustomSlider directly with synthetic touches on a 400 by 400 view: snapping to the
 * nearest of five positions, thumbs that cannot pass each other, a tap that toggles a slider, and
 * vertical sliders whose positions count up from the bottom. Each slider is built from its
 * attributes, then measured, laid out and drawn before any touch. Every change the listener
 * reports is kept as text in heard, where fromUser tells touches apart from calls made in code.
 */
package com.veltara;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CustomSliderTest {
    private final List<String> heard = new ArrayList<>();

    /** A 400 x 400 slider, drawn once; its thumbs are 40 px wide, so positions start 25 px in. */
    private CustomSlider slider(String orientation, String sliders, String tapToMove) {
        // Orientation "1" is used for the horizontal tests and "0" for the vertical ones.
        // numberOfSliders chooses one thumb or a range of two, and tapToMove "1" is set only for
        // the toggle test.
        CustomSlider slider = new CustomSlider(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.orientation, orientation)
                .addAttribute(R.attr.numberOfSliders, sliders)
                .addAttribute(R.attr.tapToMove, tapToMove)
                .build());
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(slider);
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 400);
        draw(slider);
        slider.setOnChangeListener(new CustomSlider.OnSliderChangeListener() {
            @Override
            public void onRangeChanged(CustomSlider s, int min, int max, boolean fromUser) {
                heard.add("range " + min + ".." + max + " " + fromUser);
            }

            @Override
            public void onPositionChanged(CustomSlider s, int position, boolean fromUser) {
                heard.add("position " + position + " " + fromUser);
            }
        });
        return slider;
    }

    private static void draw(CustomSlider slider) {
        slider.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));
    }

    /** Pixel of a (fractional) position: 25 px in, 87.5 px a step. */
    private static float at(double position) {
        // The track is 350 px wide, split into four steps: at(1) = 25, at(3.6) = 252.5 and at(5) =
        // 375.
        return (float) (25 + (position - 1) * 87.5);
    }

    private static void drag(CustomSlider slider, float fromX, float fromY, float toX, float toY) {
        Driver.touch(slider, MotionEvent.ACTION_DOWN, fromX, fromY);
        draw(slider);
        Driver.touch(slider, MotionEvent.ACTION_MOVE, toX, toY);
        draw(slider);
        Driver.touch(slider, MotionEvent.ACTION_UP, toX, toY);
        draw(slider);
    }

    @Test
    public void aReleaseSnapsToTheNearestPositionAndThumbsNeverCross() {
        CustomSlider range = slider("1", "2", "0");
        // at(3.6) lies 0.4 steps from 4 and 0.6 steps from 3, so on release the upper thumb
        // settles on 4.
        drag(range, at(5), 200, at(3.6), 200);
        assertEquals(4, range.getMaxPosition());
        drag(range, at(1), 200, at(2.4), 200);
        assertEquals(2, range.getMinPosition());
        // The lower thumb is pulled toward 5 but stops at the upper thumb's 4.
        drag(range, at(2), 200, at(5), 200);
        assertEquals(4, range.getMinPosition());
        // Both thumbs sit at 4. Dragging down to 1 takes the lower thumb and leaves the upper one
        // at 4.
        drag(range, at(4), 200, at(1), 200);
        assertEquals(4, range.getMaxPosition());
        assertEquals(1, range.getMinPosition());
        // The second-to-last entry is the range this drag produced, reported as coming from the
        // user.
        assertEquals("range 1..4 true", heard.get(heard.size() - 2));

        range.setMaxPosition(5);
        // A change made in code is reported with fromUser set to false.
        assertEquals("range 1..5 false", heard.get(heard.size() - 1));
    }

    @Test
    public void aTapTogglesBetweenOneAndTwo() {
        CustomSlider toggle = slider("1", "1", "1");
        toggle.setPosition(1);
        // A tap flips the single thumb from 1 to 2, and the next tap flips it back to 1. The
        // second entry in heard is that return.
        Driver.touch(toggle, MotionEvent.ACTION_DOWN, at(1), 200);
        assertEquals(2, toggle.getPosition());
        Driver.touch(toggle, MotionEvent.ACTION_DOWN, at(1), 200);
        assertEquals(1, toggle.getPosition());
        assertEquals("position 1 true", heard.get(1));
    }

    @Test
    public void verticalSlidersCountFromTheBottom() {
        CustomSlider vertical = slider("0", "1", "0");
        // On this axis the pixel row at(k) is position 6 − k. The drag starts at y = at(3), the
        // middle, ends at y = at(5), the bottom, which is position 1, and at(2) is position 4.
        drag(vertical, 200, at(3), 200, at(5));
        assertEquals(1, vertical.getPosition());
        drag(vertical, 200, at(5), 200, at(2));
        assertEquals(4, vertical.getPosition());
        assertEquals("position 4 true", heard.get(heard.size() - 1));
    }

    @Test
    public void aVerticalRangeFillsTheTrackBetweenItsThumbs() {
        CustomSlider vertical = slider("0", "2", "0");
        // Dragging the top thumb at position 5 down one step lowers the range's maximum to 4.
        drag(vertical, 200, at(1), 200, at(2));
        assertEquals(4, vertical.getMaxPosition());
        // The filled part of the track is read from the private activeBackground drawable. Its
        // bounds run from the upper thumb at y = (int) at(2) = 112 down to the lower thumb at y =
        // at(5) = 375.
        Rect fill = ((NinePatchDrawable) ReflectionHelpers.getField(vertical, "activeBackground")).getBounds();
        assertEquals("upper thumb at position 4", (int) at(2), fill.top);
        assertEquals("lower thumb at position 1", (int) at(5), fill.bottom);
    }
}
