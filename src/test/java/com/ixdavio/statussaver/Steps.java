package com.ixdavio.statussaver;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the screen tests share: status files where WhatsApp keeps them, and a bounded wait that
 * lets the app's threads and the fake clock run on.
 */
public class Steps {

    public static void until(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds: about 10 s of real time and 20 s of fake clock. The assert then
        // fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(condition.getAsBoolean());
    }

    public static File status(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        // The same folder that GetStatuses reads.
        folder.mkdirs();
        return new File(folder, name);
    }

    /** A small real image, PNG or JPEG by the name's extension. */
    public static File image(File file) throws Exception {
        // 40x60 gives StatusFiles a ratio of 60 / 40 = 1.5.
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any name not ending in ".png" is written as JPEG at quality 90.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    public static File video(File file) throws Exception {
        // Files.copy does not replace by default, so this throws if the file already exists.
        Files.copy(new File("stubs/backend/videos/sample1.mp4").toPath(), file.toPath());
        return file;
    }

    /** The row's view at that adapter position, after a layout pass. */
    public static View row(RecyclerView recyclerView, int position) {
        // Idling runs the pending layout. A position still not laid out gives a null holder and a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        return recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }
}
