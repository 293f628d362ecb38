/*
 * Has MediaSaver copy files from app storage into the shared Images and Video collections through
 * the ContentResolver. It then checks the copied bytes, that each stream was closed, and the
 * inserted values. The shadow resolver numbers inserts from 1, so the image row gets id 1 and the
 * video row id 2. Each output stream is registered under its collection's uri with that id before
 * the copies run, and Init is run with the activity first.
 */
package com.ys.mediasaver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class MediaSaverTest {
    /** The media provider's file: the entry is complete once its stream is closed. */
    private static class Out extends ByteArrayOutputStream {
        /**
         * Set by close. ByteArrayOutputStream keeps its bytes after closing, so toByteArray still
         * reads what was copied.
         */
        boolean closed;

        @Override
        public void close() {
            closed = true;
        }
    }

    @Test
    public void copiesImagesAndVideosIntoTheirMediaStoreCollections() throws Exception {
        Host host = new Host();
        host.run("com.ys.mediasaver.MediaSaver.Init($activity)");
        ContentResolver resolver = host.activity().getContentResolver();
        File image = new File(host.activity().getFilesDir(), "a.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        File video = new File(host.activity().getFilesDir(), "b.mp4");
        Files.write(video.toPath(), new byte[]{4, 5});
        Out imageOut = new Out();
        Out videoOut = new Out();
        shadowOf(resolver).setNextDatabaseIdForInserts(1);
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), imageOut);
        shadowOf(resolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "2"), videoOut);

        // The file path is spliced into the statement as a quoted string. The second argument is
        // expected back as the inserted row's RELATIVE_PATH.
        host.run("com.ys.mediasaver.MediaSaver.CopyImagePublicDir(\"" + image + "\", \"DCIM/Game\")");
        host.run("com.ys.mediasaver.MediaSaver.CopyVideoPublicDir(\"" + video + "\", \"Movies\")");

        assertArrayEquals(new byte[]{1, 2, 3}, imageOut.toByteArray());
        assertArrayEquals(new byte[]{4, 5}, videoOut.toByteArray());
        assertTrue(imageOut.closed && videoOut.closed);
        // Insert statements are kept in call order, so index 0 is the image copy and index 1 the
        // video copy. image/png is the type expected for the .png file.
        ContentValues first = shadowOf(resolver).getInsertStatements().get(0).getContentValues();
        assertEquals("DCIM/Game", first.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", first.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        assertEquals("Movies", shadowOf(resolver).getInsertStatements().get(1).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
    }
}
