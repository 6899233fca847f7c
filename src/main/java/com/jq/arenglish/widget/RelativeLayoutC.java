/*
 * A RelativeLayout that can draw a gray, anti-aliased rounded border of radius 7 and stroke width
 * 1 just inside its measured bounds. The border is on by default and is switched with
 * setHas_bound.
 */
package com.jq.arenglish.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeLayoutC extends RelativeLayout {
	private int radius = 7;
	private float line_width = 1f;
	private Paint r_paint = new Paint();
	private boolean has_bound = true;

	public RelativeLayoutC(Context context) {
		super(context);
		// ViewGroups skip onDraw by default; clearing willNotDraw in every constructor lets the
		// border be drawn.
		setWillNotDraw(false);
	}

	public RelativeLayoutC(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public RelativeLayoutC(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The border is drawn over the layout's own background, before the children draw over it.
		if (has_bound) {
			r_paint.setAntiAlias(true);
			r_paint.setColor(Color.GRAY);
			r_paint.setStyle(Style.STROKE);
			r_paint.setStrokeWidth(line_width);

			int width = this.getMeasuredWidth();
			int height = this.getMeasuredHeight();
			
			RectF rectF = new RectF();
			// The rectangle is inset by line_width on each side. For example, a 100x50 view gets
			// the rect (1,1)-(99,49), which keeps the centred stroke inside the view.
			rectF.left = 0 + line_width;
			rectF.top = 0+ line_width;
			rectF.right = width - line_width;
			rectF.bottom = height  - line_width;
			
			canvas.drawRoundRect(rectF, radius, radius, r_paint);
		}
	}
	public void setHas_bound(boolean has_bound) {
		// The flag is only read in onDraw, so a change shows the next time the view is drawn.
		this.has_bound = has_bound;
	}
}
