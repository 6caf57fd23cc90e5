package com.evsanor.pressreader.android.reading.nativeflow;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.evsanor.pressreader.android.reading.SmartFlowView;
import com.evsanor.pressreader.android.reading.smartflow.nativeflow.adapter.NativeFlowAdapter;

/** The text view of phones: its articles come from its adapter, its font grows and shrinks by steps. */
public class NativeSmartFlow extends SmartFlowView {
    public NativeFlowAdapter adapter;
    public Object layoutProvider;
    public Object fontSettings;
    public Object itemListener;

    public NativeSmartFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The article opens in the adapter's article view. */
    @Override
    public void showArticle(com.evsanor.pressreader.android.core.layout.Article article) {
        super.showArticle(article);
        if (adapter != null) {
            adapter.open(this, article);
        }
    }

    public void increaseFontSize() {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, text.getTextSize() + 2 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void decreaseFontSize() {
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(8, text.getTextSize() - 2 * getResources().getDisplayMetrics().scaledDensity));
    }
}
