/*
 * Shows a grid with one cell for each PDMoreLoginBeans entry, in list order. Each cell is inflated
 * once from a layout that is looked up by resource name, and after that it is recycled. The icon
 * comes from a drawable that the bean names. The label comes from a string resource that the bean
 * names if one exists, and otherwise from the bean's plain name.
 */
package com.obvanix.pd.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvanix.pd.bean.PDMoreLoginBeans;
import com.obvanix.utils.PDUtils.ResourcesUtil;

import java.util.ArrayList;

/**
 * "更多登录方式"的格子: 图标与名字按资源名查找
 */
public class MyGridViewAdapter extends BaseAdapter {
    private Activity mActivity;
    /**
     * The list is kept as given, not copied, and getCount and getView read it on every call, so
     * changes to it appear at the next redraw.
     */
    private ArrayList<PDMoreLoginBeans> mList;

    public MyGridViewAdapter(Activity activity, ArrayList<PDMoreLoginBeans> list) {
        mActivity = activity;
        mList = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated only when the grid has none to recycle, and a recycled cell is
        // filled again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(ResourcesUtil.getLayout("pd_sdk_morelogin_item", mActivity), parent, false);
        }
        PDMoreLoginBeans bean = mList.get(position);
        ImageView icon = (ImageView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_morelogin_item_icon"));
        TextView name = (TextView) convertView.findViewById(ResourcesUtil.getId("pd_sdk_morelogin_item_name"));
        icon.setImageResource(ResourcesUtil.getDrawable(bean.getLoginIcon()));
        // A zero id means no string resource has that name. For example, a bean whose display name
        // has no resource shows its loginName instead.
        int nameId = ResourcesUtil.getString(bean.getLoginDisplayName());
        name.setText(nameId != 0 ? mActivity.getString(nameId) : bean.getLoginName());
        return convertView;
    }
}
