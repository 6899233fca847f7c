/*
 * Draws one hotspot box at x,y of size w by h as a gray 3-pixel outline. When count is non-zero
 * and showCount is true, it also fills the box with translucent white and writes "×count" in red
 * near the bottom-right corner.
 */
package ellevel.diandudemo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 点读自定义区域
 */

public class MyView  extends View {
    private int x,y,w,h,count;
    private Boolean showCount;

    public MyView(Context context,int x,int y,int w,int h,int count,Boolean showCount) {
        super(context);
        this.x=x;
        this.y=y;
        this.w=w;
        this.h=h;
        this.count=count;
        this.showCount=showCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3*1.0f);
        canvas.drawRect(x,y,w+x,h+y,paint);
        if(count!=0&showCount){
            // 半透明白色填充区域
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#b7ffffff"));
            canvas.drawRect(x,y,w+x,h+y,paint);
            paint.setTextSize(48);
            paint.setColor(Color.RED);
            String c = "×"+count;
            // The text starts 80 pixels left of the right edge, with its baseline 5 pixels above
            // the bottom; x 10 and w 200 put it at 130.
            canvas.drawText(c,(w+x)-80, (y+h)-5, paint);
        }
    }
}
