/*
 * Implements an ItemTouchHelper callback that allows left swipes on notification rows and none on
 * category headers, drawing the swipe by moving only each row's foreground view and sliding in its
 * action view. The constructor attaches the callback to the given RecyclerView straight away.
 * Selecting a row sets margin_dx to BUTTON_WIDTH, which onChildDraw then adds to every dX before
 * clamping the foreground offset at -BUTTON_WIDTH. onSwiped only logs the position.
 */
package com.sysaVik.theme;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.sysaVik.R;

public class LockHomeSwipeHelper extends ItemTouchHelper.SimpleCallback {

    /**
     * Same sum as the adapter's ACTIONBUTTON_WIDTH: the action view width plus one item margin, in
     * pixels.
     */
    public final int BUTTON_WIDTH;
    public float margin_dx = 0;

    private RecyclerView recyclerView;
    String TAG = "ItemTouchHelper";

    public LockHomeSwipeHelper(Context context, RecyclerView recyclerView) {
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        BUTTON_WIDTH = context.getResources().getDimensionPixelSize(R.dimen.lock_home_notification_actionview_width) +
                context.getResources().getDimensionPixelSize(R.dimen.lock_home_margin_recycleitems);
        // Attaching here makes the callback active as soon as it is constructed.
        attachSwipe();

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Returning false means no row is ever moved by dragging.
        return false;
    }

    @Override
    public float getSwipeThreshold(RecyclerView.ViewHolder viewHolder) {
        // ItemTouchHelper reads this as a fraction of the RecyclerView's width: half of BUTTON_WIDTH
        // in pixels, for example 88 of a 1080 px list.
        return 0.5f * BUTTON_WIDTH / recyclerView.getWidth();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        int pos = viewHolder.getAdapterPosition();
        if(pos<0)
        {
            return;
        }
        Log.i(TAG,"onSwiped pos" + pos);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The cast relies on only notification rows being swiped, since getSwipeDirs returns 0 for
        // headers.
        LockHomeRecycleAdapter.NotiItemViewHolder vh = (LockHomeRecycleAdapter.NotiItemViewHolder) viewHolder;

        View foregroundView = vh.forgroundView;
        int pos = viewHolder.getAdapterPosition();
        getDefaultUIUtil().clearView(foregroundView);
        Log.i(TAG,"clearView pos" + pos);
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int swipeFlags = super.getSwipeDirs(recyclerView, viewHolder);
        // Returning 0 for headers keeps ItemTouchHelper from starting a swipe on them.
        if (viewHolder instanceof LockHomeRecycleAdapter.CategoryViewHolder) {
            return 0;
        }
        return swipeFlags;
    }


    @Override
    public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper passes null when the selection ends, so only a newly selected row is
        // handled here.
        if (viewHolder != null) {
            LockHomeRecycleAdapter.NotiItemViewHolder vh = (LockHomeRecycleAdapter.NotiItemViewHolder) viewHolder;
            View foregroundView = vh.forgroundView;
            getDefaultUIUtil().onSelected(foregroundView);

            // From here on, every onChildDraw shifts dX by BUTTON_WIDTH.
            margin_dx = BUTTON_WIDTH;
            Log.i("ItemTouchHelper","select  dX" + viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        if(pos<0)
        {
            return;
        }
        Log.i(TAG,"onChildDraw DX" + dX + " margin dx" + margin_dx);
        // With BUTTON_WIDTH 176, a raw dX of -50 becomes 126, which is not negative, so nothing is
        // drawn; the foreground only moves once the finger passes -176.
        dX = dX + margin_dx;
        LockHomeRecycleAdapter.NotiItemViewHolder vh = (LockHomeRecycleAdapter.NotiItemViewHolder) viewHolder;
        View foregroundView = vh.forgroundView;
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            Log.i(TAG,"onChildDraw State DX"+ dX);
            // Clamps the foreground offset so it never goes past -BUTTON_WIDTH; an adjusted dX of
            // -250 becomes -176.
            float childDx = Math.max(dX, -BUTTON_WIDTH);
            View actionView = vh.actionButton;
            if(childDx!= dX)
            {
                // Only when clamped, the action view's tag is set to childDx - BUTTON_WIDTH, for
                // example -176 - 176 = -352.
                actionView.setTag(childDx - BUTTON_WIDTH);
            }

            Log.i(TAG,"onChildDraw State ChildDX"+ childDx);
            if (dX < 0) {
                // As childDx goes from 0 to -BUTTON_WIDTH, alpha rises from 0 to 1 and the action
                // view's translation falls from BUTTON_WIDTH to 0; childDx -88 gives alpha 0.5 and
                // translation 88.
                float alpha = Math.abs(childDx )*1.0f/BUTTON_WIDTH;
                getDefaultUIUtil().onDraw(c, recyclerView, foregroundView, childDx, dY, actionState, isCurrentlyActive);
                actionView.setTranslationX(childDx + BUTTON_WIDTH);
                actionView.invalidate();
                actionView.setAlpha(alpha);
                actionView.findViewById(R.id.lock_home_notification_viewaction).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(v.getContext(), "CLICK", Toast.LENGTH_LONG).show();
                    }
                });
            }
            else
            {
                Log.i(TAG,"else%%%%%%%%%" + dX );
            }
        }
    }

    /**
     * Each call creates a new ItemTouchHelper for this callback and the stored RecyclerView.
     */
    public void attachSwipe() {
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(this);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }
}
