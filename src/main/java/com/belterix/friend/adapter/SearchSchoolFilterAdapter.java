/*
 * Filters a fixed list of schools by a keyword and shows only the matches. setFilterKeywords
 * rebuilds searchlist from the full list, and getCount, getItem and getView read only searchlist,
 * so nothing shows until a filter has run. clearData empties the results, and getAdapterList
 * returns the live result list itself.
 */
package com.belterix.friend.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belterix.R;
import com.belterix.friend.bin.SchoolWithDepartment;
import com.belterix.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchSchoolFilterAdapter extends BaseAdapter{
    private Context context;
    private List<SchoolWithDepartment> list;
    /**
     * Holds the current matches, rebuilt on each filter call; the full list is read but never
     * changed here.
     */
    private List<SchoolWithDepartment> searchlist;
    public SearchSchoolFilterAdapter(Context context,List<SchoolWithDepartment> list){
        this.context=context;
        this.list=list;
        searchlist=new ArrayList<SchoolWithDepartment>();
 
    }
    public void clearData(){
        searchlist.clear();
        notifyDataSetChanged();
    }
    public List<SchoolWithDepartment> getAdapterList(){
        return searchlist;
    }
    /**
     * keywords must not be null, because String.contains throws on null. An empty string matches
     * every school with a non-blank name, since every string contains "".
     */
    public void setFilterKeywords(String keywords){
        searchlist.clear();
        for(SchoolWithDepartment dto:list){
            if (isSchoolFilter(keywords,dto)){
                searchlist.add(dto);
            }
        }
        notifyDataSetChanged();
    }
    /**
     * A school matches when its name, or PinyinUtil.getPinyin or PinyinUtil.getQp of the trimmed
     * name, contains the keyword, with case taken into account. An entry that searchlist.contains
     * already reports as present is skipped, so repeats in the list show once. A school whose name
     * is null or blank never matches.
     */
    private boolean isSchoolFilter(String keywords, SchoolWithDepartment dto) {
        if(dto.getName()!=null&&!"".equals(dto.getName().trim())){
            return (dto.getName().contains(keywords)
                    ||PinyinUtil.getPinyin(dto.getName().trim()).contains(keywords)
                    || PinyinUtil.getQp(dto.getName().trim()).contains(keywords))
                    &&!searchlist.contains(dto);
        }else{
            return false;
        }
    }
    @Override
    public int getCount() {
        return searchlist.size();
    }
    @Override
    public Object getItem(int position) {
        return searchlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused. The padding values
        // are in pixels.
        View view = LayoutInflater.from(context).inflate(
                R.layout.listview_item_textview, null);
        TextView tv=(TextView) view.findViewById(R.id.listview_item_tv);
        tv.setText(searchlist.get(position).getName());
        tv.setGravity(Gravity.LEFT);
        tv.setBackground(context.getResources().getDrawable(R.drawable.list_item_bg));
        tv.setPadding(15, 30, 0, 30);
        tv.setClickable(false);
        tv.setTextSize(16);
        tv.setTextColor(context.getResources().getColor(R.color.text_black_color));
        return view;
    }

}
