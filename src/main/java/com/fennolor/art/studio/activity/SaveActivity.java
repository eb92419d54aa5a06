/*
 * Displays a saved image and its file path, decoding the file named by the "imagePath" intent
 * extra through BitmapLoader.
 */
package com.fennolor.art.studio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.util.image.BitmapLoader;

/** Shows the picture the editor has just saved, from the "imagePath" extra. */
public class SaveActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save);
        String path = getIntent().getStringExtra("imagePath");
        // The longer screen side is the size passed to the decoder, so the picture is sized for
        // either orientation; for example, a 1080x1920 screen decodes at 1920.
        int size = Math.max(getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        ((ImageView) findViewById(R.id.imv_save_image)).setImageBitmap(BitmapLoader.decode(path, size));
        ((TextView) findViewById(R.id.txt_save_path)).setText(path);
    }
}
