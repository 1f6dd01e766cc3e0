/*
 * Converts a dp spacing into whole pixels once, at construction, and gives every cell that half on
 * all four sides. Two neighbouring cells are therefore the full spacing apart, while the grid's
 * outer edge gets only half.
 */
package com.WeltaRel.ILoveYouWallpaper;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

/** Puts the given spacing between the grid's cells: half of it on each side of a cell. */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private final int halfSpacing;

    public GridSpacingDecoration(Context context, float dp) {
        // The rounding is done once on the half. For example, at 1 px per dp, 4 dp gives 2 px per
        // side. 5 dp gives 2.5, which Math.round turns into 3, so neighbours end up 6 px apart
        // rather than 5.
        this.halfSpacing = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) / 2);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(halfSpacing, halfSpacing, halfSpacing, halfSpacing);
    }
}
