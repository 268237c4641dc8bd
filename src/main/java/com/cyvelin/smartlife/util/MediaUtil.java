/*
 * Reads the music rows of the shared audio MediaStore into Mp3Info objects, decodes a track's or
 * album's cover into a Bitmap with an optional fallback picture, and turns millisecond lengths
 * into minute:second text. Only the track listing needs an instance, since it uses the stored
 * Context; the other two are static.
 */
package com.cyvelin.smartlife.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.Mp3Info;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Local music: lists the device's music tracks from MediaStore, loads album art and formats
 * play times.
 */
public class MediaUtil {
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

    private Context context;

    public MediaUtil(Context context) {
        this.context = context;
    }

    /**
     * Every track MediaStore marks as music, in title order; an empty list when there are none.
     */
    public ArrayList<Mp3Info> getMp3Infos() {
        ArrayList<Mp3Info> mp3Infos = new ArrayList<>();
        // The selection keeps rows whose IS_MUSIC column is not 0, so audio the store does not
        // flag as music is left out.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
        // query returns null when the provider cannot be reached, so an empty list comes back
        // instead of failing.
        if (cursor == null) {
            return mp3Infos;
        }
        try {
            while (cursor.moveToNext()) {
                Mp3Info mp3Info = new Mp3Info();
                mp3Info.setId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID)));
                mp3Info.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
                mp3Info.setArtist(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
                mp3Info.setAlbumId(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
                mp3Info.setDuration(cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION)));
                mp3Info.setUrl(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
                mp3Infos.add(mp3Info);
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a column throws.
            cursor.close();
        }
        return mp3Infos;
    }

    /**
     * Milliseconds as "mm:ss", e.g. 185000 gives "03:05".
     */
    public static String formatTime(long time) {
        // Only whole seconds count, so 185999 ms still gives 185 s; minutes are not folded into
        // hours, so 3723000 ms gives "62:03".
        long seconds = time / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The album art of a track, or of its album when albumId is set; null (or the default image
     * when allowDefault) when there is none. small asks for a reduced image.
     */
    public static Bitmap getArtwork(Context context, long songId, long albumId, boolean allowDefault, boolean small) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 4 decodes every fourth pixel in each direction, a sixteenth of the pixels;
        // the same options also shrink the fallback picture.
        options.inSampleSize = small ? 4 : 1;
        ContentResolver resolver = context.getContentResolver();
        // A negative albumId selects the per-song art address built from songId; 0 or more uses
        // the album art table, e.g. albumId 7 appends /7 to ALBUM_ART_URI.
        Uri uri = albumId < 0
                ? Uri.parse("content://media/external/audio/media/" + songId + "/albumart")
                : ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
        ParcelFileDescriptor pfd = null;
        try {
            pfd = resolver.openFileDescriptor(uri, "r");
            if (pfd != null) {
                FileDescriptor fd = pfd.getFileDescriptor();
                bitmap = BitmapFactory.decodeFileDescriptor(fd, null, options);
            }
        } catch (Exception e) {
            // Any failure, such as a track without an art file, ends as null so the fallback below
            // can apply.
            bitmap = null;
        } finally {
            try {
                if (pfd != null) pfd.close();
            } catch (Exception ignored) {
            }
        }
        if (bitmap == null && allowDefault) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.touxiang2, options);
        }
        return bitmap;
    }
}
