/*
 * Parses lyric text into (time, text) lines sorted by time and draws them as a column centred on
 * the current line, which updateTime moves as playback advances. onDraw and the tap handling both
 * place line i at (i - currentLine) times lineHeight from the middle, so the two must change
 * together.
 */
package com.jq.arenglish.lrc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the lines of an .lrc text ("[mm:ss.xx]line"), the current one highlighted in the middle.
 * When draggable, a tap on a line hands that line's time to the OnPlayClickListener.
 */
public class LrcView extends View {

    public interface OnPlayClickListener {
        boolean onPlayClick(long time);
    }

    /**
     * Groups: minutes (1-2 digits), seconds (1-2 digits), and an optional fraction of 1-3 digits
     * after '.' or ':'.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d{1,2}):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    /**
     * One timed line; a row with several leading tags becomes several Lines with the same text.
     */
    private static class Line {
        long time;
        String text;

        Line(long time, String text) {
            this.time = time;
            this.text = text;
        }
    }

    private final List<Line> lines = new ArrayList<>();
    private int currentLine = 0;
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private final int touchSlop;
    private boolean draggable;
    private OnPlayClickListener onPlayClickListener;
    private float downX, downY;

    public LrcView(Context context) {
        this(context, null);
    }

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        normalPaint.setTextSize(textSize);
        normalPaint.setTextAlign(Paint.Align.CENTER);
        normalPaint.setColor(0xFF666666);
        currentPaint.setTextSize(textSize * 1.15f);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setColor(0xFFFF7743);
        currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
        lineHeight = textSize * 2.2f;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Reads the text of an .lrc file; null or text without time tags shows no lines.
     */
    public void loadLrc(String lrcText) {
        lines.clear();
        currentLine = 0;
        if (lrcText != null) {
            for (String row : lrcText.split("\\r?\\n")) {
                Matcher m = TIME_TAG.matcher(row);
                List<Long> times = new ArrayList<>();
                int end = 0;
                // Only tags that follow each other from the start of the row count, since the loop
                // stops at the first gap; a tag inside the text stays part of it. For example
                // "[01:02.5][01:10]Hi" gives 62500 ms and 70000 ms, both with the text "Hi".
                while (m.find() && m.start() == end) {
                    String frac = m.group(3) == null ? "0" : m.group(3);
                    // Scales the fraction to milliseconds by its digit count: ".5" is 500, ".05"
                    // is 50 and ".123" is 123.
                    long ms = Long.parseLong(frac) * (frac.length() == 1 ? 100 : frac.length() == 2 ? 10 : 1);
                    times.add((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 1000 + ms);
                    end = m.end();
                }
                // A row without a leading tag leaves times empty and adds no line.
                String text = row.substring(end).trim();
                for (Long t : times) {
                    lines.add(new Line(t, text));
                }
            }
            // Collections.sort is stable, so lines with the same time keep their order in the
            // file.
            Collections.sort(lines, new Comparator<Line>() {
                @Override
                public int compare(Line l, Line r) {
                    return l.time < r.time ? -1 : (l.time == r.time ? 0 : 1);
                }
            });
        }
        invalidate();
    }

    /**
     * Moves the highlight to the last line that starts at or before time (ms).
     */
    public void updateTime(long time) {
        // Keeps the last index whose time is not after the given time; since lines are sorted,
        // that is the line being played. With times 0, 5000, 9000 and time 6000 it is 1; before
        // the first line, or with no lines, it stays 0.
        int line = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).time <= time) {
                line = i;
            }
        }
        if (line != currentLine) {
            currentLine = line;
            invalidate();
        }
    }

    public void setDraggable(boolean draggable, OnPlayClickListener onPlayClickListener) {
        this.draggable = draggable;
        this.onPlayClickListener = onPlayClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < lines.size(); i++) {
            // The current line's baseline sits at the vertical middle, with the others lineHeight
            // apart above and below. Lines more than one line outside the view are skipped.
            float y = centerY + (i - currentLine) * lineHeight;
            if (y > -lineHeight && y < getHeight() + lineHeight) {
                canvas.drawText(lines.get(i).text, centerX, y, i == currentLine ? currentPaint : normalPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!draggable || lines.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // Only a tap, moving less than the touch slop on both axes, selects a line; a drag
                // does nothing.
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    // the line drawn nearest the tap: baselines sit lineHeight apart around the middle, the
                    // text's middle about lineHeight / 6 above its baseline
                    int line = currentLine + Math.round((event.getY() - getHeight() / 2f + lineHeight / 6) / lineHeight);
                    if (line >= 0 && line < lines.size() && onPlayClickListener != null) {
                        // Reports the click for accessibility, then the listener gets the tapped
                        // line's start time in ms.
                        performClick();
                        onPlayClickListener.onPlayClick(lines.get(line).time);
                    }
                }
                return true;
        }
        return true;
    }
}
