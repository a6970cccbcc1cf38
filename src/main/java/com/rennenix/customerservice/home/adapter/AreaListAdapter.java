package com.rennenix.customerservice.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennenix.customerservice.R;

import java.util.HashMap;
import java.util.List;

/**
 * Lists areas to pick from, one name line per item; row i is list element i, so click handlers
 * can read the picked map by position.
 */
public class AreaListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mDatas;
    private String nameKey;
    public AreaListAdapter(Context context, List<HashMap<String,String>> datas)
    {
        this(context, datas, "areaName");
    }
    /**
     * nameKey is the map key whose value each row shows.
     */
    protected AreaListAdapter(Context context, List<HashMap<String,String>> datas, String nameKey)
    {
        mInflater = LayoutInflater.from(context);
        // The list is kept, not copied, so callers' later changes show after notifyDataSetChanged.
        mDatas = datas;
        this.nameKey = nameKey;
    }
    @Override
    public int getCount()
    {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are plain positions, so an id names a different map once the list is changed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only a row with no view to reuse is inflated. Because the name is set on every call, a
        // reused row never shows an old name.
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.adapter_orderdetail_layout, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.grid_name);
        // A map without nameKey gives null, which the TextView shows as empty text.
        name.setText(mDatas.get(position).get(nameKey));
        return convertView;
    }

}
