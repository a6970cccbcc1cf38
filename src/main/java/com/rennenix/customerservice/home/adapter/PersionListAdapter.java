package com.rennenix.customerservice.home.adapter;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the repairmen of a grid by "nickname".
 */
public class PersionListAdapter extends AreaListAdapter
{
    public PersionListAdapter(Context context, List<HashMap<String,String>> datas)
    {
        // Rows show each map's "nickname" value, and clicks read the picked map by position.
        super(context, datas, "nickname");
    }
}
