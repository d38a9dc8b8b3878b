/*
 * Lists Bluetooth device names in rows and highlights the row at the selected position.
 * setPosition stores the selection and redraws every row. getPositionInt reports -1 when nothing
 * is selected or the stored position is past the end of the list.
 */
package com.rendatra.yunjiantool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rendatra.yunjiantool.R;

import java.util.List;

/**
 * 蓝牙设备名称列表，选中的一项高亮
 */
public class BluetoothAdapter extends BaseAdapter {
    private Context mContext;
    private List<String> list;
    private int position = -1;//选中的位置，未选为-1

    public BluetoothAdapter(Context context, List<String> list) {
        this.mContext = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so text and both colours are set on every call to overwrite a previous
        // row's highlight.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bluetooth, parent, false);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_bluetooth_name);
        tv_name.setText(list.get(position));
        //选中项：主题色底、白字
        tv_name.setBackgroundColor(position == this.position ? 0xFFD33C59 : 0x00000000);
        tv_name.setTextColor(position == this.position ? 0xFFFFFFFF : 0xFF363636);
        return convertView;
    }

    public void setPosition(int position) {
        this.position = position;
        // Redraws all rows so the old selection loses its highlight.
        notifyDataSetChanged();
    }

    /**
     * 选中的位置，列表重新搜索后已不存在的位置返回-1
     */
    public int getPositionInt() {
        // For example, a selection of 5 after the list shrinks to 3 names returns -1.
        return position < list.size() ? position : -1;
    }
}
