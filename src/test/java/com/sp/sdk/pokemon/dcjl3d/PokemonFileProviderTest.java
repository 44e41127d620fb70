/*
 * Checks that the app's FileProvider, under the authority com.sp.sdk.pokemon.dcjl3d.fileprovider,
 * turns a file under getFilesDir() into a content URI whose path begins with files/. It also
 * checks that the content resolver reads the same bytes back through that URI.
 */
package com.sp.sdk.pokemon.dcjl3d;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PokemonFileProviderTest {
    @Test
    public void servesTheAppsFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "shots/shot.txt");
        MainActivityTest.write(file, "shot");
        Uri uri = FileProvider.getUriForFile(app, "com.sp.sdk.pokemon.dcjl3d.fileprovider", file);
        assertEquals("content://com.sp.sdk.pokemon.dcjl3d.fileprovider/files/shots/shot.txt", uri.toString());
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            assertEquals("shot", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
