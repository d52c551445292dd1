/*
 * Delays autocomplete filtering. Each performFiltering call shows the optional progress bar and
 * posts a message, and only the last message inside the delay window reaches the base class
 * filtering through the handler. onFilterComplete hides the bar again, so the bar stays visible
 * from the first keystroke until results arrive.
 */
package ru.calbeto.maximaclient.ui.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ProgressBar;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private int mAutoCompleteDelay = 1000;
    private ProgressBar mLoadingIndicator;

    /**
     * Built without a looper argument, so it runs on the thread that created the view.
     * obtainMessage(100, text) leaves arg1 at 0, so the base filter always receives keyCode 0.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CustomAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
        }
    };

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingIndicator(ProgressBar progressBar) {
        mLoadingIndicator = progressBar;
    }

    public void setAutoCompleteDelay(int mAutoCompleteDelay) {
        this.mAutoCompleteDelay = mAutoCompleteDelay;
    }

    @Override
    public void onFilterComplete(int count) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.GONE);
        }
        super.onFilterComplete(count);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        if (mLoadingIndicator != null) {
            mLoadingIndicator.setVisibility(View.VISIBLE);
        }
        // Фильтрация запускается с задержкой, повторный ввод сбрасывает ожидание
        mHandler.removeMessages(100);
        // Example with a delay of 1000: input at 0 ms and again at 400 ms removes the first
        // message, so filtering runs once, at 1400 ms.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(100, text), mAutoCompleteDelay);
    }


    public void setExternalSearchProcessor(ExternalSearchProcessor externalSearchProcessor) {
    }

    public interface ExternalSearchProcessor {
    }

}
