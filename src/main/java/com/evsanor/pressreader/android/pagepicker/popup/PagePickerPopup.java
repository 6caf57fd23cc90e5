package com.evsanor.pressreader.android.pagepicker.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evsanor.pressreader.android.common.util.AndroidUtils;
import com.evsanor.pressreader.android.pageslider.PageSliderView;

/** A dropdown list of the pages: picking one tells the listener the page's number and closes it. */
public class PagePickerPopup extends PopupWindow {
    private final ListView list;

    public PagePickerPopup(Context context, PageSliderView.PageListener listener) {
        super(AndroidUtils.dpToPx(320), AndroidUtils.dpToPx(400));
        list = new ListView(context);
        setContentView(list);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        setFocusable(true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            listener.onPageSelected((int) id);
        });
    }

    public void setAdapter(ListAdapter adapter) {
        list.setAdapter(adapter);
    }
}
