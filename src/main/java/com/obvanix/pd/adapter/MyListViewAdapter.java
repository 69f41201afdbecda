/*
 * Shows the saved accounts as rows, each with the account text and a delete button, inflating each
 * row once and then recycling it. A click on a row's delete button goes to the deleteLisenter
 * given at construction, along with that row's position. setList replaces the whole list and asks
 * the list to redraw.
 */
package com.obvanix.pd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.List;

/**
 * 已保存账号的下拉列表, 每行有删除按钮
 */
public class MyListViewAdapter extends BaseAdapter {

    /**
     * The receiver gets the clicked delete view and the row position. The adapter removes nothing
     * itself, so the receiver changes the data and can pass the new list to setList.
     */
    public interface deleteLisenter {
        void deleteAccount(View view, int position);
    }

    private Activity mActivity;
    private List<PdAccBean> mList;
    private deleteLisenter mLisenter;

    public MyListViewAdapter(Activity activity, List<PdAccBean> list, deleteLisenter lisenter) {
        mActivity = activity;
        mList = list;
        mLisenter = lisenter;
    }

    public void setList(List<PdAccBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_user_spinner_item", mActivity), parent, false);
        }
        TextView account = (TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_item_acc"));
        account.setText(mList.get(position).getmAcc());
        // A new listener is set on every bind and replaces the one from the row's earlier use.
        // This way a recycled row reports its current position, for example 3, not the 0 it first
        // showed.
        convertView.findViewById(ResourcesUtil.getId("pd_sdk_user_spinner_delete")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLisenter.deleteAccount(v, position);
            }
        });
        return convertView;
    }
}
