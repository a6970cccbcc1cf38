package com.rennenix.customerservice.home.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the grids of a district by "gridName".
 */
public class GridListAdapter extends AreaListAdapter
{
    public GridListAdapter(Context context, List<HashMap<String,String>> datas)
    {
        // Rows show each map's "gridName" value, and position i is still element i of datas.
        super(context, datas, "gridName");
    }
}
