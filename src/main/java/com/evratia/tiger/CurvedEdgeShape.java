/*
 * Cubic Bezier curve that can draw itself, report its parameter midpoint and test whether a point
 * lies close to it. It is built either through three points, with the middle one hit at the
 * curve's midpoint, or from explicit control points, where a null control point is placed on the
 * straight line between the ends.
 */
package com.evratia.tiger;

import java.awt.Graphics2D;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public final class CurvedEdgeShape extends CubicCurve2D.Double {
    /**
     * Controls are chosen so the curve leaves start horizontally, meets end vertically and passes
     * through target at t = 0.5; start (0,0), target (5,2), end (6,6) gives controls (16/3,0) and
     * (6,10/3), whose midpoint ((0+16+18+6)/8, (0+0+10+6)/8) is (5,2).
     */
    public CurvedEdgeShape(Point2D start, Point2D target, Point2D end) {
        this(start, 
             new Point2D.Double((8*target.getX() - start.getX() - 4 * end.getX()) / 3, 
                                start.getY()),
             new Point2D.Double(end.getX(),
                                (8*target.getY() - 4 * start.getY() - end.getY()) / 3),
             end);
    }

    public CurvedEdgeShape(Point2D start, 
                           Point2D control1, 
                           Point2D control2,
                           Point2D end) {
        this.x1 = start.getX();
        this.y1 = start.getY();
        this.x2 = end.getX();
        this.y2 = end.getY();

        // A missing control lies 45 percent along the segment from its own end; for start (0,0)
        // and end (10,20) the defaults are (4.5,9) and (5.5,11), which gives a straight line.
        this.ctrlx1 = (control1 == null
                       ? this.x1 + .45 * (this.x2 - this.x1)
                       : control1.getX());
        this.ctrly1 = (control1 == null
                       ? this.y1 + .45 * (this.y2 - this.y1)
                       : control1.getY());

        this.ctrlx2 = (control2 == null
                       ? this.x2 - .45 * (this.x2 - this.x1)
                       : control2.getX());
        this.ctrly2 = (control2 == null
                       ? this.y2 - .45 * (this.y2 - this.y1)
                       : control2.getY());
    }

    public final CurvedEdgeShape draw(Graphics2D g) {
        g.draw(this);
        return this;
    }


    /**
     * Subdividing at the parameter half makes the left half end at the point for t = 0.5, which
     * for the three-point constructor is the target.
     */
    public final Point2D getMidpoint() {
        CubicCurve2D left = new CubicCurve2D.Double();
        this.subdivide(left, null);
        return new Point2D.Double(left.getX2(), left.getY2());
    }


    public final boolean isNear(double x, double y) {
        return intersectsCurve(this, x, y);
    }


    /**
     * Grows the bounds by one unit on each side, rejects points outside them, accepts once either
     * side is at most 6 units, and otherwise splits the curve in half and tests each half.
     */
    static private boolean intersectsCurve(CubicCurve2D curve, double x, double y) {
        Rectangle2D iBounds = curve.getBounds2D();
        iBounds.setRect(iBounds.getX() - 1, 
                                    iBounds.getY() - 1,
                                    iBounds.getWidth() + 2,
                                    iBounds.getHeight() + 2);

        if(!iBounds.contains(x, y)) {
            return false;
        }

        if((iBounds.getWidth() <= 6) || (iBounds.getHeight() <= 6)) {
            // small enough -> accept
            return true;
        }

        // else, recursive test
        CubicCurve2D.Double left = new CubicCurve2D.Double();
        CubicCurve2D.Double right = new CubicCurve2D.Double();
        curve.subdivide(left, right);

        if(intersectsCurve(left, x, y)) {
            return true;
        }

        if(intersectsCurve(right, x, y)) {
            return true;
        }

        return false;
    }

}
