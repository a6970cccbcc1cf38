/*
 * Shows per-region work-order counts as a table in a ListView, one row per HashMap that holds
 * display strings under fixed keys. The adapter reads the same list object the caller owns, so the
 * caller changes that list and calls notifyDataSetChanged() to redraw. getView recycles row views
 * through a tagged ViewHolder and colours each row by its position, so index 0 is drawn as a blue
 * header band. A selected index can be stored and read back with getCurrentSelected().
 */
package com.rennenix.customerservice.tongji.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennenix.customerservice.R;

import java.util.HashMap;
import java.util.List;

public class TjItemAdapter extends BaseAdapter{

    private Activity context;
    /**
     * Shared by reference with the caller, so changes the caller makes to this list show up on the
     * next redraw.
     */
    private List<HashMap<String, String>> mDatas;
    private LayoutInflater mInflater;
    /**
     * Index used only by getCurrentSelected(); it starts at 0, and nothing here checks it against
     * the list size.
     */
    private int selectnum=0;
    public void setData(List<HashMap<String, String>> data){
        mDatas = data;
    }
    public void setSelectnum(int snum){
        selectnum = snum;
    }
    /**
     * Returns the row at the stored index, which is the header map when the caller has put one at
     * index 0 and never called setSelectnum.
     */
    public HashMap<String, String> getCurrentSelected(){
        return mDatas.get(selectnum);
    }

    public TjItemAdapter(Activity context, List<HashMap<String, String>> data) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mDatas = data;
    }

    //返回要填充的控件数
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than any id value held
        // in the row.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A new row layout is inflated only when there is no recycled view; its TextViews are
        // looked up once and kept in the tag for later reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_tj_itemlayout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.area = (TextView)convertView.findViewById(R.id.area);
            viewHolder.repiar = (TextView)convertView.findViewById(R.id.repair);
            viewHolder.install = (TextView)convertView.findViewById(R.id.install);
            viewHolder.error = (TextView)convertView.findViewById(R.id.error);
            viewHolder.tousu = (TextView)convertView.findViewById(R.id.tousu);
            viewHolder.line = (LinearLayout) convertView.findViewById(R.id.line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final HashMap<String,String> carditem = mDatas.get(position);
        // Row 0 is blue, and other even rows are grey while odd rows are light grey. With a header
        // at 0 and a total at 1, row 1 is light grey, row 2 grey, row 3 light grey, and so on.
        // Every branch sets all five cells, so a recycled view never keeps an old colour.
        if(position==0){
            viewHolder.area.setBackgroundColor(Color.BLUE);
            viewHolder.repiar.setBackgroundColor(Color.BLUE);
            viewHolder.install.setBackgroundColor(Color.BLUE);
            viewHolder.error.setBackgroundColor(Color.BLUE);
            viewHolder.tousu.setBackgroundColor(Color.BLUE);
        }else if(position%2==0){
            viewHolder.area.setBackgroundColor(Color.GRAY);
            viewHolder.repiar.setBackgroundColor(Color.GRAY);
            viewHolder.install.setBackgroundColor(Color.GRAY);
            viewHolder.error.setBackgroundColor(Color.GRAY);
            viewHolder.tousu.setBackgroundColor(Color.GRAY);
        }else{
           viewHolder.area.setBackgroundColor(Color.LTGRAY);
            viewHolder.repiar.setBackgroundColor(Color.LTGRAY);
            viewHolder.install.setBackgroundColor(Color.LTGRAY);
            viewHolder.error.setBackgroundColor(Color.LTGRAY);
            viewHolder.tousu.setBackgroundColor(Color.LTGRAY);
        }
        // A key that is missing from the map gives null, and setText(null) shows an empty cell.
        viewHolder.area.setText(carditem.get("areaName"));
        viewHolder.repiar.setText(carditem.get("repiarnum"));
        viewHolder.install.setText(carditem.get("installnum"));
        viewHolder.error.setText(carditem.get("errornum"));
        viewHolder.tousu.setText(carditem.get("tousu"));

        viewHolder.line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(position>1){
                }

            }
        });

        return convertView;
    }


    /**
     * Caches the five cell views and the clickable row container so getView skips findViewById on
     * reused rows.
     */
    private class ViewHolder {
        TextView area;
        TextView repiar;
        TextView install;
        TextView error;
        TextView tousu;
        LinearLayout line;
    }
}
