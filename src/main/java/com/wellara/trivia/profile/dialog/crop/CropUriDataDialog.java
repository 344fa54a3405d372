/*
 * Full-screen dialog that previews an image from a content Uri and saves it as a JPEG in the cache
 * directory. setCoverType must be called before setImageUri, because the crop is applied at decode
 * time. setImageUri decodes a subsampled copy, optionally center-crops it square and scales it so
 * neither side exceeds MAX_SIDE. On confirm, onClick writes the file, posts a PortraitSelectEvent
 * and dismisses the dialogs in DialogHolder.dialogs.
 */
package com.wellara.trivia.profile.dialog.crop;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellara.trivia.R;
import com.wellara.trivia.profile.dialog.DialogHolder;
import com.wellara.trivia.profile.event.PortraitSelectEvent;
import com.wellara.trivia.util.toast.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * 裁剪弹窗：预览图片，确定后按类型裁剪（3 = 头像，取中间的正方形），存到缓存目录，
 * 再发 PortraitSelectEvent（文件路径）并关掉选图弹窗
 */
public class CropUriDataDialog extends Dialog implements View.OnClickListener {
    /**
     * Upper bound in pixels for the longer side of the stored image, used both for subsampling and
     * for final scaling.
     */
    private static final int MAX_SIDE = 640;

    private int coverType;
    /**
     * Null until setImageUri decodes successfully; confirm refuses to save while it is null.
     */
    private Bitmap cropped;
    private ImageView imageView;
    private TextView okButton;

    public CropUriDataDialog(Context context) {
        super(context, R.style.Dialog_Fullscreen);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        root.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(context);
        TextView cancelButton = addButton(bar, "取消");
        okButton = addButton(bar, "确定");
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        setContentView(root);
    }

    private TextView addButton(LinearLayout bar, String text) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        button.setPadding(0, 40, 0, 40);
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setCoverType(int coverType) {
        this.coverType = coverType;
    }

    public void setImageUri(Uri uri) {
        Bitmap source = decode(uri);
        if (source == null) {
            return;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        // Example: a 1000x750 decode gives side 750 and x offset (1000-750)/2 = 125, with y offset
        // 0.
        if (coverType == 3) {
            int side = Math.min(width, height);
            source = Bitmap.createBitmap(source, (width - side) / 2, (height - side) / 2, side, side);
            width = height = side;
        }
        // Scale is capped at 1, so small images are never enlarged; 750x750 gives 640/750 ≈ 0.853,
        // ending at 640x640.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        // Math.max(1, ...) keeps each dimension at least 1, because createScaledBitmap rejects
        // zero sizes.
        cropped = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        imageView.setImageBitmap(cropped);
    }

    /**
     * Decodes in two passes, bounds first and then pixels. Because each pass consumes a stream,
     * readBitmap reopens the Uri each time.
     */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            readBitmap(uri, options);
            options.inSampleSize = 1;
            // Doubles the sample size while the halved longer side is still at least MAX_SIDE. A
            // 4000x3000 source stops at 4, because 4000/8 = 500 < 640, and decodes to about
            // 1000x750.
            while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return readBitmap(uri, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap readBitmap(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContext().getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // openInputStream may return null, so close is guarded.
            if (in != null) {
                in.close();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Every click path except the two early returns ends in dismiss, so cancel just closes
        // this dialog.
        if (v == okButton) {
            if (cropped == null) {
                ToastHelper.showText("图片不存在");
                return;
            }
            // A timestamped name keeps earlier crops from being overwritten.
            File file = new File(getContext().getCacheDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                // On a write failure, the dialog stays open and nothing is posted.
                ToastHelper.showText(e.toString());
                return;
            }
            EventBus.getDefault().post(new PortraitSelectEvent(file.getAbsolutePath()));
            // 选图流程的其它弹窗一并关掉
            for (Dialog dialog : new ArrayList<>(DialogHolder.dialogs)) {
                // Loops over a copy, so the loop is not broken if dismissing a dialog removes it
                // from the stack.
                dialog.dismiss();
            }
        }
        dismiss();
    }
}
