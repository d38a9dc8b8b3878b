/*
 * Fills each record row from a YtxtoolModel with its creation time, duration and upload state.
 */
package com.rendatra.yunjiantool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.rendatra.yunjiantool.R;
import com.rendatra.yunjiantool.bluetoothbean.Listener;
import com.rendatra.yunjiantool.model.YtxtoolModel;
import com.zhouyou.recyclerview.adapter.BaseRecyclerViewAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 胎心记录列表：检测时间、时长、是否已上传
 */
public class RecordAdapter extends BaseRecyclerViewAdapter<YtxtoolModel> {

    public RecordAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    protected void onBindData(RecyclerView.ViewHolder holder, YtxtoolModel item, int position) {
        TextView tv_create_time = holder.itemView.findViewById(R.id.tv_create_time);
        TextView tv_duration = holder.itemView.findViewById(R.id.tv_duration);
        TextView tv_upload = holder.itemView.findViewById(R.id.tv_upload);
        //createTime为毫秒字符串
        tv_create_time.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(item.getCreateTime()))));
        // Duration is read as whole seconds and shown as mm:ss. For example, "125" shows as
        // "02:05".
        tv_duration.setText("时长 " + Listener.formatTime(Integer.parseInt(item.getDuration())));
        // Only 1 shows as not uploaded; every other value shows as uploaded.
        tv_upload.setText(item.getIsUpload() == 1 ? "未上传" : "已上传");
    }
}
