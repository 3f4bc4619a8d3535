/*
 * Feeds a grid of photo tiles, decoding each image file from its path at a size reduced to fit the
 * tile. DynamicGridView reads columnCount to set its columns, and it edits items directly while
 * dragging.
 */
package com.lorsatro.lorsatro.dynGrid;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

// Keeps its own copy of the paths, which DynamicGridView reorders.
public class CheeseDynamicAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> items;
    int columnCount;

    public CheeseDynamicAdapter(Context context, List<String> items, int columnCount) {
        this.context = context;
        this.items = new ArrayList<>(items);
        this.columnCount = columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a reorder an id follows the slot, not the photo.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = convertView == null ? new ImageView(context) : (ImageView) convertView;
        // Row height is the screen width over the column count, e.g. 1080 px over 2 columns gives
        // 540 px rows; the width fills the column.
        int size = context.getResources().getDisplayMetrics().widthPixels / columnCount;
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // A first pass reads only the bounds. The sample size is the shorter side over the tile
        // size: a 3000x2000 photo in a 540 px tile gives 2000 / 540 = 3, which the decoder rounds
        // down to a power of two, 2. Small images clamp to 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(items.get(position), options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / size);
        options.inJustDecodeBounds = false;
        // A file that won't decode gives a null bitmap here, leaving the tile empty.
        view.setImageBitmap(BitmapFactory.decodeFile(items.get(position), options));
        return view;
    }
}
