/*
 * Loads the image from the intent's data URI, scales it to fit the screen minus a reserved height,
 * and lets the user crop it. On Done, a key of "1" stores the crop in the static resultBitmap and
 * starts GlitterTattoo. Any other key passes the crop to GlitterTattoo.instance through
 * BitmapCallbackListener. The launching intent must carry a "key" string extra.
 */
package com.torrolin.braces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crop.CropImageView;

import java.io.IOException;

public class CropActivity extends Activity {

    /**
     * Holds the crop handed to GlitterTattoo when key is "1"; being static, it keeps the last crop
     * until it is overwritten.
     */
    public static Bitmap resultBitmap;
    Bitmap image;
    CropImageView cropView;
    RelativeLayout headerLayout,contentLayout;
    Button doneButton;
    TextView titleText;
    Typeface titleTypeface;
    String key;
    BitmapCallbackListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);

        key=getIntent().getExtras().getString("key");
        // Only the callback path needs the listener; for key "1" it stays null.
        if(!key.equals("1"))
            listener=GlitterTattoo.instance;

        headerLayout=findViewById(R.id.header);
        contentLayout=findViewById(R.id.rel);
        cropView=findViewById(R.id.cropimage);
        doneButton=findViewById(R.id.done);
        titleText=findViewById(R.id.headertext);
        titleTypeface= Typeface.createFromAsset(getAssets(), "decorative.ttf");
        titleText.setTypeface(titleTypeface);

        // Pixels subtracted from the screen height before scaling, 102 when the intent gives no
        // "forcal" extra; a 1920-pixel-high screen then leaves 1818.
        int reservedHeight = getIntent().getIntExtra("forcal", 102);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int deviceWidth = metrics.widthPixels;
        int deviceHeight = metrics.heightPixels-reservedHeight;
        try {
            image= BitmapUtils.loadBitmap(getIntent().getData(), this);
            image= BitmapUtils.scaleBitmap(image, deviceWidth, deviceHeight);
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.picture_error), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        cropView.setImageBitmap(image);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                image =cropView.getCroppedImage();
                if(key.equals("1")) {
                    resultBitmap = image;
                    Intent intent = new Intent(CropActivity.this, GlitterTattoo.class);
                    startActivity(intent);
                    finish();
                }
                else
                {
                    listener.onImageCropped(image);
                    finish();
                }
            }
        });

    }


}
