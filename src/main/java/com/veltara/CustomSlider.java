/*
 * Draws a discrete slider with either one thumb or two range thumbs over numberOfPositions evenly
 * spaced 1-based indices, laid out horizontally when orientation is 1 and vertically otherwise.
 * onTouchEvent decides which thumb a press grabs, stores that choice in dragState, saves the
 * latest coordinates in downX/downY and calls invalidate. onDraw then recomputes all geometry,
 * moves the grabbed thumb to follow the finger in pixels, and paints the track, ticks and buttons.
 * On release or cancel, updatePositions turns the finger coordinate into an index and notifies the
 * listener; dragState 0 then makes onDraw place the thumbs from the stored indices again. Setters
 * write fields directly and report range changes as not coming from the user.
 */
package com.veltara;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Rects and colour filters are rebuilt inside every onDraw, which the lint suppression covers.
 * Pixel positions only matter between draws, while the 1-based indices position, minPosition and
 * maxPosition are the lasting state.
 */
@SuppressLint("DrawAllocation")
public class CustomSlider extends View {
    /**
     * Fractional 1-based index computed from the last release coordinate, e.g. 2.535 before it is
     * rounded to 3; only updatePositions uses it.
     */
    private float   rawPosition;
    /**
     * Pixels between neighbouring indices along the track: with width 500, padding 35 and 5
     * positions it is 430/4 = 107.5.
     */
    private float   stepSize;
    /**
     * Set from each event in onTouchEvent, but onDraw overwrites them with downX/downY before use,
     * so drawing follows the point saved by the last DOWN or MOVE.
     */
    private float   touchX, touchY;
    /**
     * Last DOWN or MOVE coordinate; reset to 0 on release, when dragState is also 0, so onDraw
     * ignores them then.
     */
    private float   downX, downY;

    /**
     * 0 means no drag, 1 the single thumb or the lower/min thumb is being dragged, 2 the upper/max
     * thumb, and 3 means the thumbs overlap and the next move decides between 1 and 2.
     */
    private int     dragState       = 0;
    /**
     * Pixel coordinates of the thumbs along the track axis, X when horizontal and Y when vertical;
     * vertically the lower thumb has the larger Y.
     */
    private int     upperPosition, lowerPosition, singlePosition;
    /**
     * 1-based range indices for the two-thumb mode; a snap keeps minPosition no greater than
     * maxPosition, but the setters store values unchecked.
     */
    private int     maxPosition, minPosition;
    private int     position, numberOfPositions;
    /**
     * Recomputed at the start of every draw from the current view size; trackY (horizontal) or
     * trackX (vertical) places the track a tenth of the view above or left of centre.
     */
    private int     centerX, centerY, width, height, trackX, trackY, marginX, marginY;
    private int     halfTrackThickness;
    private int     orientation, tickOffset, tickWidth, tickHeight;
    /**
     * onDraw only ever lowers buttonSize, to the button bitmap's width, and raises padding to at
     * least buttonSize/2+5, so a thumb centred on either end index keeps its edge at least 5 px
     * inside the view.
     */
    private int     buttonSize, halfButtonSize, padding;
    private int     numberOfSliders;
    private int     tapToMove;

	private Paint paint;

    /**
     * The button bitmap draws one thumb, the merged bitmap replaces both thumbs when they are
     * closer than half a button, and the tick bitmap is drawn once per index.
     */
    private Bitmap buttonBitmap, buttonMergedBitmap, tickBitmap;
    /**
     * darkBackground spans the whole track and activeBackground only the selected part; their
     * minimum height (horizontal) or width (vertical) sets the track thickness.
     */
    private NinePatchDrawable activeBackground, darkBackground;
    /**
     * Shared by tick and button drawing; each use begins with setTranslate or setRotate, which
     * replace the previous transform.
     */
    private Matrix matrix;

	/**
	 * fromUser is true for callbacks caused by touch and false for those sent by
	 * setMinPosition/setMaxPosition.
	 */
	public interface OnSliderChangeListener{
        void onRangeChanged(CustomSlider slider, int minPos, int maxPos, boolean fromUser);
        void onPositionChanged(CustomSlider slider, int newPos, boolean fromUser);
    }

	private OnSliderChangeListener changeListener = null;

    public CustomSlider(Context context, AttributeSet attrs){
        super(context, attrs);
        // Attributes missing from the layout fall back to the defaults below; the TypedArray is
        // recycled in finally even if a read throws.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomSlider, 0, 0);
        try {
            numberOfPositions   	        = a.getInteger(R.styleable.CustomSlider_numberOfPositions,  5);

            // Integer division: the default count of 5 gives a default position of 2.
            position            	        = a.getInteger(R.styleable.CustomSlider_position,           numberOfPositions/2);

            orientation         	        = a.getInteger(R.styleable.CustomSlider_orientation,        1);

            minPosition         	        = a.getInteger(R.styleable.CustomSlider_minPosition,        1);

            maxPosition         	        = a.getInteger(R.styleable.CustomSlider_maxPosition,        numberOfPositions);

            numberOfSliders     	        = a.getInteger(R.styleable.CustomSlider_numberOfSliders,    2);

            // 1 = a tap toggles the position between 1 and 2
            tapToMove                       = a.getInteger(R.styleable.CustomSlider_tapToMove,    0);

            padding             	        = 0;

            // Start value larger than most views: onDraw replaces it with the bitmap width in any
            // view narrower or shorter than 2000 px.
            buttonSize          	        = 1000;

            halfButtonSize      	        = buttonSize/2;
        }
        finally {
            a.recycle();
        }

        buttonBitmap            = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.slider_button)).getBitmap();
        buttonMergedBitmap      = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.slider_button_merged)).getBitmap();
        tickBitmap              = ((BitmapDrawable)context.getResources().getDrawable(R.drawable.slider_tick)).getBitmap();


        activeBackground        = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.slider_bg_active);
        darkBackground          = (NinePatchDrawable)context.getResources().getDrawable(R.drawable.slider_bg_dark);

        matrix                  = new Matrix();
        paint                   = new Paint();
        paint.setColor(Color.BLACK);
        // -1 marks that no flip anchor is recorded yet; the dragState 3 handling in onDraw sets
        // and clears it.
        flipAnchor              = -1;
    }

    /**
     * Runs on every draw. A zero-duration AlphaAnimation with fillAfter holds the view at 30% or
     * full opacity. The saturation filter on paint greys only what is drawn with paint, which is
     * the ticks and buttons, not the nine-patch backgrounds.
     */
    private void updateEnabledState() {
        ColorMatrixColorFilter f;
        if(! isEnabled()) {
            AlphaAnimation aan = new AlphaAnimation(0.3f, 0.3f);
            aan.setDuration(0);
            aan.setFillAfter(true);
            startAnimation(aan);
            // Grayscale when disabled
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            f = new ColorMatrixColorFilter(matrix);
        } else {
            AlphaAnimation aan = new AlphaAnimation(1f, 1f);
            aan.setDuration(0);
            aan.setFillAfter(true);
            startAnimation(aan);
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(1);
            f = new ColorMatrixColorFilter(matrix);
        }

        paint.setColorFilter(f);

    }

    @Override
    protected void onDetachedFromWindow() {

        super.onDetachedFromWindow();
    }


    @Override
	protected void onDraw(Canvas canvas) {
		// Geometry is recomputed on each draw, so size changes need no separate handler.
		width               = getWidth();
		height              = getHeight();

        centerX             = width/2;
        centerY             = height/2;

        marginX             = width/10;
        marginY             = height/10;

        trackX              = centerX - marginX;
        trackY              = centerY - marginY;



        updateEnabledState();



        // Limit button size if we've been placed in a small enough space
        if(buttonSize*2 > width) {
            // Once lowered, buttonSize is never restored, so a view that later grows keeps the
            // bitmap width.
            buttonSize      = buttonBitmap.getWidth();
            halfButtonSize  = buttonSize/2;
        }
        if(buttonSize*2 > height) {
            buttonSize      = buttonBitmap.getWidth();
            halfButtonSize  = buttonSize/2;
        }

        // Padding must be at least half of button size plus 5
        if(padding < buttonSize/2+5) {
            // With a 60 px button bitmap, padding becomes 35.
            padding       =   buttonSize/2+5;
        }

        if(orientation == 1) {
            tickHeight  = tickBitmap.getHeight();
            tickWidth   = tickBitmap.getWidth();
            // Ticks sit two thirds of the way across the cross dimension, e.g. y = 200 in a 300 px
            // tall view.
            tickOffset  = height-(height/3);
        } else {
            // Vertical ticks are drawn rotated by 90 degrees, so the bitmap's width becomes their
            // extent along the track and the two dimensions are swapped.
            tickHeight  = tickBitmap.getWidth();
            tickWidth   = tickBitmap.getHeight();
            tickOffset  = width-(width/3);
        }

        halfTrackThickness = orientation == 1 ? activeBackground.getMinimumHeight()/2 : activeBackground.getMinimumWidth()/2;
        stepSize           = orientation == 1 ? (float)(width - padding*2)/(float)(numberOfPositions-1) : (float)(height - padding*2)/(float)(numberOfPositions-1);


            // Drawing uses the point saved by the latest DOWN or MOVE instead of the event's own;
            // after release these are 0, but dragState is also 0 then.
            touchX            = downX;
            touchY            = downY;

        matrix.setTranslate(0,0);

        if(orientation == 1) {
            // Horizontal slider

            // Flip buttons
            if(dragState == 3) {
                // The flip takes two draws. The first records the anchor and pins upperPosition to
                // maxPosition; the next compares the new touch with it. Moving left picks the
                // lower thumb and moving right the upper one. No movement clears the anchor, so
                // the following draw anchors again while dragState stays 3.
                if(flipAnchor == -1) {
                    upperPosition   = (int) (padding + (maxPosition-1)*stepSize);
                    flipAnchor      = touchX;
                } else {
                    if(touchX < flipAnchor)       dragState = 1;
                    else if(touchX > flipAnchor)  dragState = 2;

                    flipAnchor      = -1;
                }
            }


            // In state 0 the thumbs sit on their indices: index i lies at padding +
            // (i-1)*stepSize, e.g. index 3 at 35 + 2*107.5 = 250. Other states move the dragged
            // thumb to the finger in pixels without snapping; state 3 changes nothing here.
            switch (dragState) {
                case 0:
                    if(numberOfSliders == 1) {
                        singlePosition  = (int) (padding + (position-1)*stepSize);
                    } else
                    if(numberOfSliders == 2) {
                        lowerPosition   = (int) (padding + (minPosition-1)*stepSize);
                        upperPosition   = (int) (padding + (maxPosition-1)*stepSize);
                    }
                    break;

                default:
                    if(numberOfSliders == 1) {
                        singlePosition = (int) touchX;
                        if (singlePosition < padding) {
                            singlePosition = padding;
                        }
                        if (singlePosition > width - padding) {
                            singlePosition = width - padding;
                        }
                    } else
                    if(numberOfSliders == 2) {
                        // The dragged thumb is clamped to the track ends and then kept from
                        // passing the other thumb, so lowerPosition never exceeds upperPosition
                        // while dragging.
                        if (dragState == 1) {
                            lowerPosition = (int) touchX;
                            if (lowerPosition < padding) {
                                lowerPosition = padding;
                            }
                            if (lowerPosition > width - padding) {
                                lowerPosition = width - padding;
                            }
                            if (lowerPosition > upperPosition) {
                                lowerPosition = upperPosition;
                            }
                        } else if (dragState == 2) {
                            upperPosition   = (int)touchX;
                            if (upperPosition< padding)             upperPosition = padding ;
                            if (upperPosition> width - padding)     upperPosition = width - padding;
                            if (upperPosition< lowerPosition)       upperPosition = lowerPosition;
                        }
                    }
                    break;
            }
        }
        else {
            // Vertical slider


            // Flip buttons
            if(dragState == 3) {
                // Vertical flip: moving up (smaller Y) picks the upper thumb and moving down the
                // lower one; the two-draw anchor logic matches the horizontal case.
                if(flipAnchor == -1) {
                    upperPosition = (int) (height - padding - (minPosition-1)*stepSize);
                    flipAnchor = touchY;
                } else {
                    if(touchY < flipAnchor)     dragState = 2;
                    else if(touchY > flipAnchor)  dragState = 1;

                    flipAnchor      = -1;
                }
            }

            switch (dragState) {
                // Index 1 lies at the bottom: index i sits at height - padding - (i-1)*stepSize,
                // e.g. index 2 in a 500 px tall view at 500 - 35 - 107.5 = 357.
                case 0:
                    if(numberOfSliders == 1) {
                        singlePosition  = (int) (height - padding - (position-1)*stepSize);
                    } else
                    if(numberOfSliders == 2) {
                        lowerPosition   = (int) (height - padding - (minPosition-1)*stepSize);
                        upperPosition   = (int) (height - padding - (maxPosition-1)*stepSize);
                    }
                    break;
                default:
                    if(numberOfSliders == 1) {
                        singlePosition = (int) touchY;
                        if (singlePosition < padding)           singlePosition = padding;
                        if (singlePosition > height - padding)  singlePosition = height - padding;
                    } else
                    if(numberOfSliders == 2) {
                        // Screen Y grows downward, so the lower thumb must keep a Y at least as
                        // large as the upper one and the comparisons are reversed.
                        if (dragState == 1) {
                            lowerPosition = (int)touchY;
                            if (lowerPosition < padding)            lowerPosition = padding ;
                            if (lowerPosition > height - padding)   lowerPosition = height - padding;
                            if (lowerPosition < upperPosition)      lowerPosition = upperPosition;
                        } else if (dragState == 2) {
                            upperPosition   = (int)touchY;
                            if (upperPosition < padding)           upperPosition = padding ;
                            if (upperPosition > height - padding)  upperPosition = height - padding;
                            if (upperPosition > lowerPosition)     upperPosition = lowerPosition;
                        }
                    }
                    break;
            }
        }

		// Draw Background

        if(orientation == 1) {
            // Horizontal slider

            Rect rect;
            // The dark track runs from padding-8 to width-padding+8, 8 px beyond the first and
            // last index; with two thumbs the active strip spans lowerPosition to upperPosition.
            if(numberOfSliders == 2) {
                // Dark Background

                Rect darkRect = new Rect(padding-8, trackY-halfTrackThickness, width-padding+8, trackY + halfTrackThickness);
                darkBackground.setBounds(darkRect);
                darkBackground.draw(canvas);

                rect = new Rect(lowerPosition, trackY-halfTrackThickness, upperPosition, trackY + halfTrackThickness);

            } else {
                // Dark Background

            Rect darkRect = new Rect(padding-8, trackY-halfTrackThickness, width-padding+8, trackY + halfTrackThickness);

            darkBackground.setBounds(darkRect);
            darkBackground.draw(canvas);
                // A single thumb fills the active strip from the left end of the track up to its
                // centre.
                rect = new Rect(padding-8, trackY-halfTrackThickness, singlePosition, trackY + halfTrackThickness);
            }

            activeBackground.setBounds(rect);

            activeBackground.draw(canvas);

            // One tick per index, each centred on its index position by subtracting half the tick
            // width.
            for (int j = 0; j < numberOfPositions; j++) {
                matrix.setTranslate(padding-tickWidth/2 + j * stepSize, tickOffset);
                canvas.drawBitmap(tickBitmap, matrix, paint);
            }

            if(numberOfSliders == 1) {
                drawButton(canvas, singlePosition-halfButtonSize,  trackY-halfButtonSize);
            } else if(numberOfSliders == 2) {
                // When the thumbs are closer than half a button, one merged bitmap replaces both.
                // It is drawn at upperPosition unless dragState is 2, i.e. at the thumb not being
                // dragged. E.g. with halfButtonSize 30, thumbs at 250 and 270 merge.
                if(upperPosition-lowerPosition > halfButtonSize) {
                    drawButton(canvas, lowerPosition-halfButtonSize,  trackY - halfButtonSize);
                    drawButton(canvas, upperPosition-halfButtonSize,  trackY - halfButtonSize);
                } else {
                    if(dragState == 0 || dragState == 1 || dragState == 3)     drawMergedButton(canvas, upperPosition-halfButtonSize,  trackY-halfButtonSize);
                    if(dragState == 2)                                         drawMergedButton(canvas, lowerPosition-halfButtonSize,  trackY-halfButtonSize);
                }
            }


        }
        else {
            // Vertical slider

            Rect rect;
            if(numberOfSliders == 2) {
                // Dark Background

                Rect darkRect = new Rect(trackX-halfTrackThickness, padding-8, trackX + halfTrackThickness, height-padding+8);
                darkBackground.setBounds(darkRect);
                darkBackground.draw(canvas);

                // The top edge is the upper thumb and the bottom edge the lower one, since the
                // lower thumb has the larger Y.
                rect = new Rect(trackX-halfTrackThickness, upperPosition, trackX + halfTrackThickness, lowerPosition);
            } else {
                // Dark Background

                Rect darkRect = new Rect(trackX-halfTrackThickness, padding-8, trackX + halfTrackThickness, height-padding+8);
                darkBackground.setBounds(darkRect);
                darkBackground.draw(canvas);

                // Index 1 sits at the bottom, so a single slider fills from its thumb down to the
                // track end.
                rect = new Rect(trackX-halfTrackThickness, singlePosition, trackX + halfTrackThickness, height-padding+8);
            }


            activeBackground.setBounds(rect);

            activeBackground.draw(canvas);

            for (int j = 0; j < numberOfPositions; j++) {
                // setRotate replaces the previous transform before the translation, so rotation
                // does not build up across the loop.
                matrix.setRotate(90);
                matrix.postTranslate(tickOffset, padding-tickHeight/2 + j * stepSize);
                canvas.drawBitmap(tickBitmap, matrix, paint);
            }


            if(numberOfSliders == 1) {
                drawButton(canvas, trackX-halfButtonSize,  singlePosition-halfButtonSize);
            } else if(numberOfSliders == 2) {
                // Same merge rule as the horizontal case, measured as lowerPosition -
                // upperPosition because the lower thumb is below.
                if(lowerPosition-upperPosition > halfButtonSize) {
                    drawButton(canvas, trackX-halfButtonSize,  lowerPosition-halfButtonSize);
                    drawButton(canvas, trackX-halfButtonSize,  upperPosition-halfButtonSize);
                } else {
                    if(dragState == 0 || dragState == 1 || dragState == 3)     drawMergedButton(canvas, trackX-halfButtonSize,  upperPosition-halfButtonSize);
                    if(dragState == 2)                                         drawMergedButton(canvas, trackX-halfButtonSize,  lowerPosition-halfButtonSize);
                }
            }
        }
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Stored before the enabled check, so even ignored events update these fields.
		touchX	=   event.getX();
		touchY	=   event.getY();

        // Returning false when disabled leaves the gesture to other views and the thumbs
        // unchanged.
        if(! isEnabled())                           return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Toggle between positions 1 and 2
                if(tapToMove == 1) {
                    // Any position other than 1 becomes 1, e.g. 3 goes to 1; the listener is told
                    // at once on press, not on release.
                    position = position == 1 ? 2 : 1;
                    if (changeListener != null)     changeListener.onPositionChanged(this, position, true);
                    dragState           = 0;

                // Select position
                } else {
                    // Stop any parent scroller
                    this.getParent().requestDisallowInterceptTouchEvent(true);

                    // A single thumb is grabbed wherever the press lands; dragState 1 is enough
                    // for onDraw to follow it.
                    switch (numberOfSliders) {
                        case 1:
                            dragState = 1;
                            break;
                        // The overlap test compares squared distances, so no square root is
                        // needed: with buttonSize 60, a press within 30 px (900 squared) of the
                        // merged thumb enters state 3. Otherwise a press left of the lower thumb,
                        // or nearer to it, grabs the lower thumb, and ties go to the upper one.
                        case 2:
                            // Horizontal orientation
                            if (orientation == 1) {
                                // Overlapping buttons - the next move decides which one is dragged
                                if(lowerPosition == upperPosition &&
                                    (touchX-lowerPosition)*(touchX-lowerPosition) <= buttonSize/2*(buttonSize/2)) {
                                    dragState           = 3;
                                }
                                // Select upper/lower
                                else if(touchX < lowerPosition) {
                                    dragState = 1;
                                } else if ((touchX - lowerPosition) * (touchX - lowerPosition) < (touchX - upperPosition) * (touchX - upperPosition)) {
                                    dragState = 1;
                                } else {
                                    dragState = 2;
                                }
                            // Vertical orientation
                            } else {
                                // Overlapping buttons - the next move decides which one is dragged
                                if(lowerPosition == upperPosition &&
                                        (touchY-lowerPosition)*(touchY-lowerPosition) <= buttonSize/2*(buttonSize/2)) {
                                    dragState           = 3;
                                }
                                // Select upper/lower
                                else if(touchY > lowerPosition) {
                                    // Vertically, a press past the lower thumb means a larger Y.
                                    dragState = 1;
                                } else if ((touchY - lowerPosition) * (touchY - lowerPosition) < (touchY - upperPosition) * (touchY - upperPosition)) {
                                    dragState = 1;
                                } else {
                                    dragState = 2;
                                }
                            }

                            break;
                    }
                    // Only the drag path records the press point; in tap-to-move mode downX/downY
                    // keep their previous values.
                    downX = touchX;
                    downY = touchY;
                }
                break;
            case MotionEvent.ACTION_MOVE:


                // MOVE only records the point and lets invalidate trigger onDraw, which moves the
                // thumb in pixels; no index changes here.
                downX = touchX;
                downY = touchY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Let the parent intercept touches again
                this.getParent().requestDisallowInterceptTouchEvent(false);

                // Snapping to an index happens only on release (or a cancelled drag), from the
                // event's own coordinates.
                if (dragState != 0)     updatePositions(touchX, touchY);
                // Resetting to 0 makes the next onDraw place the thumbs on their snapped indices.
                dragState               = 0;
                downX                   = 0;
                downY                   = 0;

                break;
            default:
                // Other actions, such as extra pointers, are not consumed and cause no redraw.
                return false;
        }


        invalidate();
		return true;
	}

    /**
     * Maps a coordinate back to an index by inverting index i -> padding + (i-1)*stepSize, then
     * rounds and clamps the index of the thumb being dragged.
     */
    private void updatePositions(float touchX, float touchY) {
        if(orientation == 1) {
            // Example: width 500, padding 35, 5 positions and touchX 200 give 165*4/430 + 1 =
            // 2.535.
            rawPosition = (touchX - padding)*(numberOfPositions-1)/(width-padding*2) + 1;
        } else {
            rawPosition = (touchY - padding)*(numberOfPositions-1)/(height-padding*2) + 1;
        }

        if (orientation == 1) {
            switch (numberOfSliders) {
                case 1:
                    position = (int) rawPosition;
                    // Rounds by truncating and adding one when the fraction exceeds 0.5, so 2.535
                    // becomes 3 and an exact 2.5 stays 2. A coordinate left of the track gives a
                    // negative fraction, so there is no increment, and the clamp lifts the result
                    // to 1.
                    if (rawPosition % 1 > 0.5)      position++;
                    if (position < 1)               position = 1;
                    else if (position > numberOfPositions)      position = numberOfPositions;
                    break;
                case 2:
                    if (dragState == 1) {
                        minPosition = (int) rawPosition;
                        if (rawPosition % 1 > 0.5)              minPosition++;
                        if (minPosition < 1)                    minPosition = 1;
                        else if (minPosition > numberOfPositions) minPosition = numberOfPositions;
                        // The index also cannot pass the other thumb's index, so minPosition <=
                        // maxPosition holds after a drag.
                        if (minPosition > maxPosition)          minPosition = maxPosition;
                    } else if (dragState == 2) {
                        maxPosition = (int) rawPosition;
                        if (rawPosition % 1 > 0.5)              maxPosition++;
                        if (maxPosition < 1)                    maxPosition = 1;
                        else if (maxPosition > numberOfPositions) maxPosition = numberOfPositions;
                        if (maxPosition < minPosition)          maxPosition = minPosition;
                    }
                    break;
            }
        } else {
            switch (numberOfSliders) {
                case 1:
                    position = (int) rawPosition;
                    if (rawPosition % 1 > 0.5)      position++;
                    // Rounded from the top, then mirrored so index 1 is at the bottom: touchY 100
                    // in the 500 px example gives 1.605, which rounds to 2 and becomes 6 - 2 = 4.
                    position = (numberOfPositions + 1) - position;
                    if (position < 1)               position = 1;
                    else if (position > numberOfPositions)      position = numberOfPositions;
                    break;
                case 2:
                    if (dragState == 1) {
                        minPosition = (int) rawPosition;
                        if (rawPosition % 1 > 0.5)              minPosition++;
                        minPosition = (numberOfPositions + 1) - minPosition;
                        if (minPosition < 1)                    minPosition = 1;
                        else if (minPosition > numberOfPositions) minPosition = numberOfPositions;
                        if (minPosition > maxPosition)          minPosition = maxPosition;
                    } else if (dragState == 2) {
                        maxPosition = (int) rawPosition;
                        if (rawPosition % 1 > 0.5)              maxPosition++;
                        maxPosition = (numberOfPositions + 1) - maxPosition;
                        if (maxPosition < 1)                    maxPosition = 1;
                        else if (maxPosition > numberOfPositions) maxPosition = numberOfPositions;
                        if (maxPosition < minPosition)          maxPosition = minPosition;
                    }
                    break;
            }
        }

        // Both callbacks fire after every snap whatever the thumb count. A one-thumb slider
        // therefore also reports its unchanged range, a two-thumb slider its unchanged position,
        // and a release in state 3 reports values that did not move.
        if (changeListener != null) {
            changeListener.onRangeChanged(this, minPosition, maxPosition, true);
            changeListener.onPositionChanged(this, position, true);
        }
    }

    /**
     * Draws the button with its top-left corner at x, y; callers pass the thumb centre minus
     * halfButtonSize.
     */
    private void drawButton(Canvas canvas, float x, float y) {
        matrix.setTranslate(x,y);
        canvas.drawBitmap(buttonBitmap, matrix, paint);
    }
    private void drawMergedButton(Canvas canvas, float x, float y) {
        matrix.setTranslate(x,y);
        canvas.drawBitmap(buttonMergedBitmap, matrix, paint);
    }

    /**
     * Touch coordinate recorded on the first draw in dragState 3, or -1 when none is pending; it
     * persists between draws.
     */
    private float flipAnchor;

    public int getPosition()            { return position; }
    public int getMaxPosition()         { return maxPosition; }
    public int getMinPosition()         { return minPosition; }
    public int getNumberOfPositions()   { return numberOfPositions; }
    public int getNumberOfSliders()     { return numberOfSliders; }

    /**
     * Returns 0 until the first draw raises padding to its minimum.
     */
    public int getPadding()             { return padding; }
    public int getOrientation()         { return orientation; }

    /**
     * Stores the index without range checks or a listener call; the thumb moves on the next draw
     * if no drag is active.
     */
    public void setPosition(Integer nbr)    {
        position    = nbr;
        invalidate();
        requestLayout();
    }
    /**
     * Values below buttonSize/2+5 are raised again at the next draw.
     */
    public void setPadding(Integer nbr)     {
        padding     = nbr;
        invalidate();
        requestLayout();
    }
    public void setOrientation(Integer nbr) {
        orientation = nbr;
        invalidate();
        requestLayout();
    }
    /**
     * Notifies with fromUser false; the value is not checked against minPosition or
     * numberOfPositions.
     */
    public void setMaxPosition(Integer nbr) {
        maxPosition = nbr;
        invalidate();
        requestLayout();
        if (changeListener != null)     changeListener.onRangeChanged(this, getMinPosition(), getMaxPosition(), false);

    }
    public void setMinPosition(Integer nbr) {
        minPosition = nbr;
        invalidate();
        requestLayout();
        if (changeListener != null)     changeListener.onRangeChanged(this, getMinPosition(), getMaxPosition(), false);
    }
    /**
     * Existing indices are not adjusted to the new count.
     */
    public void setNumberOfPositions(Integer nbr) {
        numberOfPositions = nbr;
        invalidate();
        requestLayout();
    }
    /**
     * Only the values 1 and 2 are handled by the drawing and touch code.
     */
    public void setNumberOfSliders(Integer nbr) {
        numberOfSliders = nbr;
        invalidate();
        requestLayout();
    }

	/**
	 * Pass null to stop callbacks; every notification checks for null first.
	 */
	public void setOnChangeListener(OnSliderChangeListener newChangeListener){
		this.changeListener = newChangeListener;
	}
}
