/*
 * Lists the image files in the "wps" assets folder, decodes each one at half size into a drawable,
 * and shows them in a three-column grid. The name list and the drawable list are filled in the
 * same order, so one adapter position indexes both. A tap sends the file name at that position to
 * PreviewWallpaperActivity. The decoded bitmaps are recycled when the activity is destroyed.
 */
package com.sysaVik.wallpapersetting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysaVik.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class ChooseWallpaperActivity extends AppCompatActivity implements ChooseWallAdapter.ItemClickListener{
    private RecyclerView wallpaper_recyclerView;
    private TextView wallpaper_cancel_textView;
    private ArrayList<Drawable> listWall = new ArrayList<>();
    private ChooseWallAdapter mChooseWallAdapter;
    private  ArrayList<String> listImages;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * Getting the file names from assets
         */

        String[] list = new String[0];
        // If listing fails, list stays the empty array, so the grid simply shows no items.
        try {
            list = getAssets().list("wps");
        } catch (IOException e) {
            e.printStackTrace();
        }
        listImages = new ArrayList<>(Arrays.asList(list));

        /**
         * Decoding each asset image into a drawable for the adapter
         */

        for (int i = 0; i < listImages.size() ; i++) {
            InputStream image = null;

            // If opening fails, image stays null and the decode below gets a null stream.
            try {
                image = getAssets().open("wps/" + listImages.get(i));
            } catch (IOException e) {
                e.printStackTrace();
            }

            //SubsampleData
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so a 1080x1920 image decodes as 540x960, a
            // quarter of the pixels, which is enough for a grid thumbnail.
            options.inSampleSize = 2;

            Bitmap bitmap = BitmapFactory.decodeStream(image, null, options);
            if (image != null) {
                try {
                    image.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Drawable drawable = new BitmapDrawable(this.getResources(), bitmap);
            // A drawable is added for every name, even when decoding fails, so listWall stays
            // index-aligned with listImages.
            listWall.add(drawable);
        }

        setContentView(R.layout.activity_choose_apple_wall);
        //Close new activity
        wallpaper_cancel_textView = findViewById(R.id.wallpaper_cancel_textView);
        wallpaper_cancel_textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The adapter keeps this same list, so later changes to listWall reach the grid.
        mChooseWallAdapter = new ChooseWallAdapter(this,listWall);
        mChooseWallAdapter.setClickListener(this);
        wallpaper_recyclerView = findViewById(R.id.wallpaper_recyclerView);
        int numberOfColumns = 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,numberOfColumns);
        // The standard margin dimension, converted to pixels, is used as the gap around each cell.
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.activity_margin_standard);
        wallpaper_recyclerView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        wallpaper_recyclerView.setLayoutManager(gridLayoutManager);
        wallpaper_recyclerView.setAdapter(mChooseWallAdapter);


    }

    /**
     *
     * @param view view object
     * @param position on click position
     * Start new intent and send image name to the next activity
     */
    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(ChooseWallpaperActivity.this,PreviewWallpaperActivity.class);
        // Only the file name is passed, and the preview reopens the asset from it; this relies on
        // the position matching listImages.
        intent.putExtra("image",listImages.get(position));

        startActivity(intent);

    }
    /**
     * Adds the same gap to the left, right and bottom of every cell, and a top gap only to the
     * first row.
     */
    public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

        private int space;
        public  SpacesItemDecoration(int spaces){
            this.space = spaces;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;

            // With three columns, layout positions 0 to 2 form the first row. Position 4 gets a
            // top of 0 because the cell above it already supplies its bottom gap.
            if(parent.getChildLayoutPosition(view) <= 2){
                outRect.top = space;
            }else {
                outRect.top = 0;
            }


        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the bitmaps decoded in onCreate once the screen is gone.
        recycleDrawable();
    }

    /**
     * Recycle bitmap
     */
    public void recycleDrawable() {
       try {

           // Every entry was created as a BitmapDrawable in onCreate, so the cast in the loop
           // holds.
           if (listWall != null) {
               for (Drawable d : listWall) {
                   ((BitmapDrawable) d).getBitmap().recycle();
               }
           }
       }catch (Exception e){

       }
    }
}
