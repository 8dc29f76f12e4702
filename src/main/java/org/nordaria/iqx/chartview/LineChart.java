/*
 * A custom Android View that draws a multi-series line chart from a LineChartSetting and lets the
 * user pick one x-axis column by tapping it or by long-pressing and dragging. onDraw runs the
 * layout steps in order: margins, legend height, y-axis ruler values, the plot box, then grid,
 * labels, filled series, the selection overlay and the legend. Each draw rebuilds the shared
 * fields chartBoundaryBox, lineRect and pointOnMovingLine. onTouchEvent and the long-click
 * listener hit-test against those fields, so selection works only after a full draw has run. A
 * selection change stores the column in currentSelected, triggers a redraw and tells the optional
 * LineChartSelectListener.
 */
package org.nordaria.iqx.chartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

import com.galvirel.futuresnews.eventbus.EventBusWrapper;
import com.galvirel.futuresnews.utils.Consts;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.nordaria.iqx.chartview.data.LineChartOneSetData;
import org.nordaria.iqx.chartview.data.LineChartOneSetData.LineOnePointData;
import org.nordaria.iqx.chartview.data.LineChartSelectListener;
import org.nordaria.iqx.chartview.data.LineChartSetting;
import org.nordaria.iqx.chartview.data.LineChartXAxisSetting;

public class LineChart extends View{
	
    /**
     * Layout sizes in dp; every use multiplies them by chartDensity to get pixels.
     */
    private static final int LEGEND_GAP_HEIGHT = 10;
    private static final int LEGEND_GAP_WIDTH = 10;
	private static final int LEGEND_GAP_FOR_X_MOVINGLINE_SYMBOL = 10;
	/**
	 * Radius in dp of the dot drawn on each series at the selected column; labels are offset
	 * sideways by this radius.
	 */
	private static final float BASE_SELECT_MOVING_POINT_RADIUS = 3.0f;

	/**
	 * Padding and corner sizes in dp for the value labels beside the selected points; INFLATE is
	 * how far the outer border rectangle extends past the coloured label.
	 */
	public static final int SELECTION_LABLE_WIDTH_PADDING = 10;
	public static final int SELECTION_LABLE_HEIGHT_PADDING = 6;
	public static final int SELECTION_LABLE_INFLATE = 2;
	public static final int SELECTION_LABLE_ROUND_RADIUS = 5;
	/**
	 * Padding in dp around the x-axis label box drawn under the selection line.
	 */
	public static final int LINECHART_MOVINGLINE_XLABLE_HEIGHT_PADDING = 6;
	public static final int LINECHART_MOVINGLINE_XLABLE_WIDTH_PADDING = 8;
	
	private static final int XAXIS_SPACE_GAP = 8;
	private static final int XAXIS_MARK_SPACE_GAP = 10;
	private static final int YAXIS_SPACE_GAP = 3;
	/**
	 * Target number of y-axis steps; the ruler calculation divides the value range by it, so the
	 * actual ruler count is near this number but not fixed.
	 */
	private static final int APPRIXIMATE_STRIDE_COUNT = 8;
	
	/**
	 * Screen density from the display metrics; it converts every dp setting to pixels.
	 */
	private float chartDensity = 1.0f;
	
	private LineChartSetting chartSetting;
	/**
	 * Index of the selected x-axis column, or -1 for none; touch handling writes it and onDraw
	 * reads it.
	 */
	private int currentSelected = -1;	
	/**
	 * Hit-test rectangles, one per x-axis entry in the same order, so a list index is also a
	 * column index; rebuilt on every draw.
	 */
	private List<RectF> lineRect= new ArrayList<RectF>();
	/**
	 * Plot area without margins, axis labels and legend; replaced on every draw and used by touch
	 * code to ignore touches outside the plot.
	 */
	private RectF chartBoundaryBox = new RectF();
	private boolean enableLongClickEvent = true;
	/**
	 * True from a long click until ACTION_UP or ACTION_CANCEL; while set, ACTION_MOVE drags the
	 * selection.
	 */
	private boolean isLongPressing = false;
	private LineChartSelectListener lineChartSelectListener;
	
	/**
	 * Points of every series at the selected column, collected in onDraw and consumed by
	 * drawSelectionMovingLine in the same draw.
	 */
	private List<PointOnMovingLine> pointOnMovingLine = new ArrayList<PointOnMovingLine>();
	/**
	 * Position of the last ACTION_DOWN, -1 before any touch; the long-click callback gets no
	 * event, so it reads these.
	 */
	private float downX = -1;
	private float downY = -1;
	
	/**
	 * Screen position, value text and colour of one series point at the selected column, kept so
	 * labels can be sorted and stacked.
	 */
	private class PointOnMovingLine
	{
		public float ptX;
		public float ptY;
		public String valueY;
		public int color;
		public int digitalCount;
	}
	
	
	public LineChart(Context context, LineChartSetting setting) {
		super(context);
		this.chartSetting = setting;
		this.chartDensity = context.getResources().getDisplayMetrics().density;
		
		this.setLongClickable(true);
		// When long clicks are enabled, posts false through EventBusWrapper, enters long-press
		// mode and selects the column under the down point, returning true to consume the click.
		// When disabled it returns false and leaves the default handling to run.
		this.setOnLongClickListener(new OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v) {
				
				if(enableLongClickEvent)
				{
					EventBusWrapper.postViewPagerScrollableEvent(false);
					
					isLongPressing = true;
					// The hit test uses the rectangles from the most recent draw; a down point
					// outside the plot starts long-press mode without changing the selection.
					if(chartBoundaryBox.contains(downX , downY))
					{
						for (int i = 0 ; i <lineRect.size() ; i++)
						{
							RectF rf = lineRect.get(i);
							if(rf.contains(downX, downY))
							{
								currentSelected = i;
								invalidate();
								if (lineChartSelectListener != null)
								{
									lineChartSelectListener.lineSelected(i);
								}
								break;
							}
						}
					}
					
					return true;
				}
				else
					return false;
			}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// Cleared before the early return, so with too little data no stale rectangles remain and
		// taps are ignored.
		lineRect.clear();
		pointOnMovingLine.clear();
		
		// Needs at least two x-axis entries and at least one series; otherwise nothing is drawn,
		// not even the background.
		if(chartSetting.getxAxisSetting().size() < 2 || chartSetting.getChartLinesData().size() == 0)
		{
			return;
		}
		
		// The canvas clip bounds serve as the whole drawing area; margins are then subtracted from
		// it.
		Rect rc = new Rect();
		canvas.getClipBounds(rc);
		int x = rc.left;
		int y = rc.top;
		int width = rc.width();
		int height = rc.height();
		
		//MarginTop
		y = (int) (y + chartSetting.getMarginTop() * chartDensity);
		//MarginLeft
		x = (int) (x + chartSetting.getMarginLeft() * chartDensity);
		//MarginLeft and MarginRight
		width = (int) (width - chartSetting.getMarginLeft() * chartDensity);
		width = (int) (width - chartSetting.getMarginRight() * chartDensity);
		//MarginTop
		height = (int) (height - chartSetting.getMarginTop() * chartDensity);
		//MarginBottom
		height = (int) (height - chartSetting.getMarginBottom() * chartDensity);
		
		//Calculate Legend Size
		float[] tmpLegendSize = getLegendSize(canvas , 
				(int)(x + chartSetting.getMarginExtraForLegend() * chartDensity) , 
				x+width);
		// The array holds total legend height, legend cell width and legend row height; a gap is
		// added to the height so the legend sits below the plot with space between them.
		tmpLegendSize[0] += LEGEND_GAP_HEIGHT * chartDensity;

		height = (int) (height - tmpLegendSize[0]);
		
		int right = x+width;
		int bottom = y + height;
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);

		// The background covers the full clip rectangle, margins included.
		drawBackground(canvas , rc.left , rc.top , rc.width() , rc.height() , paint , chartSetting.getBackgroundColor());
		
		//Calculate Max And Min Value
		double maxValue = -Double.MAX_VALUE;
		double minValue = Double.MAX_VALUE;
		
		for (LineChartOneSetData lineData: chartSetting.getChartLinesData())
		{
			for (LineOnePointData oneData :lineData.getLineData())
			{
				if(oneData.getPointValue() > maxValue)
					maxValue = oneData.getPointValue();
				if(oneData.getPointValue() < minValue)
					minValue = oneData.getPointValue();
			}
		}
		
		//Calculate Rulers
		List<Double> rulers = getYAxisRulesByMinAndMaxValue(minValue, maxValue);
		
		//Calculate boundary of the chart
		float maxYAsixLabelWidth = getMaxYAxisLabelLength();
		maxYAsixLabelWidth += YAXIS_SPACE_GAP * chartDensity;
		
		float maxXAsixLabelHeight = this.getMaxXAxisLabelHeight();
		maxXAsixLabelHeight += XAXIS_SPACE_GAP * chartDensity;
		
		// The plot box starts right of the widest y label and ends above the tallest x label.
		chartBoundaryBox = new RectF(x + maxYAsixLabelWidth , y , right,
				bottom - maxXAsixLabelHeight);
		
		//Draw Y axis
		drawLine(canvas, chartBoundaryBox.left , chartBoundaryBox.bottom ,
				chartBoundaryBox.left , chartBoundaryBox.top , chartSetting.getAxisColor() , 
				chartSetting.getAxisWidth() * chartDensity , paint);
		
		// Pixel gap between ruler lines. Example: box height 400 with 9 rulers gives 50 px per
		// step.
		float yStride = (chartBoundaryBox.bottom - chartBoundaryBox.top) / (rulers.size() -1);
		
		NumberFormat nf = NumberFormat.getInstance();   
		nf.setRoundingMode(RoundingMode.HALF_UP);
		// A value range of 0.1 or less shows two decimals on the y labels; a wider range shows
		// one.
		if(maxValue - minValue <= 0.1)
			nf.setMaximumFractionDigits(2);
		else
			nf.setMaximumFractionDigits(1);

		paint.setTextSize(chartSetting.getyTextSize() * chartDensity);
		float xAxisPosY = -1;
		float ypos = chartBoundaryBox.bottom;
		// Rulers ascend, so drawing starts at the box bottom and moves upward by yStride.
		for(int i=0 ; i < rulers.size() ;i++)
		{
			String str = nf.format(rulers.get(i));
			
			paint.setColor(chartSetting.getLabelColor());
			//绘制Y轴Label
			drawString( canvas, str,
					chartBoundaryBox.left - chartSetting.getAxisWidth() * chartDensity - 2,
					ypos,
					Paint.Align.RIGHT , paint);
			
			//Draw the axis line
			drawBackgroundLine(canvas , 
					chartBoundaryBox.left , ypos , 
					chartBoundaryBox.right , ypos , 
					chartSetting.getAxisWidth() * chartDensity,paint);
			
			// A ruler within 0.01 of zero becomes the baseline for the area fill. Rulers are whole
			// multiples of the stride, so a range that spans zero gets a ruler near zero.
			if(Math.abs(rulers.get(i)) < 0.01)
			{
				xAxisPosY = ypos;
			}
			
			ypos -= yStride;
		}
		
		// With no zero ruler, an all-negative range fills up to the top edge and any other range
		// fills down to the bottom edge.
		if(xAxisPosY < 0)
		{
			if(rulers.get(0) < 0)
			{
				xAxisPosY = chartBoundaryBox.top;
			}
			else
			{
				xAxisPosY = chartBoundaryBox.bottom;
			}
		}
		
		// Pixels per value unit. Example: rulers 0 to 80 over a 400 px box give 5 px per unit, so
		// the value 30 is drawn 150 px above the bottom.
		float densityY = (float) ((chartBoundaryBox.bottom - chartBoundaryBox.top) / 
				(rulers.get(rulers.size() - 1) - rulers.get(0)));
		
		// Each x-axis entry gets one equal column and points sit at column centres. Example: 600
		// px and 12 entries give 50 px columns, with entry 3 at left + 175.
		float strideX = (chartBoundaryBox.right - chartBoundaryBox.left) / chartSetting.getxAxisSetting().size();
				
		//Draw X axis
		drawLine(canvas, chartBoundaryBox.left , chartBoundaryBox.bottom ,
				chartBoundaryBox.right , chartBoundaryBox.bottom , chartSetting.getAxisColor() , 
				chartSetting.getAxisWidth() * chartDensity , paint);
		
		float currentXBasePos = chartBoundaryBox.left;
		// An x label is drawn only if its centre is further than the widest label plus a gap from
		// the last drawn label. Example: strideX 20 and judge distance 50 put the start at -25.
		// The first centre at 10 is skipped and 30 is drawn; 50 and 70 are skipped and 90 is
		// drawn, so every third column gets a label.
		float xMarkDrawJudgeDistance = this.getMaxXAxisLabelWidth() + XAXIS_MARK_SPACE_GAP * chartDensity;
		float previousXMarkPos = currentXBasePos - xMarkDrawJudgeDistance/2;
		
		for (int i=0 ; i< chartSetting.getxAxisSetting().size() ;i++)
		{
			float currentXMarkPos = currentXBasePos + strideX / 2;
			LineChartXAxisSetting currentXData = chartSetting.getxAxisSetting().get(i);
			
			//Build a line rectangle for touch event.
			RectF rf = new RectF();
			rf.top = chartBoundaryBox.top;
			rf.bottom = chartBoundaryBox.bottom;
			rf.left = currentXBasePos;
			rf.right = currentXBasePos + strideX;
			lineRect.add(rf);
		
			//绘制X轴Label
			if(currentXMarkPos - previousXMarkPos > xMarkDrawJudgeDistance)
			{
				
				previousXMarkPos = currentXMarkPos;

				drawLine(canvas, currentXMarkPos,
						chartBoundaryBox.bottom,
						currentXMarkPos,
						chartBoundaryBox.bottom + chartSetting.getxAxisMarkLength() * chartDensity ,
						chartSetting.getAxisColor() , 
						chartSetting.getAxisWidth() * chartDensity , paint);
				
				drawString( canvas, currentXData.getxAxisDisplayString(),
						currentXMarkPos,
						chartBoundaryBox.bottom + chartSetting.getxAxisMarkLength() * chartDensity +
						chartSetting.getxAxisMarkStringGapFromMarkLine() * chartDensity,
						Paint.Align.CENTER, paint);
				
				drawBackgroundLine(canvas, currentXMarkPos ,
						chartBoundaryBox.bottom ,
						currentXMarkPos ,
						chartBoundaryBox.top ,
						chartSetting.getAxisWidth() * chartDensity , paint);
				
			}
			
			currentXBasePos += strideX;	
		}
				
		for (int i = 0 ; i < chartSetting.getChartLinesData().size() ; i++)
		{
			LineChartOneSetData lcosd = chartSetting.getChartLinesData().get(i);
			// Points go into the array in list order, while their x position comes from
			// getPointKey, so a point's key is its column index.
			PointF[] ptf =new PointF[chartSetting.getxAxisSetting().size()];
			for(int j = 0 ; j < lcosd.getLineData().size() ; j++)
			{
				LineOnePointData lopd = lcosd.getLineData().get(j);
				PointF currentPt = new PointF();
				currentPt.x = chartBoundaryBox.left + lopd.getPointKey() * strideX + strideX/2;
				currentPt.y = chartBoundaryBox.bottom -
						(float) ((lopd.getPointValue() - rulers.get(0)) * densityY);
				
				ptf[j] = currentPt;

				// The selected point is matched by key rather than by list position.
				if( currentSelected >= 0 && lopd.getPointKey() == currentSelected)
				{
					PointOnMovingLine poml =new PointOnMovingLine();
					poml.ptX = currentPt.x;
					poml.ptY = currentPt.y;
					poml.color = lcosd.getLineColor();
					poml.valueY = lopd.getPointValueString();
					poml.digitalCount = lcosd.getDecimalDigitCount();
					pointOnMovingLine.add(poml);
				}
				
			}
			
			// The stroke path is a chain of separate segments between consecutive points in list
			// order.
			Path pathBoundary =new Path();
			for(int j=0 ; j< lcosd.getLineData().size() -1 ; j++)
			{
				pathBoundary.moveTo(ptf[j].x , ptf[j].y);
				pathBoundary.lineTo(ptf[j+1].x , ptf[j+1].y);
			}
			
			// The fill polygon follows the line, drops to the baseline at the last point, runs
			// back along it and rises to the first point, shading the area between the line and
			// the baseline.
			Path pathForFill = new Path();
			pathForFill.moveTo(ptf[0].x, ptf[0].y);
			for(int j=0 ; j< lcosd.getLineData().size() -1 ; j++)
			{
				pathForFill.lineTo(ptf[j+1].x , ptf[j+1].y);
			}
			pathForFill.lineTo(ptf[lcosd.getLineData().size()-1].x, xAxisPosY);
			pathForFill.lineTo(ptf[0].x, xAxisPosY);
			pathForFill.lineTo(ptf[0].x, ptf[0].y);

			pathForFill.close();

			// The fill uses alpha 30 of 255 in the line's RGB; the stroke uses the same RGB fully
			// opaque.
			int fillColor = Color.argb(30, Color.red(lcosd.getLineColor()), Color.green(lcosd.getLineColor()),
					Color.blue(lcosd.getLineColor()));
			paint.setStyle(Style.FILL);
			paint.setColor(fillColor);
			canvas.drawPath(pathForFill, paint);
			
			paint.setStyle(Style.STROKE); 
			paint.setColor(Color.argb(255, Color.red(lcosd.getLineColor()), Color.green(lcosd.getLineColor()),
					Color.blue(lcosd.getLineColor())));
			paint.setStrokeWidth(lcosd.getLineWidth() * chartDensity);  
			canvas.drawPath(pathBoundary, paint);
		}
		
		// The overlay is drawn after every series so it sits on top; the legend comes last, below
		// the plot.
		if(pointOnMovingLine.size() > 0)
		{
			drawSelectionMovingLine(canvas , paint);			
		}
		
		drawLegendForLineChart( canvas, 
				(int)(x + chartSetting.getMarginExtraForLegend() * chartDensity), 
				right , 
				(int)(bottom + LEGEND_GAP_HEIGHT * chartDensity), 
				tmpLegendSize[2], 
				tmpLegendSize[1],
				paint);
	}
	
	private void drawSelectionMovingLine( Canvas canvas , Paint paint)
	{
		if(currentSelected >= 0)
		{
			// Recomputes the same column width as onDraw, so the selection line matches the point
			// centres.
			float strideX = (chartBoundaryBox.right - chartBoundaryBox.left) / chartSetting.getxAxisSetting().size();
			float  x = chartBoundaryBox.left + currentSelected * strideX + strideX/2;
			
			drawLine(canvas, x, chartBoundaryBox.bottom,
					x, chartBoundaryBox.top,
					chartSetting.getMovingLineColor(),
					chartSetting.getMovingLineWidth() * chartDensity, paint);
		}
		
		if(pointOnMovingLine.size() > 0)
		{
			// Sorts by screen y, top first, so labels stack downward; a difference within 0.0001
			// counts as equal.
			Collections.sort(pointOnMovingLine , new Comparator<PointOnMovingLine>()
					{
						@Override
						public int compare(PointOnMovingLine lhs, PointOnMovingLine rhs) {
				        	 if((lhs.ptY - rhs.ptY) < -0.0001f)
				        	 {
				        		 return -1;
				        	 }
				        	 else if((lhs.ptY - rhs.ptY) > 0.0001f)
				        	 {
				        		 return 1;
				        	 }
				        	 else
				        		 return 0;
						}
					});

			// Holds the top of the last placed label, or -1 before the first.
			float currentY = -1;
			
			paint.setAntiAlias(true);
			for (int i=0 ; i< pointOnMovingLine.size(); i++)
			{
				PointOnMovingLine poml  = pointOnMovingLine.get(i);
				paint.setColor(poml.color);
				paint.setStyle(Style.FILL);
				canvas.drawCircle(poml.ptX, poml.ptY, BASE_SELECT_MOVING_POINT_RADIUS * chartDensity, paint);
				
				paint.setTextSize(chartSetting.getLabelTextSize() * chartDensity);
				
				String labelText = poml.valueY;
				
				Rect bound =new Rect();
				paint.getTextBounds(labelText, 0, labelText.length(), bound);
				float outBoundWidth = bound.width()+ 2*SELECTION_LABLE_WIDTH_PADDING * chartDensity;
				float outBoundHeight = bound.height()+ 2*SELECTION_LABLE_HEIGHT_PADDING * chartDensity;
				
				RectF roundRect = new RectF();
				float baseX,baseY;
				
				//为下一个label预留出空间
				if(currentY < 0)
				{
					baseX = poml.ptX;
					baseY = poml.ptY;
					currentY = poml.ptY;
				}
				else
				{
					// A label that would overlap the previous one is pushed just below it.
					// Example: previous top 100, label height 30, next point at 110: 110 - 30 = 80
					// is below 100, so it goes at 130.
					if( (poml.ptY - outBoundHeight)  <  currentY)
					{
						baseX = poml.ptX;
						baseY = currentY + outBoundHeight;
						currentY = currentY + outBoundHeight;
					}
					else
					{
						baseX = poml.ptX;
						baseY = poml.ptY;
						currentY = poml.ptY;
					}
				}
				
				// Clamps the label so it does not extend below the plot; a clamped label may
				// overlap the one above it.
				if((baseY + outBoundHeight) > chartBoundaryBox.bottom)
				{
					baseY = chartBoundaryBox.bottom - outBoundHeight;
				}
				

				// A label that would cross the right edge goes left of the dot with right-aligned
				// text; otherwise it goes right of the dot.
				if((baseX + BASE_SELECT_MOVING_POINT_RADIUS * chartDensity + outBoundWidth) > chartBoundaryBox.right)
				{
					roundRect.set(baseX - BASE_SELECT_MOVING_POINT_RADIUS * chartDensity - outBoundWidth, 
							baseY,
							baseX - BASE_SELECT_MOVING_POINT_RADIUS * chartDensity,
							baseY + outBoundHeight);
					
					// The inflated rectangle in the boundary colour is drawn first, then shrunk
					// back and filled with the series colour, leaving a border INFLATE wide; the
					// radius grows by the same amount so the corners stay concentric.
					roundRect.inset(-SELECTION_LABLE_INFLATE * chartDensity , -SELECTION_LABLE_INFLATE * chartDensity);
					
					paint.setColor(Consts.CHART_STRING_BOUNDARY_COLOR);
					paint.setStyle(Style.FILL);
					canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS * chartDensity + SELECTION_LABLE_INFLATE * chartDensity, 
							SELECTION_LABLE_ROUND_RADIUS * chartDensity + SELECTION_LABLE_INFLATE * chartDensity, paint);
					
					roundRect.inset(SELECTION_LABLE_INFLATE * chartDensity , SELECTION_LABLE_INFLATE * chartDensity);
					paint.setColor(poml.color);
					paint.setStyle(Style.FILL);
					canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS * chartDensity , 
							SELECTION_LABLE_ROUND_RADIUS * chartDensity, paint);
					
					paint.setColor(0xFFFFFFFF);
					paint.setStyle(Style.FILL);
					paint.setTextAlign(Paint.Align.RIGHT);
					// Baseline centres the text bounds vertically in the box, lifted 2 px.
					canvas.drawText(labelText, 
							baseX - BASE_SELECT_MOVING_POINT_RADIUS * chartDensity - (outBoundWidth - bound.width())/2,
							baseY + (outBoundHeight - bound.height())/2 + bound.height() - 2, paint);	

				}
				else
				{
					roundRect.set(baseX + BASE_SELECT_MOVING_POINT_RADIUS * chartDensity, 
							baseY,
							baseX + BASE_SELECT_MOVING_POINT_RADIUS * chartDensity + outBoundWidth,
							baseY + outBoundHeight);
					roundRect.inset(-SELECTION_LABLE_INFLATE * chartDensity , -SELECTION_LABLE_INFLATE * chartDensity);

					paint.setColor(Consts.CHART_STRING_BOUNDARY_COLOR);
					paint.setStyle(Style.FILL);
					canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS * chartDensity + SELECTION_LABLE_INFLATE * chartDensity, 
							SELECTION_LABLE_ROUND_RADIUS * chartDensity + SELECTION_LABLE_INFLATE * chartDensity, paint);
					
					roundRect.inset(SELECTION_LABLE_INFLATE * chartDensity , SELECTION_LABLE_INFLATE * chartDensity);
					paint.setColor(poml.color);
					paint.setStyle(Style.FILL);
					canvas.drawRoundRect(roundRect, SELECTION_LABLE_ROUND_RADIUS * chartDensity , 
							SELECTION_LABLE_ROUND_RADIUS * chartDensity, paint);
					
					paint.setColor(0xFFFFFFFF);
					paint.setStyle(Style.FILL);
					paint.setTextAlign(Paint.Align.LEFT);
					canvas.drawText(labelText, 
							baseX + BASE_SELECT_MOVING_POINT_RADIUS * chartDensity + (outBoundWidth - bound.width())/2,
							baseY + (outBoundHeight - bound.height())/2 + bound.height() - 2, paint);					
				}
			}		
		}
		
		//Draw Current SelectedLabel at Bottom Line of Chart
		if(pointOnMovingLine.size() > 0)
		{
			double centerX = pointOnMovingLine.get(0).ptX;
			double upperY = chartBoundaryBox.bottom + chartSetting.getAxisWidth() * chartDensity;
			String xLabel = chartSetting.getxAxisSetting().get(currentSelected).getxAxisDisplayString(); 
			
			// The text size measured here is still the label size set in the loop above.
			paint.setColor(chartSetting.getSelectedSymbolBackgroundColor());
			paint.setStyle(Style.FILL);
			
			Rect bound =new Rect();
			paint.getTextBounds(xLabel, 0, xLabel.length(), bound);
			float outBoundWidth = bound.width()+ 2* LINECHART_MOVINGLINE_XLABLE_WIDTH_PADDING * chartDensity;
			float outBoundHeight = bound.height()+ 2*LINECHART_MOVINGLINE_XLABLE_HEIGHT_PADDING * chartDensity;
			
			canvas.drawRect((float)(centerX - outBoundWidth/2), 
					(float)(upperY + 5 * chartDensity), 
					(float)(outBoundWidth/2 + centerX), 
					(float)(upperY + 5 * chartDensity + outBoundHeight), paint);
			
			// A small triangle 5 dp tall points from the axis down to the label box.
			Path path =new Path();
			path.moveTo((float)centerX, (float)upperY);
			path.lineTo((float)centerX + 5 * chartDensity, (float)upperY + 5 * chartDensity);
			path.lineTo((float)centerX - 5 * chartDensity, (float)upperY + 5 * chartDensity);
			path.close();
			canvas.drawPath(path, paint);
			
			paint.setColor(0xFFFFFFFF);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(xLabel, 
					(float)centerX, 
					(float)(upperY + 5 * chartDensity + outBoundHeight - (outBoundHeight - bound.height())/2 + 2), paint);

		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)  {
		//Check if touch points not less than two, if yes, forbiden event to take part.
		int c = event.getPointerCount(); 
		// Multi-touch goes straight to the default handling and never changes the selection.
		if (c >= 2) { 
			return super.onTouchEvent(event);
		}
		
		//Start Event Point.
		if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN)
		{
			downX = event.getX();
			downY = event.getY();
			
			return super.onTouchEvent(event);
		}
		//Moving
		else if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_MOVE)
		{
			// Outside long-press mode a move does not change the selection.
			if(isLongPressing)
			{
	        	float x = event.getX();
	        	float y = event.getY();
	        	
	        	if(chartBoundaryBox.contains(x , y))
				{
					for (int i = 0 ; i <lineRect.size() ; i++)
					{
						RectF rf = lineRect.get(i);
						if(rf.contains(x, y))
						{
							currentSelected = i;
							invalidate();
							if (lineChartSelectListener != null)
								lineChartSelectListener.lineSelected(i);
							
							break;
						}
					}
				}
	        	
			}
			return super.onTouchEvent(event);
		}
		else if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_UP)
		{
			// Releasing after a long press leaves the selection as it is, posts true through
			// EventBusWrapper and skips tap handling.
			if(isLongPressing)
			{
				isLongPressing = false;
				EventBusWrapper.postViewPagerScrollableEvent(true);
				
				return super.onTouchEvent(event);
			}
			
        	float x = event.getX();
        	float y = event.getY();
        	
			// A release 4 px or more from the down point is not a tap. Example: moving 3 px in
			// both x and y gives 18, which is at least 16, so it is ignored.
			if(Math.pow(downX - x , 2) + Math.pow(downY - y , 2) >= 16)
				return super.onTouchEvent(event);
			
			// No hit rectangles means no full draw has run yet, or the data was too small to draw.
			if(lineRect.size() == 0)
				return super.onTouchEvent(event);
			
			// A tap outside the plot clears the selection and sends -1 to the listener.
			if(!chartBoundaryBox.contains(x , y))
			{
				currentSelected = -1;
				invalidate();
				if (lineChartSelectListener != null)
					lineChartSelectListener.lineSelected(currentSelected);
				
				return super.onTouchEvent(event);
			}
			
			// A tap inside selects the column under it; the listener is notified even when that
			// column was already selected.
			for (int i = 0 ; i <lineRect.size() ; i++)
			{
				RectF rf = lineRect.get(i);
				if(rf.contains(x, y))
				{
					currentSelected = i;
					invalidate();
					if (lineChartSelectListener != null)
						lineChartSelectListener.lineSelected(i);
					break;
				}
			}
			
			return super.onTouchEvent(event);
		}
		else if(MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_CANCEL )
		{
			// A cancel after a long press also posts true so the long-press mode ends the same way
			// as on release.
			if(isLongPressing)
			{
				isLongPressing = false;
				EventBusWrapper.postViewPagerScrollableEvent(true);
				
				return super.onTouchEvent(event);
			}
		}
		
		return super.onTouchEvent(event);
	}

	/**
	 * Grid lines use a fixed light grey; only the stroke width comes from the caller.
	 */
	private void drawBackgroundLine(Canvas canvas , 
			float startx, float starty,
			float stopx, float stopy,
			float width , Paint p){
		
		p.setStyle(Style.STROKE);
		p.setColor(Color.argb(255, 240, 240, 240));
		p.setStrokeWidth(width);
		canvas.drawLine(startx, starty, stopx, stopy, p); 
	}
	
	/**
	 * Sets the alignment and fill style, then puts the baseline half the font's full height
	 * (bottom minus top) below y.
	 */
	private void drawString(Canvas canvas , String str , 
			float x , float y , 
			Paint.Align alignment , Paint p)
	{
		if(str != null)
		{
			FontMetricsInt fmi = p.getFontMetricsInt();
			p.setTextAlign(alignment);
			p.setStyle(Style.FILL);
			float baseline = y + ( Math.abs(fmi.bottom - fmi.top) / 2 );
			canvas.drawText(str,x, baseline, p);
		}
	}
	

	private void drawLine(Canvas canvas , float  startx , float  starty , 
			float  stopx , float  stopy, int color , float width , Paint p)
	{
		p.setColor(color);
		p.setStrokeWidth(width);  
		canvas.drawLine(startx,starty,stopx, stopy, p); 
	}
	
	/**
	 * Measures every point's measuring string at the y text size; returns 0 when there are no
	 * points.
	 */
	private float getMaxYAxisLabelLength()
	{
		Paint paint = new Paint();
		paint.setTextSize(chartSetting.getyTextSize() * chartDensity);
		
		float maxLength = 0;
		for (LineChartOneSetData lineData: chartSetting.getChartLinesData())
		{
			for (LineOnePointData oneData :lineData.getLineData())
			{
				Rect bound =new Rect();
				paint.getTextBounds(oneData.getValueForMeasureYAxisLabelString(), 0, oneData.getValueForMeasureYAxisLabelString().length(), bound);
				
				if(bound.width() > maxLength)
				{
					maxLength = bound.width();
				}
			}
		}

		return maxLength;
	}

	/**
	 * Uses the label text size; the result reserves the strip under the plot for x labels.
	 */
	private float getMaxXAxisLabelHeight()
	{
		Paint paint = new Paint();
		paint.setTextSize(chartSetting.getLabelTextSize() * chartDensity);
		
		float maxHeight = 0;
		for (int i = 0 ; i < chartSetting.getxAxisSetting().size() ; i++)
		{
			LineChartXAxisSetting lcxas = chartSetting.getxAxisSetting().get(i);
			Rect bound =new Rect();
			paint.getTextBounds(lcxas.getxAxisDisplayString(), 0, lcxas.getxAxisDisplayString().length(), bound);
			
			if(bound.height() > maxHeight)
			{
				maxHeight = bound.height();
			}
		}
		
		return maxHeight;
	}
	
	private float getMaxXAxisLabelWidth()
	{
		Paint paint = new Paint();
		paint.setTextSize(chartSetting.getLabelTextSize() * chartDensity);
		
		float maxWidth = 0;
		for (int i = 0 ; i < chartSetting.getxAxisSetting().size() ; i++)
		{
			LineChartXAxisSetting lcxas = chartSetting.getxAxisSetting().get(i);
			Rect bound =new Rect();
			paint.getTextBounds(lcxas.getxAxisDisplayString(), 0, lcxas.getxAxisDisplayString().length(), bound);
			
			if(bound.width() > maxWidth)
			{
				maxWidth =bound.width();
			}
		}
		
		return  maxWidth;
	}
	
	/**
	 * Picks a rounded step near range / 8 and snaps both ends to multiples of it. Example: min 3
	 * and max 87 give a range of 84 and 84 / 8 = 10.5. log10 of that truncates to 1, giving a
	 * power of 10, and rounding 10.5 / 10 gives 1, so the step is 10. The ends snap to 0 and 90,
	 * giving rulers 0, 10, through 90.
	 */
	private List<Double> getYAxisRulesByMinAndMaxValue( double minV , double maxV)
	{
		double totalStride = (maxV - minV);
		// A flat or nearly flat range is widened to one unit above the minimum.
		if(totalStride < 0.001)
		{
			totalStride = 1;
			maxV = minV + totalStride;
		}
		
		double logRes = Math.log10(totalStride / APPRIXIMATE_STRIDE_COUNT);
		int approximateLog10;
		// A negative log is shifted down by 0.5 before truncation. Example: range 0.5 gives
		// 0.0625, log -1.2, which becomes -1, so the power is 0.1.
		if(logRes >= 0 )
			approximateLog10 = (int)logRes;
		else
			approximateLog10 = (int) (logRes - 0.5);

		double approximateStride = Math.pow(10 , approximateLog10);
		// Rounds the rough step to the nearest whole multiple of that power of ten.
		approximateStride *= (int) ((totalStride / APPRIXIMATE_STRIDE_COUNT) / approximateStride + 0.5f);
		
		if(approximateStride == 0)
		{
			//rounding gave no stride, fall back to an even split into 8 steps.
			approximateStride = totalStride / APPRIXIMATE_STRIDE_COUNT;
		}
		
		double approMax = Math.ceil(maxV / approximateStride) * approximateStride;
		double approMin = Math.floor(minV / approximateStride) * approximateStride;
		
		List<Double> retList =new ArrayList<Double>();
		// The small tolerance keeps approMax in the list despite rounding error from repeated
		// addition.
		for(double ruler =approMin ;
				ruler <= approMax + 0.00001f ;
				ruler += approximateStride)
		{
			retList.add(ruler);
		}
		
		return retList;
	}
	
	/**
	 * Lays legends out left to right in cells of equal width, the widest legend from
	 * getLegendSize, wrapping to a new row of height legendSize.
	 */
	private void drawLegendForLineChart(Canvas canvas , int x , int rightBase , int y
			, float  legendSize , float totalLegendsWidth , Paint p)
	{
		float baseX = x ;
		float baseY = y ;
		
		baseY += LEGEND_GAP_HEIGHT * chartDensity  / 2;
		
		p.setTextAlign(Paint.Align.LEFT);
		p.setTextSize(chartSetting.getLegendTextSize() * chartDensity);
		
		for (int i = 0 ; i < this.chartSetting.getChartLinesData().size() ; i++)
		{
			LineChartOneSetData legendData  = this.chartSetting.getChartLinesData().get(i);
			float legendShapeSize = legendData.getLegendShapeWidth() * chartDensity;
			String text = legendData.getLineName();
		
			p.setColor(legendData.getLineColor());
			p.setStyle(Style.FILL);
			// The dot is centred in a square of the legend shape width.
			drawLegendShape( canvas , baseX + legendShapeSize / 2 , baseY + legendShapeSize / 2 , legendShapeSize , p);
			
			float currentBaseX = baseX + legendShapeSize;

			p.setTextSize(chartSetting.getLegendTextSize() * chartDensity);
			// This overload ignores its height argument and uses the left alignment set above.
			drawString( canvas, text, currentBaseX, baseY, legendShapeSize , p);

			baseX += totalLegendsWidth;
			
			// Wraps after advancing when the next cell would not fit. Example: cells of 150 from x
			// 0 with rightBase 500 fill 0, 150 and 300; at 450 the check 600 > 500 wraps.
			if( baseX + totalLegendsWidth > rightBase)
			{
				baseX = x;
				baseY += legendSize;
			}
		}
	}

	/**
	 * Returns total legend height, cell width (widest text plus shape plus gap) and row height.
	 * Example: 600 px of space and 150 px cells fit 4 per row, so 6 legends need 2 rows.
	 */
	private float[] getLegendSize(Canvas canvas, int x , int rightBase)
	{
		Paint p = new Paint();
		p.setTextAlign(Paint.Align.LEFT); 
		p.setTextSize(chartSetting.getLegendTextSize() * chartDensity);   
	
		float maxLegendSize = 0;
		int totalLegends = this.chartSetting.getChartLinesData().size();
		float legendGapWidth = LEGEND_GAP_WIDTH * chartDensity;
		
		for (int i = 0 ; i < totalLegends ; i++)
		{
			LineChartOneSetData legendData  = this.chartSetting.getChartLinesData().get(i);
			float legendSize = legendData.getLegendShapeWidth() * chartDensity;
			String text = legendData.getLineName();
		
			p.setColor(legendData.getLineColor());
			Rect bound =new Rect();
			p.getTextBounds(text, 0, text.length(), bound);
			if( bound.width() + legendSize + legendGapWidth > maxLegendSize)
				maxLegendSize = bound.width() + legendSize + legendGapWidth;
		}
		
		//caculate auto fit layout
		int realLegendsOfOneRow = (int) ((rightBase - x) / maxLegendSize);
		// Keeps the row count between one and the number of legends, so one legend per row is used
		// even when a cell is wider than the space.
		if(realLegendsOfOneRow > totalLegends)
			realLegendsOfOneRow = totalLegends;
		if(realLegendsOfOneRow < 1)
			realLegendsOfOneRow = 1;
		
		// Ceiling division gives the number of rows.
		int realRowOfLengends = (totalLegends + realLegendsOfOneRow - 1)  / realLegendsOfOneRow;
		float legendsHeight = (chartSetting.getLegendTextSize() * chartDensity + 
				LEGEND_GAP_HEIGHT * chartDensity) * realRowOfLengends;
		
		float[] res = { legendsHeight , maxLegendSize , chartSetting.getLegendTextSize() * chartDensity + LEGEND_GAP_HEIGHT * chartDensity };
		return res;
	}
	
	private void drawBackground(Canvas canvas , int x , int y , int width , int height , Paint p , int backgroundColor )
	{
		p.setColor(backgroundColor);
		p.setStyle(Style.FILL);
		canvas.drawRect(x , y , x + width , y + height , p);
	}
	
	private void drawLegendShape(Canvas canvas , float  x , float  y , float  shapeWidth , Paint p)
	{
		// The radius is the width divided by 2.4, so the dot is about 83 percent of the shape
		// width across.
		canvas.drawCircle(x, y, shapeWidth / 2.4f , p);
	}
	
	/**
	 * Uses the paint's current alignment and style; the height argument is ignored.
	 */
	private void drawString(Canvas canvas , String str , 
			float x , float y , float rowTextHeightSpace , Paint p)
	{
		if(str != null)
		{
			FontMetricsInt fmi = p.getFontMetricsInt();
			float baseline = y + ( Math.abs(fmi.bottom - fmi.top) / 2 );
			canvas.drawText(str,x, baseline, p);
		}
	}

	public LineChartSelectListener getLineChartSelectListener() {
		return lineChartSelectListener;
	}

	/**
	 * The listener receives the selected column index, or -1 when a tap outside the plot clears
	 * the selection.
	 */
	public void setLineChartSelectListener(
			LineChartSelectListener lineChartSelectListener) {
		this.lineChartSelectListener = lineChartSelectListener;
	}

	public boolean isEnableLongClickEvent() {
		return enableLongClickEvent;
	}

	/**
	 * With false, a long press returns false without selecting or entering long-press mode.
	 */
	public void setEnableLongClickEvent(boolean enableLongClickEvent) {
		this.enableLongClickEvent = enableLongClickEvent;
	}
}
