/*
 * Draws an open polyline with optional decorations at its first and last points and an optional
 * measurement label. drawInner asks calculateLineEndLocation where each end of the stroke should
 * stop and at what angle, builds the stroke path (straight or cloudy), scales it, and then draws
 * the label and the decorations over it. The two end angles are kept in fields because the label
 * code reads them after the path is built. Both Path objects are reused on every draw.
 */
package com.pspdfkit.internal.annotations.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import androidx.core.util.Pair;

import com.pspdfkit.annotations.LineEndType;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.internal.utilities.DrawingUtils;
import com.pspdfkit.internal.utilities.TransformationUtils;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.inspector.views.BorderStylePreset;

import java.util.ArrayList;

public class PolylineShape extends BaseLineShape {
    /**
     * Fixed term handed to LineEndsDrawingHelper.getLineEndLength; it starts at 12 and
     * calculateDrawingParams replaces it with 12 PDF points in unscaled view units.
     */
    private float lineEndLengthConstantTerm;
    /**
     * Decoration types for the start (first) and end (second) of the line; drawInner reads both
     * members, so the pair must not be null.
     */
    private Pair<LineEndType, LineEndType> lineEnds;
    protected final Path path = new Path();
    /**
     * Scratch path that holds the scaled stroke and then each decoration in turn, so each use must
     * be drawn before the next transform overwrites it.
     */
    private final Path scaledPath = new Path();
    /**
     * Radians in [0, 2π) for the first and last segments, taken from the line end calculation; an
     * end whose type is NONE leaves its angle at 0.
     */
    protected float firstLineAngle = 0.0f;
    protected float lastLineAngle = 0.0f;
    private final float lineLengthSlope = 1.75f;

    private static class CalculatedLineEndValues {
        public float x = 0.0f;
        public float y = 0.0f;
        public float angle = 0.0f;

        CalculatedLineEndValues() {
        }
    }

    public PolylineShape() {
        this(0, 0, 1.0f, 1.0f, BorderStylePreset.SOLID, Pair.create(LineEndType.NONE, LineEndType.NONE));
    }

    /**
     * NONE returns the point unchanged with angle 0. Otherwise the angle is π minus atan2(dy, dx);
     * for example, point (0,0) with other (10,10) gives π − (−π/4) = 5π/4. Types that need the
     * full line keep the point. Other types move the stroke start toward otherPoint by the line
     * end length, so a length of 5 along (0.707, 0.707) moves (0,0) to about (3.54, 3.54).
     */
    private CalculatedLineEndValues calculateLineEndLocation(LineEndType lineEndType, PointF point, PointF otherPoint) {
        CalculatedLineEndValues calculatedLineEndValues = new CalculatedLineEndValues();
        calculatedLineEndValues.x = point.x;
        calculatedLineEndValues.y = point.y;
        float otherX = otherPoint.x;
        float otherY = otherPoint.y;
        if (lineEndType == LineEndType.NONE) {
            return calculatedLineEndValues;
        }
        float lineEndLength = getLineEndLength(point, otherPoint);
        float startX = calculatedLineEndValues.x;
        // Offset the other point slightly when a coordinate matches the start point.
        if (startX == otherX) {
            otherX += 0.01f;
        }
        float startY = calculatedLineEndValues.y;
        if (startY == otherY) {
            otherY += 0.01f;
        }
        float distance = (float) Math.sqrt(Math.pow(otherX - startX, 2.0d) + Math.pow(otherY - calculatedLineEndValues.y, 2.0d));
        // Clamping keeps the division below finite when the two points nearly coincide.
        if (distance <= 0.001f) {
            distance = 0.001f;
        }
        float currentX = calculatedLineEndValues.x;
        float directionX = (otherX - currentX) / distance;
        float currentY = calculatedLineEndValues.y;
        float directionY = (otherY - currentY) / distance;
        calculatedLineEndValues.angle = (float) (Math.PI - Math.atan2(currentY - otherY, otherX - currentX));
        if (LineEndsDrawingHelper.lineEndNeedsFullLine(lineEndType)) {
            calculatedLineEndValues.x = point.x;
            calculatedLineEndValues.y = point.y;
        } else {
            // Move the line start by the line end length along the line direction.
            calculatedLineEndValues.x = point.x + directionX * lineEndLength;
            calculatedLineEndValues.y = point.y + directionY * lineEndLength;
        }
        return calculatedLineEndValues;
    }

    /**
     * Labels the first segment at its midpoint, moved sideways by the offset along the normal
     * (textAngle − π/2). Angles strictly between π/2 and 3π/2 are turned by π so the text is not
     * upside down; for example, 5π/4 becomes π/4. The canvas is rotated by textAngle, so the
     * target centre is put in polar form and rotated back by textAngle, and the text drawn at
     * (textX, textY) then lands on that centre.
     */
    private void drawDistanceMeasurementText(String text, Canvas canvas, float scale) {
        PointF firstPoint = this.points.get(0);
        PointF secondPoint = this.points.get(1);
        float angle = this.firstLineAngle;
        boolean isUpsideDown = angle < 3 * Math.PI / 2 && angle > Math.PI / 2;
        double textAngle = angle;
        if (isUpsideDown) {
            if (textAngle > Math.PI) {
                textAngle -= Math.PI;
            } else {
                textAngle += Math.PI;
            }
        }
        double degrees = Math.toDegrees(textAngle);
        double offset = offsetFromLineToDrawMeasurementText(0.0f);
        double normalAngle = textAngle - Math.PI / 2;
        double centerX = ((firstPoint.x + secondPoint.x) / 2.0f) + (Math.cos(normalAngle) * offset);
        double centerY = ((firstPoint.y + secondPoint.y) / 2.0f) + (offset * Math.sin(normalAngle));
        double polarAngle = Math.atan2(centerY, centerX);
        double radius = Math.sqrt((centerX * centerX) + (centerY * centerY));
        double rotatedAngle = polarAngle - textAngle;
        float textX = (float) (Math.cos(rotatedAngle) * radius);
        float textY = (float) (radius * Math.sin(rotatedAngle));
        canvas.save();
        canvas.rotate((float) degrees);
        drawMeasurementTextOnPosition(canvas, scale, text, textX, textY);
        canvas.restore();
    }

    /**
     * The decoration path is built at the origin, then scaled, rotated by the segment angle and
     * moved to the scaled end point, in that order, so it turns about its own origin. It is
     * anchored at the original point, not at the shortened stroke start.
     */
    private void drawLineEnd(Canvas canvas, Paint paint, Paint fillPaint, float scale, LineEndType lineEndType, PointF point, float lineEndLength, float angle) {
        if (this.points.size() < 2) {
            return;
        }
        Path lineEndPath = LineEndsDrawingHelper.createLineEndPath(lineEndType, this.unscaledStrokeWidth, lineEndLength);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postRotate((float) Math.toDegrees(angle));
        matrix.postTranslate(point.x * scale, point.y * scale);
        DrawingUtils.transformPath(lineEndPath, this.scaledPath, matrix);
        // The paint is shared with the stroke, so its dash effect and cap are swapped for no
        // effect and a square cap only while the decoration is drawn.
        PathEffect pathEffect = paint.getPathEffect();
        Paint.Cap strokeCap = paint.getStrokeCap();
        paint.setPathEffect(null);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        // The fill is drawn before the outline, and only when a fill paint exists, the type is a
        // filled one and the colour is not 0 (fully transparent).
        if (fillPaint != null && LineEndsDrawingHelper.isLineEndFilled(lineEndType) && fillPaint.getColor() != 0) {
            canvas.drawPath(this.scaledPath, fillPaint);
        }
        canvas.drawPath(this.scaledPath, paint);
        paint.setPathEffect(pathEffect);
        paint.setStrokeCap(strokeCap);
    }

    private void drawMeasurementText(Canvas canvas, float scale) {
        MeasurementProperties measurementProperties = this.measurementProperties;
        if (measurementProperties == null || this.measurementTextPaint == null || this.measurementDisplayText == null) {
            return;
        }
        if (measurementProperties.getMode() == MeasurementMode.DISTANCE) {
            drawDistanceMeasurementText(this.measurementDisplayText, canvas, scale);
        } else {
            drawPerimeterMeasurementText(this.measurementDisplayText, canvas, scale);
        }
    }

    /**
     * The label sits at the last point's x. For a last-segment angle strictly between π and 2π it
     * is shifted to smaller y by the plain offset; otherwise it is shifted to larger y by the
     * offset with 6 points less, plus one text height.
     */
    private void drawPerimeterMeasurementText(String text, Canvas canvas, float scale) {
        float offset;
        PointF lastPoint = this.points.get(this.points.size() - 1);
        double angle = this.lastLineAngle;
        if (angle > Math.PI && angle < 2 * Math.PI) {
            offset = -offsetFromLineToDrawMeasurementText(0.0f);
        } else {
            offset = offsetFromLineToDrawMeasurementText(-6.0f) + this.measurementTextPaint.getTextSize();
        }
        float textX = lastPoint.x;
        float textY = lastPoint.y + offset;
        canvas.save();
        drawMeasurementTextOnPosition(canvas, scale, text, textX, textY);
        canvas.restore();
    }

    private float getLineEndLength(PointF point, PointF otherPoint) {
        return LineEndsDrawingHelper.getLineEndLength(point, otherPoint, this.unscaledStrokeWidth, this.lineLengthSlope, this.lineEndLengthConstantTerm);
    }

    /**
     * The extra offset plus 14 plus the stroke width, in PDF points, converted to unscaled view
     * size; for example, stroke width 2 with extra −6 gives 10 points.
     */
    private float offsetFromLineToDrawMeasurementText(float extraOffset) {
        return TransformationUtils.getUnscaledViewSizeFromPdfPoints(extraOffset + 14.0f + getStrokeWidth(), this.pdfPointsToPageViewTransformation, this.currentPageScale);
    }

    @Override
    protected void calculateDrawingParams() {
        super.calculateDrawingParams();
        // Dividing out the page scale puts the term in the same unscaled units as the points.
        this.lineEndLengthConstantTerm = TransformationUtils.convertPdfSizeToViewSize(12.0f, this.pdfPointsToPageViewTransformation) / this.currentPageScale;
    }

    @Override
    protected void drawInner(Canvas canvas, Paint paint, Paint fillPaint, float scale) {
        if (this.points.size() < 2) {
            return;
        }
        PointF firstPoint = this.points.get(0);
        PointF secondPoint = this.points.get(1);
        PointF secondToLastPoint = this.points.get(this.points.size() - 2);
        PointF lastPoint = this.points.get(this.points.size() - 1);
        // Both angles are stored before the path is built, because drawMeasurementText runs after
        // the stroke and reads them.
        CalculatedLineEndValues startValues = calculateLineEndLocation(this.lineEnds.first, firstPoint, secondPoint);
        this.firstLineAngle = startValues.angle;
        CalculatedLineEndValues endValues = calculateLineEndLocation(this.lineEnds.second, lastPoint, secondToLastPoint);
        this.lastLineAngle = endValues.angle;
        if (!hasCloudyBorderEffect()) {
            this.path.reset();
            this.path.moveTo(startValues.x, startValues.y);
            // With exactly two points, index 1 and the last index give the same object, so the
            // single segment joins the two shortened ends.
            if (secondPoint == lastPoint) {
                this.path.lineTo(endValues.x, endValues.y);
            } else {
                this.path.lineTo(secondPoint.x, secondPoint.y);
            }
            // Interior points from index 2 to size − 2 are added unchanged; with 4 points only
            // index 2 is added.
            if (this.points.size() > 3) {
                for (int i = 2; i < this.points.size() - 1; i++) {
                    this.path.lineTo(this.points.get(i).x, this.points.get(i).y);
                }
            }
            if (secondPoint != lastPoint) {
                this.path.lineTo(endValues.x, endValues.y);
            }
        } else {
            ArrayList cloudyPoints = new ArrayList(this.points.size());
            cloudyPoints.add(new PointF(startValues.x, startValues.y));
            if (secondPoint == lastPoint) {
                cloudyPoints.add(new PointF(endValues.x, endValues.y));
            } else {
                cloudyPoints.add(new PointF(secondPoint.x, secondPoint.y));
            }
            if (this.points.size() > 3) {
                for (int i = 2; i < this.points.size() - 1; i++) {
                    cloudyPoints.add(this.points.get(i));
                }
            }
            if (secondPoint != lastPoint) {
                cloudyPoints.add(new PointF(endValues.x, endValues.y));
            }
            CloudyBorderPathFactory.createCloudyBorderPathForPolygon(cloudyPoints, this.unscaledBorderEffectIntensity, this.path, false);
        }
        // Points are in unscaled units, so any scale other than 1 copies the path through a scale
        // matrix into scaledPath and leaves path itself unscaled.
        if (scale != 1.0f) {
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            DrawingUtils.transformPath(this.path, this.scaledPath, matrix);
            canvas.drawPath(this.scaledPath, paint);
        } else {
            canvas.drawPath(this.path, paint);
        }
        drawMeasurementText(canvas, scale);
        if (this.lineEnds.first != LineEndType.NONE) {
            drawLineEnd(canvas, paint, fillPaint, scale, this.lineEnds.first, firstPoint, getLineEndLength(firstPoint, secondPoint), startValues.angle);
        }
        if (this.lineEnds.second != LineEndType.NONE) {
            drawLineEnd(canvas, paint, fillPaint, scale, this.lineEnds.second, lastPoint, getLineEndLength(secondToLastPoint, lastPoint), endValues.angle);
        }
    }

    public Pair<LineEndType, LineEndType> getLineEnds() {
        return this.lineEnds;
    }

    public void setLineEnds(Pair<LineEndType, LineEndType> lineEnds) {
        this.lineEnds = lineEnds;
    }

    public PolylineShape(int color, int fillColor, float thickness, float alpha, BorderStylePreset borderStylePreset, Pair<LineEndType, LineEndType> lineEnds) {
        super(color, fillColor, thickness, alpha, borderStylePreset);
        this.lineEndLengthConstantTerm = 12.0f;
        this.lineEnds = lineEnds;
    }
}
