/*
 * Draws a corner-marked frame over one detected face on a GraphicOverlay. Callers pass the latest
 * LiveFace to updateFace, and the two-argument form also switches both paints between two palette
 * colours, before asking for a redraw. draw later reads that face once and paints filled triangles
 * in the top-left and bottom-right corners and L-shaped line pairs in the other two. The marks
 * shrink when either side of the face is under 160 pixels.
 */
package com.quanetia.android.gui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.quanetia.android.biometric.recognizer.LiveFace;

class FaceGraphic extends GraphicOverlay.Graphic {

    /**
     * Only entries 9 and 10 are read: 9 is the starting and success colour, and 10 is the failure
     * colour.
     */
    private static final int[] COLOR_CHOICES = {
            Color.BLUE,
            Color.CYAN,
            Color.GREEN,
            Color.MAGENTA,
            Color.RED,
            Color.WHITE,
            Color.YELLOW,
            Color.argb(255, 249, 178, 67),
            Color.argb(255, 23, 135, 254),
            Color.argb(255, 120, 195, 57),
            Color.argb(255, 255, 54, 49)
    };
    private static final float BOX_STROKE_WIDTH = 3.0f;
    /**
     * This is half of BOX_STROKE_WIDTH, and a stroke is centred on its path, so moving each line
     * inward by this amount keeps the whole 3-pixel stroke inside the face box.
     */
    private static final float LINE_STROKE_OFFSET = 1.5f;
    private static final float DEFAULT_BOX_OFFSET = 30.0f;
    private static final float DEFAULT_LINE_OFFSET = 80.0f;
    private static final float MAX_LINE_OFFSET = 160.0f;

    /**
     * Volatile because updateFace may run on a different thread from draw; postInvalidate lets
     * that thread ask for the redraw.
     */
    private volatile LiveFace mFace;
    /**
     * One Path is reset and reused for all four corner shapes.
     */
    private Path mPath;
    private Paint mBoxPaint;
    private Paint mLinePaint;

    FaceGraphic(GraphicOverlay overlay) {
        super(overlay);
        int selectedColor = COLOR_CHOICES[9];
        mPath = new Path();

        mBoxPaint = new Paint();
        mBoxPaint.setColor(selectedColor);
        mBoxPaint.setStyle(Paint.Style.FILL);
        mBoxPaint.setStrokeWidth(BOX_STROKE_WIDTH);
        mBoxPaint.setAntiAlias(true);

        mLinePaint = new Paint();
        mLinePaint.setColor(selectedColor);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(BOX_STROKE_WIDTH);
        mLinePaint.setAntiAlias(true);
    }

    void updateFace(LiveFace face) {
        mFace = face;
        postInvalidate();
    }

    void updateFace(LiveFace face, boolean success) {
        mFace = face;
        if (success) {
            mBoxPaint.setColor(COLOR_CHOICES[9]);
            mLinePaint.setColor(COLOR_CHOICES[9]);
        } else {
            mBoxPaint.setColor(COLOR_CHOICES[10]);
            mLinePaint.setColor(COLOR_CHOICES[10]);
        }
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // The field is read once, so every corner in this pass uses the same face even if
        // updateFace replaces it mid-draw; a null face means nothing has been supplied and nothing
        // is drawn.
        LiveFace face = mFace;
        if (face == null) {
            return;
        }

        float faceWidth = face.getWidth();
        float faceHeight = face.getHeight();

        float left = face.getPosition().x;
        float top = face.getPosition().y;
        float right = left + faceWidth;
        float bottom = top + faceHeight;

        float boxOffset = DEFAULT_BOX_OFFSET;
        float lineOffset = DEFAULT_LINE_OFFSET;
        float lineExtension = 10.0f;

        // Small faces get corner marks scaled to their size
        if (MAX_LINE_OFFSET > faceWidth || MAX_LINE_OFFSET > faceHeight) {
            // Example: a 100 x 200 face gives lineOffset 25, boxOffset 12.5 and lineExtension 5,
            // so lineLength is 23.5. A 200 x 300 face keeps 80, 30 and 10, giving lineLength 78.5.
            lineOffset = Math.min(faceWidth, faceHeight) / 4.0f;
            boxOffset = Math.min(faceWidth, faceHeight) / 8.0f;
            lineExtension = 5.0f;
        }
        float lineLength = lineOffset - LINE_STROKE_OFFSET;

        // Top-left filled triangle
        mPath.reset();
        mPath.moveTo(left, top);
        mPath.lineTo(left, top + boxOffset);
        mPath.lineTo(left + boxOffset, top);
        mPath.close();
        canvas.drawPath(mPath, mBoxPaint);

        // Bottom-left corner lines
        mPath.reset();
        float lineLeft = left + LINE_STROKE_OFFSET;
        // The vertical leg starts lineLength + lineExtension above the bottom, so it is longer
        // than the horizontal leg. With the defaults it spans 88.5 pixels and the horizontal leg
        // spans 77.
        mPath.moveTo(lineLeft, bottom - lineLength - lineExtension);
        mPath.lineTo(lineLeft, bottom);
        float lineBottom = bottom - LINE_STROKE_OFFSET;
        mPath.moveTo(lineLeft, lineBottom);
        mPath.lineTo(left + lineLength, lineBottom);
        mPath.close();
        canvas.drawPath(mPath, mLinePaint);

        // Top-right corner lines
        mPath.reset();
        float lineTop = top + LINE_STROKE_OFFSET;
        mPath.moveTo(right - lineLength, lineTop);
        mPath.lineTo(right, lineTop);
        float lineRight = right - LINE_STROKE_OFFSET;
        mPath.moveTo(lineRight, lineTop);
        mPath.lineTo(lineRight, top + lineLength + lineExtension);
        mPath.close();
        canvas.drawPath(mPath, mLinePaint);

        // Bottom-right filled triangle
        mPath.reset();
        mPath.moveTo(right - boxOffset, bottom);
        mPath.lineTo(right, bottom);
        mPath.lineTo(right, bottom - boxOffset);
        mPath.close();
        canvas.drawPath(mPath, mBoxPaint);

    }
}
