/*
 * Feeds a FixRowColumnTableData into a fixed-header table. Each content cell reads display column
 * column + fixedColumnCount, so with the default of 2 the first column (-1) shows display column 1
 * and column 0 shows display column 2. The column count is the displayed header count minus
 * fixedColumnCount, widths come from each header's measure text, data rows are 38dp tall and the
 * header row gets zero height. setTableData must be called before rendering, and clearAllData
 * empties the shared data object and restores the default counts.
 */
package com.galvirel.futuresnews.billboard.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.FlexibleFixHeadColumnAdapter;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableData;
import com.galvirel.futuresnews.billboard.data.FixRowColumnTableHeaderData;
import com.galvirel.futuresnews.utils.Consts;

public class BillboardTableAdapter implements FlexibleFixHeadColumnAdapter
{
	private final Context context;
	private final LayoutInflater inflater;

	private FixRowColumnTableData tableData;
	/**
	 * Offset added to every table column index before display columns are looked up; clearAllData
	 * restores it to 2.
	 */
	private int fixedColumnCount = 2;
	private int fixedRowCount = 1;

	/**
	 * Set by setTableData and cleared by clearAllData; isInitialized() also requires data with at
	 * least one header.
	 */
	private boolean isInitialized = false;
	/**
	 * Created once in getWidth and reused, so its text size is fixed from the density seen on the
	 * first call.
	 */
	private Paint pt;

	public BillboardTableAdapter(Context ctx)
	{
		context = ctx;
		inflater = LayoutInflater.from(context);
	}

	public boolean isInitialized()
	{
		return isInitialized && (tableData != null) && (tableData.getHeaderCount() > 0);
	}

	public int getRowCount()
	{
		return tableData == null ? 0 : tableData.getRowCount();
	}

	public int getColumnCount()
	{
		// Example: 6 displayed headers with fixedColumnCount 2 give 4 scrolling columns.
		return tableData == null ? 0 : tableData.getDisplayHeaderCount() - fixedColumnCount;
	}

	/*
	 * 返回各单元格的View
	 * row:横向序号（标题行：row<0）
	 * column:纵向序号（第一列：column=-1）
	 * 根据row和column的取值不同而选择不同的View布局，row>=0时根据tableData设置显示字串和颜色
	 */ 
	@SuppressWarnings("unchecked")
	@Override
	public View getView(final int row, final int column, View convertView, ViewGroup parent)
	{
		if (convertView == null)
		{
			// The layout depends on the view type, so a recycled view is only reused for a cell of
			// the same type.
			convertView = inflater.inflate(getLayoutResource(row, column), parent, false);
		}
		TextView textview = ViewHolder.get(convertView).getView(android.R.id.text1);

		//根据tableData处理显示字串
		String strText = getCellString(row, column);
		// Header cells get no text or color here, leaving whatever the inflated header layout
		// holds.
		if(row >= 0)
		{
			// Example: column 0 with fixedColumnCount 2 reads display header 2, and column -1
			// reads display header 1.
			final FixRowColumnTableHeaderData headerData = tableData.getDisplayHeader(getFixedColumnCount() + column);
			boolean bUpDownColor = tableData.isUpDownColor(getFixedColumnCount() + column);
			if(bUpDownColor)
			{
				// Every branch sets a color, so a recycled view never keeps the color of its
				// previous cell. Negative values use FONT_COLOR_NUMBER_MINUS, zero and above use
				// FONT_COLOR_NUMBER_PLUS, and text that does not parse as a number falls back to black.
				try
				{
					double dValue = Double.parseDouble(strText);	
					if(dValue < 0)
					{
						setTextColor(textview,Consts.FONT_COLOR_NUMBER_MINUS);
					}
					else
					{	
						setTextColor(textview,Consts.FONT_COLOR_NUMBER_PLUS);	
					}
				}
				catch(Exception e)
				{
					setTextColor(textview,0xFF000000);
				}
			}
			else
			{
				setTextColor(textview,tableData.getTextColor(getFixedColumnCount() + column));
			}
			// Coloring above used the raw text. The postfix is appended before the prefix is
			// prepended, so "12.5" with prefix "+" and postfix "%" shows "+12.5%".
			if(headerData.getPostfixString() != null)
				strText += headerData.getPostfixString();
			if(headerData.getPrefixString() != null)
			{
				strText = headerData.getPrefixString() + strText;
			}
			setText(textview, strText);
		}
		return convertView;
	}

	private void setText(TextView tv,String text)
	{
		tv.setText(text);
	}

	private void setTextColor(TextView tv,int iColor)
	{
		tv.setTextColor(iColor);
	}

	/*
	 * 此方法为指定列的宽度
	 * columnIndex:列的序号，依次从0开始
	 */ 
	@Override
	public int getWidth(int columnIndex)
	{
		// Width is the measured header text plus 21dp of padding; at density 2 a 100px text gives
		// 100 + 42 = 142px.
		String strTitle = getTitleMaxWidthMeasureString(columnIndex);
		if(pt == null)
		{
			pt = new Paint();
			pt.setTextSize(Consts.FONTSIZE_BILLBOARD_DEFAULT * context.getResources().getDisplayMetrics().density);
		}
		return (int)(pt.measureText(strTitle) + context.getResources().getDisplayMetrics().density * 21);
	}

	/*
	 * 此方法为指定行的高度，因为各行内容高度相同，所以此处不存在根据行号进行处理的内容
	 * rowIndex:行的序号，依次从0开始
	 */ 	
	@Override
	public int getHeight(int rowIndex)
	{
		// Row -1 gets zero height, which hides the header row; every data row is 38dp, e.g. 114px
		// at density 3.
		return rowIndex < 0 ? 0 : (int) (38 * context.getResources().getDisplayMetrics().density);
	}

	/*
	 * itemType: 0为标题行（row<0），2为第一列（column=-1），1为其余内容
	 */ 
	@Override
	public int getItemViewType(int row, int column)
	{
		return row < 0 ? 0 : column == -1 ? 2 : 1;
	}

	/*
	 * 各itemType的个数
	 */ 
	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getFixedColumnCount()
	{
		return fixedColumnCount;
	}

	@Override
	public int getFixedRowCount()
	{
		return fixedRowCount;
	}

	private int getLayoutResource(int row, final int column)
	{
		int layoutResource;
		switch (getItemViewType(row, column))
		{
			case 0:
				layoutResource = R.layout.flexible_table_header;
				break;
			case 1:
				layoutResource = R.layout.flexible_table_cell_text;
				break;
			case 2:
				layoutResource = R.layout.flexible_table_cell_text_with_separator;
				break;
			default:
				// Reached only if getItemViewType returned something other than 0, 1 or 2.
				throw new RuntimeException("wtf?");
		}

		return layoutResource;
	}

	private String getCellString(final int row, final int column){
		String str;
		/*
		 * row < 0为标题行的处理，其余按显示列从tableData中取值
		 */
		if(row < 0)
		{
			// Placeholder only; getView never writes text for header rows.
			str = "wtf!!";
		}
		else
		{
			int iCol = column + getFixedColumnCount();
			// Yields an empty string when the display column maps to no data column.
			str = tableData.getDisplayCellTextContent(row,iCol);
		}
		return str;
	}
	
	/**
	 * No observers are kept, so data changes are not signalled through this adapter.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
	}


	/**
	 * Attached to a cell view as its tag, and caches child views by id so findViewById runs once
	 * per id.
	 */
	public static class ViewHolder
	{
		private final SparseArray<View> views = new SparseArray<View>();
		private View convertView;

		private ViewHolder(View convertView)
		{
			this.convertView = convertView;
			convertView.setTag(this);
		}

		public static ViewHolder get(View convertView)
		{
			// Assumes that any tag already on the view is a ViewHolder.
			return (convertView.getTag() == null) ? new ViewHolder(convertView) : (ViewHolder) convertView.getTag();
		}

		@SuppressWarnings("unchecked")
		public <T extends View> T getView(int viewId)
		{
			View view = views.get(viewId);
			if (view == null)
			{
				view = convertView.findViewById(viewId);
				views.put(viewId, view);
			}
			return (T) view;
		}
	}

	public FixRowColumnTableData getTableData()
	{
		return tableData;
	}

	public void setTableData(FixRowColumnTableData tableData)
	{
		this.tableData = tableData;
		// The flag is set even for null data, which isInitialized() still screens out.
		isInitialized = true;
	}

	public void setFixedColumnCount(int iFixedColumnCount)
	{
		fixedColumnCount = iFixedColumnCount;
	}

	protected String getTitleMaxWidthMeasureString(final int pos)
	{
		if(tableData == null)
			return "";
		// Throws if the display column is out of range, because List.get is used.
		return tableData.getDisplayHeader(fixedColumnCount + pos).getMeasureText();
	}

	protected int getTitleSpace(final int pos)
	{
		/* 来进行文字间距的调整 */
		return 0;
	}

	public void clearAllData()
	{
		// Empties the data object in place, so any other holder of the same instance sees it
		// cleared too.
		if(tableData != null)
			tableData.clearAllData();
		fixedColumnCount = 2;
		fixedRowCount = 1;
		isInitialized = false;
	}
}
