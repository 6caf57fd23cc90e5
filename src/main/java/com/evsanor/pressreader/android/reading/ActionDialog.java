package com.evsanor.pressreader.android.reading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.theheraldeedition.android.R;

/** The actions on the pages or on an article, in a popup at the tap: listen, and more (the menu). */
public class ActionDialog {
    public final Options options = new Options();
    protected final Context context;
    private final PopupWindow popup;
    private final Button listen;
    private ActionDialogListener listener;
    private View anchor;
    /** The page the dialog was opened on. */
    public int page;

    public ActionDialog(Context context) {
        this.context = context;
        LinearLayout buttons = new LinearLayout(context);
        buttons.setBackgroundColor(0xFF263238);
        listen = new Button(context);
        listen.setText(R.string.btn_listen);
        listen.setOnClickListener(v -> click(true));
        Button more = new Button(context);
        more.setText(R.string.btn_more);
        more.setOnClickListener(v -> click(false));
        buttons.addView(listen);
        buttons.addView(more);
        popup = new PopupWindow(buttons, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        popup.setOutsideTouchable(true);
    }

    private void click(boolean listenClicked) {
        popup.dismiss();
        if (listener != null) {
            if (listenClicked) {
                listener.onListen();
            } else {
                listener.onMore();
            }
        }
    }

    public Options getOptions() {
        return options;
    }

    /** Shows the buttons that the options allow. */
    public void update() {
        listen.setVisibility(options.smartFlowAvailable ? View.VISIBLE : View.GONE);
    }

    public void setListener(ActionDialogListener listener) {
        this.listener = listener;
    }

    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public boolean isShowing() {
        return popup.isShowing();
    }

    /** Shows the dialog at the point of the screen for the page. */
    public void show(int x, int y, String imageServerUrl, int page) {
        this.page = page;
        update();
        View parent = anchor != null ? anchor : ((Activity) context).getWindow().getDecorView();
        if (parent.getWindowToken() != null) {
            popup.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
        }
    }

    public void showForArticle(Article article, Object source) {
        showForArticleAt(article, source, 0, 0, null, article != null && article.page != null ? article.page.number : page);
    }

    public void showForArticleAt(Article article, Object source, int x, int y, String imageServerUrl, int page) {
        show(x, y, imageServerUrl, page);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void destroy() {
        popup.dismiss();
        listener = null;
    }

    public static class Options {
        public boolean smartFlowAvailable;
        public boolean settingsVisible = true;
        public boolean translationEnabled;
        public boolean printVisible = true;
    }
}
