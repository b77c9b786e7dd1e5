/*
 * Feeds a RecyclerView with a few fixed cards followed by one tile per row of a MediaStore cursor.
 * A sorted map from adapter position to view type marks where the cards sit: the intro card is at
 * 0 from construction on, and the optional no-permission card goes at 1. Every other position is a
 * gallery tile whose cursor row is the position minus the number of cards at lower positions.
 * swapCursor installs a cursor, caches its column indexes and hooks observers that trigger a
 * redraw. Tiles are bound only once setMaximumColumnWidth has supplied a non-zero width, and
 * clicks go to the two callbacks given at construction.
 */
package com.dratetia.pixelot.views;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratetia.pixelot.BlurApplication;
import com.dratetia.pixelot.R;
import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = BlurApplication.TAG + "/GalleryAdapter";

    private static final int TYPE_INTRO = 0;
    private static final int TYPE_GALLERY = 1;
    private static final int TYPE_NO_PERMISSION = 2;

    /**
     * Tracks whether the current cursor can be read: its onChanged and onInvalidated set
     * mDataIsValid, so counts and binds skip a cursor that has been deactivated.
     */
    private final CursorDataSetObserver mDataSetObserver = new CursorDataSetObserver();
    /**
     * The no-argument Handler is tied to the looper of the thread that creates the adapter, so
     * content-change callbacks run there.
     */
    private final CursorContentObserver mContentObserver = new CursorContentObserver(new Handler());

    private Cursor mCursor;

    /**
     * Looked up in swapCursor and meaningful only for the cursor currently held in mCursor.
     */
    private int mIdColumnIndex;
    private int mTitleColumnIndex;
    private int mLastModifiedColumnIndex;

    /**
     * Side length in pixels of the square each thumbnail is fitted into; while it is zero, gallery
     * tiles are left unbound.
     */
    private int mMaximumColumnWidth;
    private boolean mDataIsValid;

    /**
     * Keys are adapter positions of cards and values their view type; key order lets headMap count
     * the cards above a position. Example: with {0: intro, 1: no-permission}, position 5 reads
     * cursor row 5 - 2 = 3.
     */
    private final SortedMap<Integer, Integer> mCardTypesByPosition = new TreeMap<>();

    private final OnGalleryItemClicked mOnGalleryItemClicked;
    private final OnActionItemClicked mOnActionItemClicked;

    /**
     * Set on the first tile tap and never cleared in this class, so later taps don't reach the
     * callback.
     */
    private boolean mUserClickedAnImage;

    public GalleryAdapter(OnGalleryItemClicked onGalleryItemClicked, OnActionItemClicked onActionItemClicked) {
        mOnGalleryItemClicked = onGalleryItemClicked;
        mOnActionItemClicked = onActionItemClicked;
        mCardTypesByPosition.put(0, TYPE_INTRO);
    }

    /**
     * With add true the no-permission card is put at position 1, replacing whatever card is there;
     * with false every no-permission entry is dropped. Either way the whole list is redrawn.
     */
    public void addNoPermissionCard(boolean add) {
        if (add) {
            mCardTypesByPosition.put(1, TYPE_NO_PERMISSION);
        } else {
            Iterator<Integer> iterator = mCardTypesByPosition.keySet().iterator();
            while (iterator.hasNext()) {
                int key = iterator.next();
                if (mCardTypesByPosition.get(key) == TYPE_NO_PERMISSION) {
                    // Removing through the iterator rather than the map keeps the loop valid while
                    // the key set changes.
                    iterator.remove();
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == TYPE_INTRO) {
            View v = inflater.inflate(R.layout.action_card, parent, false);
            holder = new IntroViewHolder(v);
            ((IntroViewHolder) holder).gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionItemClicked.onExternalGalleryClicked();
                }
            });
        } else if (viewType == TYPE_GALLERY) {
            View v = inflater.inflate(R.layout.gallery_item, parent, false);
            final GalleryItemViewHolder vh = new GalleryItemViewHolder(v);
            vh.imageWidth = parent.getWidth();
            vh.touch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's entry is read at tap time, so a recycled holder reports
                    // whatever item it was last bound to.
                    if (!mUserClickedAnImage) {
                        mUserClickedAnImage = true;
                        mOnGalleryItemClicked.onGalleryItemClicked(vh.entry.uri, vh.entry.title);
                    }
                }
            });
            holder = vh;
        } else if (viewType == TYPE_NO_PERMISSION) {
            View v = inflater.inflate(R.layout.no_permission, parent, false);
            holder = new NoPermissionViewHolder(v);

            ((NoPermissionViewHolder) holder).permissionRetry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnActionItemClicked.onRetryPermissionClicked();
                }
            });
        } else {
            // Only the three types that getItemViewType returns can reach here.
            throw new IllegalStateException("unexpected view type: " + viewType);
        }

        return holder;
    }

    @Override
    public int getItemCount() {
        if (mDataIsValid && mCursor != null) {
            // Cursor rows plus cards: 10 rows and 2 cards give 12. Without a valid cursor, only
            // the cards are counted.
            return mCursor.getCount() + mCardTypesByPosition.size();
        }
        return mCardTypesByPosition.size();
    }

    @Override
    public long getItemId(int position) {
        long itemId;
        if (mCardTypesByPosition.containsKey(position)) {
            // Cards get the negated position as their id, so the intro card is 0 and the
            // no-permission card is -1.
            itemId = -position;
        } else { // it's a media item
            int nonGalleryItemsAbovePosition = mCardTypesByPosition.headMap(position).size();
            if (mDataIsValid && mCursor != null) {
                mCursor.moveToPosition(position - nonGalleryItemsAbovePosition);
                itemId = mCursor.getLong(mIdColumnIndex);
            } else {
                // A media position with no readable cursor gets id 0.
                itemId = 0;
            }
        }
        return itemId;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position not in the map is a gallery tile.
        return mCardTypesByPosition.containsKey(position) ? mCardTypesByPosition.get(position) : TYPE_GALLERY;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (mCardTypesByPosition.containsKey(position)) {
            int viewType = mCardTypesByPosition.get(position);
            // Cards need no binding; returning here keeps them from being mapped to cursor rows.
            if (viewType == TYPE_INTRO) { // noinspection UnnecessaryReturnStatement
                return;
            } else if (viewType == TYPE_NO_PERMISSION) { // noinspection UnnecessaryReturnStatement
                return;
            }
        }
        int nonGalleryItemsAbovePosition = mCardTypesByPosition.headMap(position).size();
        // moveToPosition returns false for a row outside the cursor, which falls through to the
        // log.
        if (mDataIsValid && mCursor.moveToPosition(position - nonGalleryItemsAbovePosition)) {
            // Unbound tiles are filled later, because setMaximumColumnWidth triggers a full rebind
            // once the width is known.
            if (mMaximumColumnWidth != 0) {
                String id = mCursor.getString(mIdColumnIndex);
                // The same URI is drawn here and handed to the click callback through entry.
                Uri uri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), id);
                final GalleryItemViewHolder holder = (GalleryItemViewHolder) baseHolder;
                // RGB_565 uses 2 bytes per pixel with no alpha. centerInside keeps the aspect
                // ratio within the square, so with a 540 px column a 4000x3000 photo is decoded at
                // 540x405.
                Picasso.with(holder.image.getContext())
                        .load(uri)
                        .config(Bitmap.Config.RGB_565)
                        .resize(mMaximumColumnWidth, mMaximumColumnWidth)
                        .centerInside()
                        .into(holder.image);

                // DATE_MODIFIED is in seconds, hence the conversion to milliseconds. The
                // one-minute resolution gives text such as "5 minutes ago" rather than seconds.
                CharSequence lastModifiedFormatted = DateUtils.getRelativeTimeSpanString(mCursor.getLong(mLastModifiedColumnIndex) * DateUtils.SECOND_IN_MILLIS,
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS);
                holder.lastModified.setText(lastModifiedFormatted);

                holder.entry.uri = uri;
                holder.entry.title = mCursor.getString(mTitleColumnIndex);
            }
        } else {
            Log.d(TAG, "unexpectedly called onbindviewholder before data valid, for out of bounds index: " + position);
        }
    }

    /**
     * The adapter owns the cursor it holds: the previous one is unhooked and closed before being
     * replaced. Passing null marks the data invalid, leaving only the cards.
     */
    public void swapCursor(Cursor newCursor) {
        if (mCursor != null) {
            mCursor.unregisterDataSetObserver(mDataSetObserver);
            mCursor.unregisterContentObserver(mContentObserver);
            mCursor.close();
        }

        mCursor = newCursor;

        if (mCursor != null) {
            mCursor.registerDataSetObserver(mDataSetObserver);
            mCursor.registerContentObserver(mContentObserver);
            // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks any of
            // these columns.
            mIdColumnIndex = mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
            mTitleColumnIndex = mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
            mLastModifiedColumnIndex = mCursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_MODIFIED);
            mDataIsValid = true;
            notifyDataSetChanged();
        } else {
            mDataIsValid = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Rebinding everything lets tiles that were skipped while the width was zero get their images.
     */
    public void setMaximumColumnWidth(int maximumColumnWidth) {
        mMaximumColumnWidth = maximumColumnWidth;
        notifyDataSetChanged();
    }

    /**
     * Receives the content URI and display name of the tapped tile.
     */
    public interface OnGalleryItemClicked {
        void onGalleryItemClicked(Uri uri, String title);
    }

    /**
     * Receives taps on the intro card's gallery button and the no-permission card's retry button.
     */
    public interface OnActionItemClicked {
        void onExternalGalleryClicked();
        void onRetryPermissionClicked();
    }

    private class CursorDataSetObserver extends DataSetObserver {
        @Override public void onChanged() {
            super.onChanged();
            // onChanged marks the cursor readable again and onInvalidated marks it unreadable;
            // both redraw.
            mDataIsValid = true;
            notifyDataSetChanged();
        }

        @Override public void onInvalidated() {
            super.onInvalidated();
            mDataIsValid = false;
            notifyDataSetChanged();
        }
    }

    private class CursorContentObserver extends ContentObserver {

        public CursorContentObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Only asks for a redraw from the current cursor and leaves mDataIsValid as it is.
            notifyDataSetChanged();
        }

    }

    public static class NoPermissionViewHolder extends RecyclerView.ViewHolder {
        Button permissionRetry;

        public NoPermissionViewHolder(View itemView) {
            super(itemView);
            permissionRetry = itemView.findViewById(R.id.permissionRetry);
        }
    }

    public static class IntroViewHolder extends RecyclerView.ViewHolder {
        Button gallery;

        public IntroViewHolder(View itemView) {
            super(itemView);
            gallery = itemView.findViewById(R.id.gallery);
        }
    }

    public static class GalleryItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        View touch;
        TextView lastModified;
        int imageWidth;
        /**
         * Filled in onBindViewHolder and read by the tile's click listener.
         */
        final Entry entry;

        public GalleryItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            touch = itemView.findViewById(R.id.touch);
            lastModified = itemView.findViewById(R.id.lastModified);
            entry = new Entry();
        }
    }

    /**
     * URI and title of the item a tile is currently showing.
     */
    public static class Entry {
        Uri uri;
        String title;
    }

}
