/*
 * Draws divider drawables between the cells of a grid RecyclerView and reserves room for them.
 * getItemOffsets leaves space to the right of and below each item, dropping one side for items
 * that end a span line. onDraw walks the attached children and paints right and bottom strips
 * under the same rules, and each strip is sized from the child's bounds and margins. The parent
 * must use a GridLayoutManager, otherwise the casts throw.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garlevel.loan.credit.R;

public class BankSupportDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public BankSupportDividerDecoration(Context context) {
        mDivider = context.getDrawable(R.drawable.credit_support_bank_divider);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        int spanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager)parent.getLayoutManager()).getOrientation();
        // This is the number of items in the last, partial line; 7 children with 3 spans gives 1.
        // Zero means the last line is full and becomes spanCount below, so 6 children with 3 spans
        // gives 3.
        int tailItemSpan = childCount % spanCount;

        for (int i=0; i<childCount; i++) {
            boolean drawRightDivider = true;
            boolean drawBottomDivider = true;
            // In a vertical grid, every spanCount-th child (i = 2, 5, ... for 3 spans) closes a
            // row and gets no right divider.
            if (orientation == GridLayoutManager.VERTICAL && (i + 1)%spanCount == 0) {
                drawRightDivider = false;
            }
            if (orientation == GridLayoutManager.HORIZONTAL && (i + 1)%spanCount == 0) {
                drawBottomDivider = false;
            }
            if (tailItemSpan == 0) {
                tailItemSpan = spanCount;
            }
            // In a horizontal grid, the final tailItemSpan children form the last column and get
            // no right divider; with 6 children and 3 spans, that is children 3 to 5.
            if (orientation == GridLayoutManager.HORIZONTAL && i >= childCount - tailItemSpan) {
                drawRightDivider = false;
            }

            if (drawBottomDivider) {
                drawBottomDivider(c, parent, i);
            }
            if (drawRightDivider) {
                drawRightDivider(c, parent, i);

            }
        }
    }

    private void drawRightDivider(Canvas c, RecyclerView parent, int i) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getTop()-layoutParams.topMargin;
        // The right strip extends down by the divider height so it meets the bottom strip at the
        // cell's corner.
        int bottom = child.getBottom()+layoutParams.bottomMargin+mDivider.getIntrinsicHeight();
        int left = child.getRight()+layoutParams.rightMargin;
        int right = left + mDivider.getIntrinsicWidth();
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(c);
    }

    private void drawBottomDivider(Canvas c, RecyclerView parent, int i) {
        View child = parent.getChildAt(i);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
        int top = child.getBottom()+layoutParams.bottomMargin;
        int bottom = top + mDivider.getIntrinsicHeight();
        int left = child.getLeft()-layoutParams.leftMargin;
        int right = child.getRight()+layoutParams.rightMargin+mDivider.getIntrinsicWidth();
        mDivider.setBounds(left, top, right, bottom);
        mDivider.draw(c);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanCount = ((GridLayoutManager)parent.getLayoutManager()).getSpanCount();
        int orientation = ((GridLayoutManager)parent.getLayoutManager()).getOrientation();
        // This is the adapter layout position, whereas onDraw counts by child index among the
        // attached views.
        int currentItem = parent.getChildLayoutPosition(view);
        // An item closing a span line keeps only the offset facing away from its line: bottom only
        // in a vertical grid, right only in a horizontal one. With 3 spans, position 2 is such an
        // item.
        if (orientation == GridLayoutManager.VERTICAL && (currentItem+1)%spanCount == 0) {
            outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
        } else if (orientation == GridLayoutManager.HORIZONTAL && (currentItem+1)%spanCount == 0) {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
        }
        else {
            outRect.set(0, 0, mDivider.getIntrinsicWidth(), mDivider.getIntrinsicHeight());
        }
    }
}
