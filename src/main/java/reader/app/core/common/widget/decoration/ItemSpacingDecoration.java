/*
 * Gives every row the same 4 dp margin on all four sides, converted to pixels on each call, so
 * neighbouring rows end up 8 dp apart.
 */
package reader.app.core.common.widget.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.account.api.AccountApi;

/** A small gap around each row. */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int gap = AccountApi.dpToPx(4);
        outRect.set(gap, gap, gap, gap);
    }
}
