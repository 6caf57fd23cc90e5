/*
 * Picks an article holder class for each article view type and sends every other type to
 * BaseViewHolderFactory. Types 2, 106, 101, 102, 104 and 103 each map to one holder class whose
 * static create builds it from the parent, and prepare() is called once on the new holder before
 * it is returned.
 */
package app.feed.holder;

import android.view.ViewGroup;

import app.reader.android.core.ui.feed.holders.BaseViewHolder;
import app.reader.android.core.ui.feed.holders.BasicArticleViewHolder;
import app.reader.android.core.ui.feed.holders.CoverFlowArticleViewHolder;
import app.reader.android.core.ui.feed.holders.GuestArticleViewHolder;
import app.reader.android.core.ui.feed.holders.HeroArticleViewHolder;
import app.reader.android.core.ui.feed.holders.RegularArticleViewHolder;
import app.reader.android.core.ui.feed.holders.SportArticleViewHolder;

/**
 * Types outside those six, 105 included, reach the base factory, so the header, section, carousel
 * and placeholder rows it builds are shared with RssArticleFactory.
 */
public final class ArticleViewHolderFactory extends BaseViewHolderFactory {
    @Override
    public BaseViewHolder<?> createViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == 2) {
            BaseViewHolder<?> basicHolder = BasicArticleViewHolder.create(viewGroup);
            basicHolder.prepare();
            return basicHolder;
        } else if (viewType == 106) {
            BaseViewHolder<?> guestHolder = GuestArticleViewHolder.create(viewGroup);
            guestHolder.prepare();
            return guestHolder;
        } else if (viewType == 101) {
            BaseViewHolder<?> regularHolder = RegularArticleViewHolder.create(viewGroup);
            regularHolder.prepare();
            return regularHolder;
        } else if (viewType == 102) {
            BaseViewHolder<?> sportHolder = SportArticleViewHolder.create(viewGroup);
            sportHolder.prepare();
            return sportHolder;
        } else if (viewType == 104) {
            BaseViewHolder<?> coverFlowHolder = CoverFlowArticleViewHolder.create(viewGroup);
            coverFlowHolder.prepare();
            return coverFlowHolder;
        } else if (viewType != 103) {
            return super.createViewHolder(viewGroup, viewType);
        } else {
            BaseViewHolder<?> heroHolder = HeroArticleViewHolder.create(viewGroup);
            heroHolder.prepare();
            return heroHolder;
        }
    }
}
