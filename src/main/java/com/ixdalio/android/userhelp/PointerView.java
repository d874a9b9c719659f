/*
 * Draws the arrow of a help popup. HelpPopupView calls setDirection according to the side the
 * popup sits on. onDraw then fills a triangle that getTrianglePath builds from the view's current
 * width and height.
 */
package com.ixdalio.android.userhelp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import com.ixdalio.spikemoreapps.R;

/**
 * A filled triangle spanning the view's bounds, pointing in the set direction. Field initializers
 * run after the super constructor, so getContext() is usable for pointerColor.
 */
public class PointerView extends View {

    public enum DirectionPointer {
        RIGHT,
        LEFT,
        TOP,
        BOTTOM
    }

    private DirectionPointer directionPointer;
    private Path path = new Path();
    private int pointerColor = getContext().getResources().getColor(R.color.help_stroke);

    private Paint paintShape = new Paint();

    public PointerView(Context context) {
        super(context);
        paintShape.setColor(pointerColor);
    }

    public PointerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintShape.setColor(pointerColor);
    }

    public void setDirection(DirectionPointer directionPointer){
        this.directionPointer = directionPointer;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        path =getTrianglePath();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The triangle is rebuilt on every draw, so it always matches the view's current size.
        canvas.drawPath(getTrianglePath(), paintShape);
    }

    /**
     * directionPointer must be set before the view is sized or drawn, since a switch on null
     * throws NullPointerException. Two corners lie on the edge opposite the direction and the tip
     * sits at the middle of the far edge. For BOTTOM in a view 20 wide and 10 high, the points are
     * (0,0), (20,0) and (10,10).
     */
    protected Path getTrianglePath() {
        final int shapeHeight = getHeight(); //total height of the arrow
        final int shapeWidth = getWidth(); //total width of the arrow
        Point p1=null;
        Point p2 =null;
        Point p3 = null;


        switch (directionPointer){

            case RIGHT:
                p1 = new Point(shapeWidth, shapeHeight / 2);
                p2 = new Point(0, shapeHeight);
                p3 = new Point(0, 0);
                break;
            case LEFT:
                p1 = new Point(0, shapeHeight / 2);
                p2 = new Point(shapeWidth, shapeHeight);
                p3 = new Point(shapeWidth, 0);
                break;
            case BOTTOM:
                p1 = new Point(0, 0);
                p2 = new Point(shapeWidth, 0);
                p3 = new Point(shapeWidth / 2, shapeHeight);
                break;
            case TOP:
                p1 = new Point(0, shapeHeight);
                p2 = new Point(shapeWidth, shapeHeight);
                p3 = new Point(shapeWidth / 2, 0);
                break;
        }


        // The path is left open; the Paint's default FILL style still fills it as a closed
        // triangle.
        final Path path = new Path();

        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        path.lineTo(p3.x, p3.y);

        return path;
    }
}
