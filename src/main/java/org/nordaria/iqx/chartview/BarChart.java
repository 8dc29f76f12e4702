/*
 * Draws a vertical bar chart as an Android View, with one bar per part in the chart setting,
 * y-axis rulers and gridlines, thinned x-axis labels, a highlighted selection with a value label,
 * and a legend underneath. The constructor formats each part's value into a string that the
 * y-label width measurement reads later. Each onDraw pass recomputes the layout and stores the
 * plot box and one hit rectangle per bar. The long-click listener and onTouchEvent read those
 * fields to set currentSelected, redraw and notify the listener, so touch handling depends on at
 * least one prior draw. A long press turns off pager scrolling through an event, and UP or CANCEL
 * turns it back on.
 */
package org.nordaria.iqx.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.galvirel.futuresnews.eventbus.EventBusWrapper;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.nordaria.iqx.chartview.data.BarChartOnePartSetting;
import org.nordaria.iqx.chartview.data.BarChartSelectListener;
import org.nordaria.iqx.chartview.data.BarChartSetting;

public class BarChart extends View {
	/**
	 * Selection-label sizes in dp, multiplied by chartDensity when used; INFLATE is the width of
	 * the border ring between the outer and inner rounded boxes.
	 */
	public static final int SELECTION_LABLE_INFLATE = 2;
	public static final int SELECTION_LABLE_HEIGHT_PADDING = 6;
	public static final int SELECTION_LABLE_WIDTH_PADDING = 10;
	public static final int SELECTION_LABLE_ROUND_RADIUS = 5;

	/**
	 * Gaps in dp: the extra spacing required between drawn x labels, the space reserved under the
	 * x labels, and the space after the y labels; APPRIXIMATE_STRIDE_COUNT is the target number of
	 * y intervals.
	 */
	private static final int XAXIS_MARK_SPACE_GAP = 5;
	private static final int XAXIS_SPACE_GAP = 5;
	private static final int YAXIS_SPACE_GAP = 3;
	private static final int APPRIXIMATE_STRIDE_COUNT = 6;

	/**
	 * Display density read in the constructor; every dp value in the settings is multiplied by it
	 * to get pixels.
	 */
	private float chartDensity = 1.0f;
	/**
	 * Plot area bounded by the axes, rebuilt in every onDraw; it is null until the first draw.
	 */
	private RectF chartBoundaryBox;

	private BarChartSetting chartSetting;

	private final static int LEGEND_LEFT_EXTRA_MARGIN = 2;
	private final static int LEGEND_GAP_WIDTH = 6;
	private final static int LEGEND_GAP_HEIGHT = 4;

	/**
	 * Index into the part list and barRect, or -1 for no selection; onDraw reads it to draw the
	 * highlight and the value label.
	 */
	private int currentSelected = -1;

	// 用于事件触发：
	private List<RectF> barRect = new ArrayList<RectF>();
	/**
	 * Set by the long-click listener so that ACTION_MOVE drags change the selection; cleared on
	 * ACTION_UP or ACTION_CANCEL.
	 */
	private boolean isLongPressing = false;
	private boolean enableLongClickEvent = true;

	public boolean isEnableLongClickEvent() {
		return enableLongClickEvent;
	}

	// 此变量用于获得是否关闭long click事件的标志
	public void setEnableLongClickEvent(boolean enableLongClickEvent) {
		this.enableLongClickEvent = enableLongClickEvent;
	}

	/**
	 * Each part's value is formatted once, with HALF_UP rounding and the part's own digit count,
	 * e.g. 3.456 with 2 digits becomes "3.46" (default locale).
	 */
	public BarChart(Context context, BarChartSetting _chartSetting) {
		super(context);
		chartSetting = _chartSetting;

		for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
			BarChartOnePartSetting bcops = chartSetting.getPartSettings().get(
					i);

			NumberFormat nf = NumberFormat.getInstance();
			nf.setRoundingMode(RoundingMode.HALF_UP);
			nf.setMaximumFractionDigits(bcops.getDecimalDigitCount());
			bcops.setBarValueString(nf.format(bcops.getBarValue()));
		}

		// Converts dp settings to pixels for the rest of the view's life.
		chartDensity = context.getResources().getDisplayMetrics().density;

		setLongClickable(true);
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				// Returning false when disabled leaves the long press unconsumed.
				if (enableLongClickEvent) {

					// Stops the enclosing pager from scrolling while the finger drags across bars;
					// onTouchEvent re-enables it on UP or CANCEL.
					EventBusWrapper.postViewPagerScrollableEvent(false);

					isLongPressing = true;
					// downX and downY come from the last ACTION_DOWN; the first bar rectangle that
					// contains the point wins, and because each rectangle spans the full column, a
					// press above a short bar still selects it.
					if (chartBoundaryBox.contains(downX, downY)) {
						for (int i = 0; i < barRect.size(); i++) {
							RectF rf = barRect.get(i);
							if (rf.contains(downX, downY)) {
								currentSelected = i;
								invalidate();

								if (barChartSelectListener != null) {
									barChartSelectListener.barSelected(i);
								}

								break;
							}
						}
					}

					return true;
				} else {
					return false;
				}
			}
		});

	}

	/**
	 * Reused by every draw to read the clip bounds without allocating.
	 */
	Rect clipRect = new Rect();
	/**
	 * Position of the last ACTION_DOWN, -1 before any touch.
	 */
	private float downX = -1;
	private float downY = -1;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Cleared so that barRect holds only this pass's rectangles, in the same order as the
		// parts.
		barRect.clear();

		canvas.getClipBounds(clipRect);
		int x = clipRect.left, y = clipRect.top, width = clipRect.width(), height = clipRect
				.height();

		// Margins are in dp; the content box shrinks by each one.
		y = (int) (y + chartSetting.getMarginTop() * chartDensity);
		x = (int) (x + chartSetting.getMarginLeft() * chartDensity);
		width = (int) (width - chartSetting.getMarginLeft() * chartDensity);
		width = (int) (width - chartSetting.getMarginRight() * chartDensity);
		height = (int) (height - chartSetting.getMarginTop() * chartDensity);
		height = (int) (height - chartSetting.getMarginBottom() * chartDensity);

		// The legend is measured first so that its height can be reserved below the plot; the left
		// edge passed here matches the one drawLegend gets, so both use the same column count.
		float[] legendSize = getLegendSize(
				canvas,
				(int) (x + (chartSetting.getMarginLeft() + LEGEND_LEFT_EXTRA_MARGIN)
						* chartDensity), clipRect.right);

		// legendSize[0] is the total legend height over all rows.
		height = (int) (height - legendSize[0]);

		int right = x + width;
		int bottom = y + height;

		// The scan and the two clamps make the range include zero, e.g. values 5 and 12 give 0..12
		// and values -3 and -8 give -8..0, which the zero-ruler search below relies on.
		double Max = Double.MIN_VALUE;
		double Min = Double.MAX_VALUE;

		for (BarChartOnePartSetting d : chartSetting.getPartSettings()) {
			if (d.getBarValue() > Max) {
				Max = d.getBarValue();
			}

			if (d.getBarValue() < Min) {
				Min = d.getBarValue();
			}
		}

		if (Max < 0) {
			Max = 0;
		}

		if (Min > 0) {
			Min = 0;
		}

		List<Double> rulers = getYAxisRulesByMinAndMaxValue(Min, Max);

		// Reserves the width of the widest formatted bar value, not of the ruler labels, plus a
		// gap.
		float maxYStringLength = getMaxYAxisLabelLength();
		maxYStringLength += YAXIS_SPACE_GAP * chartDensity;

		// Every part gets an equal column width across the plot.
		float xAxisStride = (right - x - maxYStringLength)
				/ chartSetting.getPartSettings().size();
		float xAxisMaxHeight = getMaxXAxisLabelHeight();
		xAxisMaxHeight += XAXIS_SPACE_GAP * chartDensity;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The background covers the whole clip rect, margins and legend included.
		drawBackground(canvas, clipRect.left, clipRect.top, clipRect.width(),
				clipRect.height(), paint, chartSetting.getBackgroundColor());

		// The plot starts right of the y labels and ends above the x labels.
		chartBoundaryBox = new RectF(x + maxYStringLength, y, right, bottom
				- xAxisMaxHeight);

		// 画坐标轴
		drawLine(canvas, chartBoundaryBox.left, chartBoundaryBox.bottom,
				chartBoundaryBox.left, chartBoundaryBox.top,
				chartSetting.getAxisColor(), chartSetting.getAxisWidth()
						* chartDensity, paint);

		// 画Y轴刻度
		float yStride = (chartBoundaryBox.bottom - chartBoundaryBox.top)
				/ (rulers.size() - 1);

		// 画Y轴数字
		NumberFormat nf = NumberFormat.getInstance();
		// A range of 0.1 or less gets 2 decimals, e.g. rulers of 0.01 steps show as 0.01 rather
		// than 0; wider ranges get 1.
		nf.setRoundingMode(RoundingMode.HALF_UP);
		if (Max - Min <= 0.1) {
			nf.setMaximumFractionDigits(2);
		} else {
			nf.setMaximumFractionDigits(1);
		}

		paint.setTextSize(chartSetting.getyTextSize() * chartDensity);

		// xAxisPosY stays -1 unless a ruler lies within 0.01 of zero; bars are measured from it.
		String ynum = "";
		float xAxisPosY = -1;
		// The compound subtraction narrows to int each step, e.g. 300 - 33.3 gives 266, then 232.
		for (int i = 0, zeroPointY = (int) chartBoundaryBox.bottom; i < rulers
				.size(); i++, zeroPointY -= yStride) {
			// Labels are right-aligned just left of the y axis line.
			ynum = nf.format(rulers.get(i));

			drawString(
					canvas,
					ynum,
					chartBoundaryBox.left
							- chartSetting.getAxisWidth() * chartDensity - 2,
					zeroPointY, Paint.Align.RIGHT, paint);

			// 记录0点的位置
			if (Math.abs(rulers.get(i)) < 0.01) {
				xAxisPosY = zeroPointY;
			}
		}

		{
			// Gridlines use their own paint, so the STROKE style and grey color set by
			// drawBackgroundLine stay off the shared paint.
			Paint ptTemp = new Paint();

			// 画Y轴网格
			for (int i = 0, zeroPointY = (int) chartBoundaryBox.bottom; i < rulers
					.size(); i++, zeroPointY -= yStride) {

				// One gridline per ruler, including the bottom one; the x axis drawn next sits on
				// top of it.
				drawBackgroundLine(canvas, chartBoundaryBox.left, zeroPointY,
						chartBoundaryBox.right, zeroPointY, chartSetting.getAxisWidth()
								* chartDensity, ptTemp);
			}
		}

		// 画X轴
		drawLine(canvas, chartBoundaryBox.left, chartBoundaryBox.bottom,
				chartBoundaryBox.right, chartBoundaryBox.bottom,
				chartSetting.getAxisColor(), chartSetting.getAxisWidth()
						* chartDensity, paint);

		
		// Left edge of the column being drawn; it advances by xAxisStride per part.
		float currentXBasePos = chartBoundaryBox.left;

		// An x label is drawn only when its centre is more than the widest name plus the gap from
		// the last drawn label; e.g. a judge distance of 45 and a stride of 30 skip the first
		// label (37.5 from -22.5), draw the second at 45, skip 75 and draw 105.
		float xMarkDrawJudgeDistance = getMaxXAxisLabelWidth()
				+ XAXIS_MARK_SPACE_GAP * chartDensity;
		float previousXMarkPos = currentXBasePos - xMarkDrawJudgeDistance
				/ 2.0f;
		// 划X-Y轴数字以及数字片
		// 画柱
		float densityY = (float) ((chartBoundaryBox.bottom - chartBoundaryBox.top) / ((rulers
				.get(rulers.size() - 1) - rulers.get(0))));
		// Each bar fills four fifths of its column, leaving a tenth on each side, e.g. stride 50
		// gives 5 px gaps and a 40 px bar.
		float halfRectGap = xAxisStride * 1.0f / 5.0f / 2;

		// A gap under one density unit shrinks by 0.5 px, or to zero below 0.5, e.g. stride 8
		// gives 0.8 and then 0.3.
		if (halfRectGap < chartDensity) {
			if (halfRectGap < 0.5)
				halfRectGap = 0;
			else
				halfRectGap -= 0.5f;
		}

		for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {

			// Centre of the column, used for the tick, the name and the selection label.
			float currentXMarkPos = currentXBasePos + xAxisStride / 2.0f;

			BarChartOnePartSetting currentXData = chartSetting.getPartSettings()
					.get(i);
			// See the thinning rule above; previousXMarkPos moves only when a label is drawn.
			if ((currentXMarkPos - previousXMarkPos) > xMarkDrawJudgeDistance) {
				previousXMarkPos = currentXMarkPos;

				// x轴标记点
				drawLine(
						canvas,
						currentXMarkPos,
						chartBoundaryBox.bottom,
						currentXMarkPos,
						chartBoundaryBox.bottom
								+ chartSetting.getxAxisMarkLength()
								* chartDensity, chartSetting.getAxisColor(),
						chartSetting.getAxisWidth() * chartDensity, paint);

				// x轴名称
				drawString(
						canvas,
						currentXData.getBarName(),
						currentXMarkPos,
						chartBoundaryBox.bottom
								+ chartSetting.getxAxisMarkLength()
								* chartDensity
								+ chartSetting
										.getxAxisMarkStringGapFromMarkLine()
								* chartDensity, Paint.Align.CENTER, paint);
			}

			// densityY is pixels per value unit, e.g. 200 px over rulers 0..10 gives 20; value 3
			// with the zero line at 250 gives a top of 190 and a height of 60.
			float barYPos = (float) (xAxisPosY - (currentXData.getBarValue() - 0.0)
					* densityY);
			float barHeight = (float) (Math.abs(currentXData.getBarValue())
					* densityY);

			// The selected column gets a translucent grey backdrop, and its bar is drawn at 70% of
			// each channel with full alpha, e.g. (200,100,50) becomes (140,70,35).
			int drawingColor = currentXData.getColor();
			if (i == currentSelected) {
				fillRect(canvas, currentXBasePos + halfRectGap,
						chartBoundaryBox.top, xAxisStride - 2 * halfRectGap,
						chartBoundaryBox.height(), Color.argb(20, 0, 0, 0),
						paint);

				drawingColor = Color.argb(255,
						(int) (Color.red(drawingColor) * 0.7),
						(int) (Color.green(drawingColor) * 0.7),
						(int) (Color.blue(drawingColor) * 0.7));
			}

			// Positive bars rise from the zero line to barYPos; negative bars hang down from the
			// zero line by the same height.
			if (currentXData.getBarValue() >= 0) {
				fillRect(canvas, currentXBasePos + halfRectGap, barYPos,
						xAxisStride - 2 * halfRectGap, barHeight, drawingColor,
						paint);
			} else {
				fillRect(canvas, currentXBasePos + halfRectGap, xAxisPosY,
						xAxisStride - 2 * halfRectGap, barHeight, drawingColor,
						paint);
			}

			// The hit rectangle covers the whole column, gaps included, from the content top to
			// the content bottom, so the x label area also selects.
			RectF rf = new RectF();
			rf.set(currentXBasePos, y, currentXBasePos + xAxisStride, bottom);
			barRect.add(rf);

			currentXBasePos += xAxisStride;
		}

		// The label is drawn after all bars so that it overlaps neighbouring columns instead of
		// being covered.
		if (currentSelected >= 0) {
			currentXBasePos = chartBoundaryBox.left + currentSelected
					* xAxisStride;
			BarChartOnePartSetting currentXData = chartSetting.getPartSettings()
					.get(currentSelected);

			float barYPos;
			// The label's top is at the bar top for positive values and at the zero line for
			// negative ones.
			if (currentXData.getBarValue() >= 0) {
				barYPos = (float) (xAxisPosY - (currentXData.getBarValue() - 0.0)
						* densityY);
			} else {
				barYPos = xAxisPosY;
			}

			int backColorsForSelectedText = currentXData.getColor();
			backColorsForSelectedText = Color.argb(255,
					(int) (Color.red(backColorsForSelectedText) * 0.7),
					(int) (Color.green(backColorsForSelectedText) * 0.7),
					(int) (Color.blue(backColorsForSelectedText) * 0.7));

			NumberFormat nf1 = NumberFormat.getNumberInstance();
			nf1.setRoundingMode(RoundingMode.HALF_UP);
			nf1.setMaximumFractionDigits(currentXData.getDecimalDigitCount());

			// The value uses the part's own digit count, not the y-axis formatter.
			String s = currentXData.getBarName() + ":"
					+ nf1.format(currentXData.getBarValue());

			// The bounds are measured at the density-scaled size, the same size used when drawing.
			paint.setTextSize(chartSetting.getSelectedTextSize());
			Rect bound = new Rect();
			paint.setTextSize(chartSetting.getSelectedTextSize()
					* chartDensity);
			paint.getTextBounds(s, 0, s.length(), bound);

			// Box size is the text bounds plus padding on both sides, e.g. text of 80x20 at
			// density 1 gives 100x32.
			float outBoundWidth = bound.width() + 2 * SELECTION_LABLE_WIDTH_PADDING * chartDensity;
			float outBoundHeight = bound.height() + 2 * SELECTION_LABLE_HEIGHT_PADDING * chartDensity;

			// Keeps the box above the content bottom, e.g. bottom 400, box height 32 and top 390
			// move the top to 368.
			if (barYPos + outBoundHeight > bottom) {
				barYPos = bottom - outBoundHeight;
			}

			// 画框和数字：
			float currentXMarkPos = currentXBasePos + xAxisStride / 2.0f;
			RectF roundRect = new RectF();
			// The box sits right of the column centre if it fits inside the plot, otherwise it is
			// mirrored to the left with right-aligned text.
			if ((currentXMarkPos + outBoundWidth) < chartBoundaryBox.right) {
				roundRect.set(currentXMarkPos, barYPos, currentXMarkPos
						+ outBoundWidth, barYPos + outBoundHeight);
				// The outer box is grown by INFLATE with its radius grown to match, then shrunk
				// back for the inner fill, leaving a border ring.
				roundRect
						.inset(-1 * SELECTION_LABLE_INFLATE * chartDensity, -1
								* SELECTION_LABLE_INFLATE * chartDensity);
				paint.setColor(Color.rgb(238, 238, 238));
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS
						* chartDensity + SELECTION_LABLE_INFLATE * chartDensity,
						SELECTION_LABLE_ROUND_RADIUS * chartDensity
								+ SELECTION_LABLE_INFLATE * chartDensity, paint);

				roundRect.inset(SELECTION_LABLE_INFLATE * chartDensity,
						SELECTION_LABLE_INFLATE * chartDensity);
				paint.setColor(backColorsForSelectedText);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS
						* chartDensity, SELECTION_LABLE_ROUND_RADIUS
						* chartDensity, paint);

				paint.setColor(chartSetting.getSelectedTextColor());
				paint.setTextAlign(Paint.Align.LEFT);
				paint.setStyle(Paint.Style.FILL);
				paint.setTextSize(chartSetting.getSelectedTextSize()
						* chartDensity);
				// Text is centred horizontally by the padding; the baseline is the padded top plus
				// the text height, less 2 px.
				canvas.drawText(
						s,
						currentXMarkPos
								+ (outBoundWidth - bound.width()) / 2.0f,
						barYPos + (outBoundHeight - bound.height()) / 2.0f
								+ bound.height() - 2, paint);
			} else {
				// Mirrored case: the box's right edge is at the column centre.
				roundRect.set(currentXMarkPos - outBoundWidth, barYPos,
						currentXMarkPos, barYPos + outBoundHeight);
				roundRect
						.inset(-1 * SELECTION_LABLE_INFLATE * chartDensity, -1
								* SELECTION_LABLE_INFLATE * chartDensity);
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS
						* chartDensity + SELECTION_LABLE_INFLATE * chartDensity,
						SELECTION_LABLE_ROUND_RADIUS * chartDensity
								+ SELECTION_LABLE_INFLATE * chartDensity, paint);

				roundRect.inset(SELECTION_LABLE_INFLATE * chartDensity,
						SELECTION_LABLE_INFLATE * chartDensity);
				paint.setColor(backColorsForSelectedText);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS
						* chartDensity, SELECTION_LABLE_ROUND_RADIUS
						* chartDensity, paint);

				paint.setColor(chartSetting.getSelectedTextColor());
				paint.setStyle(Paint.Style.FILL);
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setTextSize(chartSetting.getSelectedTextSize()
						* chartDensity);
				canvas.drawText(
						s,
						currentXMarkPos
								- (outBoundWidth - bound.width()) / 2.0f,
						barYPos + (outBoundHeight - bound.height()) / 2.0f
								+ bound.height() - 2, paint);
			}

		}

		// The legend starts below the bottom margin, using the row height (legendSize[2]) and cell
		// width (legendSize[1]) from getLegendSize.
		drawLegend(canvas,
				(int) (x + (chartSetting.getMarginLeft() + LEGEND_LEFT_EXTRA_MARGIN)
						* chartDensity), clipRect.right,
				(int) (bottom + chartSetting.getMarginBottom() * chartDensity),
				legendSize[2], legendSize[1], paint);
	}

	/**
	 * Lays items out left to right in cells of legendSize width, each a coloured circle followed
	 * by the bar name, wrapping to a new row when the next cell would pass right.
	 */
	private void drawLegend(Canvas canvas, int left, int right, int y,
			float legendOneRowHeight, float legendSize, Paint paint) {
		float currentX = left, currentY = y;

		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(chartSetting.getLegendTextSize() * chartDensity);

		for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
			BarChartOnePartSetting r = chartSetting.getPartSettings().get(i);
			float legendShapeSize = chartSetting.getLegendShapeWidth()
					* chartDensity;
			String text = r.getBarName();

			paint.setColor(r.getColor());
			paint.setStyle(Paint.Style.FILL);

			RectF rcLegend = new RectF();
			rcLegend.left = currentX;
			rcLegend.top = currentY;
			rcLegend.right = currentX + legendSize;
			rcLegend.bottom = currentY + legendOneRowHeight;

			// The circle is centred in a square the size of the shape width; its radius is width /
			// 2.4, e.g. 12 px gives 5, which leaves a gap before the text.
			drawLegendShape(canvas, currentX + legendShapeSize / 2,
					currentY + legendShapeSize / 2, legendShapeSize, paint);
			currentX += legendShapeSize;

			paint.setTextSize(chartSetting.getLegendTextSize() * chartDensity);
			drawString(canvas, text, currentX, currentY, legendShapeSize, paint);
			// The shape plus the text advance add up to exactly one cell.
			currentX += legendSize - legendShapeSize;

			// With left 0, right 300 and cell 75, the check passes after the fourth item (300 + 75
			// > 300) and not after the third, matching four columns.
			if ((currentX + legendSize > right)) {
				currentY += legendOneRowHeight;
				currentX = left;
			}
		}
	}

	/**
	 * Every branch ends in super.onTouchEvent, so the View's own click and long-click detection
	 * still runs, and the long-click listener depends on that; two or more pointers pass straight
	 * through.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int pointerCount = event.getPointerCount();

		if (pointerCount >= 2) {
			return super.onTouchEvent(event);
		} else {
			// Records the press point for the long-click listener and for tap detection on UP.
			if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
				downX = event.getX();
				downY = event.getY();

				return super.onTouchEvent(event);
			} else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE) {
				// During a long press, dragging over a bar moves the selection to it; moves
				// outside the plot change nothing.
				if (isLongPressing) {
					float x = event.getX();
					float y = event.getY();

					if (chartBoundaryBox.contains(x, y)) {
						for (int i = 0; i < barRect.size(); i++) {
							RectF rf = barRect.get(i);
							if (rf.contains(x, y)) {
								currentSelected = i;
								invalidate();

								if (barChartSelectListener != null) {
									barChartSelectListener.barSelected(i);
								}

								return super.onTouchEvent(event);
							}
						}

						return super.onTouchEvent(event);
					} else {
						return super.onTouchEvent(event);
					}
				} else {
					return super.onTouchEvent(event);
				}
			} else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP) {

				// Lifting after a long press only ends it and restores pager scrolling; it is not
				// treated as a tap.
				if (isLongPressing) {
					// long click检测标志复位
					isLongPressing = false;

					EventBusWrapper.postViewPagerScrollableEvent(true);

					return super.onTouchEvent(event);
				}

				float x = event.getX(), y = event.getY();
				// Squared distance, compared with 16: a move of (3,2) gives 13 and counts as a
				// tap, (3,3) gives 18 and does not.
				double dist = Math.pow(downX - x, 2) + Math.pow(downY - y, 2);

				if (dist < 4 * 4) {
					// 视为点击
				} else {
					return super.onTouchEvent(event);
				}

				// Nothing has been drawn yet, so there is nothing to hit.
				if (barRect.size() == 0) {
					return super.onTouchEvent(event);
				}

				// A tap outside the plot clears the selection and notifies the listener with -1.
				if (!chartBoundaryBox.contains(x, y)) {
					currentSelected = -1;
					invalidate();

					if (barChartSelectListener != null) {
						barChartSelectListener.barSelected(currentSelected);
					}

					return super.onTouchEvent(event);
				}

				// The first containing column is selected; if none contains the point, the
				// selection stays as it was.
				for (int i = 0; i < barRect.size(); i++) {
					RectF rf = barRect.get(i);
					if (rf.contains(x, y)) {
						currentSelected = i;
						invalidate();

						if (barChartSelectListener != null) {
							barChartSelectListener.barSelected(i);
						}

						return super.onTouchEvent(event);
					}
				}

				return super.onTouchEvent(event);
			} else if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL) {

				// Same reset as UP after a long press, so the pager is never left locked.
				if (isLongPressing) {
					// long click检测标志复位
					isLongPressing = false;

					EventBusWrapper.postViewPagerScrollableEvent(true);

					return super.onTouchEvent(event);
				}

				return super.onTouchEvent(event);
			} else {
				return super.onTouchEvent(event);
			}
		}
	}

	/****************************************************************************************
	 * =========================== tool methods ============================
	 ****************************************************************************************/

	private List<Double> getYAxisRulesByMinAndMaxValue(double min, double max) {
		// Picks a round stride near span / 6 and lists every multiple from below min to above max,
		// e.g. 0..47: 47/6 = 7.83, log 0.89 truncates to 0, stride 1 x (int)(8.33) = 8, rulers 0,
		// 8, ..., 48.
		double span = max - min, approximateStride, approMax, approMin;
		// A flat range, such as all zeros, becomes min..min+1, e.g. 0..1 gives stride 0.2 and
		// rulers 0 to 1.0.
		if (span < 0.001) {
			span = 1;
			max = min + span;
		}

		// Negative logs are shifted by 0.5 before truncating toward zero, e.g. span 0.05: log of
		// 0.00833 is -2.08, giving -2 and a stride of 0.01.
		double logRes = Math.log10(span / APPRIXIMATE_STRIDE_COUNT);
		int approximateLog10;
		if (logRes >= 0) {
			approximateLog10 = (int) (logRes);
		} else {
			approximateLog10 = (int) (logRes - 0.5);
		}

		approximateStride = Math.pow(10, approximateLog10);

		approximateStride *= (int) (((span / APPRIXIMATE_STRIDE_COUNT) / approximateStride) + 0.5);
		// The multiplier is 0 when the ratio is under 0.5; the raw span / 6 is used instead.
		if (approximateStride == 0) {
			approximateStride = span / APPRIXIMATE_STRIDE_COUNT;
		}

		approMax = Math.ceil(max / approximateStride) * approximateStride;
		approMin = Math.floor(min / approximateStride) * approximateStride;

		List<Double> retList = new ArrayList<Double>();

		// The small tolerance keeps the last ruler despite accumulated floating-point error in f.
		for (double f = approMin; f <= approMax + 1e-5f; f += approximateStride)
			retList.add(f);

		return retList;
	}

	/**
	 * Measures the formatted bar values from the constructor, not the ruler labels, at y text
	 * size.
	 */
	private float getMaxYAxisLabelLength() {
		Paint paint = new Paint();
		paint.setTextSize(chartSetting.getyTextSize() * chartDensity);

		float maxLength = 0;

		for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
			BarChartOnePartSetting part = chartSetting.getPartSettings().get(i);
			Rect bound = new Rect();
			paint.getTextBounds(part.getBarValueString(), 0, part
					.getBarValueString().length(), bound);

			if (bound.width() > maxLength) {
				maxLength = bound.width();
			}
		}

		return maxLength;
	}

	/**
	 * Tallest bar name at label text size; this is the height reserved under the plot.
	 */
	private float getMaxXAxisLabelHeight() {
		Paint paint = new Paint();
		paint.setTextSize(chartSetting.getLabelTextSize() * chartDensity);

		float maxHeight = 0;

		for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
			BarChartOnePartSetting part = chartSetting.getPartSettings().get(i);
			Rect bound = new Rect();
			paint.getTextBounds(part.getBarName(), 0,
					part.getBarName().length(), bound);

			if (bound.height() > maxHeight) {
				maxHeight = bound.height();
			}
		}

		return maxHeight;
	}

	/**
	 * Widest bar name at label text size; onDraw uses it for x-label thinning.
	 */
	private float getMaxXAxisLabelWidth() {
		Paint paint = new Paint();
		paint.setTextSize(chartSetting.getLabelTextSize() * chartDensity);
		float maxWidth = 0;

		for (int i = 0; i < chartSetting.getPartSettings().size(); i++) {
			BarChartOnePartSetting part = chartSetting.getPartSettings().get(i);
			Rect bound = new Rect();
			paint.getTextBounds(part.getBarName(), 0,
					part.getBarName().length(), bound);

			if (bound.width() > maxWidth) {
				maxWidth = bound.width();
			}
		}

		return maxWidth;
	}

	/**
	 * Returns {total legend height, cell width, row height}; the cell starts as the widest name
	 * plus shape width plus gap.
	 */
	private float[] getLegendSize(Canvas canvas, int left, int right) {
		Paint paint = new Paint();
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(chartSetting.getLegendTextSize() * chartDensity);

		float maxLegendSize = 0;
		int totalLegends = chartSetting.getPartSettings().size();
		int realDisplayLegends = 0;
		float legendGapWidth = LEGEND_GAP_WIDTH * chartDensity;

		for (int i = 0; i < totalLegends; i++) {
			BarChartOnePartSetting r = chartSetting.getPartSettings().get(i);
			float legendSize = chartSetting.getLegendShapeWidth()
					* chartDensity;
			realDisplayLegends++;
			String text = r.getBarName();

			paint.setColor(r.getColor());

			Rect bound = new Rect();
			paint.getTextBounds(text, 0, text.length(), bound);

			if (bound.width() + legendSize + legendGapWidth > maxLegendSize) {
				maxLegendSize = bound.width() + legendSize + legendGapWidth;
			}
		}

		// Columns that fit in the row, capped at the item count and floored at one.
		int realLegendsOfOneRow = (int) ((right - left) / maxLegendSize);

		if (realLegendsOfOneRow > realDisplayLegends) {
			realLegendsOfOneRow = realDisplayLegends;
		}

		if (realLegendsOfOneRow < 1) {
			realLegendsOfOneRow = 1;
		}

		// Integer division, so the cell width is whole pixels and stretches items to fill the row.
		// With 300 px and a widest item of 70, there are 4 columns of 75 px, and 10 items make 3
		// rows. No parts, or one item wider than the row, still get one column, of the full row
		// width.
		maxLegendSize = (right - left) / realLegendsOfOneRow;
		// Ceiling division: 10 items in 4 columns give 3 rows.
		int realRowOfLengends = (realDisplayLegends + realLegendsOfOneRow - 1)
				/ realLegendsOfOneRow;
		// Each row is the legend text size plus the vertical gap.
		float legendsHeight = (chartSetting.getLegendTextSize()
				* chartDensity + LEGEND_GAP_HEIGHT * chartDensity)
				* realRowOfLengends;
		float res[] = new float[] {
				legendsHeight,
				maxLegendSize,
				chartSetting.getLegendTextSize() * chartDensity
						+ LEGEND_GAP_HEIGHT * chartDensity };

		return res;
	}

	/****************************************************************************************
	 * =========================== private helper methods ============================
	 ****************************************************************************************/
	// 背景
	private void drawBackground(Canvas canvas, int x, int y, int width,
			int height, Paint paint, int color) {
		// Fills with the given color; the shared paint keeps FILL style afterwards.
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
	}

	private void drawBackgroundLine(Canvas canvas, float startx, float starty,
			float stopx, float stopy, float width, Paint paint) {
		// Gridlines always use a fixed light grey, whatever the axis color.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(255, 240, 240, 240));
		paint.setStrokeWidth(width);
		canvas.drawLine(startx, starty, stopx, stopy, paint);
	}

	// 画字符串
	private void drawString(Canvas canvas, String text, float x, float y,
			Paint.Align alignment, Paint paint) {
		// A null name or label is skipped without drawing.
		if (text == null)
			return;

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		paint.setTextAlign(alignment);
		// Lowers the baseline by half the font's full height, e.g. top -30 and bottom 8 give y +
		// 19, so the text sits below y rather than centred on it.
		float baseline = y
				+ Math.abs(fontMetrics.bottom - fontMetrics.top)
				/ 2;

		canvas.drawText(text, x, baseline, paint);
	}

	private void drawLine(Canvas canvas, float startx, float starty,
			float stopx, float stopy, int color, float width, Paint paint) {
		// Leaves the paint's style as it is; lines draw the same under FILL or STROKE.
		paint.setColor(color);
		paint.setStrokeWidth(width);
		canvas.drawLine(startx, starty, stopx, stopy, paint);
	}

	private void fillRect(Canvas canvas, float x, float y, float width,
			float height, int fillColor, Paint paint) {
		// Converts the x, y, width, height arguments to the edges that RectF expects.
		RectF fc = new RectF();
		fc.set(x, y, x + width, y + height);

		paint.setColor(fillColor);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawRect(fc, paint);

	}

	private void drawLegendShape(Canvas canvas, float x, float y,
			float shapeWidth, Paint paint) {
		// The radius is the shape width / 2.4, slightly under half the width.
		canvas.drawCircle(x, y, shapeWidth / 2.4f, paint);
	}

	/**
	 * Same baseline rule as the aligned version, but keeps whatever alignment the paint already
	 * has; drawLegend sets LEFT.
	 */
	private void drawString(Canvas canvas, String text, float x, float y,
			float rowTextHeightSpace, Paint paint) {
		if (text == null)
			return;

		Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
		float baseline = y
				+ Math.abs(fontMetrics.bottom - fontMetrics.top)
				/ 2;

		canvas.drawText(text, x, baseline, paint);
	}

	/**
	 * Gets the chosen bar index on each selection, or -1 when a tap outside the plot clears it.
	 */
	private BarChartSelectListener barChartSelectListener;

	public BarChartSelectListener getBarChartSelectListener() {
		return barChartSelectListener;
	}

	public void setBarChartSelectListener(
			BarChartSelectListener barChartSelectListener) {
		this.barChartSelectListener = barChartSelectListener;
	}

}
