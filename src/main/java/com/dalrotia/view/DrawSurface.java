/*
 * Custom view that paints a list of Path strokes in black over a white background. Each
 * constructor builds one shared round-capped Paint, taking its stroke width from a string
 * resource, and turns on the drawing cache. Callers add paths to pointsToDraw; onDraw paints them,
 * and clear empties the list and requests a repaint.
 */
package com.dalrotia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import com.alrevel.R;

import java.util.ArrayList;

public class DrawSurface extends View {
    private Context mContext;

    SurfaceHolder holder;

    Thread t = null;
    boolean isItOk = false;
    boolean clearSurface = false;
    /**
     * Paths are painted in list order. onDraw and clear lock on this list, so code that changes it
     * from another thread needs the same lock to avoid racing a draw.
     */
    public ArrayList<Path> pointsToDraw;
    private int mWidth;
    private int mHeight;
    private Paint mPaint;

    public DrawSurface(Context context, int width, int height) {
        super(context);
        mContext = context;
        intializeSurfaceView();
    }

    public DrawSurface(Context context) {
        super(context);
        mContext = context;
        intializeSurfaceView();

    }

    public DrawSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        intializeSurfaceView();
    }

    public DrawSurface(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        intializeSurfaceView();
    }


    private void intializeSurfaceView(){
        int intStrokeWidth = 5;
        try {
            String strStrokeWidth = mContext.getResources().getString(R.string.signature_stroke_width);
            // A missing resource or non-integer text throws here and is caught below, which leaves
            // the width at 5.
            intStrokeWidth = Integer.parseInt(strStrokeWidth);
        }catch(Exception e){
            // keep the default stroke width
        }
        pointsToDraw = new ArrayList<Path>();
        mPaint = new Paint();
        mPaint.setDither(true);
        mPaint.setColor(Color.BLACK);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(intStrokeWidth);
        // Keeps a high-quality rendered bitmap available through getDrawingCache.
        setDrawingCacheEnabled(true);
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white fill goes down first so earlier frames never show through; later paths are
        // drawn on top of earlier ones.
        canvas.drawColor(Color.parseColor("#ffffff"));
        synchronized (pointsToDraw) {
                for(Path path :pointsToDraw){
                    canvas.drawPath(path, mPaint);
                }
        }

    }
    public void clear(){
        synchronized (pointsToDraw) {
            pointsToDraw.clear();
        }
        // The repaint is requested after the lock is released, and onDraw then paints only the
        // white background.
        invalidate();
    }
}
