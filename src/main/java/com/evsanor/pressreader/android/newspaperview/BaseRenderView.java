package com.evsanor.pressreader.android.newspaperview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evsanor.pressreader.android.core.analytics.readingmap.data.PageReadingMap;
import com.evsanor.pressreader.android.core.layout.Article;
import com.evsanor.pressreader.android.core.layout.Page;
import com.evsanor.pressreader.android.pdf.controller.PdfDocumentController;
import com.evsanor.pressreader.android.render.PageBox;

/**
 * Draws the page images of the issue, one page or a spread, fitted to the view. A swipe turns the
 * page, a double tap zooms in and out, a tap reaches the article, link or media under it, or else
 * the page; a long press an article's actions.
 */
public abstract class BaseRenderView extends View {
    /** How far from the view's left edge the shown pages start, in pixels. */
    public static int pageOffset;

    protected final DisplayBox displayBox = new DisplayBox();
    private final GestureDetector gestures;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint highlight = new Paint();
    private Listener listener;
    private ReadingMapListener readingMapListener;
    private boolean rightToLeft;
    private int paddingTop;
    private int paddingBottom;
    private float zoom = 1;
    private float focusX;
    private float focusY;
    private float panX;
    private float panY;
    private Article highlighted;
    private String searchText = "";

    public BaseRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        highlight.setColor(0x5533B5E5);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY(), false);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                onTap(e.getX(), e.getY(), true);
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom = zoom > 1 ? 1 : 2;
                panX = 0;
                panY = 0;
                focusX = e.getX();
                focusY = e.getY();
                layoutBoxes();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (zoom > 1) {
                    panX += dx;
                    panY += dy;
                    layoutBoxes();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (zoom == 1 && Math.abs(velocityX) > Math.abs(velocityY)) {
                    turn(velocityX < 0 != rightToLeft);
                    return true;
                }
                return false;
            }
        });
    }

    /** One page at a time, or spreads. */
    public abstract boolean isSinglePage();

    /** The pages shown together with the page, in reading order. */
    protected abstract Page[] spreadOf(Page page);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /** Shows the next spread (forward) or the one before. */
    public void turn(boolean forward) {
        PageBox[] boxes = displayBox.getBoxes();
        if (boxes.length == 0) {
            return;
        }
        Page first = boxes[0].page;
        Page last = boxes[boxes.length - 1].page;
        Page next = forward ? first.owner.getPage(last.number + 1) : first.owner.getPage(first.number - 1);
        if (next != null) {
            setCurrentPage(next);
        }
    }

    private void onTap(float x, float y, boolean longPress) {
        if (listener == null) {
            return;
        }
        for (PageBox box : displayBox.getBoxes()) {
            if (!box.rect.contains(x, y)) {
                continue;
            }
            Page page = box.page;
            Object target = page.findTarget((x - box.rect.left) / box.rect.width() * page.size.width,
                    (y - box.rect.top) / box.rect.height() * page.size.height);
            if (target instanceof Article) {
                if (longPress) {
                    listener.onArticleLongClick((Article) target);
                } else {
                    listener.onArticleClick((Article) target, new PointF(x, y), page.articles.indexOf(target));
                }
            } else if (target != null && !longPress) {
                listener.onLinkClick(target);
            } else if (!longPress) {
                listener.onPageTap(page);
            }
            return;
        }
        if (!longPress) {
            listener.onPageTap(null);
        }
    }

    public void setCurrentPage(Page page) {
        setCurrentPage(page, false);
    }

    /** Shows the page with the pages of its spread and tells the listener. */
    public void setCurrentPage(Page page, boolean reload) {
        if (page == null) {
            return;
        }
        Page[] pages = spreadOf(page);
        PageBox[] boxes = new PageBox[pages.length];
        for (int i = 0; i < pages.length; i++) {
            boxes[i] = new PageBox(pages[i]);
        }
        displayBox.boxes = boxes;
        zoom = 1;
        panX = 0;
        panY = 0;
        layoutBoxes();
        if (listener != null) {
            listener.onPageChanged(pages[0]);
        }
        if (readingMapListener != null) {
            readingMapListener.onReadingMapChanged();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutBoxes();
    }

    /** Fits the shown pages, side by side, into the view, at the zoom around its focus. */
    protected void layoutBoxes() {
        PageBox[] boxes = displayBox.getBoxes();
        float width = 0;
        float height = 0;
        for (PageBox box : boxes) {
            width += box.page.size.width;
            height = Math.max(height, box.page.size.height);
        }
        float available = getHeight() - paddingTop - paddingBottom;
        if (boxes.length == 0 || width == 0 || getWidth() == 0 || available <= 0) {
            return;
        }
        float scale = Math.min(getWidth() / width, available / height);
        float left = (getWidth() - width * scale) / 2;
        float top = paddingTop + (available - height * scale) / 2;
        // Zoomed in, the point tapped stays where it was and a drag moves the pages.
        left = focusX - (focusX - left) * zoom - panX;
        top = focusY - (focusY - top) * zoom - panY;
        scale *= zoom;
        for (int i = 0; i < boxes.length; i++) {
            PageBox box = boxes[rightToLeft ? boxes.length - 1 - i : i];
            box.rect.set(left, top, left + box.page.size.width * scale, top + box.page.size.height * scale);
            left = box.rect.right;
        }
        pageOffset = (int) boxes[rightToLeft ? boxes.length - 1 : 0].rect.left;
        invalidate();
        if (listener != null) {
            listener.onPositionChanged(pageOffset);
            listener.onMediaLayoutChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (PageBox box : displayBox.getBoxes()) {
            Bitmap image = box.page.owner.getImage(box.page.number, true);
            if (image == null) {
                image = box.page.owner.getImage(box.page.number, false);
            }
            if (image != null) {
                canvas.drawBitmap(image, null, box.rect, paint);
            }
            if (highlighted != null && highlighted.page == box.page) {
                RectF area = highlighted.rect;
                float sx = box.rect.width() / box.page.size.width;
                float sy = box.rect.height() / box.page.size.height;
                canvas.drawRect(box.rect.left + area.left * sx, box.rect.top + area.top * sy,
                        box.rect.left + area.right * sx, box.rect.top + area.bottom * sy, highlight);
            }
            if (listener != null) {
                listener.onPageRendered(box, image != null, zoom > 1, highlighted != null, !searchText.isEmpty());
            }
        }
    }

    public boolean isZoomed() {
        return zoom > 1;
    }

    public ViewState getRenderViewState() {
        ViewState state = new ViewState();
        PageBox[] boxes = displayBox.getBoxes();
        state.page = boxes.length > 0 ? boxes[0].page : null;
        state.zoom = zoom;
        state.focusX = focusX;
        state.focusY = focusY;
        return state;
    }

    public void restoreState(ViewState state) {
        if (state != null && state.zoom > 0) {
            zoom = state.zoom;
            focusX = state.focusX;
            focusY = state.focusY;
            layoutBoxes();
        }
    }

    /** The part of each shown page that is on screen, as fractions of the page. */
    public PageReadingMap.Entry[] getRenderViewReadingMapData() {
        PageBox[] boxes = displayBox.getBoxes();
        PageReadingMap.Entry[] entries = new PageReadingMap.Entry[boxes.length];
        for (int i = 0; i < boxes.length; i++) {
            RectF r = boxes[i].rect;
            RectF seen = new RectF(r);
            if (r.width() <= 0 || !seen.intersect(0, 0, getWidth(), getHeight())) {
                seen.setEmpty();
            }
            entries[i] = r.width() <= 0 ? new PageReadingMap.Entry(boxes[i].page.number, 0, 0, 0, 0)
                    : new PageReadingMap.Entry(boxes[i].page.number, (seen.left - r.left) / r.width(),
                    (seen.top - r.top) / r.height(), (seen.right - r.left) / r.width(), (seen.bottom - r.top) / r.height());
        }
        return entries;
    }

    public void setPdf(boolean pdf) {
    }

    public void setController(PdfDocumentController controller) {
    }

    /** Starts anew: no zoom, no highlight. */
    public void init() {
        zoom = 1;
        highlighted = null;
    }

    public void release() {
        displayBox.boxes = new PageBox[0];
        highlighted = null;
    }

    public void setRightToLeftOrientation(boolean rightToLeft) {
        this.rightToLeft = rightToLeft;
    }

    public void setReadingMapListener(ReadingMapListener listener) {
        readingMapListener = listener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    /** Keeps the pages clear of the system bars. */
    public void setPaddingTop(int top, int bottom) {
        paddingTop = top;
        paddingBottom = bottom;
        layoutBoxes();
    }

    public DisplayBox getDisplayBox() {
        return displayBox;
    }

    public void highlightArticle(Article article) {
        highlighted = article;
        invalidate();
    }

    public void setHighlightCurrentArticle(boolean on, Article article) {
        highlightArticle(on ? article : null);
    }

    public void setSearchText(String text) {
        searchText = text;
    }

    /** The pages on the view. */
    public class DisplayBox {
        PageBox[] boxes = new PageBox[0];

        public PageBox[] getBoxes() {
            return boxes;
        }

        public void refresh() {
            layoutBoxes();
        }

        public void clearHighlights() {
            highlightArticle(null);
        }

        public boolean isCover() {
            return boxes.length > 0 && boxes[0].page.number == 1;
        }

        public boolean isLastPage() {
            return boxes.length > 0 && boxes[boxes.length - 1].page.owner.getPage(boxes[boxes.length - 1].page.number + 1) == null;
        }
    }

    /** What is shown: the first page, the zoom and its focus. */
    public static class ViewState {
        public Page page;
        public float zoom;
        public float focusX;
        public float focusY;
    }

    public interface ReadingMapListener {
        void onReadingMapChanged();
    }

    public interface Listener {
        void onPositionChanged(float position);

        void onArticleLongClick(Article article);

        void onMediaLayoutChanged();

        void onArticleClick(Article article, PointF point, int index);

        void onPageTap(Page page);

        void onPageChanged(Page page);

        void onLinkClick(Object target);

        void onPageRendered(PageBox box, boolean loaded, boolean zoomed, boolean highlighted, boolean searched);
    }
}
