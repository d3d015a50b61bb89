package com.sysaVik.wallpapersetting;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.sysaVik.R;

import java.util.List;

public class ChooseWallAdapter extends RecyclerView.Adapter<ChooseWallAdapter.ViewHolder> {

    private List<Drawable> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context mContext;



    // data is passed into the constructor
    ChooseWallAdapter(Context context, List<Drawable> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        mContext = context;

    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.wallpaper_row, parent, false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Three cells per row, each a third of the screen width less 25 px for spacing and a
        // quarter of the screen height tall; on a 1080x1920 screen that is 335x480 px.
        int width = displayMetrics.widthPixels / 3 - 25;
        int height = (displayMetrics.heightPixels) / 4;
        view.getLayoutParams().width=width;
        view.getLayoutParams().height=height;
        return new ViewHolder(view);
    }

    // binds the data to the ImageView in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Drawable wallpaper = mData.get(position);
        Glide.with(mContext)
                .load(wallpaper)
                .thumbnail()
                .into(holder.myWall);
    }

    // total number of items
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView myWall;

        ViewHolder(View itemView) {
            super(itemView);
            myWall = itemView.findViewById(R.id.wallpaper_item_imageView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks are dropped when no listener is set. The position can be
            // RecyclerView.NO_POSITION (-1) while the item is being removed or laid out, and it is
            // passed on unchanged.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    Drawable getItem(int id) {
        return mData.get(id);
    }

    // allows clicks events to be caught
    void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
