/*
 * Custom view that shows a rotating quarter arc while waiting; after finish() it sweeps a full
 * circle and then draws a check mark inside it. Each onDraw advances progress by deviation and
 * schedules the next frame 8 ms later until animationFinish is set. The FinishListener is then
 * called once, 300 ms later. setVisibility resets progress and the flags so the view can run
 * again.
 */
package com.garvelin.mytodo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garvelin.mytodo.R;

import utils.DensityUtil;

public class DrawHookView extends View{
    Context mContext;
    private int progress = 0;
    private int line1_x  = 0,line1_y = 0,line2_x = 0,line2_y = 0;//表示点一的坐标位置
    /**
     * Step per frame: 6 degrees of rotation while waiting, 6 sweep points after finish, and
     * deviation/2 = 3 px per check-mark stroke.
     */
    private int deviation = 6;
    private boolean finish = false;
    private boolean animationFinish = false;
    int strokWidth = 0;
    Paint paint = new Paint();
    FinishListener listener;
    /**
     * Stops onFinish from being posted again on later frames of the same run.
     */
    private boolean already = false;

    public boolean isFinish(){
        return finish;
    }
    /**
     * Resets progress so the circle sweep below starts from empty.
     */
    public void finish(){
        progress = 0;
        finish = true;
    }

    public interface FinishListener{
        void onFinish();
    }

    public DrawHookView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public DrawHookView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public DrawHookView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public void init(){
        paint.setColor(mContext.getResources().getColor(R.color._AppTextMain));//设置绘笔颜色
        paint.setStyle(Paint.Style.STROKE);//设置为空心绘笔，即不填充内部
        paint.setAntiAlias(true);//抗锯齿
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is computed once from the shorter side / 20, e.g. 200 px gives 10. Under 10 px
        // nothing is drawn. The result is then clamped to 1.2 to 5 dp on each frame.
        if(strokWidth == 0){
            int side = Math.min(getWidth(), getHeight());
            if(side < 10 )return;
            strokWidth = side / 20;
        }
        if(strokWidth < DensityUtil.dip2px(mContext,1.2f)){
            strokWidth = DensityUtil.dip2px(mContext,1.2f);
        }else if(strokWidth >  DensityUtil.dip2px(mContext,5f)){
            strokWidth = DensityUtil.dip2px(mContext,5f);
        }
        paint.setStrokeWidth(strokWidth);

        if(!finish){
            // progress is the start angle here; it keeps growing while waiting, so the 90 degree
            // arc turns 6 degrees per frame.
            progress = progress+deviation;
            int x = getWidth()/2;//圆心的x坐标
            int y = getWidth()/2;//圆心的y坐标
            int radius = getWidth()/2 - strokWidth;//圆的半径
            RectF rectF = new RectF(x - radius-1, y - radius-1, x + radius+1, y + radius+1);
            canvas.drawArc(rectF,progress,90f,false,paint);
        }else{
            progress = progress+deviation;
            int x = getWidth()/2;//圆心的x坐标
            int y = getWidth()/2;//圆心的y坐标
            // The check mark starts one fifth of the width left of the centre.
            int line_x = x - getWidth()/5;
            int radius = getWidth()/2 - strokWidth;//圆的半径
            RectF rectF = new RectF(x - radius-1, y - radius-1, x + radius+1, y + radius+1);
            // Sweeps counter-clockwise from 235 degrees, using integer math: progress 50 gives
            // -180, and 100 gives a full circle. Beyond that, drawArc draws the whole oval.
            canvas.drawArc(rectF,235,-360 * progress/100,false,paint);
            if(progress>100){
                // The first stroke goes down-right by 3 px per frame until it reaches radius/3.
                // The second starts from its end and goes up-right until line2_x passes radius.
                // For radius 90: 10 frames reach 30, then 21 frames reach 93, and the animation
                // ends.
                if(line1_x < radius/3){
                    line1_x = line1_x + deviation/2;
                    line1_y = line1_y + deviation/2;
                    line2_x = line1_x;
                    line2_y = line1_y;
                }
                canvas.drawLine(line_x,y,line_x+line1_x,y+line1_y,paint);

                if(line1_x >= radius/3){
                    if(line2_x <= radius ){
                        line2_x = line2_x + deviation/2;
                        line2_y = line2_y - deviation/2;
                    }else{
                        animationFinish = true;
                    }
                }
                canvas.drawLine(line_x+line1_x-1,y+line1_y,line_x+line2_x,y+line2_y,paint);
            }
        }
        if(!animationFinish){
            // Keeps redrawing about every 8 ms; this stops only once the check mark is complete.
            postInvalidateDelayed(8);
        }else{
            //动画结束
            if(listener!=null && !already){
                already = true;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish();
                    }
                }, 300);
            }
        }
    }


    public void setListener(FinishListener listener){
        this.listener = listener;
    }

    /**
     * Any visibility change resets progress, finish and the listener guard, so showing the view
     * again restarts the waiting arc.
     */
    @Override
    public void setVisibility(int visibility) {
        progress = 0;
        already = false;
        animationFinish = false;
        finish = false;
        super.setVisibility(visibility);
    }
}
