package com.sysaVik.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap under a name in the app's private files and loads it back as a drawable.
 */
public class SaveBitmapUtil {

    public static void saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Null when nothing is saved under the name.
     */
    public static Drawable loadDrawable(Context context, String name) {
        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getPath());
        return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
    }
}
