package com.inqbarna.tablefixheaders.adapters;

/**
 * A table adapter with a configurable number of fixed rows and columns.
 */
public interface FlexibleFixHeadColumnAdapter extends TableAdapter {

    /**
     * Rows kept fixed; paired with getFixedColumnCount below for the table's headers.
     */
    public int getFixedRowCount();

    public int getFixedColumnCount();
    
    public boolean isInitialized();
}
