package com.rendatra.yunjiantool.popupWindow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rendatra.yunjiantool.R;

/**
 * Wraps a progress dialog that shows itself as soon as it is built, with a title and a progress
 * bar. Callers can report transfer sizes through setTotalLen and setCurrentLen, which scale the
 * current length into the bar's range, or they can set the bar values directly. progressStart
 * launches a thread that keeps pushing mProgress to the bar and dismisses the dialog once it
 * reaches 100.
 */
public class LoginProgressDialog {
	private TextView mTextView;
	
	private ProgressBar mProgressBar;

	private Context context;

	private String title;

	Dialog mDialog;

    /**
     * Starts at 1 so lenthToHundrad does not divide by zero before setTotalLen is called.
     */
    private int totalLen = 1;

    private int currentLen = 0;
	private int mProgress = 0;

	private int mSecondaryProgress = 0;

	private int mMax = 100;

	private int mVisibility = View.VISIBLE;

	@SuppressLint("InflateParams")
	public LoginProgressDialog(Context context, String title) {
		this.context = context;
		this.title = title;
		View mView = LayoutInflater.from(context).inflate(R.layout.login_prgdlg_layout, null);
		mDialog = new Dialog(context, R.style.MNCustomProgressDialog);
		// Back and touches outside the dialog both cancel it.
		mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);
		mDialog.setContentView(mView);
		Window window = mDialog.getWindow();
		// The dialog is shown before its views are looked up, so the constructor always leaves it
		// visible.
		mDialog.show();
		mProgressBar = window.findViewById(R.id.progressBar);
		mTextView = window.findViewById(R.id.progressTitle);
		mTextView.setText(title);
	}

	public void show() {
		mDialog.show();
	}
	
	public void dismiss() {
		mDialog.dismiss();
	}

	private Thread progressRun = new Thread() {
        @Override
        public void run() {
            // mProgress only rises through setmProgress or setCurrentLen called from elsewhere,
            // and once it reaches 100 the loop ends and the dialog is dismissed.
            while(mProgress<100) {
                mProgressBar.setProgress(mProgress);
            }
            dismiss();
        }
    };
    public void progressStart() {
        // A Thread object can be started only once, so a second call throws
        // IllegalThreadStateException.
        progressRun.start();
    }
	private Thread progressCount = new Thread() {
		public void run() {
			while(mProgress<100) {
				mProgress++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dismiss();
		}
	};

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getmProgress() {
		return mProgress;
	}

	public void setmProgress(int mProgress) {
		this.mProgress = mProgress;
		mProgressBar.setProgress(mProgress);
	}

	public int getmSecondaryProgress() {
		return mSecondaryProgress;
	}

	public void setmSecondaryProgress(int mSecondaryProgress) {
		this.mSecondaryProgress = mSecondaryProgress;
		mProgressBar.setSecondaryProgress(mSecondaryProgress);
	}

	public int getmMax() {
		return mMax;
	}

	public void setmMax(int mMax) {
		this.mMax = mMax;
		mProgressBar.setMax(mMax);
	}

    public int getTotalLen() {
        return totalLen;
    }

    public void setTotalLen(int totalLen) {
        this.totalLen = totalLen;
        // Reapplies the current mMax to the bar; the new totalLen only affects later
        // lenthToHundrad results.
        setmMax(mMax);
    }

    public int getCurrentLen() {
        return currentLen;
    }

    public void setCurrentLen(int currentLen) {
        this.currentLen = currentLen;
        // With totalLen 1000 and mMax 100, currentLen 250 sets the bar to 25.
        setmProgress(lenthToHundrad(currentLen));
    }

    /**
     * 进度转换
     * @param len 传输长度
     * @return
     */
    public int lenthToHundrad(int len){
        // Scales a length to 0..mMax. For example, 512 of 2048 with mMax 100 gives 25. totalLen 0
        // throws ArithmeticException.
        return (int) ((long) len * mMax / totalLen);
    }
}
