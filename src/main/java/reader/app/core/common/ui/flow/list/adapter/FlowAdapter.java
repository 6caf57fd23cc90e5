/*
 * Base adapter for article lists. Subclasses supply rows through loadItems, which reload() calls
 * on an io thread in the language read from translationState at that moment. The rows arrive on
 * the main thread, replace items, are copied into the state's original or translated list, and
 * then the one-shot reloadCallback runs. Rows are created by ArticleViewHolderFactory from their
 * view type and bound with the active account, feedListener and pdfSource, and release() cancels a
 * pending reload.
 */
package reader.app.core.common.ui.flow.list.adapter;

import android.util.TypedValue;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evsanor.pressreader.android.di.ServiceLocator;

import java.util.List;

import app.feed.holder.ArticleViewHolderFactory;
import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.holders.BasicArticleViewHolder;
import app.reader.android.core.ui.feed.listeners.FeedListener;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import pdf.source.PdfSource;
import reader.app.core.common.ui.flow.items.FlowItem;
import reader.app.core.common.ui.flow.translation.TranslationState;

/**
 * The rows of an article list, made by the feed's row factories from their view types. reload()
 * reads them again in the translation state's language, off the main thread, then runs the
 * reload callback once.
 */
public abstract class FlowAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Replaced wholesale by each successful reload; the loaded list itself becomes items.
     */
    public List<FlowItem> items = new java.util.ArrayList<>();
    public final TranslationState translationState;
    /**
     * Taken and cleared when a reload starts, so a callback set later waits for the next reload;
     * it runs only when a load succeeds.
     */
    public Runnable reloadCallback;
    public FeedListener feedListener;
    public PdfSource pdfSource;
    /** The size of the stories' text in pixels; 0 keeps the rows' own. */
    public float textSize;
    private final ArticleViewHolderFactory factory = new ArticleViewHolderFactory();
    private final CompositeDisposable loads = new CompositeDisposable();

    protected FlowAdapter(TranslationState translationState) {
        this.translationState = translationState;
    }

    /** The rows in the language (null: the original); runs off the main thread. */
    protected abstract List<FlowItem> loadItems(String languageIso) throws Exception;

    /**
     * Out-of-range positions give null instead of throwing.
     */
    public FlowItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void reload() {
        final Runnable callback = reloadCallback;
        reloadCallback = null;
        // Captured now, so the rows are filed under the language they were loaded in even if the
        // state changes during the load.
        final String languageIso = translationState.translatedLanguageIso;
        // Disposes any earlier load still running, so its rows cannot overwrite these; clear()
        // leaves the container usable.
        loads.clear();
        // On failure the error is printed, items keep their old rows and the callback is dropped.
        loads.add(Single.fromCallable(() -> loadItems(languageIso)).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(rows -> {
                    // Rows are kept in the state by language, with null meaning the original.
                    List<FlowItem> kept = languageIso == null ? translationState.originalItems : translationState.translatedItems;
                    kept.clear();
                    kept.addAll(rows);
                    // items and the kept list hold the same rows but are separate lists;
                    // notifyDataSetChanged redraws them all.
                    items = rows;
                    notifyDataSetChanged();
                    if (callback != null) {
                        callback.run();
                    }
                }, Throwable::printStackTrace));
    }

    /** Stops a reload under way. */
    public void release() {
        // clear() keeps the container usable, so reload() still works after release().
        loads.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).model.item.getViewType();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return factory.createViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Bound with the active account of the moment, so an account change shows from the next
        // bind.
        holder.bind(ServiceLocator.instance.getServiceManager().getActiveService(), items.get(position).model.item, feedListener,
                pdfSource, null, null);
        // Only article rows with a description take the override, and the size is in raw pixels.
        if (textSize > 0 && holder instanceof BasicArticleViewHolder) {
            ((BasicArticleViewHolder) holder).description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        // Every recycled holder is unbound before the factory's holder is reused for another row.
        holder.unbind();
    }
}
