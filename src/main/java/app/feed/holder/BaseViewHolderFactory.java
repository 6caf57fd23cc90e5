/*
 * Builds feed row holders for header, section, carousel, publications, downloads and placeholder
 * view types, resizes the row built for type -2, and hands any other type on to ViewHolderFactory.
 * createViewHolder branches on the view type: some rows are inflated from layout resources, some
 * wrap views built in code, and the two placeholder rows get a height worked out from the parent's
 * measured size. The only shared state is previewClickListener, which publications rows read each
 * time they are clicked. Subclasses call this method for the types they do not build themselves.
 */
package app.feed.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsanor.pressreader.android.home.view.PublicationsHomeView;
import com.evsanor.pressreader.android.oem.publications.view.DownloadedView;
import com.evsanor.theheraldeedition.android.R;

import app.reader.android.core.home.holders.PublicationsHomeViewHolder;
import app.account.api.AccountApi;
import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.holders.CarouselViewHolder;
import app.reader.android.core.ui.feed.holders.HeaderViewHolder;
import app.reader.android.core.ui.feed.holders.ViewHolderFactory;

public abstract class BaseViewHolderFactory extends ViewHolderFactory {
    /**
     * Optional callback for clicks on the publications row. It may be null, or assigned after rows
     * exist, because the listener reads the field on each click instead of capturing it when the
     * row is created.
     */
    public PreviewClickListener previewClickListener;

    public interface PreviewClickListener {
        void onClick(View view);
    }

    @Override
    public BaseViewHolder<?> createViewHolder(ViewGroup viewGroup, int viewType) {
        BaseViewHolder<?> holder;
        // The nested != checks peel off types -2, 1, 18, 15 and 16, and only the rest reach the
        // switch. A type matched by none of them goes to ViewHolderFactory.
        if (viewType != -2) {
            if (viewType != 1) {
                if (viewType != 18) {
                    if (viewType != 15) {
                        if (viewType != 16) {
                            switch (viewType) {
                                case 1002:
                                    Context context = viewGroup.getContext();
                                    // DownloadedView is constructed in code with the parent rather
                                    // than inflated, and it backs the rows of DownloadedFeedModel.
                                    DownloadedView downloadedView = new DownloadedView(context, viewGroup);
                                    holder = new DownloadedViewHolder(downloadedView);
                                    break;
                                case 1003:
                                    // Inflating with the parent and attachToRoot false gives the
                                    // view layout params generated by that parent, which is why
                                    // getLayoutParams below is not null.
                                    View noBookmarksView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.no_bookmarks, viewGroup, false);
                                    // Keyed tag that marks the root as a placeholder. The
                                    // empty-feed branch sets the same key, and nothing in this
                                    // factory reads it back.
                                    noBookmarksView.setTag(R.string.home_feed_show_placeholder, Boolean.TRUE);
                                    // Placeholder height: parent height without side padding and two toolbars, halved.
                                    int measuredHeight = viewGroup.getMeasuredHeight();
                                    Resources resources = noBookmarksView.getResources();
                                    int dimensionPixelOffset = measuredHeight - resources.getDimensionPixelOffset(R.dimen.main_side_padding);
                                    ViewGroup.LayoutParams layoutParams = noBookmarksView.getLayoutParams();
                                    Resources resources2 = noBookmarksView.getResources();
                                    // Example: a measured height of 1800 px, side padding of 48 px
                                    // and a toolbar height of 168 px give (1752 - 336) / 2 = 708
                                    // px. The int cast truncates the float result. The height
                                    // depends on how the parent was measured when the holder was
                                    // created.
                                    layoutParams.height = (int) ((((float) dimensionPixelOffset) - (resources2.getDimension(R.dimen.toolbar_height) * ((float) 2))) / ((float) 2));
                                    noBookmarksView.setLayoutParams(layoutParams);
                                    holder = new NoBookmarksHolder(noBookmarksView);
                                    break;
                                case 1004:
                                    View emptyFeedView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_feed, viewGroup, false);
                                    emptyFeedView.setTag(R.string.home_feed_show_placeholder, Boolean.TRUE);
                                    // Same height rule as the no-bookmarks branch, applied to the
                                    // empty_feed layout. Both branches need to change together for
                                    // the two placeholders to stay the same size.
                                    int measuredHeight2 = viewGroup.getMeasuredHeight();
                                    Resources resources3 = emptyFeedView.getResources();
                                    int dimensionPixelOffset2 = measuredHeight2 - resources3.getDimensionPixelOffset(R.dimen.main_side_padding);
                                    ViewGroup.LayoutParams layoutParams2 = emptyFeedView.getLayoutParams();
                                    Resources resources4 = emptyFeedView.getResources();
                                    layoutParams2.height = (int) ((((float) dimensionPixelOffset2) - (resources4.getDimension(R.dimen.toolbar_height) * ((float) 2))) / ((float) 2));
                                    emptyFeedView.setLayoutParams(layoutParams2);
                                    holder = new EmptyFeedHolder(emptyFeedView);
                                    break;
                                default:
                                    holder = super.createViewHolder(viewGroup, viewType);
                                    break;
                            }
                        } else {
                            // The view is built with a null attribute set. Long clicks do nothing.
                            PublicationsHomeView publicationsHomeView = new PublicationsHomeView(viewGroup.getContext(), null);
                            publicationsHomeView.setListener(new PublicationsHomeView.Listener() {
                                @Override
                                public void onClick(View view) {
                                    PreviewClickListener listener = BaseViewHolderFactory.this.previewClickListener;
                                    if (listener != null) {
                                        listener.onClick(view);
                                    }
                                }

                                @Override
                                public void onLongClick(View view) {
                                }
                            });
                            holder = new PublicationsHomeViewHolder(publicationsHomeView);
                        }
                    } else {
                        holder = CarouselViewHolder.create(viewGroup);
                    }
                } else {
                    // Type 18 reuses the section_header layout but wraps it in
                    // SectionHeaderHolder, which can show a menu icon for RssToggleModel rows.
                    // Type 1 below inflates the same layout into a plain HeaderViewHolder.
                    View sectionHeaderView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.section_header, viewGroup, false);
                    holder = new SectionHeaderHolder(sectionHeaderView);
                }
            } else {
                View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.section_header, viewGroup, false);
                holder = new HeaderViewHolder(headerView);
            }
        } else {
            holder = super.createViewHolder(viewGroup, viewType);
            // Stretch this row to 60% of the display height.
            Point displaySize = AccountApi.getScreenSize(viewGroup.getContext());
            View view = holder.itemView;
            // Example: a display height of 2000 px gives a 1200 px row. The params object is
            // changed in place, so the holder from ViewHolderFactory must already have layout
            // params on its itemView.
            view.getLayoutParams().height = (int) (((double) displaySize.y) * 0.6d);
        }
        return holder;
    }
}
