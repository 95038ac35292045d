/*
 * Draws one circle per real page of a bound ViewPager, in a row or a column, plus a filled circle
 * for the current page that slides with the scroll offset unless snap is set. As the pager's
 * page-change listener, it turns raw positions into real page indices, stores the current page,
 * selected page and offset, and invalidates; onDraw reads those fields to place the circles three
 * radii apart. When the adapter is a WeatherPagerAdapter, or has more pages than getRealCount
 * reports, the pager is treated as having padding pages at both ends. setViewPager must be called
 * before setCurrentItem, and each callback is passed on to the optional listener set with
 * setOnPageChangeListener.
 */
package com.info.weather.forecast.core.ui;

import app.forecast.adapters.WeatherPagerAdapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.core.view.ViewConfigurationCompat;
import androidx.viewpager.widget.ViewPager;

import com.info.weather.forecast.R;
import com.info.weather.forecast.StyleableIds;

public class CirPageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pageColorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Circle radius in pixels; centres are 3 radii apart, and both measuring and drawing depend on
     * it.
     */
    private float radius;
    /**
     * Offset used in the previous onPageScrolled call; on the last dot it caps the offset while
     * settling.
     */
    private float lastScrollOffset;
    /**
     * Latest ViewPager scroll state; onPageSelected only moves the dot when this is idle or snap
     * is set.
     */
    private int scrollState;
    /**
     * Fraction of the way from currentPage to the next dot, taken from onPageScrolled; it is added
     * to the position only when snap is off.
     */
    private float scrollOffset;
    private int touchSlop;
    private float lastMotionX = -1.0f;
    private int activePointerId = -1;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ViewPager pager;
    /**
     * When set, onDraw shifts the circles toward the middle of the padded length.
     */
    private boolean centered;
    private int orientation;
    /**
     * When set, the fill circle sits on selectedPage and ignores the scroll offset.
     */
    private boolean snap;

    /**
     * selectedPage is the dot drawn when snapping; currentPage is the real index drawn otherwise,
     * and it is the value saved with the view state.
     */
    private int selectedPage;
    private int currentPage;

    @Override
    public void onPageScrollStateChanged(int state) {
        // Stored before forwarding, so onPageScrolled and onPageSelected see the new state.
        scrollState = state;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        int realCount = getRealCount();
        // The pager has an extra page before the first and after the last real page.
        if (position == 0) {
            // Example with 3 real pages: position 0 maps to dot 2, position 4 to dot 0, and
            // position 2 to dot 1.
            currentPage = realCount - 1;
        } else if (position == realCount + 1) {
            currentPage = 0;
        } else {
            currentPage = position - 1;
        }

        // On the last real dot, the offset is taken only while settling, and an increase
        // over the previous offset is refused. Outside settling, the old offset is kept.
        if (currentPage != getRealCount() - 1) {
            scrollOffset = positionOffset;
        } else {
            // Example on the last dot while settling: a previous offset of 0.3 and a new one of
            // 0.5 keeps 0.3, while a new one of 0.2 is taken.
            if (currentPage == getRealCount() - 1 && scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                scrollOffset = positionOffset;
            }
            if (currentPage == getRealCount() - 1 && lastScrollOffset < positionOffset && scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                scrollOffset = lastScrollOffset;
            }
        }
        invalidate();
        // lastScrollOffset takes the value actually used, so the cap compares against what was
        // drawn.
        lastScrollOffset = scrollOffset;
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (snap || scrollState == ViewPager.SCROLL_STATE_IDLE) {
            // Outside snap mode, a selection made while dragging or settling is ignored here and
            // the dot follows onPageScrolled. With any adapter other than WeatherPagerAdapter, the
            // raw position is used as the dot index unchanged.
            currentPage = position;
            // The padding pages at both ends map to the last and first real page, as in
            // onPageScrolled.
            if (pager.getAdapter() instanceof WeatherPagerAdapter) {
                currentPage = ((WeatherPagerAdapter) pager.getAdapter()).getAddressIndex(position);
            }
            selectedPage = currentPage;
            invalidate();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    /**
     * The desired length is count diameters plus one radius gap between dots, plus padding and 1.
     * Example: radius 4, 3 pages, no padding gives 24 + 8 + 1 = 33.
     */
    private int measureLength(int length) {
        int spec = MeasureSpec.getMode(length);
        int size = MeasureSpec.getSize(length);
        // An exact size, or no bound pager, takes the offered size as is; AT_MOST caps the
        // computed length at the offered size.
        if (spec == MeasureSpec.EXACTLY || pager == null) {
            length = size;
        } else {
            int iCount = getRealCount();
            length = (int) (getPaddingLeft() + getPaddingRight() + (2.0f * radius * iCount) + (radius * (iCount - 1)) + 1.0f);
            if (spec == MeasureSpec.AT_MOST) {
                length = Math.min(length, size);
            }
        }
        return length;
    }

    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
        /**
         * Holds currentPage at save time; restore puts it into both selectedPage and currentPage.
         */
        int selectedPosition;

        public SavedState(Parcelable o) {
            super(o);
        }

        private SavedState(Parcel in) {
            super(in);
            this.selectedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedPosition);
        }
    }

    private int measureBreadth(int breadth) {
        int iMode = MeasureSpec.getMode(breadth);
        int iSize = MeasureSpec.getSize(breadth);
        if (iMode != MeasureSpec.EXACTLY) {
            // Example: radius 4 and no padding give 8 + 1 = 9; AT_MOST lowers that to the offered
            // size when it is smaller, and UNSPECIFIED takes it as is.
            int desired = (int) (getPaddingTop() + getPaddingBottom() + (radius * 2.0f) + 1.0f);
            if (iMode == MeasureSpec.AT_MOST) {
                iSize = Math.min(desired, iSize);
            } else {
                iSize = desired;
            }
        }
        return iSize;
    }

    private int getRealCount() {
        if (pager != null) {
            // 0 without a pager. A WeatherPagerAdapter reports its address count rather than its
            // page count; any other adapter reports its page count, and the adapter is assumed
            // set, which setViewPager checks at bind time.
            return pager.getAdapter() instanceof WeatherPagerAdapter
                    ? ((WeatherPagerAdapter) pager.getAdapter()).getAddressCount() : pager.getAdapter().getCount();
        } else {
            return 0;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches the base view does not consume are still claimed whenever a pager with pages is
        // bound, though nothing here moves the pager.
        if (super.onTouchEvent(ev)) {
            return true;
        }
        int count = getRealCount();
        if (pager == null || count == 0) {
            return false;
        }
        return true;
    }

    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    public void setOrientation(int orientation) {
        // Only HORIZONTAL and VERTICAL are accepted; anything else throws.
        switch (orientation) {
            case LinearLayout.HORIZONTAL:
            case LinearLayout.VERTICAL:
                this.orientation = orientation;
                requestLayout();
                return;
            default:
                throw new IllegalArgumentException("Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    public void setSnap(boolean snap) {
        this.snap = snap;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        this.strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setStrokeColor(int color) {
        this.strokePaint.setColor(color);
        invalidate();
    }

    public float getRadius() {
        return this.radius;
    }

    public int getFillColor() {
        return this.fillPaint.getColor();
    }

    public int getOrientation() {
        return this.orientation;
    }

    public int getPageColor() {
        return this.pageColorPaint.getColor();
    }

    public int getStrokeColor() {
        return this.strokePaint.getColor();
    }

    public float getStrokeWidth() {
        return this.strokePaint.getStrokeWidth();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be a SavedState built by onSaveInstanceState, or the cast throws.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        this.selectedPage = savedState.selectedPosition;
        this.currentPage = savedState.selectedPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.selectedPosition = this.currentPage;
        return ss;
    }

    public CirPageIndicator(Context context, AttributeSet attrs) {
        // Applies the default style from vpiCirclePageIndicatorStyle.
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CirPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor, paints and radius keep their defaults. Attribute indexes are
        // positions in StyleableIds.CIRCLE_PAGE_INDICATOR_ATTRS.
        if (!isInEditMode()) {
            Resources res = getResources();
            int defaultPageColor = res.getColor(R.color.circlePageColor);
            int defaultFillColor = res.getColor(R.color.circleFillColor);
            int defaultOrientation = res.getInteger(R.integer.defaultCircleIndicatorOrientation);
            int defaultStrokeColor = res.getColor(R.color.circleStrokeColor);
            float defaultStrokeWidth = res.getDimension(R.dimen.defaultCircleIndicatorStrokeWidth);
            float defaultRadius = res.getDimension(R.dimen.defaultCircleIndicatorRadius);
            boolean defaultCentered = res.getBoolean(R.bool.defaultCircleIndicatorCentered);
            boolean defaultSnap = res.getBoolean(R.bool.defaultCircleIndicatorSnap);

            TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableIds.CIRCLE_PAGE_INDICATOR_ATTRS, defStyle, 0);
            this.centered = attributes.getBoolean(2, defaultCentered);
            this.orientation = attributes.getInt(0, defaultOrientation);
            this.pageColorPaint.setStyle(Paint.Style.FILL);
            this.pageColorPaint.setColor(attributes.getColor(4, defaultPageColor));
            this.strokePaint.setStyle(Paint.Style.STROKE);
            this.strokePaint.setColor(attributes.getColor(7, defaultStrokeColor));
            this.strokePaint.setStrokeWidth(attributes.getDimension(8, defaultStrokeWidth));
            this.fillPaint.setStyle(Paint.Style.FILL);
            this.fillPaint.setColor(attributes.getColor(3, defaultFillColor));
            this.radius = attributes.getDimension(5, defaultRadius);
            this.snap = attributes.getBoolean(6, defaultSnap);
            Drawable background = attributes.getDrawable(1);
            if (background != null) {
                setBackgroundDrawable(background);
            }
            attributes.recycle();
            this.touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int longSize;
        int longPaddingBefore;
        int longPaddingAfter;
        int shortPaddingBefore;
        super.onDraw(canvas);
        if (this.pager != null) {
            final int count = getRealCount();
            // With no pages, only the base drawing happens.
            if (count == 0) {
                return;
            }
            // A current page past the end is moved to the last dot and this frame is skipped;
            // setCurrentItem invalidates, so a new draw follows.
            if (this.currentPage >= count) {
                setCurrentItem(count - 1);
                return;
            }
            if (this.orientation == LinearLayout.HORIZONTAL) {
                longSize = getWidth();
                longPaddingBefore = getPaddingLeft();
                longPaddingAfter = getPaddingRight();
                shortPaddingBefore = getPaddingTop();
            } else {
                longSize = getHeight();
                longPaddingBefore = getPaddingTop();
                longPaddingAfter = getPaddingBottom();
                shortPaddingBefore = getPaddingLeft();
            }
            final float threeRadius = this.radius * 3.0f;
            float shortOffset = shortPaddingBefore + this.radius;
            float longOffset = longPaddingBefore + this.radius;
            if (this.centered) {
                // Example: width 100, no padding, radius 4 and 3 dots give 4 + 50 - 18 = 36, so
                // the centres are at 36, 48 and 60.
                longOffset += ((longSize - longPaddingBefore) - longPaddingAfter) / 2.0f - (((float) count) * threeRadius) / 2.0f;
            }
            float dRadius = this.radius;
            if (this.strokePaint.getStrokeWidth() > 0.0f) {
                // The page-color fill shrinks by half the stroke width, so the stroke drawn at the
                // full radius sits around it: stroke 2 with radius 4 gives a fill radius of 3.
                // With no stroke width the radii match and no stroke circle is drawn.
                dRadius -= this.strokePaint.getStrokeWidth() / 2.0f;
            }
            float dX;
            float dY;
            for (int iLoop = 0; iLoop < count; iLoop++) {
                float drawLong = longOffset + (((float) iLoop) * threeRadius);
                if (this.orientation == LinearLayout.HORIZONTAL) {
                    dX = drawLong;
                    dY = shortOffset;
                } else {
                    dX = shortOffset;
                    dY = drawLong;
                }
                // A fully transparent page color skips the fill.
                if (this.pageColorPaint.getAlpha() > 0) {
                    canvas.drawCircle(dX, dY, dRadius, this.pageColorPaint);
                }
                if (dRadius != this.radius) {
                    canvas.drawCircle(dX, dY, this.radius, this.strokePaint);
                }
            }
            // Example with the values above: current page 1 and offset 0.5 give cx = 12 + 6 = 18,
            // so the fill circle is at 54, halfway between the second and third dots.
            float cx = (this.snap ? this.selectedPage : this.currentPage) * threeRadius;
            if (!this.snap) {
                cx += this.scrollOffset * threeRadius;
            }
            if (this.orientation == LinearLayout.HORIZONTAL) {
                dX = longOffset + cx;
                dY = shortOffset;
            } else {
                dX = shortOffset;
                dY = longOffset + cx;
            }
            canvas.drawCircle(dX, dY, this.radius, this.fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The long side follows the orientation: width in a row, height in a column.
        if (this.orientation == LinearLayout.HORIZONTAL) {
            setMeasuredDimension(measureLength(widthMeasureSpec), measureBreadth(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureBreadth(widthMeasureSpec), measureLength(heightMeasureSpec));
        }
    }

    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setPageColor(int pageColor) {
        this.pageColorPaint.setColor(pageColor);
        invalidate();
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing; a different pager takes over the listener
        // registration from the old one.
        if (this.pager != view) {
            if (this.pager != null) {
                this.pager.removeOnPageChangeListener(this);
            }
            // A pager without an adapter is rejected, because getRealCount reads the adapter.
            if (view.getAdapter() == null) {
                throw new IllegalStateException("ViewPager does not have adapter instance.");
            } else {
                this.pager = view;
                this.pager.addOnPageChangeListener(this);
                invalidate();
            }
        }
    }

    /**
     * The item is a dot (real page) index, stored as the current dot. The pager gets its raw
     * position, one further on when a padding page leads the real ones.
     */
    public void setCurrentItem(int item) {
        if (this.pager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        } else {
            // Example: 3 real pages and an adapter with 5 pages send item 1 to pager position 2.
            this.pager.setCurrentItem(this.pager.getAdapter().getCount() > getRealCount() ? item + 1 : item);
            this.currentPage = item;
            requestLayout();
            invalidate();
        }
    }
}
