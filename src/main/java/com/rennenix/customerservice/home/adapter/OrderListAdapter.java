/*
 * List adapter for order cards. Each card's labels depend on the item's roleType, currenTabNum and
 * status fields. Rows are recycled through a ViewHolder stored in the view tag. As a result, every
 * field a row may change, including the text colour, must be set again on each bind. setSelectnum
 * stores an index that getCurrentSelected reads back, with 0 as the default.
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
import com.rennenix.customerservice.utils.DateUtil;

import java.util.HashMap;
import java.util.List;

public class OrderListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private List<HashMap<String,String>> mDatas;
    private int selectnum=0;
    public OrderListAdapter(Context context, List<HashMap<String,String>> datas)
    {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }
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
        // A recycled convertView already holds its ViewHolder, so findViewById runs only when a
        // row is first inflated.
        ViewHolder holder = null;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.adapter_order_item_layout, parent, false);

            holder = new ViewHolder();
            holder.ordernum = (TextView) convertView.findViewById(R.id.ordernum);
            holder.servicename= (TextView) convertView.findViewById(R.id.servicename);
            holder.custname= (TextView) convertView.findViewById(R.id.custname);
            holder.phonenum= (TextView) convertView.findViewById(R.id.phonenum);
            holder.releasetime= (TextView) convertView.findViewById(R.id.releasetime);
            holder.timenote= (TextView) convertView.findViewById(R.id.timenote);
            holder.ordertime= (TextView) convertView.findViewById(R.id.time_dingdan);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        HashMap<String, String>  carditem = mDatas.get(position);
        holder.ordernum.setText("工单编号：" + carditem.get("order_num"));
        String roleType=carditem.get("roleType");
        holder.servicename.setText("故障类型：" + carditem.get("faultTypeDesc"));
        // This is a substring test on the literal "3,4". It is true for "3", "4" and "3,4", and
        // also for "," or an empty roleType; "5" is false.
        if("3,4".contains(roleType)) {
            // Tab "3" shows the grid and the reject reason, with "无人接单" when the reason is empty.
            // Tab "2" shows the repair man and the grid, and any other tab shows the customer's
            // name and phone.
            if(carditem.get("currenTabNum").equals("3")){
                holder.custname.setText("派单网格：" + carditem.get("area_name"));
                String reason=carditem.get("reject_reason");
                if(reason==null||reason.length()==0){
                    holder.phonenum.setText("退单原因：无人接单");
                }else{
                    holder.phonenum.setText("退单原因：" + reason);
                }
            }else if(carditem.get("currenTabNum").equals("2")) {
                // A null name would otherwise be concatenated as the text "null", so only the
                // label is shown.
                if (carditem.get("repairManName")==null){
                    holder.phonenum.setText("维修人员：" );
                }else{
                    holder.phonenum.setText("维修人员：" + carditem.get("repairManName"));
                }
                holder.custname.setText("派单网格：" + carditem.get("area_name"));
            }else {
                holder.custname.setText("客户姓名：" + carditem.get("username"));
                holder.phonenum.setText("联系电话：" + carditem.get("faultConnectorPhone"));
            }
        }else {
            holder.custname.setText("客户姓名：" + carditem.get("username"));
            holder.phonenum.setText("联系电话：" + carditem.get("faultConnectorPhone"));
        }
        holder.ordertime.setText(DateUtil.convertDateTimeTommddhhmm(carditem.get("submitTime")));
        String pingfen=carditem.get("pingfen");
        String repairTime=carditem.get("repairTime");
        // Order of precedence: a rating wins over everything else. The repair duration is shown
        // only when there is no rating and status is "7", and otherwise the remaining time is
        // shown. A rating of "4.0" becomes "4分", and "4.5" stays "4.5分".
        if(pingfen!=null){
            holder.timenote.setText("用户评分");
            holder.releasetime.setText(pingfen.replaceAll("\\.0", "")+"分");
        }else if(repairTime!=null&&carditem.get("status").equals("7")) {
            holder.timenote.setText("工单耗时");
            holder.releasetime.setText(repairTime);
        }else {
            holder.timenote.setText("工单剩余时间");
            holder.releasetime.setText(carditem.get("releaseTime"));
        }
        // Role "5" with status "3" overrides the time row set just above and turns it red. The
        // else branch resets the colour because a recycled row may still be red from an earlier
        // item.
        if(roleType.equals("5")&&carditem.get("status").equals("3")){
            holder.timenote.setText("您有新的未接工单");
            holder.releasetime.setText("网格推送");
            holder.releasetime.setTextColor(Color.RED);
        }else {
            holder.releasetime.setTextColor(Color.parseColor("#00AAFF"));
        }
        return convertView;
    }

    /**
     * Caches the seven TextViews of one inflated row so a recycled row skips the view lookups.
     */
    private class ViewHolder {
        TextView ordernum;
        TextView servicename;
        TextView custname;
        TextView phonenum;
        TextView releasetime;
        TextView timenote;
        TextView ordertime;
    }
}
