/*
 * Asks the system content picker for one or more images, copies each pick into a private picked
 * folder and hands their paths to ChangeActivity through the static alselected list. onCreate
 * starts the picker at once with request code 1. onActivityResult copies only on RESULT_OK with
 * data, then starts ChangeActivity. It finishes itself in every case, so a cancel just closes the
 * screen.
 */
package com.lorsatro.lorsatro;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorsatro.lorsatro.util.Helper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Shared with ChangeActivity and the tests; cleared and refilled in pick order on every
     * successful pick.
     */
    public static ArrayList<String> alselected = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            File folder = new File(Helper.getPath(this), "picked");
            // Old picks go first so files from an earlier, larger pick can't linger, and because
            // Files.copy without REPLACE_EXISTING throws on an existing target.
            Helper.deleteFolder(folder);
            folder.mkdirs();
            alselected.clear();

            ClipData clipData = data.getClipData();
            // A single pick may come back only through getData with no ClipData, so that case
            // counts as one item.
            int count = clipData == null ? 1 : clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                Uri uri = clipData == null ? data.getData() : clipData.getItemAt(i).getUri();
                // Files are named photo0, photo1 and so on by index. A failed copy is logged and
                // skipped, so the list can end up shorter than count.
                File file = new File(folder, "photo" + i);
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    Files.copy(in, file.toPath());
                    alselected.add(file.getAbsolutePath());
                } catch (IOException e) {
                    Helper.showLog("GalleryActivity", e.toString());
                }
            }
            startActivity(new Intent(this, ChangeActivity.class));
        }
        finish();
    }
}
