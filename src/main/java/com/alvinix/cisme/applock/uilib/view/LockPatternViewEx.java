/*
 * Turns touches on the grid into an ordered list of selected cells. A touch down resets the state
 * and starts a stroke, each move adds any cell whose centre area the finger passes, and lifting
 * the finger either cancels (no cell) or hands on the cell string. The ordered list and the
 * selected flags change together through addCellAt and clearPattern, and onDraw reads both along
 * with the last touch point. When the view belongs to the pattern creation, change or confirmation
 * screen in front, the result goes to that screen's static setter instead of the listener.
 */
package com.alvinix.cisme.applock.uilib.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alvinix.cisme.AppPreferences;
import com.alvinix.cisme.applock.application.ComodoApplication;
import com.alvinix.cisme.applock.ui.activity.ChangePatternActivity;
import com.alvinix.cisme.applock.ui.activity.ConfirmPatternActivity;
import com.alvinix.cisme.applock.ui.activity.CreatePatternActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots to draw an unlock pattern on. Start, progress and cancel go to the listener;
 * the finished pattern is a string with one character per cell ('1' to '9', row by row). The path
 * is not drawn while the invisible-pattern setting is on.
 */
public class LockPatternViewEx extends View {

    /** One dot of the grid. */
    public static final class PatternCell {

        public final int row;

        public final int column;

        PatternCell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * Cells in the order they were selected; this order gives the pattern string.
     */
    private final List<PatternCell> pattern = new ArrayList<PatternCell>();

    /**
     * Indexed [row][column]; a cell marked here cannot be added again in the same stroke, so each
     * digit appears at most once in a pattern.
     */
    private final boolean[][] selected = new boolean[3][3];

    private LockViewListener listener;

    /**
     * True between a touch down and the matching up or cancel; move events and the trailing line
     * are ignored outside it.
     */
    private boolean inProgress = false;

    /**
     * Read from preferences at each touch down, so a change to the setting shows from the next
     * stroke on.
     */
    private boolean invisible = false;

    /**
     * Last touch point, the end of the trailing line drawn from the last selected cell while a
     * stroke is in progress.
     */
    private float touchX;

    private float touchY;

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatternViewEx(Context context) {
        this(context, null);
    }

    public LockPatternViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.GRAY);
        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke width is 12 dp converted to pixels; at density 2 the path is 24 px wide.
        pathPaint.setStrokeWidth(12f * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(LockViewListener listener) {
        this.listener = listener;
    }

    /**
     * Resets the cells, the selected flags and the in-progress flag together, then redraws; the
     * listener is not told.
     */
    public void clearPattern() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        inProgress = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                invisible = AppPreferences.getInstance(getContext()).isInvisiblePattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStarted();
                }
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    // Batched points since the last event are replayed in order, so a fast stroke
                    // still catches the cells it crossed between two events.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                    }
                    addCellAt(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    // A stroke that touched no dot counts as a cancel, not as an empty pattern.
                    if (pattern.isEmpty()) {
                        if (listener != null) {
                            listener.onPatternCancelled();
                        }
                    } else {
                        patternEntered(patternString());
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                    if (listener != null) {
                        listener.onPatternCancelled();
                    }
                }
                return true;
            default:
                return false;
        }
    }

    private void addCellAt(float x, float y) {
        touchX = x;
        touchY = y;
        float cellWidth = cellWidth();
        float cellHeight = cellHeight();
        // Casting truncates toward zero, so a point just left of or above the grid gives 0, not
        // -1; the explicit padding tests below catch that case.
        int column = (int) ((x - getPaddingLeft()) / cellWidth);
        int row = (int) ((y - getPaddingTop()) / cellHeight);
        // The bounds tests come before the lookup, so short-circuiting keeps selected from being
        // indexed out of range.
        if (x < getPaddingLeft() || y < getPaddingTop() || column > 2 || row > 2 || selected[row][column]) {
            invalidate();
            return;
        }
        // Only the inner part of a cell counts as a hit, so a diagonal stroke does not catch the
        // cells beside it
        float radius = Math.min(cellWidth, cellHeight) * 0.35f;
        // With 300 px cells the hit radius is 105 px, so the touch must fall within 105 px of the
        // dot's centre.
        if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius) {
            selected[row][column] = true;
            pattern.add(new PatternCell(row, column));
            if (listener != null) {
                // The listener gets a copy, so it cannot change the view's own list.
                listener.onPatternProgress(new ArrayList<PatternCell>(pattern));
            }
        }
        invalidate();
    }

    private String patternString() {
        StringBuilder builder = new StringBuilder();
        for (PatternCell cell : pattern) {
            // The character is '1' plus row*3+column: row 1, column 2 gives '6'; top-left, centre,
            // bottom-right gives 159.
            builder.append((char) ('1' + cell.row * 3 + cell.column));
        }
        return builder.toString();
    }

    /**
     * Hands the pattern to the pattern screen that shows this view; anywhere else (the lock
     * screen, for example) it goes to the listener.
     */
    private void patternEntered(String entered) {
        Activity screen = ComodoApplication.getCurrentActivity();
        // A pattern screen gets the result only when this view's own activity is the one in front;
        // a view on any other screen uses the listener.
        boolean shown = screen != null && screen == activityOf(getContext());
        if (shown && screen instanceof CreatePatternActivity) {
            // On these three screens the listener's onPatternEntered is not called.
            CreatePatternActivity.setPendingPattern(entered);
        } else if (shown && screen instanceof ChangePatternActivity) {
            ChangePatternActivity.setPendingPattern(entered);
        } else if (shown && screen instanceof ConfirmPatternActivity) {
            ConfirmPatternActivity.setPatternToConfirm(entered);
        } else if (listener != null) {
            listener.onPatternEntered(entered);
        }
    }

    private static Activity activityOf(Context context) {
        // Walks the chain of wrapped base contexts until it finds an Activity; returns null for a
        // context that wraps none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private float cellWidth() {
        // Each cell is a third of the padded width; with width 960 and 30 px padding on each side
        // a cell is 300 px.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Dots have a tenth of the smaller cell side as radius, and selected ones are drawn twice
        // as large in the path paint.
        float dotRadius = Math.min(cellWidth(), cellHeight()) * 0.1f;
        boolean showPath = !invisible && !pattern.isEmpty();
        if (showPath) {
            PatternCell previous = null;
            for (PatternCell cell : pattern) {
                if (previous != null) {
                    canvas.drawLine(centerX(previous.column), centerY(previous.row),
                            centerX(cell.column), centerY(cell.row), pathPaint);
                }
                previous = cell;
            }
            // previous holds the last cell here and is never null, since showPath needs a
            // non-empty pattern.
            if (inProgress) {
                canvas.drawLine(centerX(previous.column), centerY(previous.row), touchX, touchY, pathPaint);
            }
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // With the invisible setting on, selected dots look like unselected ones too, not
                // just the lines.
                boolean marked = showPath && selected[row][column];
                canvas.drawCircle(centerX(column), centerY(row), marked ? dotRadius * 2 : dotRadius,
                        marked ? pathPaint : dotPaint);
            }
        }
    }
}
