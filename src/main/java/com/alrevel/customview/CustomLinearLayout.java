/*
 * A LinearLayout that holds back touches from its children until it has been marked as touched.
 * While isTouched is false, the layout intercepts ACTION_DOWN, so the rest of that gesture goes to
 * its own onTouchEvent. There a GestureDetector feeds MyGestureListener, whose tap callbacks set
 * the shared isTouched flag. For example, with an untouched layout, a tap's down event is
 * intercepted and its up event triggers onSingleTapUp, which sets isTouched. The next gesture's
 * down event is not intercepted and reaches the children. setTouched(false) re-arms the block.
 */
package com.alrevel.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.alrevel.utilites.Log;

public class CustomLinearLayout extends LinearLayout
{

    private static final String TAG = "CustomLinearLayout";

    /**
     * Shared by the intercept logic, onTouchEvent and the inner listener. When true, touches pass
     * through to the children.
     */
    private boolean isTouched = false;
    private boolean isMoved = false;

    /**
     * gesture detector for this layout
     */
    private GestureDetector gestureDetector = null;


    public CustomLinearLayout(Context context, int font)
    {
        super(context);

        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
    }


    public CustomLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
    }


    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        gestureDetector = new GestureDetector(getContext(), new MyGestureListener());
    }


    /**
     * Intercepts touches until the layout has been marked as touched.
     *
     * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {

        // Android stops calling this method for the rest of a gesture once it returns true, so the
        // down case decides where the whole gesture goes.
        switch(ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            if (!isTouched)
            {
                return true;
            }

            break;

            // This case is reached only if the down was not intercepted, which means isTouched was
            // true then and has since been set to false.
            case MotionEvent.ACTION_UP:
                if(!isTouched){
                    isTouched = true;
                    return true;

                }
                break;
        }

        // Returning false here, for example on any move event or on a down after isTouched is set,
        // leaves the event for the children.
        return false;
    }


    /**
     * A gesture intercepted while untouched comes here; its tap marks the layout touched through
     * the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The detector's return value is discarded; the result depends only on isTouched. The
        // detector runs first, so on a tap's up event onSingleTapUp has already set isTouched
        // before the return value is computed.
        gestureDetector.onTouchEvent(ev);
        // While untouched, this returns true so the layout keeps receiving the gesture it
        // intercepted. After that, the normal LinearLayout handling applies.
        return !isTouched || super.onTouchEvent(ev);
    }


    public boolean isTouched()
    {
        return isTouched;
    }


    /**
     * Setting false makes the next ACTION_DOWN be intercepted again; setting true lets the next
     * gesture through.
     */
    public void setTouched(boolean isTouched)
    {
        this.isTouched = isTouched;
    }


    /**
     * An inner, non-static class, so it reads and writes the outer layout's isTouched.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            Log.d(TAG, "onDown: " + e.toString());
            return false;
        }


        /**
         * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent, android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            Log.d(TAG, "onFling: " + e1.toString() + e2.toString());
            // Returns true but leaves isTouched unchanged, so a fling or drag does not unlock the
            // layout; only a tap does.
            return true;
        }


        /**
         * For a plain tap, onSingleTapUp has already run on the up event, so this method normally
         * finds isTouched true and returns false.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            Log.d(TAG, "onSingleTapConfirmed = ");
            if(isTouched)
                return false;
            else{
                isTouched = true;
                return true;
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            Log.d(TAG, "onSingleTapUp isTouched = " + isTouched);
            if(isTouched)
                return false;
            else{
                isTouched = true;
                return true;
            }
        }



    }

}
