/*
 * Reads the "uri" extra in onCreate and decodes and crops it before any view is set up, closing at
 * once with a toast when that fails. cropImage reads the picture twice through decode: first a
 * bounds-only pass to choose a power-of-two sample size, then a real decode, and the centre square
 * is cut out at ICON_SIZE. The result is kept in a field that initView shows and onClick returns.
 */
package com.rallador.flemwifi.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rallador.flemwifi.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crops the picture under the "uri" extra (a file from the camera or content from the gallery) to
 * its centre square, shown as a small icon. OK returns it in a Bundle under "obj", with the Bitmap
 * under "bitmap"; Cancel returns no data.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {

    /** Side in pixels of the returned icon; kept small because it travels in the result Intent. */
    private static final int ICON_SIZE = 120;

    /**
     * Never null once initView runs, because onCreate finishes early when the crop fails.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMContentView(R.layout.layout_crop_image);
        Uri uri = getIntent().getParcelableExtra("uri");
        // A missing extra is handled the same way as an unreadable picture.
        bitmap = uri != null ? cropImage(uri) : null;
        if (bitmap == null) {
            showShortToast(R.string.tip_load_image_failed);
            finish();
            // Returning here keeps initView from running with a null bitmap.
            return;
        }
        initView();
    }

    @Override
    public void initView() {
        setTitleText(R.string.label_crop_image);
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(bitmap);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("bitmap", bitmap);
            // The Bitmap is nested one level down: the caller reads the Bundle under "obj", then
            // "bitmap" from it.
            setResult(RESULT_OK, new Intent().putExtra("obj", bundle));
        }
        // Any other button finishes without setResult, so the caller gets RESULT_CANCELED and no
        // data.
        finish();
    }

    /**
     * Decodes the picture scaled down by a power of two while its short side stays at least
     * ICON_SIZE, then takes the centre square at ICON_SIZE. Returns null when it cannot be read.
     */
    private Bitmap cropImage(Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Only outWidth and outHeight are filled here; when nothing can be read they stay at zero
        // or below, which the check after this catches.
        decode(uri, options);
        int side = Math.min(options.outWidth, options.outHeight);
        if (side <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // Doubles while the halved short side still reaches ICON_SIZE. For a 1000 x 3000 picture:
        // 500, 250 and 125 pass, giving 8; 62 fails, so the decode is about 125 x 375.
        while (side / (options.inSampleSize * 2) >= ICON_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap source = decode(uri, options);
        // extractThumbnail scales until the short side fills 120 px and keeps the centre square.
        return source != null ? ThumbnailUtils.extractThumbnail(source, ICON_SIZE, ICON_SIZE) : null;
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) {
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // An IOException, including a file that cannot be opened, is caught below and gives
            // null.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
