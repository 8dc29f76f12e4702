/*
 * Shows a fixed String[][] as a table. tableContent[r][0] fills the first column (-1) and
 * tableContent[r][c+1] fills content column c, with the row and column counts taken from the array
 * itself. The header row is one pixel tall and drawn as a red strip. Column widths split the
 * window width according to how many entries the first row has, and body text is colored by sign
 * when type[row] is "number".
 */
package com.galvirel.futuresnews.billboard.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.inqbarna.tablefixheaders.adapters.BaseTableAdapter;
import com.galvirel.futuresnews.R;
import com.galvirel.futuresnews.utils.Consts;

//无行表头的固定表格
public class FixedTableNoHeaderAdapter extends BaseTableAdapter {

	//定义固定界面元素  
    private Activity context;   
    /**
     * Must hold at least one row, and every row needs as many entries as row 0, since both the
     * counts and the indexing use row 0's length.
     */
    private String[][] tableContent;     
    /**
     * One entry per row; only "number" turns on sign coloring.
     */
    private String[] type;                                         
    //以构造函数为构造方法  
    public FixedTableNoHeaderAdapter(Activity context, String[][] tableContent,String[] type){  
        this.context = context;         
        this.tableContent = tableContent;             
        this.type=type; 
    }  
      
  	/*
  	 * 表格内容的行数为固定值
  	 */  
    @Override  
    public int getRowCount() {              
        return tableContent.length;  
    }

  	/*
  	 * 表格内容的列数为固定值
  	 */     
    @Override  
    public int getColumnCount() {  
        // Minus one because entry 0 belongs to column -1; e.g. 4 entries give content columns 0 to
        // 2.
        return tableContent[0].length - 1;  
    }  
  
    /*
     * 表格内容的实现，主要是对不同区域进行不同的实现
     *	头部，row值为-1
     *  第一列，column值为-1
     *  其余为内容部分
    */         
    @Override  
    public View getView(int row, int column, View convertView, ViewGroup parent) {       
        return row == -1 ? getHeader(row, column, convertView, parent) 
        				: column == -1? getFirstBody(row, column, convertView, parent)
        						: getBody(row, column, convertView, parent);  
    }

    @Override  
    public int getWidth(int column) {
    	final int w=context.getWindowManager().getDefaultDisplay().getWidth();
        // With w = 1080: 2 entries give 648 and 432; 3 entries give 324, 324 and 1080 - 648 = 432;
        // 4 entries give 270 each, the last computed as 1080 - 810; any other count gives every
        // column 324.
        return tableContent[0].length==2? column == -1 ? Math.round((float)w*0.6f) : w - Math.round((float)w*0.6f)
        	:tableContent[0].length==3? column == -1 || column == 0 ? Math.round((float)w*0.3f) : w - Math.round((float)w*0.3f)*2
        		:tableContent[0].length==4? column ==-1 || column==0 || column==1 ? Math.round((float)w*0.25f) : w - Math.round((float)w*0.25f)*3
        			:Math.round((float)w*0.3f);
    }

    
    @Override  
    public int getHeight(int row) {  
    	// The header row is 1px; data rows are 38sp, e.g. 76px at a scaled density of 2.
    	return row < 0 ? 1 : (int)Math.round(30.0*context.getResources().getDisplayMetrics().scaledDensity + 8*context.getResources().getDisplayMetrics().scaledDensity);
    }

  	/*
  	 * itemType: 0为头部（row=-1），1为第一列（column=-1），2为内容部分
  	 */  
    @Override  
    public int getItemViewType(int row, int column) {  
        return row == -1 ? 0 : column == -1 ? 1 : 2;  
    }  
  
  	/*
  	 * 各itemType的个数
  	 */    
    @Override  
    public int getViewTypeCount() {  
        return 3;  
    }   
      
  	/*
  	 * 头部渲染
  	 */      
    private View getHeader(int row, int column, View convertView, ViewGroup parent){  
        if(convertView==null){  
            convertView=new View(context);  
        }  
		// Fixed red for the thin header strip; no text is shown.
		convertView.setBackgroundColor(0xffff0000);
        return convertView;      
    }  

  	/*
  	 * 第一列部分渲染
  	 */     
    private View getFirstBody(int row, int column, View convertView, ViewGroup parent){  
		if(convertView==null){  
        	convertView = context.getLayoutInflater().inflate(R.layout.item_table_first, parent, false);  
        }  
    	((TextView)convertView.findViewById(android.R.id.text1)).setText(tableContent[row][0]);  
		((TextView)convertView.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);  
        return convertView;      
    }  
      
    /*
  	 * 内容部分渲染
  	 * 根据type值进行大于等于零为红色，小于零为绿色的操作
  	 */     
    private View getBody(int row, int column, View convertView, ViewGroup parent){      
        if(convertView==null){  
        	convertView = context.getLayoutInflater().inflate(R.layout.item_table, parent, false);  
        }  
    	((TextView)convertView.findViewById(android.R.id.text1)).setText(tableContent[row][column + 1]);  
		((TextView)convertView.findViewById(android.R.id.text1)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);  
		((TextView)convertView.findViewById(android.R.id.text1)).setTextColor(0xff000000);
		// Black was set just above, so rows not typed "number" never keep a color from a recycled
		// view.
		if(type[row].equals("number"))
		{
			try
			{
				// Zero counts as plus.
				if(Double.parseDouble(tableContent[row][column + 1])>=0.0) {
					((TextView)convertView.findViewById(android.R.id.text1)).setTextColor(Consts.FONT_COLOR_NUMBER_PLUS);
				}
				else {
					((TextView)convertView.findViewById(android.R.id.text1)).setTextColor(Consts.FONT_COLOR_NUMBER_MINUS);
				}
			}
			catch(NumberFormatException e)
			{
				// For text that does not parse, such as "-3%", the color follows a leading minus
				// sign; empty or other text gets the plus color.
				if(!tableContent[row][column + 1].isEmpty() && tableContent[row][column + 1].charAt(0)=='-') 
				{
					((TextView)convertView.findViewById(android.R.id.text1)).setTextColor(Consts.FONT_COLOR_NUMBER_MINUS);
				}
				else
					((TextView)convertView.findViewById(android.R.id.text1)).setTextColor(Consts.FONT_COLOR_NUMBER_PLUS);
			}
		}
		return convertView;  
    }  
  
}
