/*
 * Draws a ring-shaped pie chart of the setting's parts, with a wrapping legend strip below it, and
 * turns taps on a slice or a legend cell into a selection. onDraw works out the layout from the
 * canvas clip bounds minus density-scaled margins and the legend height that getLegendSize
 * returns. It then fills angleList, legendRect and the two boundary boxes, which onTouchEvent
 * reads later to map a tap back to a part. Parts whose isShowLegend is false get no slice, legend
 * cell or share of the total. The selection is kept in currentSelected as a real part index or -1;
 * a tap that changes it redraws the view and notifies the listener.
 */
package org.nordaria.iqx.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.nordaria.iqx.chartview.data.PieChartOnePartSetting;
import org.nordaria.iqx.chartview.data.PieChartSelectListener;
import org.nordaria.iqx.chartview.data.PieChartSetting;

/**
 * pie chart
 */
public class PieChart extends View {

	/** pie chart setting information */
    private PieChartSetting chartSetting;

    /** chart density */
	private float chartDensity = 1.0f;

	/** legend width gap */
    private final static int LEGEND_GAP_WIDTH = 6;

	/** legend height gap */
    private final static int LEGEND_GAP_HEIGHT = 4;

	/** Selected PIE radius increment when fill */
    private final static int SELECTED_PIE_RADIUS_FILL_INCREMENT = 10;

	/** Selected PIE radius increment when frame */
    private final static int SELECTED_PIE_RADIUS_FRAME_INCREMENT = 15;

	/** selected PIE Angle offset */
    private final static float SELECTED_PIE_ANGLE_OFFSET_DEGREE = 0.5f;

	/** pie-chart selected listener */
    private PieChartSelectListener pieChartSelectListener;

	/** current selected PIE */
    private int currentSelected = -1;

	/** pie-chart boundary box of chart */
	private RectF chartBoundaryBox;

	/** pie-chart boundary box of legend */
    private RectF legendBoundaryBox;

	/** pie-chart legend rect */
	private List<RectF> legendRect = new ArrayList<RectF>();

	/** pie-chart angle list */
	private List<Float> angleList = new ArrayList<Float>();

    /** pie-chart down event x position */
	private float downX;

	/** pie-chart down event y position */
    private float downY;

	/**
     * pie chart constructor
     */
    public PieChart(Context context, PieChartSetting setting) {
        // Density scales the setting's margins, legend text size, legend shape widths and the
        // title font into pixels; the setting is kept by reference and read again on every draw
        // and tap.
        super(context);
        chartSetting = setting;
        // get density
        chartDensity = context.getResources().getDisplayMetrics().density;
    }

    /**
     * One Rect is reused by every onDraw, and getClipBounds overwrites it each time.
     */
    Rect clipRect = new Rect();
    /**
     * onDraw override 
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lists are rebuilt on each draw and are indexed by display position; clearing them
        // keeps index i matched to the i-th shown part in onTouchEvent.
        legendRect.clear();
        angleList.clear();
        // Layout starts from the canvas clip bounds, not from the view's measured size.
        canvas.getClipBounds(clipRect);

        int drawAreaTop = clipRect.top;
        int drawAreaLeft = clipRect.left;
        int drawAreaWidth = clipRect.width();
        int drawAreaHeight = clipRect.height();

        // apply margin
        drawAreaTop = (int) (drawAreaTop + chartSetting.getMarginTop() * chartDensity);
        // The left margin both shifts the area and shrinks its width. With a 400 px clip, density
        // 2 and margins left 10 and right 5, left moves by 20 and width becomes 400 - 20 - 10 =
        // 370.
        drawAreaLeft = (int) (drawAreaLeft + chartSetting.getMarginLeft() * chartDensity);
        drawAreaWidth = (int) (drawAreaWidth - chartSetting.getMarginLeft() * chartDensity);
        drawAreaWidth = (int) (drawAreaWidth - chartSetting.getMarginRight() * chartDensity);
        drawAreaHeight = (int) (drawAreaHeight - chartSetting.getMarginTop() * chartDensity);
        drawAreaHeight = (int) (drawAreaHeight - chartSetting.getMarginBottom() * chartDensity);
        // calculate Legend Size from drawAreaLeft to drawAreaRight
        float[] legendSize = getLegendSize(canvas, drawAreaLeft, drawAreaLeft + drawAreaWidth);

        // legendSize[0] is the full legend strip height, so the chart area ends where the legend
        // begins.
        drawAreaHeight = (int)(drawAreaHeight - legendSize[0]);

        int drawAreaRight = drawAreaLeft + drawAreaWidth;
        int drawAreaBottom = drawAreaTop + drawAreaHeight;
        // set paint attribute
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // draw background
        drawBackground(canvas, clipRect.left, clipRect.top, clipRect.width(), clipRect.height(), paint, chartSetting.getBackgroundColor());
        // The radius is 40% of the shorter side, so the chart spans 80% of it. For a 370 x 300
        // area: min 300, radius 120, circle 240 px across.
        int chartBoxLen = Math.min(Math.abs(drawAreaRight - drawAreaLeft), Math.abs(drawAreaBottom - drawAreaTop));
        chartBoxLen = (int)(chartBoxLen * 0.4);
        // Integer division, so an odd span rounds the centre down.
        int drawCenterX = (drawAreaLeft + drawAreaRight) / 2;
        int drawCenterY = (drawAreaBottom + drawAreaTop) / 2;

        // The box is square, so the oval is a circle and onTouchEvent can use its width alone for
        // the radius.
        RectF oval = new RectF(drawCenterX - chartBoxLen, drawCenterY - chartBoxLen, drawCenterX + chartBoxLen, drawCenterY + chartBoxLen);
        this.chartBoundaryBox = oval;
        // The legend box runs from one pixel below the chart area down to the bottom of the clip
        // bounds.
        this.legendBoundaryBox = new RectF(drawAreaLeft, drawAreaBottom + 1, drawAreaRight, clipRect.bottom);
        float totalNumber = 0;
        // analysis data
        int i;
        // Only shown parts count toward the total, so hidden parts neither get a slice nor shrink
        // the others.
        for (i = 0; i < chartSetting.getPartSettings().size(); i++) {
            PieChartOnePartSetting partSetting = chartSetting.getPartSettings().get(i);
            if (partSetting.isShowLegend()) {
                totalNumber += partSetting.getPieValue();
            }
        }

        // draw data
        float currentAngle = 0;
        for (i = 0; i < chartSetting.getPartSettings().size(); i++) {
            PieChartOnePartSetting partSetting = chartSetting.getPartSettings().get(i);
            if (partSetting.isShowLegend()) {
                // calculate angle by every data
                float value = (float) partSetting.getPieValue();
                // The sweep is proportional to the part's share; values 30 and 90 give 90 and 270
                // degrees. A part holding the whole total would sweep 360, and the cap keeps it
                // just under a full turn.
                float angle = (value / totalNumber) * 360;
                if (angle > 359.999) {
                    angle = (float) (359.999);
                }
                // angleList is indexed by display order, with shown parts only; onTouchEvent adds
                // it up to find the tapped slice.
                angleList.add(angle);
                // draw one angle
                float offsetX;
                // The transpose offsets stay 0 unless the part is selected, and the frame points
                // that use them are drawn only for the selected part.
                float transposeOffsetX = 0;
                float offsetY;
                float transposeOffsetY = 0;

                // Each slice is a ring segment between the outer circle (big arc) and a circle of
                // half the radius (small arc); the _frame points outline the selected slice.
                float bigArcStartX;
                float smallArcStartX;
                float smallArcStartX_frame;
                float bigArcStartX_frame;

                float bigArcStartY;
                float smallArcStartY;
                float smallArcStartY_frame;
                float bigArcStartY_frame;

                float bigArcEndX;
                float smallArcEndX;
                float smallArcEndX_frame;
                float bigArcEndX_frame;

                float bigArcEndY;
                float smallArcEndY;
                float smallArcEndY_frame;
                float bigArcEndY_frame;
                // big arc start position
                offsetX = (float) ((oval.width() / 2) * Math.cos(Math.toRadians(currentAngle)));
                // For the selected part, the plain offset is saved for the frame. The fill point
                // then moves 10 px outward and half a degree into the slice, matching the enlarged
                // arc drawn below.
                if (i == currentSelected) {
                    // move
                    transposeOffsetX = offsetX;
                    offsetX = (float) ((oval.width() / 2 + SELECTED_PIE_RADIUS_FILL_INCREMENT) * Math.cos(Math.toRadians(currentAngle + SELECTED_PIE_ANGLE_OFFSET_DEGREE)));
                }
                bigArcStartX = oval.centerX() + offsetX;
                // Half the offset lies on the inner circle. For a selected part that is radius
                // (r+10)/2, which equals the r/2+5 radius of ovalHelfSelected, so the inner edge
                // meets its arc.
                smallArcStartX = oval.centerX() + offsetX / 2;
                smallArcStartX_frame = oval.centerX() + transposeOffsetX / 2;
                // The frame's outer point sits 15 px outside the circle at the exact start angle,
                // so the outline encloses the enlarged fill.
                bigArcStartX_frame = oval.centerX() + (float) ((oval.width() / 2 + SELECTED_PIE_RADIUS_FRAME_INCREMENT) * Math.cos(Math.toRadians(currentAngle)));

                // The y axis points down, so a growing angle turns clockwise from 3 o'clock, the
                // same convention arcTo uses.
                offsetY = (float) ((oval.height() / 2) * Math.sin(Math.toRadians(currentAngle)));
                if (i == currentSelected) {
                    // move
                    transposeOffsetY = offsetY;
                    offsetY = (float) ((oval.height() / 2 + SELECTED_PIE_RADIUS_FILL_INCREMENT) * Math.sin(Math.toRadians(currentAngle + SELECTED_PIE_ANGLE_OFFSET_DEGREE)));
                }
                bigArcStartY = oval.centerY() + offsetY;
                smallArcStartY = oval.centerY() + offsetY / 2;
                smallArcStartY_frame = oval.centerY() + transposeOffsetY / 2;
                bigArcStartY_frame = oval.centerY() + (float) ((oval.height() / 2 + SELECTED_PIE_RADIUS_FRAME_INCREMENT) * Math.sin(Math.toRadians(currentAngle)));

                // big arc end position
                offsetX = (float) ((oval.width() / 2) * Math.cos(Math.toRadians(currentAngle + angle)));
                if (i == currentSelected) {
                    transposeOffsetX = offsetX;
                    // At the end edge the selected fill point steps half a degree back, mirroring
                    // the start edge.
                    offsetX = (float) ((oval.width() / 2 + SELECTED_PIE_RADIUS_FILL_INCREMENT) * Math.cos(Math.toRadians(currentAngle + angle - SELECTED_PIE_ANGLE_OFFSET_DEGREE)));
                }
                bigArcEndX = oval.centerX() + offsetX;
                smallArcEndX = oval.centerX() + offsetX / 2;
                smallArcEndX_frame = oval.centerX() + transposeOffsetX / 2;
                bigArcEndX_frame = oval.centerX() + (float) ((oval.width() / 2 + SELECTED_PIE_RADIUS_FRAME_INCREMENT) * Math.cos(Math.toRadians(currentAngle + angle)));

                offsetY = (float) ((oval.height() / 2) * Math.sin(Math.toRadians(currentAngle + angle)));
                if (i == currentSelected) {
                    // move
                    transposeOffsetY = offsetY;
                    offsetY = (float) ((oval.height() / 2 + SELECTED_PIE_RADIUS_FILL_INCREMENT) * Math.sin(Math.toRadians(currentAngle + angle - SELECTED_PIE_ANGLE_OFFSET_DEGREE)));
                }
                bigArcEndY = oval.centerY() + offsetY;
                smallArcEndY = oval.centerY() + offsetY / 2;
                smallArcEndY_frame = oval.centerY() + transposeOffsetY / 2;
                bigArcEndY_frame = oval.centerY() + (float) ((oval.height() / 2 + SELECTED_PIE_RADIUS_FRAME_INCREMENT) * Math.sin(Math.toRadians(currentAngle + angle)));

                // The outline goes from the inner start point out to the outer start point, along
                // the outer arc, in to the inner end point, then back along the inner arc.
                Path realPath = new Path();
                realPath.moveTo(smallArcStartX, smallArcStartY);
                realPath.lineTo(bigArcStartX, bigArcStartY);

                if (i == currentSelected) {
                    RectF ovalSelected = new RectF(oval.left - SELECTED_PIE_RADIUS_FILL_INCREMENT, oval.top
                            - SELECTED_PIE_RADIUS_FILL_INCREMENT, oval.right + SELECTED_PIE_RADIUS_FILL_INCREMENT, oval.bottom
                            + SELECTED_PIE_RADIUS_FILL_INCREMENT);

                    // The selected slice uses a circle 10 px larger and is trimmed 0.5 degree at
                    // each end. A 90-degree slice starting at 0 becomes an arc from 0.5 sweeping
                    // 89.
                    realPath.arcTo(ovalSelected, currentAngle + SELECTED_PIE_ANGLE_OFFSET_DEGREE, angle - SELECTED_PIE_ANGLE_OFFSET_DEGREE * 2);
                } else {
                    realPath.arcTo(oval, currentAngle, angle);
                }

                realPath.lineTo(smallArcEndX, smallArcEndY);

                // Insetting by a quarter of the width on every side gives a circle of half the
                // radius; a 240 px circle yields a 120 px inner one.
                RectF ovalHalf = new RectF(oval.left + oval.width() / 4, oval.top + oval.height() / 4, oval.right - oval
                        .width() / 4, oval.bottom - oval.height() / 4);

                if (i == currentSelected) {
                    // SELECTED_PIE_RADIUS_FILL_INCREMENT / 2 is integer division, so the inner
                    // circle grows by 5 px.
                    RectF ovalHelfSelected = new RectF(ovalHalf.left - SELECTED_PIE_RADIUS_FILL_INCREMENT / 2, ovalHalf.top
                            - SELECTED_PIE_RADIUS_FILL_INCREMENT / 2, ovalHalf.right + SELECTED_PIE_RADIUS_FILL_INCREMENT / 2,
                            ovalHalf.bottom + SELECTED_PIE_RADIUS_FILL_INCREMENT / 2);
                    // A negative sweep runs the inner arc from the end angle back to the start, so
                    // the path closes into one ring segment.
                    realPath.arcTo(ovalHelfSelected, currentAngle + angle - SELECTED_PIE_ANGLE_OFFSET_DEGREE, -(angle - SELECTED_PIE_ANGLE_OFFSET_DEGREE * 2));
                } else {
                    realPath.arcTo(ovalHalf, currentAngle + angle, -angle);
                }
                realPath.close();

                // The selected slice is filled first, then outlined on top of it.
                if (i == currentSelected) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(partSetting.getColor());

                    canvas.drawPath(realPath, paint);

                    Path realFramePath = new Path();

                    // The frame starts at the unshifted inner point, since transposeOffset / 2
                    // lands on the plain inner circle.
                    realFramePath.moveTo(smallArcStartX_frame, smallArcStartY_frame);
                    realFramePath.lineTo(bigArcStartX_frame, bigArcStartY_frame);

                    RectF ovalFrameSelected = new RectF(oval.left - SELECTED_PIE_RADIUS_FRAME_INCREMENT, oval.top
                            - SELECTED_PIE_RADIUS_FRAME_INCREMENT, oval.right + SELECTED_PIE_RADIUS_FRAME_INCREMENT, oval.bottom
                            + SELECTED_PIE_RADIUS_FRAME_INCREMENT);

                    // The frame arc covers the full untrimmed angle on the +15 px circle, and its
                    // inner arc uses the plain half circle.
                    realFramePath.arcTo(ovalFrameSelected, currentAngle, angle);
                    realFramePath.lineTo(smallArcEndX_frame, smallArcEndY_frame);

                    realFramePath.arcTo(ovalHalf, currentAngle + angle, -angle);
                    realFramePath.close();

                    // draw border
                    paint.setColor(Color.argb(0xff, 200, 200, 200));
                    // The outline is stroked in a light grey with the paint's current stroke
                    // width.
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(realFramePath, paint);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(partSetting.getColor());

                    canvas.drawPath(realPath, paint);
                }
                // Only shown parts advance the angle, so slices are laid end to end clockwise from
                // 0 degrees.
                currentAngle += angle;
            }
        }

        // draw selected title
		if (currentSelected >= 0) {
            // currentSelected is a real index into the part settings, so it indexes the list
            // directly.
            PieChartOnePartSetting partSetting = chartSetting.getPartSettings().get(currentSelected);

            NumberFormat numberFormat = NumberFormat.getInstance();

            // HALF_UP rounds ties away from zero: 2.5 with zero fraction digits formats as "3".
            numberFormat.setRoundingMode(RoundingMode.HALF_UP);
            numberFormat.setMaximumFractionDigits(partSetting.getDecimalDigitCount());

            String pieName = partSetting.getPieName();
            String pieValueText = numberFormat.format(partSetting.getPieValue());

            // The title starts at 20 scaled by density and shrinks from there.
            float currSize = 20;
            paint.setTextSize(currSize * chartDensity);

            Rect nameBounds = new Rect();
            Rect valueBounds = new Rect();

            paint.getTextBounds(pieName, 0, pieName.length(), nameBounds);

            paint.getTextBounds(pieValueText, 0, pieValueText.length(), valueBounds);

            // calculate string span width, if string exceeded chart range, decrease font size
            float realSpanWidth = (float)(oval.width() / 2 * 0.707);

            // The font drops by one step until both the name and the value fit within about 0.707
            // of the radius. With r = 120 that span is about 84.8 px.
            while(realSpanWidth < nameBounds.width() || realSpanWidth < valueBounds.width()){

                currSize--;
                paint.setTextSize(currSize * chartDensity);

                paint.getTextBounds(pieName, 0, pieName.length(), nameBounds);

                paint.getTextBounds(pieValueText, 0, pieValueText.length(), valueBounds);
            }

            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.FILL);
            // The name's baseline sits one text height above the centre and the value's one height
            // below it; x is the left edge, offset by half the measured width to centre the text.
            canvas.drawText(pieName, oval.centerX() - nameBounds.width() / 2, oval.centerY() - nameBounds.height(), paint);
            canvas.drawText(pieValueText, oval.centerX() - valueBounds.width() / 2, oval.centerY() + valueBounds.height(), paint);
        }

        // draw legend
        drawLegendForEllipse(canvas, drawAreaLeft, drawAreaRight, drawAreaBottom + 1, legendSize[2], legendSize[1], paint);
    }

    /**
     *  get real index from display index
     */
    private int getRealIndexFromDisplayIndex(int displayIndex) {
        // Counts shown parts until the counter reaches displayIndex. With parts [shown, hidden,
        // shown], display 1 maps to real 2. An out-of-range or negative index returns -1.
        int currentCountingIndex = -1;

        for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
            if (chartSetting.getPartSettings().get(i).isShowLegend()) {
                currentCountingIndex++;
                // counting number reach display index
                if (currentCountingIndex == displayIndex) return i;
            }
        }
        // no correct real index, return -1
        return -1;
    }

    /**
     * draw legend for ellipse
     */
    private void drawLegendForEllipse(Canvas canvas, int drawAreaLeft, int drawAreaRight, int legendTop, float legendOneRowHeight, float legendSize, Paint paint) {

        // The legend starts at the chart area's left edge, just below it.
        float currentX = drawAreaLeft;
        float currentY = legendTop;

        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(chartSetting.getLegendTextSize() * chartDensity);

        for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
            PieChartOnePartSetting partSetting = chartSetting.getPartSettings().get(i);

            // The shape width is computed for every part, but only shown parts use it.
            float legendShapeSize = partSetting.getLegendShapeWidth() * chartDensity;
            if (partSetting.isShowLegend()) {
                String text = partSetting.getPieName();

                paint.setColor(partSetting.getColor());
                paint.setStyle(Paint.Style.FILL);

                // put legend Rect to array
                RectF rcLegend = new RectF();
                // Each cell is legendSize wide and one row high; its place in legendRect is its
                // display index, which onTouchEvent maps back with getRealIndexFromDisplayIndex.
                rcLegend.left = currentX;
                rcLegend.top = currentY;
                rcLegend.right = (currentX + legendSize);
                rcLegend.bottom = (currentY + legendOneRowHeight);

                legendRect.add(rcLegend);

                // The marker circle is centred in a square of the shape's size at the cell's
                // top-left, with radius size / 2.4, a little inside that square.
                drawLegendShape(canvas, currentX + legendShapeSize / 2, currentY + legendShapeSize / 2, legendShapeSize, paint);

                currentX += legendShapeSize;

                paint.setTextSize(chartSetting.getLegendTextSize() * chartDensity);

                drawString(canvas, text, currentX, currentY, legendShapeSize, paint);

                // The second step adds the rest of the cell, so each cell is exactly legendSize
                // wide whatever its text length.
                currentX += (legendSize - legendShapeSize);

            }

            // The wrap check runs after every part, hidden ones included. It wraps when another
            // cell would pass the right edge: with width 360 and cells of 120, after the third
            // cell 360 + 120 > 360 starts a new row.
            if (currentX + legendSize > drawAreaRight) {
                currentY += legendOneRowHeight;
                currentX = drawAreaLeft;
            }
        }

    }

    /**
     * draw legend shape
     */
    private void drawLegendShape(Canvas canvas, float x, float y, float pieWidth, Paint paint) {
        // Dividing by 2.4 keeps the circle's diameter below the shape width.
        canvas.drawCircle(x, y, pieWidth / 2.4f, paint);
    }

    /**
     * draw string
     */
    private void drawString(Canvas canvas, String text, float x, float y, float rowTextHeightSpace, Paint paint) {
        // A null name draws no text; the marker and the cell are still placed.
        if (text != null) {
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();

            // The baseline is the row top plus half the font's full top-to-bottom height.
            float baseline = y + Math.abs(fontMetrics.bottom - fontMetrics.top) / 2;
            // FIXME : center string in vertical
            canvas.drawText(text, x, baseline, paint);
        }
    }

    /**
     * calcute legend size
     */
    private float[] getLegendSize(Canvas canvas, int drawAreaLeft, int drawAreaRight) {
        // Measuring uses its own Paint, so the paint onDraw passes around is left as it was.
        Paint paint = new Paint();

        paint.setTextAlign(Paint.Align.LEFT);

        paint.setTextSize(chartSetting.getLegendTextSize() * chartDensity);

        // The widest cell is text width plus shape width plus gap. Text 50, shape 16 and gap 12
        // give 78 px.
        float maxLegendSize = 0;
        int totalLegends = chartSetting.getPartSettings().size();
        int realDisplayLegends = 0;
        float legendGapWidth = LEGEND_GAP_WIDTH * chartDensity;

        for (int i = 0; i < totalLegends; i++) {
            PieChartOnePartSetting partSetting = chartSetting.getPartSettings().get(i);

            float legendSize = partSetting.getLegendShapeWidth() * chartDensity;

            if (partSetting.isShowLegend()) {
                realDisplayLegends++;

                String text = partSetting.getPieName();

                paint.setColor(partSetting.getColor());

                Rect bound = new Rect();
                paint.getTextBounds(text, 0, text.length(), bound);

                if (bound.width() + legendSize + legendGapWidth > maxLegendSize) {
                    maxLegendSize = bound.width() + legendSize + legendGapWidth;
                }
            }
        }

        // If no part is shown, maxLegendSize is 0 and the float division gives infinity; the cast
        // turns it into Integer.MAX_VALUE, which the two checks below bring down to 1.
        int realLegendsOfOneRow = (int)((drawAreaRight - drawAreaLeft) / maxLegendSize);

        // No more cells per row than there are shown legends.
        if(realLegendsOfOneRow > realDisplayLegends){
            realLegendsOfOneRow = realDisplayLegends;
        }
        // at least one legend per row, avoids division by zero
        if(realLegendsOfOneRow < 1){
            realLegendsOfOneRow = 1;
        }

        // The cells are widened to share the row evenly. Both operands are ints, so the result is
        // truncated: 370 / 4 = 92.
        maxLegendSize = (drawAreaRight - drawAreaLeft) / realLegendsOfOneRow;

        // Ceiling division: 5 legends at 4 per row take 2 rows, and 0 legends take 0 rows and no
        // height.
        int realRowOfLengends = (realDisplayLegends + realLegendsOfOneRow - 1) / realLegendsOfOneRow;

        // The row height is the legend text size plus a 4-unit gap, both scaled by density.
        float legendsHeight = (chartSetting.getLegendTextSize() * chartDensity + LEGEND_GAP_HEIGHT * chartDensity) * realRowOfLengends;

        // The order matters to callers: [0] shrinks the chart area, [1] is the cell width and [2]
        // the row height passed to drawLegendForEllipse.
        float[] res = { /* legend height */
                legendsHeight,
            /* legend size */
                maxLegendSize,
            /* legend one row height */
                chartSetting.getLegendTextSize() * chartDensity + LEGEND_GAP_HEIGHT * chartDensity
        };

        return res;
    }

    /**
     * override onTouchEvent
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // monitor event
        boolean consumed = true;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();

            // Returning true for ACTION_DOWN is what makes Android deliver the matching ACTION_UP
            // to this view.
            consumed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The squared distance limit of 16 means the finger moved less than 4 px between down
            // and up.
            float tmpX = event.getX();
            float tmpY = event.getY();

            // treat as a tap only if the finger barely moved
            if (Math.pow((downX - tmpX), 2) + Math.pow((downY - tmpY), 2) < 16) {

                // nothing drawn yet
                if (legendRect.size() == 0) {
                    // legendRect is also empty when no part is shown, so such a chart takes no
                    // taps.
                    consumed = false;
                }
                // judge if a circle area
                else if (chartBoundaryBox.contains(tmpX, tmpY)) {
                    // judge if point (tmpX, tmpY) in ellipse
                    float centerX = chartBoundaryBox.centerX();
                    float centerY = chartBoundaryBox.centerY();

                    // This squared distance to the centre is compared with squared radii, so no
                    // square root is needed.
                    double square = Math.abs(centerX - tmpX) * Math.abs(centerX - tmpX) + Math.abs(centerY - tmpY)
                            * Math.abs(centerY - tmpY);

                    // A hit needs a distance between r/2 and r, which is the ring. Taps in the
                    // hole or in the box corners fall to the else branch.
                    if (square <= (chartBoundaryBox.width() / 2 * (chartBoundaryBox.width() / 2))
                            && square >= (chartBoundaryBox.width() / 4 * (chartBoundaryBox.width() / 4))) {
                        float x = tmpX - centerX;
                        float y = tmpY - centerY;

                        // angle
                        double angle = Math.atan2(y, x);

                        angle = Math.toDegrees(angle);
                        // convert to 0-360
                        if (angle < 0) {
                            // A tap straight above the centre gives -90, which becomes 270.
                            angle += 360;
                        }

                        // The first slice whose running end angle reaches the tap is chosen. With
                        // angles [90, 270] and a tap at 100, the first sum 90 falls short and 360
                        // matches display 1.
                        float sum = 0;
                        for (int i = 0; i < angleList.size(); i++) {
                            sum += angleList.get(i);

                            if (sum >= angle) {
                                // get real index
                                int realIndex = getRealIndexFromDisplayIndex(i);

                                if (currentSelected != realIndex) {
                                    currentSelected = realIndex;
                                    invalidate();

                                    invokeSelectListener(currentSelected);
                                }
                                break;
                            }
                        }

                        // The summed angles can end just short of 360, for example 359.999 for a
                        // single part, so a tap in that sliver picks the last shown slice.
                        if (sum < angle) {
                            int index = getRealIndexFromDisplayIndex(angleList.size() - 1);
                            if (currentSelected != index) {
                                currentSelected = index;
                                invalidate();

                                invokeSelectListener(currentSelected);
                            }
                        }
                        consumed = true;
                    } else {
                        // A tap inside the box but off the ring clears any selection.
                        if (currentSelected >= 0) {
                            currentSelected = -1;
                            invalidate();
                            invokeSelectListener(currentSelected);

                            consumed = true;
                        }
                    }

                }
                // judge if a legendRect
                else if (legendBoundaryBox.contains(tmpX, tmpY)) {
                    // A hit cell's display index is mapped back to the real part index before
                    // selecting.
                    boolean found = false;
                    for (int i = 0; i < legendRect.size(); i++) {
                        RectF rcf = legendRect.get(i);
                        if (rcf.contains(tmpX, tmpY)) {
                            found = true;

                            int index = getRealIndexFromDisplayIndex(i);
                            if (index != currentSelected) {
                                currentSelected = index;
                                invalidate();

                                invokeSelectListener(currentSelected);
                            }
                            break;
                        }
                    }

                    // touched legend area but no legend item
                    if (!found) {
                        // The legend strip has space beyond its cells, and a tap there clears the
                        // selection.
                        if (currentSelected >= 0) {
                            currentSelected = -1;
                            invalidate();

                            invokeSelectListener(currentSelected);
                        }
                    }
                }
                // touch out of pie chart
                else {
                    // A tap outside both the chart box and the legend strip also clears the
                    // selection.
                    if (currentSelected >= 0) {
                        currentSelected = -1;
                        invalidate();

                        invokeSelectListener(currentSelected);
                    }
                }

            } else {
                // If the finger moved too far, the up event is not treated as a tap.
                consumed = false;
            }
        } else {
            // Moves, cancels and other actions get the default View handling.
            consumed = super.onTouchEvent(event);
        }

        return consumed;
    }

    /**
     * draw background
     */
    private void drawBackground(Canvas canvas, int x, int y, int width, int height, Paint paint, int fillColor) {
        // The background covers the whole clip bounds, including margins and the legend strip.
        paint.setColor(fillColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    /**
     * invoke select listener
     */
    private void invokeSelectListener(int selectedIndex) {
        // The listener is optional and receives a real part index, or -1 when the selection is
        // cleared.
        if (pieChartSelectListener != null) {
            pieChartSelectListener.pieSelected(selectedIndex);
        }
    }

    /**
     * draw one rect
     */
    private void drawRect(Canvas canvas, int x, int y, int width, int height, int strokeWidth, Paint paint, int strokeColor, int fillColor) {
        // Fills the whole rectangle in the stroke colour, then insets by strokeWidth and fills the
        // inside, which leaves a border of that width.
        RectF frameRect = new RectF();
        frameRect.set(x, y, x + width, y + height);

        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(frameRect, paint);

        frameRect.inset(strokeWidth, strokeWidth);

        paint.setColor(fillColor);
        canvas.drawRect(frameRect, paint);
    }

    /**
     * stroke rect
     */
    private void strokeRect(Canvas canvas, int x, int y, int width, int height, int strokeWidth, Paint paint,
                            int strokeColor) {

        RectF frameRect = new RectF();
        frameRect.set(x, y, x + width, y + height);

        // Only the outline is drawn, with the paint's current stroke width.
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(frameRect, paint);
    }

    /**
     * get current select PIE chart index
     */
    public int getCurrentSelected() {
        // Returns a real index into the part settings, or -1 when nothing is selected.
        return currentSelected;
    }

    /**
     * set current select PIE chart index
     */
    public void setCurrentSelected(int currentSelected) {
        // Only stores the index; the change shows on the next draw and the listener is not called.
        // onDraw indexes the part list with any value of 0 or more, so it must be a valid real
        // index or -1.
        this.currentSelected = currentSelected;
    }

    /**
     * get PIE chart select listener
     */
    public PieChartSelectListener getPieChartSelectListener() {
        return pieChartSelectListener;
    }

    /**
     * set PIE chart select listener
     */
    public void setPieChartSelectListener(PieChartSelectListener pieChartSelectListener) {
        // The listener may be null, and then selections are made without notice.
        this.pieChartSelectListener = pieChartSelectListener;
    }
}
