package com.rendatra.yunjiantool.popupWindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rendatra.yunjiantool.R;
import com.rendatra.yunjiantool.adapter.BluetoothAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen popup for picking a Bluetooth device while a scan runs. Three small dots, driven by
 * a two-minute timer, show that a search is under way. The caller moves the popup between states:
 * notifyDataSetChanged shows results, overtime shows the retry hint, and clear or startTimer
 * return to searching. A row tap only records the selection in the adapter; the confirm button
 * runs the caller's listener, which can read that selection through getAdapterPositionInt.
 */
public class BluetoothPopupWindow extends PopupWindow {
    private Context mContext;
    private View mView;
    private BluetoothAdapter adapter;
    private View.OnClickListener mSelectListener;
    private ConstraintLayout cl_bg;
    private TextView tv_title, tv_confirm;
    private ListView lv_context;
    private LinearLayout ll_context, ll_hint;
    EditText et_content;

    private List<String> bluetoothsList;

    public BluetoothPopupWindow(Activity context, View.OnClickListener selectListenter, ArrayList<String> bluetoothsList) {
        super(context);
        this.mContext = context;
        this.mSelectListener = selectListenter;
        // The caller's ArrayList is stored as is, and clear, overtime and notifyDataSetChanged
        // empty or refill it in place.
        this.bluetoothsList = bluetoothsList;
        Init();
    }

    private void Init() {
        mView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_bluetooth, null);
        tv_title = mView.findViewById(R.id.tv_title);
        lv_context = mView.findViewById(R.id.lv_context);
        ll_context = mView.findViewById(R.id.ll_context);
        ll_hint = mView.findViewById(R.id.ll_hint);
        cl_bg = mView.findViewById(R.id.cl_bg);
        tv_confirm = mView.findViewById(R.id.tv_confirm);
        // setData starts countDownTimer, which is already built, because field initializers run
        // before the constructor body even though they appear below this method.
        setData();
        adapter = new BluetoothAdapter(mContext, bluetoothsList);

        lv_context.setAdapter(adapter);
        lv_context.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //选中了
                adapter.setPosition(position);
            }
        });

        mView.findViewById(R.id.iv_xx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { dismiss(); }
        });

        //确定
        tv_confirm.setOnClickListener(mSelectListener);

        // An empty listener makes cl_bg clickable, so it consumes its own taps instead of passing
        // them on to its parent.
        cl_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setContentView(mView);
        setClippingEnabled(false);
        setAnimationStyle(R.style.popwindow_anim_style);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        //点击提示框外的背景半透明
        ColorDrawable dw = new ColorDrawable(0x99211D1E);
        setBackgroundDrawable(dw);
        // Taps that reach ll_pop without being consumed by a child dismiss the popup.
        mView.findViewById(R.id.ll_pop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private int num = 0;

    /**
     * Runs for 120000 ms and ticks every 300 ms, which gives about 400 ticks, each lighting the
     * next dot in turn.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000*60*2, 300) {
        @Override
        public void onTick(long millisUntilFinished) {
            // This relies on ll_context holding the three dots that setData added.
            ll_context.getChildAt(0).setEnabled(false);
            ll_context.getChildAt(1).setEnabled(false);
            ll_context.getChildAt(2).setEnabled(false);

            // After all three dots are disabled, num % 3 picks the one to enable. For example, num
            // 4 lights dot 1, num becomes 5, and the next tick lights dot 2.
            switch (num % 3) {
                case 0:
                    num++;
                    ll_context.getChildAt(0).setEnabled(true);
                    break;
                case 1:
                    num++;
                    ll_context.getChildAt(1).setEnabled(true);
                    break;
                case 2:
                    num++;
                    ll_context.getChildAt(2).setEnabled(true);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFinish() {

        }
    };

    private void setData() {
        ll_context.removeAllViews();
        for (int i = 0; i < 3; i++) {
            View view = new View(mContext);
            view.setBackgroundResource(R.drawable.background);
            view.setEnabled(false);
            // Each dot is 20 by 20 pixels, and only the second and third get a 20-pixel left gap,
            // so the row spans 100 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
            if (i != 0) {
                params.leftMargin = 20;
            }
            ll_context.addView(view, params);
        }

        // The dots start animating as soon as the popup is built, before it is shown.
        countDownTimer.start();
    }

    public void clear() {
        tv_confirm.setText("连接设备");
        ll_context.setVisibility(View.VISIBLE);
        ll_hint.setVisibility(View.GONE);
        // This hides the hint and shows the dots but does not restart the timer; startTimer does
        // that.
        bluetoothsList.clear();
        adapter.notifyDataSetChanged();
    }

    public void startTimer() {
        //再次开始
        countDownTimer.cancel();
        tv_confirm.setText("连接设备");
        countDownTimer.start();
    }

    public void notifyDataSetChanged(List<String> list) {
        ll_context.setVisibility(View.GONE);
        ll_hint.setVisibility(View.GONE);
        countDownTimer.cancel();
        // Passing this window's own list would leave it empty, because clear runs before addAll.
        bluetoothsList.clear();
        bluetoothsList.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void overtime() {
        ll_context.setVisibility(View.GONE);
        ll_hint.setVisibility(View.VISIBLE);
        countDownTimer.cancel();
        // The confirm button keeps the same caller listener; only its label changes for the retry
        // state.
        tv_confirm.setText("重新连接");
        bluetoothsList.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the dots with the popup; startTimer runs them again on the next show.
     */
    @Override
    public void dismiss() {
        countDownTimer.cancel();
        super.dismiss();
    }

    /**
     * Returns the position stored by the most recent row tap through setPosition.
     */
    public int getAdapterPositionInt() {
        return adapter.getPositionInt();
    }
}
