/*
 * Reads a folder's entries, orders them newest first by modification time, and keeps the regular
 * files whose extension marks them as image or video, and as the requested type when one is given.
 * Each kept file becomes a STATUS row with its path, name, file URI, kind and height-to-width
 * ratio. The ratio comes from decoding only an image's bounds or from a video's width and height
 * metadata, and any unknown size yields 1.
 */
package com.ixdavio.statussaver.phonemedia;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixdavio.statussaver.models.FragmentType;
import com.ixdavio.statussaver.models.STATUS;
import com.ixdavio.statussaver.models.Type;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Lists the image and video files of a folder as STATUS rows, newest first.
 */
class StatusFiles {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "mkv", "webm");

    /**
     * type null lists both images and videos; a missing folder gives an empty list.
     */
    static ArrayList<STATUS> list(File folder, Type type, FragmentType fragmentType) {
        ArrayList<STATUS> list = new ArrayList<>();
        // listFiles also gives null for a path that is not a directory or cannot be read.
        File[] files = folder.listFiles();
        if (files == null) {
            return list;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped so larger timestamps sort first, and Long.compare
                // avoids overflowing a subtraction of longs.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        for (File file : files) {
            Type fileType = typeOf(file);
            // Directories are skipped even when their name looks like media, e.g. a folder called
            // clip.mp4.
            if (file.isFile() && fileType != null && (type == null || type == fileType)) {
                STATUS status = new STATUS();
                status.setPath(file.getAbsolutePath());
                status.setName(file.getName());
                status.setImage(Uri.fromFile(file).toString());
                status.setType(fileType);
                status.setFragmentType(fragmentType);
                status.setRatio(fileType == Type.IMAGE ? imageRatio(file) : videoRatio(file));
                list.add(status);
            }
        }
        return list;
    }

    private static Type typeOf(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is tested, so a file named just mp4
        // counts as video. "A.JPG" becomes "jpg" under the root locale whatever the device
        // language.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (IMAGES.contains(extension)) {
            return Type.IMAGE;
        }
        if (VIDEOS.contains(extension)) {
            return Type.VIDEO;
        }
        return null;
    }

    private static float imageRatio(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only outWidth and outHeight are filled and no pixels are allocated; a file that fails to
        // decode leaves sizes that are not positive, so ratio gives 1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return ratio(options.outWidth, options.outHeight);
    }

    private static float videoRatio(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (width != null && height != null) {
                // parseInt throws NumberFormatException, a RuntimeException, on non-numeric
                // metadata, so that case also falls through to 1.
                return ratio(Integer.parseInt(width), Integer.parseInt(height));
            }
        } catch (RuntimeException e) {
            // setDataSource throws on a file it cannot read; the ratio is then unknown.
        } finally {
            // release() declares IOException on newer API levels.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1f;
    }

    /**
     * height / width, or 1 when the size is unknown.
     */
    private static float ratio(int width, int height) {
        // E.g. 40 wide and 60 high gives 1.5.
        return width > 0 && height > 0 ? (float) height / width : 1f;
    }
}
