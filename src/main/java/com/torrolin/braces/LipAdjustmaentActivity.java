/*
 * Lets the user reshape one sticker from the shared collage over the shared photo by dragging
 * control points of a 5 by 3 bitmap mesh, or erase parts of it with finger strokes that support
 * undo and redo, then returns the cropped result. onCreate reads the sticker index, scales the
 * layout around the sticker centre and builds a LipDrawView. That view warps the sticker with
 * drawBitmapMesh into an offscreen bitmap and paints erase strokes into the same bitmap with a
 * CLEAR paint. Leaving erase mode, or pressing compare while erasing, bakes the current look into
 * a new base bitmap through cropImage. Done crops the layout's drawing cache to the bounding box
 * of the mesh points, passes it to onTattooAdjusted and finishes. The nested view reads the static
 * position, zoom and eraserSeekBar fields, and the activity changes the view's mode flags
 * directly.
 */
package com.torrolin.braces;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Three flags drive the screen: zoomMode passes touches to the layout instead of the mesh view,
 * adjustMode chooses between dragging handles and erasing, and drawEnabled records whether erase
 * mode was ever entered.
 */
public class LipAdjustmaentActivity extends Activity {

	/**
	 * Index of the sticker in the collage lists. It is static so the static nested view can read
	 * it in its constructor. If the intent has no extras, the previous value is kept.
	 */
	static int position;
	/**
	 * Integer magnification for the root layout, which is scaled by zoom / 1.5. Handle radius and
	 * touch slop are divided by the same factor so they keep roughly the same on-screen size.
	 */
	static int zoom;
	RelativeLayout drawingLayout;
	LipDrawView drawView;
	ImageView imageView;
	Button doneButton, zoomInButton, zoomOutButton, instructionsButton, eraseButton, compareButton;
	/**
	 * Receives the cropped bitmap and its centre when Done is pressed.
	 */
	BitmapCallbackListener cropCallback;
	/**
	 * Pixel size of the shared photo; the crop rectangle is clamped to it.
	 */
	int imageWidth, imageHeight;
	static int screenWidth;
	boolean zoomMode = false, adjustMode = true, drawEnabled = true;
	/**
	 * Eraser size control, range 0 to 30, default 6, read as dp by the drawing view at the start
	 * of each stroke.
	 */
	static SeekBar eraserSeekBar;
	TextView modeTextView;
	Typeface decorativeFont;
	static RelativeLayout rootLayout;

	/**
	 * Starts from the first element, so an empty array throws ArrayIndexOutOfBoundsException; both
	 * callers pass 13 coordinates.
	 */
	public int min(int[] a) {
		int i;
		int min;

		min = a[0];
		for (i = 0; i < a.length; i++) {
			min = Math.min(min, a[i]);
		}

		return (min);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before setContentView adds content, or Android
		// throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_lipsadjustment);

		imageView = findViewById(R.id.image);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// parseInt throws NumberFormatException when the "position" extra is missing or not a
			// number.
			position = Integer.parseInt(extras.getString("position"));
		}
		cropCallback = GlitterTattoo.instance;

		doneButton = findViewById(R.id.done);
		zoomInButton = findViewById(R.id.zoomin);
		zoomOutButton = findViewById(R.id.zoomout);
		instructionsButton = findViewById(R.id.ins);
		modeTextView = findViewById(R.id.adtext);
		drawingLayout = findViewById(R.id.rel);
		rootLayout = findViewById(R.id.allrel);

		decorativeFont = Typeface
				.createFromAsset(getAssets(), "decorative.ttf");
		modeTextView.setTypeface(decorativeFont);
		// The view's constructor reads position and the collage lists, so it must be built after
		// position has been set.
		drawView = new LipDrawView(this);

		Bitmap originalMap = GlitterTattoo.sharedBitmap;
		imageWidth = originalMap.getWidth();
		imageHeight = originalMap.getHeight();
		
		// The root layout takes the photo's pixel size, the same bounds the crop clamps use.
		rootLayout.getLayoutParams().height = imageHeight;
		rootLayout.getLayoutParams().width = imageWidth;
		
		// On-screen width of the sticker: its bitmap width times its current horizontal scale.
		int stickerWidth = (int) (GlitterTattoo.collageView.bitmap.get(position).getWidth() * GlitterTattoo.collageView.images.get(position).getScaleX());

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();

		// Integer division, for example a 1080 px photo and a 300 px sticker give 3, so the layout
		// is scaled by 2. A 600 px sticker gives 1, which is raised to 2 for a scale of about
		// 1.33. A sticker width of 0 throws ArithmeticException.
		zoom = imageWidth / stickerWidth ;
		if (zoom <= 1)
			zoom = 2;
		int pivotX = (int) GlitterTattoo.collageView.images.get(position).getCenterX();
		int pivotY = (int) GlitterTattoo.collageView.images.get(position).getCenterY();

		// Scaling pivots on the sticker centre, so the sticker stays in place while it is
		// magnified.
		rootLayout.setPivotX(pivotX);
		rootLayout.setPivotY(pivotY);
		rootLayout.setScaleX(zoom/1.5f);
		rootLayout.setScaleY(zoom/1.5f);
		imageView.setImageBitmap(originalMap);
		// Posted so it runs later. The view's setImageBitmap creates editedBitmap and the canvas
		// the mesh is drawn into; until then canvas is null.
		rootLayout.post(new Runnable() {
			@Override
			public void run() {
				drawView.setImageBitmap(drawView.baseBitmap);
			}
		});

		drawingLayout.addView(drawView);
		instructionsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showInstructions();

			}
		});
		// Toggles zoom mode. Compare and erase are hidden while zooming and restored afterwards,
		// and the label returns to whichever of adjust or erase is active.
		final Button zoomBtn = findViewById(R.id.btn_zoom);
		zoomBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!zoomMode) {
					zoomMode = true;
					compareButton.setVisibility(View.GONE);
					eraseButton.setVisibility(View.GONE);
					modeTextView.setText(getResources().getString(R.string.zoom));
					zoomBtn.setBackgroundResource(R.drawable.on);
					// With touch disabled the drawing view returns false, so the event is not
					// consumed and can reach the ZoomTouchListener on the root layout.
					drawView.setTouchDisabled(zoomMode);
					rootLayout.setOnTouchListener(new ZoomTouchListener());
				} else {
					if(adjustMode){
						modeTextView.setText( getResources().getString(R.string.adjust));
					}
					else{
						modeTextView.setText( getResources().getString(R.string.erase));
					}
					zoomMode = false;
					compareButton.setVisibility(View.VISIBLE);
					eraseButton.setVisibility(View.VISIBLE);
					zoomBtn.setBackgroundResource(R.drawable.off);
					drawView.setTouchDisabled(zoomMode);
					// Removing the listener gives touches back to the drawing view.
					rootLayout.setOnTouchListener(null);
				}
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Handles are hidden and their draw positions moved to -10 before capture. Only
				// the handle fields change, so the mesh points used for the warp and the crop stay
				// where they are.
				drawView.handlesHidden = true;
				drawView.handleMidLeftY = -10;
				drawView.handleMidLeftX = -10;
				drawView.handleMidRightX = -10;
				drawView.handleMidRightY = -10;
				drawView.handleMidTopX = -10;
				drawView.handleMidTopY = -10;
				drawView.handleMidBottomX = -10;
				drawView.handleMidBottomY = -10;
				drawView.spareX0 = -10;
				drawView.spareY0 = -10;
				drawView.spareX1 = -10;
				drawView.spareY1 = -10;
				drawView.spareX2 = -10;
				drawView.spareY2 = -10;
				drawView.spareX3 = -10;
				drawView.spareY3 = -10;
				drawView.handleTopLeftX = -10;
				drawView.handleTopLeftY = -10;
				drawView.handleBottomLeftX = -10;
				drawView.handleBottomLeftY = -10;
				drawView.handleTopRightX = -10;
				drawView.handleTopRightY = -10;
				drawView.handleBottomRightX = -10;
				drawView.handleBottomRightY = -10;
				drawView.handlePivotX = -10;
				drawView.handlePivotY = -10;
				drawView.invalidate();

				// Building the drawing cache draws the layout with the handles already hidden. The
				// bitmap is made from the cache before the cache is turned off.
				drawingLayout.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap
						.createBitmap(drawingLayout.getDrawingCache());
				drawingLayout.setDrawingCacheEnabled(false);

				// The 13 mesh points in matching order; their bounding box is the crop rectangle.
				int xCoordinates[] = { drawView.centerX, drawView.midLeftX,
						drawView.midRightX, drawView.midTopX,
						drawView.midBottomX, drawView.midTopLeftX,
						drawView.midBottomLeftX, drawView.midTopRightX,
						drawView.midBottomRightX, drawView.cornerTopLeftX,
						drawView.cornerBottomLeftX, drawView.cornerTopRightX,
						drawView.cornerBottomRightX };
				int yCoordinates[] = { drawView.centerY, drawView.midLeftY,
						drawView.midRightY, drawView.midTopY,
						drawView.midBottomY, drawView.midTopLeftY,
						drawView.midBottomLeftY, drawView.midTopRightY,
						drawView.midBottomRightY, drawView.cornerTopLeftY,
						drawView.cornerBottomLeftY, drawView.cornerTopRightY,
						drawView.cornerBottomRightY };
				int minX = min(xCoordinates);
				int minY = min(yCoordinates);
				int maxX = max(xCoordinates);
				int maxY = max(yCoordinates);

				// Each bound is clamped into the photo. If every point lies at or beyond the same
				// edge, width or height ends up 0 and Bitmap.createBitmap throws
				// IllegalArgumentException.
				if (minX < 0)
					minX = 0;
				if (minX > imageWidth)
					minX = imageWidth;
				if (minY < 0)
					minY = 0;
				if (minY > imageHeight)
					minY = imageHeight;
				if (maxX < 0)
					maxX = 0;
				if (maxX > imageWidth)
					maxX = imageWidth;
				if (maxY < 0)
					maxY = 0;
				if (maxY > imageHeight)
					maxY = imageHeight;

				// The sum is divided as an int before the float conversion, for example minX 100
				// and maxX 301 give 200.
				float centerX = (maxX + minX) / 2;
				float centerY = (maxY + minY) / 2;
				int width = maxX - minX;
				int height = maxY - minY;

				Log.e("log is", bm + " ," + minX + " ," + minY + " ," + width
						+ " ," + height);
				bm = Bitmap.createBitmap(bm, minX, minY, width, height);
				// The result goes back to the shared instance before the activity closes.
				cropCallback.onTattooAdjusted(bm, (int) centerX, (int) centerY);
				finish();
			}
		});
		// These fields are assigned after the zoom listener is created, but that listener reads
		// them only when clicked, after onCreate has finished.
		compareButton = findViewById(R.id.compare);
		eraseButton = findViewById(R.id.btn_errase);
		eraseButton.setText(getResources().getString(R.string.erase));
		Button undoButton = findViewById(R.id.undo);
		Button redoButton = findViewById(R.id.redo);
		final RelativeLayout clearLay = findViewById(R.id.clear_rel);
		eraserSeekBar = findViewById(R.id.clear_seek);
		eraserSeekBar.setMax(30);
		eraserSeekBar.setProgress(6);
		// Press and hold compare. While erasing, the press bakes the erased result into a new
		// base, shows it without handles, and ends erasing. The release restores handles or the
		// eraser depending on the mode.
		compareButton.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The eraser size panel is hidden on every touch event; the release may show it
				// again.
				clearLay.setVisibility(View.INVISIBLE);
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Baking: the stroke history is cleared and the base becomes the current
					// visible crop, so undo can no longer reach strokes from before this press.
					if (drawView.eraseStroke) {
						LipAdjustmaentActivity.this.drawView.handlesHidden = true;
						LipAdjustmaentActivity.this.drawView.strokeIndex = -1;
						LipAdjustmaentActivity.this.drawView.strokes.clear();
						LipAdjustmaentActivity.this.drawView.strokeWidths
								.clear();
						// cropImage also moves the control points to an upright box equal to the
						// crop rectangle, so the new base maps onto the mesh at 1:1 scale.
						LipAdjustmaentActivity.this.drawView.baseBitmap = cropImage();
						drawView.handlesHidden = true;
						drawView.eraseStroke = false;
						drawView.invalidate();
					} else {

						drawView.handlesHidden = true;
						drawView.eraseStroke = false;
						drawView.invalidate();
					}

					break;
				case MotionEvent.ACTION_UP:
					// drawEnabled starts true and only the erase button changes it, setting it to
					// false. Before the first erase press, and in adjust mode, the handles return;
					// while erasing, the eraser controls return.
					if (drawEnabled || adjustMode) {
						drawView.handlesHidden = false;
						drawView.eraseStroke = false;
						drawView.invalidate();

					} else {
						if (adjustMode) {
							drawView.refresh();
							drawView.needsRedraw = true;
							clearLay.setVisibility(View.VISIBLE);
							drawView.eraseStroke = true;
							drawView.handlesHidden = true;
						} else {
							clearLay.setVisibility(View.VISIBLE);
							drawView.eraseStroke = true;
							drawView.handlesHidden = true;
							drawView.invalidate();
						}
					}
					break;
				}
				return true;
			}
		});
		// Toggles between adjust and erase. The button label always names the mode the next press
		// switches to.
		eraseButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set on every press and never reset to true, so from here on the compare release
				// follows adjustMode.
				drawEnabled = false;

				if (adjustMode) {
					eraseButton.setText(getResources().getString(R.string.adjust));
					modeTextView.setText(getResources().getString(R.string.erase));
					// refresh keeps the current warped picture as originalBitmap, which undo and
					// redo restore, and starts a blank editedBitmap. needsRedraw makes the next
					// onDraw paint the mesh into it once before any erasing.
					drawView.refresh();
					drawView.needsRedraw = true;
					clearLay.setVisibility(View.VISIBLE);
					LipAdjustmaentActivity.this.drawView.eraseStroke = true;
					LipAdjustmaentActivity.this.drawView.handlesHidden = true;
					adjustMode = false;
				} else {
					// Returning to adjust: if erasing was on, the strokes are baked into a new
					// base and the history is emptied, so handles then reshape the erased image.
					clearLay.setVisibility(View.INVISIBLE);
					eraseButton.setText(getResources().getString(R.string.erase));
					modeTextView.setText(getResources().getString(R.string.adjust));
					if (drawView.eraseStroke) {
						LipAdjustmaentActivity.this.drawView.handlesHidden = true;
						LipAdjustmaentActivity.this.drawView.strokeIndex = -1;
						LipAdjustmaentActivity.this.drawView.strokes.clear();
						LipAdjustmaentActivity.this.drawView.strokeWidths
								.clear();
						LipAdjustmaentActivity.this.drawView.baseBitmap = cropImage();
					}
					adjustMode = true;
					LipAdjustmaentActivity.this.drawView.handlesHidden = false;
					LipAdjustmaentActivity.this.drawView.eraseStroke = false;
					LipAdjustmaentActivity.this.drawView.invalidate();
				}
			}
		});
		// Undo and redo only change what is drawn while erasing; the history is emptied whenever
		// strokes are baked.
		undoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.undo();
			}
		});
		redoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				drawView.redo();
			}
		});
	}

	/**
	 * Starts from 0 rather than the first element, so the result is never below 0; the callers
	 * clamp negatives to 0 anyway.
	 */
	public int max(int[] a) {
		int i;
		int max;

		max = 0;
		for (i = 0; i < a.length; i++) {
			max = Math.max(max, a[i]);
		}
		return (max);
	}

	/**
	 * ImageView whose drawable is an offscreen bitmap. The sticker is warped into it through a 4
	 * by 2 cell mesh, and erase strokes clear pixels in it. Mesh points move with touches in
	 * adjust mode, and handles are drawn on top of the view.
	 */
	private static class LipDrawView extends ImageView {
		Canvas canvas;
		int midTopLeftX, midTopLeftY, midBottomLeftX, midBottomLeftY,
				midTopRightX, midTopRightY, midBottomRightX, midBottomRightY;
		/**
		 * Copy taken at the last setImageBitmap call; undo and redo repaint it before replaying
		 * strokes.
		 */
		private Bitmap originalBitmap;
		/**
		 * The view's drawable, sized like the shared photo; canvas draws into it.
		 */
		Bitmap editedBitmap;
		/**
		 * Source image for the mesh. It starts as the collage sticker and is replaced by each
		 * bake.
		 */
		private Bitmap baseBitmap;
		/**
		 * strokeStart marks that the current erase gesture has not ended yet.
		 */
		boolean handlesHidden = false, touchDisabled = false, strokeStart = true;

		public LipDrawView(Context context) {
			super(context);
			bottomRightEdgePaint = new Paint();
			bottomRightEdgePaint.setColor(Color.GREEN);
			bottomRightEdgePaint.setStyle(Paint.Style.STROKE);
			bottomRightEdgePaint.setStrokeWidth(1);

			bottomLeftEdgePaint = new Paint();
			bottomLeftEdgePaint.setColor(Color.GREEN);
			bottomLeftEdgePaint.setStyle(Paint.Style.STROKE);
			bottomLeftEdgePaint.setStrokeWidth(1);

			rightTopEdgePaint = new Paint();
			rightTopEdgePaint.setColor(Color.GREEN);
			rightTopEdgePaint.setStyle(Paint.Style.STROKE);
			rightTopEdgePaint.setStrokeWidth(1);

			rightBottomEdgePaint = new Paint();
			rightBottomEdgePaint.setColor(Color.GREEN);
			rightBottomEdgePaint.setStyle(Paint.Style.STROKE);
			rightBottomEdgePaint.setStrokeWidth(1);

			leftBottomEdgePaint = new Paint();
			leftBottomEdgePaint.setColor(Color.GREEN);
			leftBottomEdgePaint.setStyle(Paint.Style.STROKE);
			leftBottomEdgePaint.setStrokeWidth(1);

			leftTopEdgePaint = new Paint();
			leftTopEdgePaint.setColor(Color.GREEN);
			leftTopEdgePaint.setStyle(Paint.Style.STROKE);
			leftTopEdgePaint.setStrokeWidth(1);

			topLeftEdgePaint = new Paint();
			topLeftEdgePaint.setColor(Color.GREEN);
			topLeftEdgePaint.setStyle(Paint.Style.STROKE);
			topLeftEdgePaint.setStrokeWidth(1);

			centerPaint = new Paint();
			centerPaint.setColor(Color.GREEN);
			centerPaint.setStyle(Paint.Style.STROKE);
			centerPaint.setStrokeWidth(1);

			topRightEdgePaint = new Paint();
			topRightEdgePaint.setColor(Color.GREEN);
			topRightEdgePaint.setStyle(Paint.Style.STROKE);
			topRightEdgePaint.setStrokeWidth(1);

			topLeftDotPaint = new Paint();
			topLeftDotPaint.setColor(Color.GREEN);
			topLeftDotPaint.setStyle(Paint.Style.FILL);
			topLeftDotPaint.setStrokeWidth(1);

			bottomLeftDotPaint = new Paint();
			bottomLeftDotPaint.setColor(Color.GREEN);
			bottomLeftDotPaint.setStyle(Paint.Style.FILL);
			bottomLeftDotPaint.setStrokeWidth(1);

			topMidDotPaint = new Paint();
			topMidDotPaint.setColor(Color.GREEN);
			topMidDotPaint.setStyle(Paint.Style.FILL);
			topMidDotPaint.setStrokeWidth(1);

			bottomMidDotPaint = new Paint();
			bottomMidDotPaint.setColor(Color.GREEN);
			bottomMidDotPaint.setStyle(Paint.Style.FILL);
			bottomMidDotPaint.setStrokeWidth(1);

			topRightDotPaint = new Paint();
			topRightDotPaint.setColor(Color.GREEN);
			topRightDotPaint.setStyle(Paint.Style.FILL);
			topRightDotPaint.setStrokeWidth(1);

			bottomRightDotPaint = new Paint();
			bottomRightDotPaint.setColor(Color.GREEN);
			bottomRightDotPaint.setStyle(Paint.Style.FILL);
			bottomRightDotPaint.setStrokeWidth(1);

			leftMidDotPaint = new Paint();
			leftMidDotPaint.setColor(Color.GREEN);
			leftMidDotPaint.setStyle(Paint.Style.FILL);
			leftMidDotPaint.setStrokeWidth(1);

			centerDotPaint = new Paint();
			centerDotPaint.setColor(Color.GREEN);
			centerDotPaint.setStyle(Paint.Style.FILL);
			centerDotPaint.setStrokeWidth(1);

			rightMidDotPaint = new Paint();
			rightMidDotPaint.setColor(Color.GREEN);
			rightMidDotPaint.setStyle(Paint.Style.FILL);
			rightMidDotPaint.setStrokeWidth(1);

			// The sticker's frame box, centre and rotation give the starting control points.
			float left = GlitterTattoo.collageView.images.get(position).getFrameLeft();
			float top = GlitterTattoo.collageView.images.get(position).getFrameTop();
			float right = GlitterTattoo.collageView.images.get(position).getFrameRight();
			float bottom = GlitterTattoo.collageView.images.get(position).getBottom();
			float centerX = GlitterTattoo.collageView.images.get(position).getCenterX();
			float centerY = GlitterTattoo.collageView.images.get(position).getCenterY();
			float angle = GlitterTattoo.collageView.images.get(position).getRotation();
			setControlPoints(left, top, right, bottom, centerX, centerY,
					angle);

			baseBitmap = GlitterTattoo.collageView.bitmap.get(position);

			// CLEAR mode turns painted pixels transparent in editedBitmap, which is how erasing
			// works. Round joins and caps give smooth stroke ends.
			strokePaint = new Paint();
			strokePaint.setAlpha(0);
			strokePaint.setColor(Color.TRANSPARENT);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeJoin(Paint.Join.ROUND);
			strokePaint.setStrokeCap(Paint.Cap.ROUND);
			strokePaint
					.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			strokePaint.setAntiAlias(true);
			// Starting width of 18 dp; each stroke replaces it with the seek bar value.
			strokePaint.setStrokeWidth(DpUtil.dpToPx(getContext(), eraserWidth));
			strokePath = new Path();
			currentPath = new Path();

			eraserOutlinePaint = new Paint();
			eraserOutlinePaint.setColor(Color.GREEN);
			eraserOutlinePaint.setStyle(Paint.Style.STROKE);
			eraserOutlinePaint.setStrokeWidth(DpUtil.dpToPx(getContext(), 1));
		}

		/**
		 * Which point the current drag moves. They are set on press and cleared on release.
		 */
		boolean dragCenter = false, dragMidLeft = false, dragMidRight = false,
				dragMidTop = false, dragMidBottom = false,
				dragTopLeftMid = false, dragBottomLeftMid = false,
				dragTopRightMid = false, dragBottomRightMid = false,
				dragCornerTopLeft = false, dragCornerBottomLeft = false,
				dragCornerTopRight = false, dragCornerBottomRight = false;
		/**
		 * Float control positions produced by setControlPoints; only the corners are read later,
		 * through meshDirty.
		 */
		float topLeftPosX, topLeftPosY, topRightPosX, topRightPosY,
				bottomLeftPosX, bottomLeftPosY, bottomRightPosX,
				bottomRightPosY, topMidPosX, topMidPosY, leftMidPosX,
				leftMidPosY, rightMidPosX, rightMidPosY, bottomMidPosX,
				bottomMidPosY;
		/**
		 * Integer mesh points in view coordinates; the warp, the crop box and the handle hit tests
		 * all use them.
		 */
		int midLeftCenterX = 0, midLeftCenterY = 0,
				midCenterRightX = 0, midCenterRightY = 0, midLeftX = 0,
				midLeftY = 0, midRightX = 0, midRightY = 0, midTopX = 0,
				midTopY = 0, centerX = 0, centerY = 0, midBottomX = 0,
				midBottomY = 0;
		/**
		 * Where the handles are drawn. They follow the mesh points during drags, but Done can move
		 * them away without moving the mesh.
		 */
		int handleMidTopX = 0, handleMidTopY = 0, handleMidLeftX = 0,
				handleMidLeftY = 0, handleMidRightX = 0, handleMidRightY = 0,
				handleMidBottomX = 0, handleMidBottomY = 0,
				spareX0 = 0, spareY0 = 0, spareX1 = 0,
				spareY1 = 0, spareX2 = 0, spareY2 = 0, spareX3 = 0,
				spareY3 = 0,
				cornerTopLeftX = 0, cornerTopLeftY = 0, cornerBottomLeftX = 0,
				cornerBottomLeftY = 0, cornerTopRightX = 0, cornerTopRightY = 0,
				cornerBottomRightX = 0, cornerBottomRightY = 0,
				handleTopLeftX = 0, handleTopLeftY = 0, handleBottomLeftX = 0,
				handleBottomLeftY = 0, handleTopRightX = 0, handleTopRightY = 0,
				handleBottomRightX = 0, handleBottomRightY = 0,
				handlePivotX = 0, handlePivotY = 0;
		/**
		 * eraseStroke selects erase handling in onDraw and touch. strokeInProgress is true between
		 * a stroke's press and release. needsRedraw asks for one mesh paint while erasing.
		 */
		boolean eraseStroke = false, strokeInProgress = false,
				needsRedraw = false;
		/**
		 * Parallel lists of erase paths and their widths in dp. Entries up to strokeIndex are
		 * applied and later ones are redo history; -1 means nothing is applied.
		 */
		private ArrayList<Path> strokes = new ArrayList<Path>();
		private ArrayList<Integer> strokeWidths = new ArrayList<Integer>();
		private int strokeIndex = -1;
		private int eraserWidth = 18;
		Paint strokePaint, bottomRightEdgePaint, bottomLeftEdgePaint,
				rightTopEdgePaint, rightBottomEdgePaint, leftBottomEdgePaint,
				leftTopEdgePaint, topLeftEdgePaint, centerPaint,
				topRightEdgePaint, topLeftDotPaint, bottomLeftDotPaint,
				topMidDotPaint, bottomMidDotPaint, topRightDotPaint,
				bottomRightDotPaint, leftMidDotPaint, centerDotPaint,
				rightMidDotPaint, eraserOutlinePaint;
		Path strokePath, currentPath;
		/**
		 * One-shot flag: the next setImageBitmap paints the given bitmap into the new editedBitmap
		 * and then clears the flag.
		 */
		boolean restoreOnDraw = false;
		/**
		 * Set by setControlPoints so the next computeMeshPoints copies the new float corners into
		 * the integer corner and handle fields.
		 */
		boolean meshDirty = false;

		/**
		 * Drops redo entries beyond strokeIndex. For example, with 4 strokes and strokeIndex 1,
		 * entries 3 and then 2 are removed, leaving 2.
		 */
		private void trimRedoStrokes() {
			int numStrokes = strokes.size();
			int correctIndex = strokeIndex + 1;
			Log.i("testings", " Curindx " + strokeIndex + " Size " + numStrokes);
			while (numStrokes > correctIndex) {
				strokes.remove(correctIndex);
				strokeWidths.remove(correctIndex);
				numStrokes = strokes.size();
				continue;
			}
		}

		/**
		 * Builds the 15 mesh vertices, 30 floats, that drawBitmapMesh needs for a 4 by 2 mesh: (4
		 * + 1) times (2 + 1) points.
		 */
		private float[] computeMeshPoints() {
			if (meshDirty) {
				cornerTopLeftX = (int) topLeftPosX;
				cornerTopLeftY = (int) topLeftPosY;
				cornerBottomLeftX = (int) bottomLeftPosX;
				cornerBottomLeftY = (int) bottomLeftPosY;
				cornerTopRightX = (int) topRightPosX;
				cornerTopRightY = (int) topRightPosY;
				cornerBottomRightX = (int) bottomRightPosX;
				cornerBottomRightY = (int) bottomRightPosY;
				handleTopLeftX = (int) topLeftPosX;
				handleTopLeftY = (int) topLeftPosY;
				handleBottomLeftX = (int) bottomLeftPosX;
				handleBottomLeftY = (int) bottomLeftPosY;
				handleTopRightX = (int) topRightPosX;
				handleTopRightY = (int) topRightPosY;
				handleBottomRightX = (int) bottomRightPosX;
				handleBottomRightY = (int) bottomRightPosY;
				meshDirty = false;
			}
			// Inner points are recomputed on every call: the two points halfway to the centre, and
			// the four points halfway between each corner and its edge midpoint.
			midLeftCenterX = (midLeftX + centerX) / 2;
			midLeftCenterY = (midLeftY + centerY) / 2;
			midCenterRightX = (midRightX + centerX) / 2;
			midCenterRightY = (midRightY + centerY) / 2;
			midTopLeftX = (cornerTopLeftX + midTopX) / 2;
			midTopLeftY = (cornerTopLeftY + midTopY) / 2;
			midBottomLeftX = (cornerBottomLeftX + midBottomX) / 2;
			midBottomLeftY = (cornerBottomLeftY + midBottomY) / 2;
			midTopRightX = (cornerTopRightX + midTopX) / 2;
			midTopRightY = (cornerTopRightY + midTopY) / 2;
			midBottomRightX = (cornerBottomRightX + midBottomX) / 2;
			midBottomRightY = (cornerBottomRightY + midBottomY) / 2;
			// 5 x 3 mesh vertices, row by row
			float[] verts = { cornerTopLeftX, cornerTopLeftY, midTopLeftX, midTopLeftY,
					midTopX, midTopY, midTopRightX, midTopRightY, cornerTopRightX,
					cornerTopRightY, midLeftX, midLeftY, midLeftCenterX,
					midLeftCenterY, centerX, centerY, midCenterRightX,
					midCenterRightY, midRightX, midRightY, cornerBottomLeftX,
					cornerBottomLeftY, midBottomLeftX, midBottomLeftY, midBottomX,
					midBottomY, midBottomRightX, midBottomRightY, cornerBottomRightX,
					cornerBottomRightY };
			return (verts);
		}

		@Override
		protected void onDraw(Canvas dr) {
			super.onDraw(dr);
			try {
				// When not erasing, the mesh is painted on every frame. While erasing it is
				// painted only once after needsRedraw, because repainting would cover the pixels
				// the strokes cleared.
				float[] vertices = computeMeshPoints();
				if (!eraseStroke)
					canvas.drawBitmapMesh(baseBitmap, 4, 2, vertices, 0, null,
							0, null);
				else if (needsRedraw) {
					canvas.drawBitmapMesh(baseBitmap, 4, 2, vertices, 0, null,
							0, null);
					needsRedraw = false;
				}
				// Handle radius in dp is 30 divided by the layout scale. For zoom 2 the scale is
				// about 1.33, giving 22 dp; for zoom 3 it is 1.5, giving 20 dp.
				if (!handlesHidden) {

					dr.drawCircle(
							handleMidLeftX,
							handleMidLeftY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							leftMidDotPaint);// leftCenter
					dr.drawCircle(
							handleMidLeftX,
							handleMidLeftY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							leftMidDotPaint);
					dr.drawCircle(
							handleMidRightX,
							handleMidRightY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							rightMidDotPaint);// centerRight
					dr.drawCircle(
							handleMidTopX,
							handleMidTopY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							topMidDotPaint);// topCenter
					dr.drawCircle(
							handleMidBottomX,
							handleMidBottomY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							bottomMidDotPaint);// bottomCenter
					dr.drawCircle(
							handleTopLeftX,
							handleTopLeftY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							topLeftDotPaint);// topLeft
					dr.drawCircle(
							handleBottomLeftX,
							handleBottomLeftY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							bottomLeftDotPaint);// bottomLeft
					dr.drawCircle(
							handleTopRightX,
							handleTopRightY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							topRightDotPaint);// topRight
					dr.drawCircle(
							handleBottomRightX,
							handleBottomRightY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							bottomRightDotPaint);// bottomRight

					dr.drawCircle(
							handlePivotX,
							handlePivotY,
							DpUtil.dpToPx(
									getContext(),
									(int) (1 / (zoom / 1.5f) * (30))),
							centerPaint);// center
					// draw lines
					dr.drawLine(handleTopLeftX, handleTopLeftY, handleMidTopX,
							handleMidTopY, topLeftEdgePaint);// cornertopLeft to topcenter
					dr.drawLine(handleMidTopX, handleMidTopY, handleTopRightX,
							handleTopRightY, topRightEdgePaint);// topcenter to cornertopRight
					dr.drawLine(handleTopRightX, handleTopRightY, handleMidRightX,
							handleMidRightY, rightTopEdgePaint);// cornerTopRight to centerRight
					dr.drawLine(handleMidRightX, handleMidRightY,
							handleBottomRightX, handleBottomRightY,
							rightBottomEdgePaint);// centerRight to bottomRight
					dr.drawLine(handleBottomRightX, handleBottomRightY,
							handleMidBottomX, handleMidBottomY, bottomRightEdgePaint);// bottomRight to bottomCenter
					dr.drawLine(handleMidBottomX, handleMidBottomY,
							handleBottomLeftX, handleBottomLeftY,
							bottomLeftEdgePaint);// bottomCenter to bottomLeft
					dr.drawLine(handleBottomLeftX, handleBottomLeftY,
							handleMidLeftX, handleMidLeftY, leftBottomEdgePaint);// bottomLeft to leftCenter
					dr.drawLine(handleMidLeftX, handleMidLeftY, handleTopLeftX,
							handleTopLeftY, leftTopEdgePaint);// leftCenter to topLeft
				}

				// During a stroke only the live path is cleared, and the eraser outline is drawn
				// on screen. Otherwise every applied stroke is replayed; clearing the same pixels
				// again changes nothing.
				if (eraseStroke) {
					if (strokeInProgress) {
						canvas.drawPath(currentPath, strokePaint);
						// Outline radius is 1.5 times eraserWidth in pixels, not dp; width 6 gives
						// a 9 px radius.
						dr.drawCircle(strokeStartX, strokeStartY, eraserWidth
								+ eraserWidth / 2.0f, eraserOutlinePaint);
					} else if (strokeIndex >= 0) {
						for (int i = 0; i <= strokeIndex; i++) {
							currentPath = new Path(strokes.get(i));// clone the
																	// strokes
							strokePaint.setStrokeWidth(DpUtil.dpToPx(getContext(),
									strokeWidths.get(i)));
							canvas.drawPath(currentPath, strokePaint);
							currentPath.reset();
						}
					}

				}
			} catch (Exception e) {
				// Errors are caught as well, for example a NullPointerException from a null canvas
				// before the posted setImageBitmap has run, so that frame simply skips the mesh.
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			super.onSizeChanged(w, h, oldw, oldh);
		}

		/**
		 * Latest touch point of the current stroke; the eraser outline is drawn there.
		 */
		int strokeStartX, strokeStartY;
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning false leaves the event unconsumed while zoom mode is active.
			if (touchDisabled)
				return false;
			float[] touched = { event.getX(), event.getY() };
			int touchedX = (int) touched[0];
			int touchedY = (int) touched[1];
			if (eraseStroke) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					strokeInProgress = true;
					// Width is fixed per stroke from the seek bar and stored with the path, so
					// replays use each stroke's own width.
					eraserWidth = eraserSeekBar.getProgress();
					strokePaint.setStrokeWidth(DpUtil.dpToPx(getContext(),
							eraserWidth));
					// strokeStart stays true until release, so every move updates the outline
					// position to follow the finger.
					strokeStart = true;
					currentPath = new Path();
					currentPath.moveTo(touchedX, touchedY);
					strokePath.moveTo(touchedX, touchedY);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					if (strokeStart) {
						strokeStartX = (int) touched[0];
						strokeStartY = (int) touched[1];
					}
					strokePath.lineTo(touchedX, touchedY);
					currentPath.lineTo(touchedX, touchedY);

					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					strokePath.lineTo(touchedX, touchedY);
					currentPath.lineTo(touchedX, touchedY);
					if (strokeStart) {
						strokeStartX = (int) touched[0];
						strokeStartY = (int) touched[1];
						strokeStart = false;
					}
					invalidate();
					// The finished path is inserted right after the last applied stroke and
					// becomes applied; trimRedoStrokes then discards the redo tail that followed
					// it.
					strokes.add(strokeIndex + 1, new Path(currentPath));
					strokeWidths.add(strokeIndex + 1, eraserWidth);
					currentPath.reset();
					strokeIndex++;
					strokeInProgress = false;
					trimRedoStrokes();
					break;
				default:
					// Other actions, such as cancel, are not consumed.
					return false;
				}
			} else {
				switch (event.getAction()) {
				// Each hit box is a square with a half-side of 40 divided by the layout scale in
				// view pixels; for zoom 2 that is 30 px, a 60 px square. Within the first chain
				// the first match wins, in the order centre, left, right, top, bottom.
				case MotionEvent.ACTION_DOWN:
					// center and edge-middle handles are hit-tested separately from the other handles
					if ((touchedX > centerX - (1 / (zoom / 1.5f) * (40)) && touchedX < centerX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > centerY - (1 / (zoom / 1.5f) * (40)) && touchedY < centerY
									+ (1 / (zoom / 1.5f) * (40)))) {
						centerPaint.setColor(Color.RED);
						dragCenter = true;
					} else if ((touchedX > midLeftX - (1 / (zoom / 1.5f) * (40))
							&& touchedX < midLeftX + (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midLeftY - (1 / (zoom / 1.5f) * (40)) && touchedY < midLeftY
									+ (1 / (zoom / 1.5f) * (40)))) {
						leftBottomEdgePaint.setColor(Color.RED);
						leftTopEdgePaint.setColor(Color.RED);
						leftMidDotPaint.setColor(Color.RED);
						dragMidLeft = true;
					} else if ((touchedX > midRightX - (1 / (zoom / 1.5f) * (40))
							&& touchedX < midRightX + (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midRightY - (1 / (zoom / 1.5f) * (40)) && touchedY < midRightY
									+ (1 / (zoom / 1.5f) * (40)))) {
						rightTopEdgePaint.setColor(Color.RED);
						rightBottomEdgePaint.setColor(Color.RED);
						rightMidDotPaint.setColor(Color.RED);
						dragMidRight = true;
					} else if ((touchedX > midTopX - (1 / (zoom / 1.5f) * (40))
							&& touchedX < midTopX + (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midTopY - (1 / (zoom / 1.5f) * (40)) && touchedY < midTopY
									+ (1 / (zoom / 1.5f) * (40)))) {
						topLeftEdgePaint.setColor(Color.RED);
						topRightEdgePaint.setColor(Color.RED);
						topMidDotPaint.setColor(Color.RED);
						dragMidTop = true;
					} else if ((touchedX > midBottomX - (1 / (zoom / 1.5f) * (40))
							&& touchedX < midBottomX + (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midBottomY - (1 / (zoom / 1.5f) * (40)) && touchedY < midBottomY
									+ (1 / (zoom / 1.5f) * (40)))) {
						bottomRightEdgePaint.setColor(Color.RED);
						bottomLeftEdgePaint.setColor(Color.RED);
						bottomMidDotPaint.setColor(Color.RED);
						dragMidBottom = true;
					}
					// This chain is tested even when the first one matched, so one press can set
					// two flags. Move and release handle only the first flag in their else-if
					// order.
					if ((touchedX > midTopLeftX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < midTopLeftX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midTopLeftY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < midTopLeftY
									+ (1 / (zoom / 1.5f) * (40)))) {
						dragTopLeftMid = true;
					} else if ((touchedX > midBottomLeftX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < midBottomLeftX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midBottomLeftY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < midBottomLeftY
									+ (1 / (zoom / 1.5f) * (40)))) {
						dragBottomLeftMid = true;
					} else if ((touchedX > midTopRightX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < midTopRightX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midTopRightY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < midTopRightY
									+ (1 / (zoom / 1.5f) * (40)))) {
						dragTopRightMid = true;
					} else if ((touchedX > midBottomRightX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < midBottomRightX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > midBottomRightY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < midBottomRightY
									+ (1 / (zoom / 1.5f) * (40)))) {
						dragBottomRightMid = true;
					} else if ((touchedX > cornerTopLeftX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < cornerTopLeftX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > cornerTopLeftY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < cornerTopLeftY
									+ (1 / (zoom / 1.5f) * (40)))) {
						topLeftEdgePaint.setColor(Color.RED);
						leftTopEdgePaint.setColor(Color.RED);
						topLeftDotPaint.setColor(Color.RED);
						dragCornerTopLeft = true;
					} else if ((touchedX > cornerBottomLeftX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < cornerBottomLeftX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > cornerBottomLeftY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < cornerBottomLeftY
									+ (1 / (zoom / 1.5f) * (40)))) {
						bottomLeftEdgePaint.setColor(Color.RED);
						leftBottomEdgePaint.setColor(Color.RED);
						bottomLeftDotPaint.setColor(Color.RED);
						dragCornerBottomLeft = true;
					} else if ((touchedX > cornerTopRightX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < cornerTopRightX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > cornerTopRightY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < cornerTopRightY
									+ (1 / (zoom / 1.5f) * (40)))) {
						topRightEdgePaint.setColor(Color.RED);
						rightTopEdgePaint.setColor(Color.RED);
						topRightDotPaint.setColor(Color.RED);
						dragCornerTopRight = true;
					} else if ((touchedX > cornerBottomRightX
							- (1 / (zoom / 1.5f) * (40)) && touchedX < cornerBottomRightX
							+ (1 / (zoom / 1.5f) * (40)))
							&& (touchedY > cornerBottomRightY
									- (1 / (zoom / 1.5f) * (40)) && touchedY < cornerBottomRightY
									+ (1 / (zoom / 1.5f) * (40)))) {
						rightBottomEdgePaint.setColor(Color.RED);
						bottomRightEdgePaint.setColor(Color.RED);
						bottomRightDotPaint.setColor(Color.RED);
						dragCornerBottomRight = true;
					}
					// Each touch event swaps in a blank editedBitmap. drawBitmapMesh does not
					// clear the canvas, so without this the earlier warp would stay visible under
					// the new one.
					setImageBitmap(editedBitmap);
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					// The moved point and its handle both follow the finger, so the next onDraw
					// warps the mesh to the new position.
					if (dragCenter) {
						centerX = (int) touched[0];
						centerY = (int) touched[1];
						handlePivotX = (int) touched[0];
						handlePivotY = (int) touched[1];
					} else if (dragMidLeft) {
						midLeftX = (int) touched[0];
						midLeftY = (int) touched[1];
						handleMidLeftX = (int) touched[0];
						handleMidLeftY = (int) touched[1];

					} else if (dragMidRight) {
						midRightX = (int) touched[0];
						midRightY = (int) touched[1];
						handleMidRightX = (int) touched[0];
						handleMidRightY = (int) touched[1];

					} else if (dragMidTop) {
						midTopX = (int) touched[0];
						midTopY = (int) touched[1];
						handleMidTopX = (int) touched[0];
						handleMidTopY = (int) touched[1];
					} else if (dragMidBottom) {
						midBottomX = (int) touched[0];
						midBottomY = (int) touched[1];
						handleMidBottomX = (int) touched[0];
						handleMidBottomY = (int) touched[1];
					} else if (dragTopLeftMid) {
						midTopLeftX = (int) touched[0];
						midTopLeftY = (int) touched[1];
					} else if (dragBottomLeftMid) {
						midBottomLeftX = (int) touched[0];
						midBottomLeftY = (int) touched[1];
					} else if (dragTopRightMid) {
						midTopRightX = (int) touched[0];
						midTopRightY = (int) touched[1];
					} else if (dragBottomRightMid) {
						midBottomRightX = (int) touched[0];
						midBottomRightY = (int) touched[1];
					} else if (dragCornerTopLeft) {
						cornerTopLeftX = (int) touched[0];
						cornerTopLeftY = (int) touched[1];
						handleTopLeftX = (int) touched[0];
						handleTopLeftY = (int) touched[1];
					} else if (dragCornerBottomLeft) {
						cornerBottomLeftX = (int) touched[0];
						cornerBottomLeftY = (int) touched[1];
						handleBottomLeftX = (int) touched[0];
						handleBottomLeftY = (int) touched[1];
					} else if (dragCornerTopRight) {
						cornerTopRightX = (int) touched[0];
						cornerTopRightY = (int) touched[1];
						handleTopRightX = (int) touched[0];
						handleTopRightY = (int) touched[1];
					} else if (dragCornerBottomRight) {
						cornerBottomRightX = (int) touched[0];
						cornerBottomRightY = (int) touched[1];
						handleBottomRightX = (int) touched[0];
						handleBottomRightY = (int) touched[1];
					}
					setImageBitmap(editedBitmap);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					// Release stores the final position and ends the drag; all highlight colours
					// are then reset below.
					if (dragCenter) {
						centerX = (int) touched[0];
						centerY = (int) touched[1];
						handlePivotX = (int) touched[0];
						handlePivotY = (int) touched[1];
						dragCenter = false;
						centerPaint.setColor(Color.GREEN);
					} else if (dragMidLeft) {
						midLeftX = (int) touched[0];
						midLeftY = (int) touched[1];
						handleMidLeftX = (int) touched[0];
						handleMidLeftY = (int) touched[1];
						dragMidLeft = false;
						topLeftEdgePaint.setColor(Color.GREEN);
					} else if (dragMidRight) {
						midRightX = (int) touched[0];
						midRightY = (int) touched[1];
						handleMidRightX = (int) touched[0];
						handleMidRightY = (int) touched[1];
						dragMidRight = false;
						topRightEdgePaint.setColor(Color.GREEN);
					} else if (dragMidTop) {
						midTopX = (int) touched[0];
						midTopY = (int) touched[1];
						handleMidTopX = (int) touched[0];
						handleMidTopY = (int) touched[1];
						dragMidTop = false;
						rightTopEdgePaint.setColor(Color.GREEN);
					} else if (dragMidBottom) {
						midBottomX = (int) touched[0];
						midBottomY = (int) touched[1];
						handleMidBottomX = (int) touched[0];
						handleMidBottomY = (int) touched[1];
						dragMidBottom = false;
						rightBottomEdgePaint.setColor(Color.GREEN);
					} else if (dragTopLeftMid) {
						midTopLeftX = (int) touched[0];
						midTopLeftY = (int) touched[1];
						dragTopLeftMid = false;
					} else if (dragBottomLeftMid) {
						midBottomLeftX = (int) touched[0];
						midBottomLeftY = (int) touched[1];
						dragBottomLeftMid = false;
					} else if (dragTopRightMid) {
						midTopRightX = (int) touched[0];
						midTopRightY = (int) touched[1];
						dragTopRightMid = false;
					} else if (dragBottomRightMid) {
						midBottomRightX = (int) touched[0];
						midBottomRightY = (int) touched[1];
						dragBottomRightMid = false;
					} else if (dragCornerTopLeft) {
						cornerTopLeftX = (int) touched[0];
						cornerTopLeftY = (int) touched[1];
						handleTopLeftX = (int) touched[0];
						handleTopLeftY = (int) touched[1];
						dragCornerTopLeft = false;
						bottomRightEdgePaint.setColor(Color.GREEN);
					} else if (dragCornerBottomLeft) {
						cornerBottomLeftX = (int) touched[0];
						cornerBottomLeftY = (int) touched[1];
						handleBottomLeftX = (int) touched[0];
						handleBottomLeftY = (int) touched[1];
						dragCornerBottomLeft = false;
						bottomLeftEdgePaint.setColor(Color.GREEN);
					} else if (dragCornerTopRight) {
						cornerTopRightX = (int) touched[0];
						cornerTopRightY = (int) touched[1];
						handleTopRightX = (int) touched[0];
						handleTopRightY = (int) touched[1];
						dragCornerTopRight = false;
						leftBottomEdgePaint.setColor(Color.GREEN);
					} else if (dragCornerBottomRight) {
						cornerBottomRightX = (int) touched[0];
						cornerBottomRightY = (int) touched[1];
						handleBottomRightX = (int) touched[0];
						handleBottomRightY = (int) touched[1];
						dragCornerBottomRight = false;
						leftTopEdgePaint.setColor(Color.GREEN);
					}
					// Every paint returns to green, whatever was highlighted on press.
					bottomRightEdgePaint.setColor(Color.GREEN);
					bottomLeftEdgePaint.setColor(Color.GREEN);
					rightTopEdgePaint.setColor(Color.GREEN);
					rightBottomEdgePaint.setColor(Color.GREEN);
					leftBottomEdgePaint.setColor(Color.GREEN);
					leftTopEdgePaint.setColor(Color.GREEN);
					topLeftEdgePaint.setColor(Color.GREEN);
					centerPaint.setColor(Color.GREEN);
					topRightEdgePaint.setColor(Color.GREEN);
					topLeftDotPaint.setColor(Color.GREEN);
					bottomLeftDotPaint.setColor(Color.GREEN);
					topMidDotPaint.setColor(Color.GREEN);
					bottomMidDotPaint.setColor(Color.GREEN);
					topRightDotPaint.setColor(Color.GREEN);
					bottomRightDotPaint.setColor(Color.GREEN);
					leftMidDotPaint.setColor(Color.GREEN);
					centerDotPaint.setColor(Color.GREEN);
					rightMidDotPaint.setColor(Color.GREEN);
					setImageBitmap(editedBitmap);
					invalidate();
					break;
				}
			}
			return true;
		}

		/**
		 * Each call replaces editedBitmap and canvas, so earlier drawing is dropped unless
		 * restoreOnDraw copies the given bitmap back in. A null bitmap leaves everything
		 * unchanged.
		 */
		@Override
		public void setImageBitmap(Bitmap bm) {
			if (bm == null)
				return;
			// A mutable ARGB_8888 copy, so later changes to editedBitmap do not alter the saved
			// base.
			originalBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
			// The new drawable always has the shared photo's size, whatever the size of the given
			// bitmap.
			editedBitmap = Bitmap.createBitmap(
					GlitterTattoo.sharedBitmap.getWidth(),
					GlitterTattoo.sharedBitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			canvas = new Canvas(editedBitmap);
			if (restoreOnDraw) {
				canvas.drawBitmap(originalBitmap, 0, 0, null);
				restoreOnDraw = false;
			}
			super.setImageBitmap(editedBitmap);
		}

		/**
		 * Saves the current picture as originalBitmap and starts a blank drawable.
		 */
		public void refresh() {
			setImageBitmap(editedBitmap);
		}

		/**
		 * Restores the saved base, then replays the first strokeIndex strokes and decrements
		 * strokeIndex. For example, with strokeIndex 2, strokes 0 and 1 are drawn and strokeIndex
		 * becomes 1; with 0, nothing is drawn and it becomes -1; with -1, nothing changes. Passing
		 * originalBitmap keeps it as the base, because setImageBitmap copies it again.
		 */
		public void undo() {
			restoreOnDraw = true;
			setImageBitmap(originalBitmap);
			Log.e("undoChange", "" + strokeIndex);
			int index = strokeIndex;
			int i = 0;
			while (index > 0) {
				currentPath = new Path(strokes.get(i));
				strokePaint.setStrokeWidth(DpUtil.dpToPx(getContext(), strokeWidths.get(i)));
				canvas.drawPath(currentPath, strokePaint);
				currentPath.reset();
				Log.i("testings", index + "  " + i + " " +String.valueOf(strokeWidths.get(i)));
				index--;
				i++;
			}
			if (strokeIndex < 0)
				return;
			strokeIndex--;
		}
		/**
		 * The box is given by its left, top, right and bottom. The angle is converted with
		 * angle * 180 / PI, so it is taken in radians: an angle of PI/2 rotates 90 degrees about
		 * (cenX, cenY). Edge midpoints, center and their handles are set at once. The four
		 * corners are only stored as floats and are copied on the next computeMeshPoints through
		 * meshDirty.
		 */
		private void setControlPoints(float left, float top, float right,
				float bottom, float cenX, float cenY, float angle) {
			Matrix matrix = new Matrix();
			matrix.postRotate((angle * 180) / ((float) Math.PI),
					cenX, cenY);
			float tLeft[] = { left, top };
			float tRight[] = { right, top };
			float bLeft[] = { left, bottom };
			float bRight[] = { right, bottom };

			// Edge midpoints are taken before rotation and rotated with the corners. For example,
			// left 0 and right 100 give a top midpoint at x 50.
			float tMiddle[] = { (left + right) / 2, top };
			float lMiddle[] = { left, (top + bottom) / 2 };

			float rMiddle[] = { right, (top + bottom) / 2 };
			float bMiddle[] = { (left + right) / 2, bottom };
			matrix.mapPoints(tLeft);
			matrix.mapPoints(tRight);
			matrix.mapPoints(bLeft);
			matrix.mapPoints(bRight);
			matrix.mapPoints(tMiddle);
			matrix.mapPoints(lMiddle);
			matrix.mapPoints(rMiddle);
			matrix.mapPoints(bMiddle);

			this.topLeftPosX = tLeft[0];
			this.topLeftPosY = tLeft[1];
			this.topRightPosX = tRight[0];
			this.topRightPosY = tRight[1];
			this.bottomLeftPosX = bLeft[0];
			this.bottomLeftPosY = bLeft[1];
			this.bottomRightPosX = bRight[0];
			this.bottomRightPosY = bRight[1];
			this.topMidPosX = tMiddle[0];
			this.topMidPosY = tMiddle[1];
			this.leftMidPosX = lMiddle[0];
			this.leftMidPosY = lMiddle[1];
			this.rightMidPosX = rMiddle[0];
			this.rightMidPosY = rMiddle[1];
			this.bottomMidPosX = bMiddle[0];
			this.bottomMidPosY = bMiddle[1];
			// Integer mesh points and their handles are truncated from the rotated floats.
			this.midTopX = (int) this.topMidPosX;
			this.midTopY = (int) this.topMidPosY;
			this.midLeftX = (int) this.leftMidPosX;
			this.midLeftY = (int) this.leftMidPosY;
			this.midRightX = (int) this.rightMidPosX;
			this.midRightY = (int) this.rightMidPosY;
			this.midBottomX = (int) this.bottomMidPosX;
			this.midBottomY = (int) this.bottomMidPosY;
			this.centerX = (int) cenX;
			this.centerY = (int) cenY;
			this.handleMidTopX = (int) this.topMidPosX;
			this.handleMidTopY = (int) this.topMidPosY;
			this.handleMidLeftX = (int) this.leftMidPosX;
			this.handleMidLeftY = (int) this.leftMidPosY;
			this.handleMidRightX = (int) this.rightMidPosX;
			this.handleMidRightY = (int) this.rightMidPosY;
			this.handleMidBottomX = (int) this.bottomMidPosX;
			this.handleMidBottomY = (int) this.bottomMidPosY;
			this.handlePivotX = (int) cenX;
			this.handlePivotY = (int) cenY;
			meshDirty = true;
		}

		public void setTouchDisabled(boolean disabled) {
			touchDisabled = disabled;
		}

		/**
		 * Stops when no redo entry exists. Otherwise it restores the base, replays strokes 0
		 * through strokeIndex + 1 and advances; for example, with 3 strokes and strokeIndex 0,
		 * strokes 0 and 1 are drawn and the index becomes 1.
		 */
		public void redo() {
			Log.e("redoChange", "" + strokes.size());
			if (strokeIndex + 1 >= strokes.size())
				return;
			restoreOnDraw = true;
			setImageBitmap(originalBitmap);
			int i = 0;
			for (; i <= strokeIndex + 1; i++) {
				currentPath = new Path(strokes.get(i));
				strokePaint.setStrokeWidth(DpUtil.dpToPx(getContext(), strokeWidths.get(i)));
				canvas.drawPath(currentPath, strokePaint);
				currentPath.reset();
			}
			strokeIndex++;
		}
	}

	/**
	 * Captures the layout, crops it to the clamped bounding box of the 13 mesh points, and resets
	 * the control points to that upright box, so the returned bitmap becomes a base that fits the
	 * mesh exactly. Callers hide handles first so the capture holds no handle marks.
	 */
	private Bitmap cropImage() {
		drawingLayout.setDrawingCacheEnabled(true);
		Bitmap bm = Bitmap.createBitmap(drawingLayout.getDrawingCache());
		drawingLayout.setDrawingCacheEnabled(false);

		int xCoordinates[] = { drawView.centerX, drawView.midLeftX,
				drawView.midRightX, drawView.midTopX, drawView.midBottomX,
				drawView.midTopLeftX, drawView.midBottomLeftX,
				drawView.midTopRightX, drawView.midBottomRightX,
				drawView.cornerTopLeftX, drawView.cornerBottomLeftX,
				drawView.cornerTopRightX, drawView.cornerBottomRightX };
		int yCoordinates[] = { drawView.centerY, drawView.midLeftY,
				drawView.midRightY, drawView.midTopY, drawView.midBottomY,
				drawView.midTopLeftY, drawView.midBottomLeftY,
				drawView.midTopRightY, drawView.midBottomRightY,
				drawView.cornerTopLeftY, drawView.cornerBottomLeftY,
				drawView.cornerTopRightY, drawView.cornerBottomRightY };
		int minX = min(xCoordinates);
		int minY = min(yCoordinates);
		int maxX = max(xCoordinates);
		int maxY = max(yCoordinates);

		if (minX < 0)
			minX = 0;
		if (minX > imageWidth)
			minX = imageWidth;
		if (minY < 0)
			minY = 0;
		if (minY > imageHeight)
			minY = imageHeight;
		if (maxX < 0)
			maxX = 0;
		if (maxX > imageWidth)
			maxX = imageWidth;
		if (maxY < 0)
			maxY = 0;
		if (maxY > imageHeight)
			maxY = imageHeight;

		// Half the width is taken as an int and added to minX. For example, minX 10 and maxX 111
		// give width 101 and centre 60.
		int width = maxX - minX;
		int height = maxY - minY;
		float centerX = (width / 2) + minX;
		float centerY = (height / 2) + minY;
		Log.e("minX, minY", minX + " ," + minY);
		// Angle 0 leaves the box upright. meshDirty makes the next draw copy these corners into
		// the mesh.
		drawView.setControlPoints(minX, minY, maxX, maxY, centerX, centerY, 0);
		drawView.invalidate();
		bm = Bitmap.createBitmap(bm, minX, minY, width, height);
		return bm;
	}

	/**
	 * Instruction dialog; the OK button cancels it, and it can also be cancelled with back.
	 */
	public void showInstructions() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.instruction_dialog);
		dialog.setTitle(getResources().getString(R.string.ins));
		dialog.setCancelable(true);

		ImageView rslImg = dialog.findViewById(R.id.rslimage);
		// The cast requires the layout's image drawable to be an AnimationDrawable, or it throws
		// ClassCastException. The animation is started before the dialog is shown.
		AnimationDrawable animator = (AnimationDrawable) rslImg.getDrawable();
		animator.start();

		TextView rslTxt = dialog.findViewById(R.id.rsltext);
		rslTxt.setTypeface(decorativeFont);
		Button ok = dialog.findViewById(R.id.ok_button);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		dialog.show();
	}
}
