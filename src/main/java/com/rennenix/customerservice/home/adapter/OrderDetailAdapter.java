/*
 * List adapter that shows each map as one text row built from its "tile" and "text" entries. Rows
 * with empty text are hidden, and the title "退单原因" is drawn in red. selectnum starts at 0 and is
 * only stored; getCurrentSelected reads that index, so it needs a non-empty list.
 */
package com.rennenix.customerservice.home.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rennenix.customerservice.R;

import java.util.HashMap;
import java.util.List;

public class OrderDetailAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mDatas;
    private int selectnum=0;
    public OrderDetailAdapter(Context context, List<HashMap<String,String>> datas)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }
    /**
     * This only swaps the list reference. The list view redraws only when notifyDataSetChanged is
     * called on the adapter.
     */
    public void setData(List<HashMap<String,String>> data){
        this.mDatas=data;
    }
    public void setSelectnum(int snum){
        this.selectnum=snum;
    }
    public HashMap<String,String> getCurrentSelected(){
        return mDatas.get(selectnum);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call and convertView is ignored, so a row hidden with
        // GONE can never be reused for a visible item.
        View view=mInflater.inflate(R.layout.adapter_orderdetail_layout, parent, false);
        TextView grid_name = (TextView) view.findViewById(R.id.grid_name);

        HashMap<String, String>  carditem = mDatas.get(position);
        grid_name.setTextColor(Color.BLACK);

        String title=carditem.get("tile");
        // A null or empty "text" hides the whole row. Otherwise, for example, tile "A" and text
        // "B" give "A：B" with a full-width colon.
        if(carditem.get("text")!=null&&carditem.get("text").length()>0){
            grid_name.setText(carditem.get("tile")+"："+carditem.get("text"));
            if(title.equals("退单原因")){
                grid_name.setTextColor(Color.RED);
            }else {
                grid_name.setTextColor(Color.BLACK);
            }
        }else{
            grid_name.setVisibility(View.GONE);
        }

        return view;
    }

}
