/*
 * Loads a photo into a full-screen editor and can place it inside a frame. The user can drag,
 * pinch, twist, rotate, flip and crop it, add stickers and text on top, and write the result to
 * external storage. The inner FrameEditorView draws and handles gestures: imageMatrix maps the
 * photo to the screen, previewMatrix maps the base mask and frameMatrix maps the frame overlay.
 * Every photo change is pushed to the stickers through computeMatrix and applyMatrixToStickers.
 * The activity connects tool buttons, seek bars, pattern lists, shop results and fragments to that
 * view. The blur seek bar, the frame fragment and the adjust fragment all write the shared
 * filteredBitmap, and the last one to write is what gets drawn.
 */
package com.fennolor.art.studio.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.adapter.OverlayAdapter;
import com.fennolor.art.studio.adapter.pattern.PatternManager;
import com.fennolor.art.studio.common.BillingHelper;
import com.fennolor.art.studio.common.CommonUtils;
import com.fennolor.art.studio.crop.CropFragment;
import com.fennolor.art.studio.data.StickerCatalog;
import com.fennolor.art.studio.decorate.DecorateData;
import com.fennolor.art.studio.decorate.DecorateMatrix;
import com.fennolor.art.studio.decorate.DecorateView;
import com.fennolor.art.studio.decorate.StickerRenderer;
import com.fennolor.art.studio.decorate.TextData;
import com.fennolor.art.studio.decorate.TextDecorView;
import com.fennolor.art.studio.filter.FrameFragment;
import com.fennolor.art.studio.filter.FullFilterFragment;
import com.fennolor.art.studio.filter.StickerFrameFragment;
import com.fennolor.art.studio.sticker.StickerActionListener;
import com.fennolor.art.studio.sticker.StickerData;
import com.fennolor.art.studio.sticker.StickerPlacement;
import com.fennolor.art.studio.sticker.StickerView;
import com.fennolor.art.studio.sticker.TextStickerManager;
import com.fennolor.art.studio.task.BackgroundTask;
import com.fennolor.art.studio.util.AdUnits;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.effect.FrameSettings;
import com.fennolor.art.studio.util.StickerRepository;
import com.fennolor.art.studio.util.image.BitmapLoader;
import com.fennolor.art.studio.widget.RotationDetector;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor screen whose state lives in activity fields that the inner view reads directly. onCreate
 * must decode sourceBitmap and read the screen size before it builds the view, because the view's
 * constructor uses both.
 */
@TargetApi(13)
public class FrameEditorActivity extends Activity implements StickerActionListener {

	protected static final String TAG = "FrameEditorActivity";

	/**
	 * Draws the photo, base mask, frame and guides, handles pan, pinch and twist gestures, and
	 * renders the export. Its layout numbers come from the activity's screenWidth, screenHeight,
	 * adHeight and footer heights. initMatrices must run again whenever those sizes or the bitmaps
	 * change.
	 */
	class FrameEditorView extends View {
		/**
		 * Screen scale shared by the frame overlay and the base bitmap; initMatrices chooses it to
		 * fit either the width or the available height.
		 */
		private float cropScale;
		/**
		 * Available vertical space in pixels, not a ratio; fitsHeight compares scaled heights
		 * against it.
		 */
		private float fitScale;
		/**
		 * Scale and corner used to place the photo on its own when no frame is selected.
		 */
		private float previewScale;
		private float previewY;
		private float previewX;
		/**
		 * Last position of the dragging pointer; each move translates the photo by the difference
		 * from here and then replaces it.
		 */
		float downX;
		float downY;
		/**
		 * Top-left screen corner of the frame area; the frame branch of saveToFile also cuts the
		 * export from this corner.
		 */
		float offsetX;
		float offsetY;
		float viewHeight;
		float viewWidth;
		/**
		 * Longest side of the exported image before CommonUtils.getDimensionPixels converts it to
		 * pixels.
		 */
		int exportSize = 1280;
		RectF imageRect = new RectF();
		RectF cropRect = new RectF();
		/**
		 * -1 means no pointer is dragging.
		 */
		private int activePointerId = -1;
		/**
		 * Screen rectangle of the base bitmap, used as the hit area that decides whether a drag
		 * may start.
		 */
		RectF baseRect = new RectF();
		float zoomStep = 0.15f;
		Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float[] baseCenterPoint = new float[2];
		RectF canvasRect = new RectF();
		/**
		 * True when the last down landed outside baseRect; moves are then ignored until the next
		 * down.
		 */
		boolean touchOutside = true;
		float[] matrixValues = new float[9];
		Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		float[] mappedPoint = new float[2];
		PointF centerPoint = new PointF();
		Path drawnVertical = new Path();
		Path drawnHorizontal = new Path();
		boolean showGuides = false;
		private RectF imageBounds = new RectF();
		/**
		 * Raw detector angle seen on the previous onRotate; each event rotates the image by the
		 * difference from it.
		 */
		float rotationAngle = 0;
		/**
		 * Angle in degrees within which a twist snaps to 0, 90, 180, -180 or -90.
		 */
		float snapThreshold = 4.0f;
		RotationDetector.RotationListener rotationListener = new RotationDetector.RotationListener() {

			@Override
			public void onRotate(RotationDetector detector) {
				float rawAngle = detector.getAngle();
				// Current angle of imageMatrix in whole degrees, in getRotation's sign convention.
				float rotationAngle2 = getRotation(imageMatrix);
				// If the image already sits exactly on a right angle and the twist since the last
				// event is under the threshold, the image stays put, so a snapped angle holds
				// until the fingers move further.
				if ((rotationAngle2 == 0
					|| rotationAngle2 == 90
					|| rotationAngle2 == 180
					|| rotationAngle2 == -180
					|| rotationAngle2 == -90)
					&& Math.abs(rotationAngle - rawAngle) < snapThreshold) {
					// already on a right angle: only show the guides, keep the image still
					showGuides = true;
					return;
				} else if (Math.abs(rotationAngle2 - rotationAngle + rawAngle) < snapThreshold) {
					rawAngle = rotationAngle - rotationAngle2;
					showGuides = true;
				} else if (Math.abs(90 - (rotationAngle2 - rotationAngle + rawAngle)) < snapThreshold) {
					rawAngle = 90 + rotationAngle - rotationAngle2;
					showGuides = true;
				} else if (Math.abs(180 - (rotationAngle2 - rotationAngle + rawAngle)) < snapThreshold) {
					rawAngle = 180 + rotationAngle - rotationAngle2;
					showGuides = true;
				} else if (Math.abs(-180 - (rotationAngle2 - rotationAngle + rawAngle)) < snapThreshold) {
					rawAngle = -180 + rotationAngle - rotationAngle2;
					showGuides = true;
				} else if (Math.abs(-90 - (rotationAngle2 - rotationAngle + rawAngle)) < snapThreshold) {
					rawAngle = -90 + rotationAngle - rotationAngle2;
					showGuides = true;
				} else {
					showGuides = false;
				}
				PointF center = getCenter();
				// Rotates about the photo's current screen centre by the change since the previous
				// event, then keeps the raw angle as the new baseline.
				imageMatrix.postRotate(rotationAngle - rawAngle, center.x, center.y);
				rotationAngle = rawAngle;
				invalidate();
			}
		};
		Paint guidePaint = new Paint();
		/**
		 * Blur radius last applied; applyFilter does no work when asked for the same value.
		 */
		public int filterLevel = 0;
		/**
		 * Running total of button rotations in steps of 90; initMatrices resets it to 0.
		 */
		private int rotationDegrees = 0;
		Path guideVertical = new Path();
		Path guideHorizontal = new Path();
		/**
		 * Width that the photo or frame is fitted to; both the constructor and initMatrices set it
		 * to screenWidth.
		 */
		float targetWidth;
		private ScaleGestureDetector scaleDetector;
		float imageWidth;
		float imageHeight;
		private RotationDetector rotationDetector;

		public FrameEditorView(Context context) {
			super(context);
			// SRC_IN on imagePaint makes the photo appear only where the base bitmap was already
			// drawn in the same layer.
			imagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			targetWidth = screenWidth;
			updateBounds();
			initMatrices();
			scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
			// imageWidth and imageHeight are read after initMatrices, which does not use them; the
			// guides, getCenter and cropImage's clamping do.
			imageWidth = sourceBitmap.getWidth();
			imageHeight = sourceBitmap.getHeight();
			rotationDetector = new RotationDetector(rotationListener);
			imageBounds.set(0, 0, imageWidth, imageHeight);
			// Dash length is a fortieth of the screen width and the stroke width a sixth of that,
			// so a 1080 px screen gives 27 px dashes and a 4.5 px stroke. The fallbacks cover a
			// screen width of zero.
			float lineLength = screenWidth / 40.0f;
			if (lineLength <= 0) {
				lineLength = 5.0f;
			}
			float lineWidth = lineLength / 6.0f;
			if (lineWidth <= 0) {
				lineWidth = 5.0f;
			}
			guidePaint.setStrokeWidth(lineWidth);
			guidePaint.setPathEffect(new DashPathEffect(new float[] { lineLength, lineLength }, 0));
			guidePaint.setStyle(Paint.Style.STROKE);
			resetGuides();
		}

		/**
		 * Stores a copy of the adjust fragment's settings in the activity field, which later
		 * openAdjustFragment calls pass back to the fragment.
		 */
		void setFrameSettings(FrameSettings settings) {
			frameSettings = new FrameSettings(settings);
		}

		/**
		 * Returns the matrix angle in whole degrees from atan2(skewX, scaleX); an identity or
		 * scale-only matrix gives 0. Rounding lets onRotate compare the angle with exact right
		 * angles.
		 */
		float getRotation(Matrix matrix2) {
			float[] local = new float[9];
			matrix2.getValues(local);
			return Math.round(Math.atan2(local[Matrix.MSKEW_X], local[Matrix.MSCALE_X]) * (180 / Math.PI));
		}

		/**
		 * Negative levels count as 0. When the level changes, the blur library blurs the whole
		 * source bitmap with that radius and stores the result in the activity's filteredBitmap.
		 * drawContent draws filteredBitmap in place of the source.
		 */
		public void applyFilter(int level) {
			if (level < 0) {
				level = 0;
			}
			if (filterLevel != level) {
				jp.wasabeef.blurry.internal.BlurFactor options = new jp.wasabeef.blurry.internal.BlurFactor();
				options.width = sourceBitmap.getWidth();
				options.height = sourceBitmap.getHeight();
				options.radius = level;
				filteredBitmap = jp.wasabeef.blurry.internal.Blur.of(context, sourceBitmap, options);
				filterLevel = level;
				postInvalidate();
			}
		}

		/**
		 * Resets matrix so the given size covers the view (the larger of the two ratios), centred
		 * and shifted by offsetX and offsetY. For a 1080 x 1500 view and a 540 x 500 size the
		 * scale is max(2, 3) = 3, giving 1620 x 1500 placed 270 px left of offsetX.
		 */
		void fitMatrix(Matrix matrix, float imageWidth, float imageHeight) {
			matrix.reset();
			float scale = Math.max(viewWidth / imageWidth, viewHeight / imageHeight);
			float localOffsetX = offsetX + ((viewWidth - (imageWidth * scale)) / 2f);
			float localOffsetY = offsetY + ((viewHeight - (imageHeight * scale)) / 2f);
			matrix.postScale(scale, scale);
			matrix.postTranslate(localOffsetX, localOffsetY);
		}

		/**
		 * Takes coordinates in source-bitmap pixels. right and bottom are clamped to the image
		 * size, and a width or height of zero or less leaves everything unchanged.
		 */
		public void cropImage(int left, int top, int right, int bottom) {
			Bitmap original = sourceBitmap;
			right = right > imageWidth ? (int) imageWidth : right;
			bottom = bottom > imageHeight ? (int) imageHeight : bottom;
			int width = right - left;
			if (width > 0) {
				int height = bottom - top;
				if (height > 0) {
					sourceBitmap = Bitmap.createBitmap(
						original,
						left,
						top,
						width,
						height);
					// The frame fragment gets the cropped bitmap and renders again, so its next
					// result replaces filteredBitmap with a cropped version.
					frameFragment.setSourceBitmap(sourceBitmap);
					frameFragment.startRender();
					// Bitmap.createBitmap can return the same object when the region covers the
					// whole bitmap, so the original is recycled only when a new bitmap was made.
					if (original != sourceBitmap) {
						original.recycle();
					}
					// Size, guides and placement are rebuilt because the guides and getCenter work
					// in the new bitmap's coordinates.
					imageHeight = sourceBitmap.getHeight();
					imageWidth = sourceBitmap.getWidth();
					imageBounds.set(0, 0, imageWidth, imageHeight);
					updateBounds();
					resetGuides();
					// 0: reset to the initial placement
					applyTransform(0);
				}
			}
		}

		/**
		 * Builds a vertical and a horizontal line through the bitmap centre in bitmap coordinates,
		 * each running a fifth of the size past both edges. For a 1000 x 500 image the vertical
		 * line runs at x = 500 from y = -100 to 600. drawContent maps both lines through
		 * imageMatrix.
		 */
		private void resetGuides() {
			guideVertical.reset();
			guideHorizontal.reset();
			guideVertical.moveTo(imageWidth / 2, -imageHeight / 5);
			guideVertical.lineTo(imageWidth / 2, (imageHeight * 6) / 5);
			guideHorizontal.moveTo(-imageWidth / 5, imageHeight / 2);
			guideHorizontal.lineTo((imageWidth * 6) / 5, imageHeight / 2);
		}

		/**
		 * Maps the bitmap centre through imageMatrix to screen coordinates. The returned PointF is
		 * reused, so the next call overwrites it.
		 */
		PointF getCenter() {
			if (centerPoint == null) {
				centerPoint = new PointF();
			}
			if (mappedPoint == null) {
				mappedPoint = new float[2];
			}
			float halfHeight = imageHeight / 2;
			float halfWidth = imageWidth / 2;
			mappedPoint[0] = halfWidth;
			mappedPoint[1] = halfHeight;
			imageMatrix.mapPoints(mappedPoint);
			centerPoint.set(mappedPoint[0], mappedPoint[1]);
			return centerPoint;
		}

		/**
		 * 0 resets, 1 fills the base frame, 2 and 3 rotate right and left,
		 * 4 and 5 flip horizontally and vertically.
		 */
		public void applyTransform(int action) {
			// The centre is taken before the change, so rotations and flips pivot on the photo's
			// current screen centre.
			PointF center = getCenter();
			if (action == 0) {
				initMatrices();
			} else if (action == 1) {
				// Covers the view using the base bitmap's size rather than the photo's, so
				// baseBitmap must be set.
				fitMatrix(imageMatrix, baseBitmap.getWidth(), baseBitmap.getHeight());
			} else if (action == 3) {
				rotationDegrees -= 90;
				imageMatrix.postRotate(-90f, center.x, center.y);
			} else if (action == 2) {
				rotationDegrees += 90;
				imageMatrix.postRotate(90, center.x, center.y);
			} else if (action == 4) {
				imageMatrix.postScale(-1, 1, center.x, center.y);
			} else if (action == 5) {
				imageMatrix.postScale(1, -1, center.x, center.y);
			}
			// Stickers are moved to follow the new image matrix.
			applyMatrixToStickers(computeMatrix());
			postInvalidate();
		}

		/**
		 * The view area is the full screen width by the screen height minus the fixed footer
		 * height.
		 */
		void updateBounds() {
			viewWidth = screenWidth;
			viewHeight = screenHeight - footerHeight;
			resetGuides();
		}

		/**
		 * True when scaling the bitmap to targetWidth keeps its height within fitScale. With
		 * targetWidth 1080 and a 1000 x 800 bitmap the scale is 1.08 and the height 864, so it
		 * fits when fitScale is at least 864. initMatrices must set fitScale first.
		 */
		public boolean fitsHeight(Bitmap bitmap) {
			float widthScale = targetWidth / bitmap.getWidth();
			return fitScale >= bitmap.getHeight() * widthScale;
		}

		/**
		 * Rebuilds imageMatrix, frameMatrix and previewMatrix from the current bitmaps and screen
		 * sizes, and does nothing without a source bitmap. It discards any drag, pinch, twist,
		 * flip or rotation the user made.
		 */
		public void initMatrices() {
			if (sourceBitmap != null) {
				updateBounds();
				rotationDegrees = 0;
				targetWidth = screenWidth;
				float width, height;
				if (baseBitmap == null) {
					width = sourceBitmap.getWidth();
					height = sourceBitmap.getHeight();
				} else {
					width = baseBitmap.getWidth();
					height = baseBitmap.getHeight();
				}
				float widthF = sourceBitmap.getWidth();
				float heightF = sourceBitmap.getHeight();
				// Cover scale of the photo over the base, or over itself when there is no base. A
				// 500 x 500 base over a 1000 x 2000 photo gives max(0.5, 0.25) = 0.5.
				float scale = Math.max(width / widthF, height / heightF);
				// footerHeight2 is the measured footer height; it is 0 until the first layout
				// pass, and the header height is used in its place.
				float footerSize = footerHeight2 == 0 ? getResources().getDimension(
					R.dimen.header_height) : footerHeight2;
				// Height left for the image after padding, the ad banner, the header and the
				// footer.
				fitScale = screenHeight
					- getResources().getDimension(R.dimen.frame_editor_padding_bitmap)
					- adHeight
					- getResources().getDimension(R.dimen.header_height) - footerSize;
				boolean fits;
				int frameWidth;
				int frameHeight;
				// The frame overlay sets the on-screen size when there is one; otherwise the photo
				// itself does.
				if (overlayBitmap == null) {
					fits = fitsHeight(sourceBitmap);
					frameWidth = sourceBitmap.getWidth();
					frameHeight = sourceBitmap.getHeight();
				} else {
					fits = fitsHeight(overlayBitmap);
					frameWidth = overlayBitmap.getWidth();
					frameHeight = overlayBitmap.getHeight();
				}
				// Fits to width when the height allows it; otherwise fits to the available height
				// and centres horizontally. updateBounds makes viewWidth equal screenWidth, so the
				// width case gives offsetX 0.
				if (fits) {
					cropScale = targetWidth / frameWidth;
					offsetX = (int) ((screenWidth - viewWidth) / 2f);
				} else {
					cropScale = fitScale / frameHeight;
					offsetX = screenWidth / 2f - (frameWidth * cropScale) / 2f;
				}
				// The vertical centre is the midpoint of screenHeight + adHeight, which lies
				// adHeight / 2 below the screen centre.
				offsetY = (screenHeight + adHeight) / 2f - (frameHeight * cropScale) / 2f;
				// Without a frame the photo is placed alone using the same fit rule, and none of
				// the frame scaling applies to it.
				if (frameIndex == -1) {
					if (imageMatrix == null) {
						imageMatrix = new Matrix();
					}
					imageMatrix.reset();
					if (fitsHeight(sourceBitmap)) {
						previewScale = targetWidth / sourceBitmap.getWidth();
						previewX = (int) ((screenWidth - viewWidth) / 2f);
					} else {
						previewScale = fitScale / sourceBitmap.getHeight();
						previewX = screenWidth / 2f - (sourceBitmap.getWidth() * previewScale) / 2f;
					}
					previewY = (screenHeight + adHeight) / 2f - (sourceBitmap.getHeight() * previewScale) / 2f;
					imageMatrix.postScale(previewScale, previewScale);
					imageMatrix.postTranslate(previewX, previewY);
				} else {
					// With a frame the photo first gets the cover scale here, then cropScale and
					// the offset further down.
					if (imageMatrix == null) {
						imageMatrix = new Matrix();
					}
					imageMatrix.reset();
					imageMatrix.postScale(scale, scale);
				}
				// Negative half-overhangs that centre the cover-scaled photo on the base. In the
				// example above, 1000 x 2000 at 0.5 becomes 500 x 1000, so borderX is 0 and
				// borderY is -250.
				float borderX = -((widthF * scale - width) / 2);
				float borderY = -((scale * heightF - height) / 2);
				// frameMatrix and previewMatrix get the same scale and offset, so the overlay and
				// the base line up pixel for pixel.
				frameMatrix = new Matrix();
				frameMatrix.reset();
				frameMatrix.postScale(cropScale, cropScale);
				frameMatrix.postTranslate(offsetX, offsetY);
				previewMatrix = new Matrix();
				previewMatrix.reset();
				previewMatrix.postScale(cropScale, cropScale);
				if (frameIndex != -1) {
					imageMatrix.postScale(cropScale, cropScale);
				}
				previewMatrix.postTranslate(offsetX, offsetY);
				if (frameIndex != -1) {
					// The border offsets are multiplied by cropScale because they were measured in
					// base-bitmap pixels.
					imageMatrix.postTranslate(offsetX + borderX * cropScale, offsetY + borderY * cropScale);
					// baseRect becomes the base's screen rectangle, the hit area for drags.
					baseRect.set(0, 0, baseBitmap.getWidth(), baseBitmap.getHeight());
					previewMatrix.mapRect(baseRect);
				}
				applyMatrixToStickers(computeMatrix());
			}
		}

		@Override
		public void onDraw(Canvas canvas) {
			drawContent(canvas);
		}

		/**
		 * Shared by onDraw and saveToFile, so the exported image matches what is on screen.
		 */
		private void drawContent(Canvas canvas) {
			if (frameIndex != -1) {
				canvasRect.set(0, 0, screenWidth, screenHeight);
				if (baseBitmap != null && !baseBitmap.isRecycled()) {
					// The layer keeps the base apart, so imagePaint's SRC_IN keeps the photo only
					// where the base has pixels. Lowering basePaint's alpha therefore fades the
					// photo as well.
					int saveCount = canvas.saveLayer(canvasRect, null, Canvas.ALL_SAVE_FLAG);
					canvas.drawBitmap(baseBitmap, previewMatrix, basePaint);
					if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
						// The filtered bitmap is drawn when it exists, is not recycled and
						// filterMode is 0 or 2; the constructor sets filterMode to 2.
						if (FrameEditorActivity.this.filteredBitmap != null
							&& !FrameEditorActivity.this.filteredBitmap.isRecycled()
							&& (filterMode == 0 || filterMode == 2)) {
							canvas.drawBitmap(FrameEditorActivity.this.filteredBitmap, imageMatrix, imagePaint);
						} else {
							canvas.drawBitmap(sourceBitmap, imageMatrix, imagePaint);
						}
					}
					canvas.restoreToCount(saveCount);
				}
				// The frame overlay is drawn after the layer is merged, so it sits above the photo
				// and is not clipped by the base.
				if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
					canvas.drawBitmap(overlayBitmap, frameMatrix, overlayPaint);
				}
			} else {
				// Without a frame the photo is drawn directly with overlayPaint, so the foreground
				// seek bar sets its opacity.
				if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
					if (FrameEditorActivity.this.filteredBitmap != null
						&& !FrameEditorActivity.this.filteredBitmap.isRecycled()
						&& (filterMode == 0 || filterMode == 2)) {
						canvas.drawBitmap(FrameEditorActivity.this.filteredBitmap, imageMatrix, overlayPaint);
					} else {
						canvas.drawBitmap(sourceBitmap, imageMatrix, overlayPaint);
					}
				}
			}
			// Guides are stored in bitmap space and mapped through imageMatrix on every draw, so
			// they turn and flip with the photo.
			if (showGuides) {
				guideVertical.transform(imageMatrix, drawnVertical);
				guideHorizontal.transform(imageMatrix, drawnHorizontal);
				canvas.drawPath(drawnVertical, guidePaint);
				canvas.drawPath(drawnHorizontal, guidePaint);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {

			// Both gesture detectors receive each event before the frame check.
			scaleDetector.onTouchEvent(event);
			rotationDetector.onTouchEvent(event);
			final int action = event.getAction();
			// Without a frame the event is not consumed; returning false on a down also means the
			// rest of that gesture is not delivered to this view.
			if (frameIndex == -1) {
				return false;
			}
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				final float x = event.getX();
				final float y = event.getY();
				downX = x;
				downY = y;
				activePointerId = event.getPointerId(0);
				// A drag counts only if it starts inside the base's screen rectangle.
				if (x >= baseRect.left && x <= baseRect.right && y >= baseRect.top && y <= baseRect.bottom) {
					touchOutside = false;
				} else {
					touchOutside = true;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				if (!touchOutside) {
					final int pointerIndex = event.findPointerIndex(activePointerId);
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);
					// Moves the photo by the change since the last event, not since the down.
					imageMatrix.postTranslate(x - downX, y - downY);
					updateMatrixBounds();
					downX = x;
					downY = y;
					invalidate();
				} else {
					return false;
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				activePointerId = -1;
				showGuides = false;
				break;
			}

			case MotionEvent.ACTION_POINTER_UP: {
				// When a finger lifts, the twist baseline restarts at 0 and the guides are hidden.
				rotationAngle = 0;
				showGuides = false;
				final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
				final int pointerId = event.getPointerId(pointerIndex);
				// If the lifted finger was the dragging one, the other of the first two pointers
				// takes over with its position as the new baseline, so the photo does not jump.
				if (pointerId == activePointerId) {
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					downX = event.getX(newPointerIndex);
					downY = event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
				}
				break;
			}
			}
			// Every consumed event ends by syncing the stickers with the photo.
			applyMatrixToStickers(computeMatrix());
			postInvalidate();
			return true;
		}

		/**
		 * Screen centre of the base bitmap, the fixed pivot for pinch zoom; the array is reused
		 * between calls.
		 */
		float[] getBaseCenter() {
			baseCenterPoint[0] = baseBitmap.getWidth() / 2.0f;
			baseCenterPoint[1] = baseBitmap.getHeight() / 2.0f;
			previewMatrix.mapPoints(baseCenterPoint);
			return baseCenterPoint;
		}

		/**
		 * Refreshes imageRect (the photo's screen bounds) and cropRect (the photo's own bounds),
		 * then syncs the stickers.
		 */
		private void updateMatrixBounds() {
			imageRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			imageMatrix.mapRect(imageRect);
			cropRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			applyMatrixToStickers(computeMatrix());
		}

		/**
		 * Zooms about the base centre rather than between the fingers, with each step's factor
		 * clamped to the range 0.1 to 5.
		 */
		private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scaleFactor = detector.getScaleFactor();
				if (detector.isInProgress()) {
					float[] points = getBaseCenter();
					scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
					imageMatrix.postScale(scaleFactor, scaleFactor, points[0], points[1]);
				} else {
					float[] points = getBaseCenter();
					scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));
					imageMatrix.postScale(scaleFactor, scaleFactor, points[0], points[1]);
				}
				updateMatrixBounds();
				invalidate();
				return true;
			}
		}

		/**
		 * Renders off screen at export resolution and returns the file path, or null when writing
		 * failed.
		 */
		private String saveToFile() {
			// Target length, in pixels, of the export's longer side.
			int maxSideSize = CommonUtils.getDimensionPixels(context, (float) exportSize);
			Canvas canvas;
			Bitmap bitmap;
			float scale;
			float left;
			float top;
			// Without a frame the export covers the photo's fitted screen rectangle, recomputed
			// with the same rule initMatrices uses.
			if (frameIndex == -1) {
				float widthF = sourceBitmap.getWidth();
				float heightF = sourceBitmap.getHeight();
				float imageScale;
				if (fitsHeight(sourceBitmap)) {
					imageScale = targetWidth / sourceBitmap.getWidth();
					left = (int) ((screenWidth - viewWidth) / 2f);
				} else {
					imageScale = fitScale / sourceBitmap.getHeight();
					left = (screenWidth / 2f) - (sourceBitmap.getWidth() * imageScale) / 2f;
				}
				top = (screenHeight + adHeight) / 2f - (sourceBitmap.getHeight() * imageScale) / 2f;
				int width = (int) (widthF * imageScale);
				int height = (int) (heightF * imageScale);
				// Stretches the on-screen size so its longer side equals maxSideSize. A 1080 x 864
				// area with maxSideSize 1280 gives a scale of about 1.185 and a 1280 x 1024
				// bitmap.
				scale = (float) maxSideSize / Math.max(height, width);
				int scaledWidth = (int) (width * scale);
				int scaledHeight = (int) (height * scale);
				// If scaling rounds a side down to zero, the unscaled size is used for that side.
				bitmap = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : width, scaledHeight > 0 ? scaledHeight
					: height, Bitmap.Config.ARGB_8888);

				canvas = new Canvas(bitmap);

			} else {
				// With a frame the export covers the frame's screen area, whose corner is offsetX,
				// offsetY.
				left = offsetX;
				top = offsetY;
				float widthF = overlayBitmap.getWidth();
				float heightF = overlayBitmap.getHeight();
				float frameScale;
				// Scale of the frame's export area: the smaller of the view ratios when the frame
				// fits by width, otherwise cropScale.
				if (fitsHeight(overlayBitmap)) {
					frameScale = Math.min(viewWidth / widthF, viewHeight / heightF);
				} else {
					frameScale = cropScale;
				}
				int width = (int) (widthF * frameScale);
				int height = (int) (heightF * frameScale);
				scale = (float) maxSideSize / Math.max(height, width);
				int scaledWidth = (int) (width * scale);
				int scaledHeight = (int) (height * scale);
				bitmap = Bitmap.createBitmap(scaledWidth > 0 ? scaledWidth : width, scaledHeight > 0 ? scaledHeight
					: height, Bitmap.Config.ARGB_8888);
				canvas = new Canvas(bitmap);
			}
			// Moving the content corner to the origin and then scaling maps screen coordinates
			// onto the export bitmap, so drawContent can draw with the screen matrices unchanged.
			Matrix translationMatrix = new Matrix();
			translationMatrix.reset();
			translationMatrix.postTranslate(-left, -top);
			translationMatrix.postScale(scale, scale);
			canvas.setMatrix(translationMatrix);
			drawContent(canvas);
			boolean hasAlpha = false;
			// Stickers and text are drawn with their own matrices, each combined with the same
			// shift and scale.
			for (int i = 0; i < stickerContainer.getChildCount(); i++) {
				Matrix stickerTransform = new Matrix();
				View view = stickerContainer.getChildAt(i);
				if (view instanceof StickerView) {
					StickerView sticker = ((StickerView) view);
					StickerPlacement pip = sticker.getStickerData();
					stickerTransform.set(pip.getMatrix());
					stickerTransform.postTranslate(-left, -top);
					stickerTransform.postScale(scale, scale);
					canvas.setMatrix(stickerTransform);
					if (sticker.image != null && !sticker.image.isRecycled()) {
						canvas.drawBitmap(sticker.image,
							pip.offsetX,
							pip.offsetY, sticker.paint);
					}
				} else if (view instanceof TextDecorView) {
					TextData textData = ((TextDecorView) view).getTextData();
					// Text still at its default placement starts from an identity matrix.
					if (!textData.isDefault()) {
						stickerTransform.set(textData.getMatrix());
					}
					stickerTransform.postTranslate(-left, -top);
					stickerTransform.postScale(scale, scale);
					canvas.setMatrix(stickerTransform);
					StickerRenderer.drawText(canvas, textData, screenWidth);
				}
			}
			// Any transparency from the base or foreground seek bars selects PNG; otherwise the
			// image is written as JPEG at quality 90.
			if (editorView.overlayPaint.getAlpha() < 255
				|| editorView.basePaint.getAlpha() < 255) {
				hasAlpha = true;
			}
			// The file name is the current time in milliseconds, placed under the directory string
			// from resources.
			String path = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.directory)
				+ String.valueOf(System.currentTimeMillis()) + (hasAlpha ? ".png" : ".jpg");
			// Creates any missing folders before the file is opened.
			new File(path).getParentFile().mkdirs();
			try (FileOutputStream stream = new FileOutputStream(path)) {
				if (hasAlpha) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				} else {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
				}
				stream.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A null path tells SaveImageTask that writing failed.
				path = null;
			} catch (IOException e) {
				e.printStackTrace();
				path = null;
			}
			// The export bitmap is recycled whether or not writing succeeded.
			bitmap.recycle();
			return path;
		}
	}

	/**
	 * Icons for unselected tool buttons, indexed like toolButtons; WHITE_TOOL_ICONS holds the
	 * selected icons in the same order.
	 */
	private static final int[] PINK_TOOL_ICONS = new int[] {
		R.drawable.ic_overlay,
		R.drawable.ic_frame_pink,
		R.drawable.ic_tool_pink,
		R.drawable.ic_sticker_pink,
		R.drawable.ic_blend_pink,
		R.drawable.ic_blur_pink
	};
	private static final int[] WHITE_TOOL_ICONS = new int[] {
		R.drawable.ic_overlay_white,
		R.drawable.ic_frame_white,
		R.drawable.ic_tool_white,
		R.drawable.ic_sticker_white,
		R.drawable.ic_blend_white,
		R.drawable.ic_blur_white
	};
	RelativeLayout mainLayout;
	/**
	 * Photo-to-screen mapping. Gestures and buttons change it, and stickers follow it through
	 * computeMatrix.
	 */
	Matrix imageMatrix;
	/**
	 * Overlay-to-screen mapping, rebuilt only by initMatrices.
	 */
	Matrix frameMatrix;
	/**
	 * Base-to-screen mapping, equal to frameMatrix after initMatrices.
	 */
	Matrix previewMatrix;
	FrameEditorView editorView;
	AlertDialog dialog;
	TextStickerManager textStickerManager;
	Button[] toolButtons;
	FrameLayout stickerContainer;
	StickerRenderer overlayManager;
	/**
	 * 140 dp in pixels, set in onCreate and subtracted from the screen height to get the view
	 * area.
	 */
	float footerHeight;
	ViewFlipper toolFlipper;
	Bitmap removeIcon;
	Bitmap scaleIcon;
	private PatternManager patternManager;
	private RecyclerView colorRecycler;
	private FrameSettings frameSettings;
	private RecyclerView patternRecycler;
	private AdView adView;
	private int selectedButtonId;
	private InterstitialAd interstitialAd;
	private Animation slideInLeft, slideOutLeft;
	private Animation slideInRight, slideOutRight;
	private StickerFrameFragment stickerShopFragment;
	private FullFilterFragment effectFragment;
	private FrameFragment frameFragment;
	private CropFragment cropFragment;
	private TextView blurText;
	/**
	 * Height of the ad banner in pixels, reserved in the layout maths.
	 */
	private float adHeight;
	/**
	 * Measured footer height, 0 until the first layout pass.
	 */
	private int footerHeight2;
	private LinearLayout colorContainer;
	private LinearLayout patternContainer;
	/**
	 * Opaque black bitmap the size of the frame, drawn first so the photo shows only inside it.
	 */
	Bitmap baseBitmap;
	/**
	 * Frame image drawn above everything else.
	 */
	Bitmap overlayBitmap;
	/**
	 * Decoded photo; cropImage replaces it.
	 */
	Bitmap sourceBitmap;
	/**
	 * Latest processed version of the photo from the blur seek bar, the frame fragment or the
	 * adjust fragment; drawn in place of sourceBitmap when present.
	 */
	Bitmap filteredBitmap;

	/**
	 * Gives each view added to stickerContainer a touch-up hook. Every child is cast to
	 * DecorateView, so only such views may be added.
	 */
	class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {

		class TouchUpDecorator implements DecorateView.OnTouchUpListener {
			@Override
			public void onDecorateTouchUp(DecorateData decorateDataImpl) {
				// When released, the sticker records the photo's current transform.
				decorateDataImpl.setTransform(computeMatrix());
			}
		}

		@Override
		public void onChildViewAdded(View parent, View child) {
			((DecorateView) child).setOnDecorateViewTouchUp(new TouchUpDecorator());
		}

		@Override
		public void onChildViewRemoved(View parent, View child) {
		}
	}

	/**
	 * A null bitmap from the pattern list removes the frame; otherwise the bitmap becomes the
	 * overlay and an opaque black copy of its size becomes the base.
	 */
	class PatternSelectListener implements PatternManager.PatternListener {
		@Override
		public void onPatternSelected(int resourceId, Bitmap bitmap) {
			if (bitmap == null) {
				setFrameBitmaps(resourceId, null, null);
			} else {
				setFrameBitmaps(resourceId, bitmap, createBlankBitmap(bitmap));
			}
		}

		@Override
		public void onPatternCleared() {
		}

		@Override
		public void onPatternPreview(Bitmap bitmap) {
		}
	}

	/**
	 * Sets fields here rather than at their declarations; several of them are final and get their
	 * values only here.
	 */
	public FrameEditorActivity() {
		// Page indexes are ViewFlipper child positions; pageBlur and pageBlurAlt both use 5, and
		// pageNone is 7.
		pageOverlay = 0;
		pageFrame = 1;
		pageLayout = 2;
		pageSticker = 3;
		pageBlend = 4;
		pageBlur = 5;
		pageBlurAlt = 5;
		pageNone = 7;
		shopFragmentTag = "ShopFragmentTab";
		// Request codes that onActivityResult uses to tell the sticker shop from the pattern shop.
		stickerShopRequest = 2311;
		patternShopRequest = 2312;
		maxSize = 600;
		legacyRequestCode = 357;
		// Action codes passed to SaveImageTask: saveAction finishes after saving, shareAction
		// sends the file to a fixed app package, and instagramAction opens the save screen.
		saveAction = 4;
		shareAction = 5;
		instagramAction = 3;
		host = this;
		context = this;
		// drawContent and openCropFragment prefer the filtered bitmap only for modes 0 and 2.
		filterMode = 2;
		defaultMode = 1;
		resultMatrix = new Matrix();
		tempMatrix = new Matrix();
		screenHeight = 0;
		screenWidth = 0;
		// -1 means no frame is selected; setFrameBitmaps changes it.
		frameIndex = -1;
		lastFrameIndex = -1;
		textFragmentContainerId = R.id.pip_text_view_fragment_container;
		selectedToolIndex = -1;
		overlayAdapter = null;
		cropListener = new CropFragment.CropListener() {
			@Override
			public void onCancel() {
				getFragmentManager()
					.beginTransaction()
					.remove(cropFragment)
					.commit();
			}

			@Override
			public void onApply(int x1, int y1, int x2, int y2) {
				// Crops with the chosen coordinates, then clears the fragment's bitmap before
				// removing the fragment.
				editorView.cropImage(x1, y1, x2, y2);
				cropFragment.setBitmap(null);
				getFragmentManager()
					.beginTransaction()
					.remove(cropFragment)
					.commit();
			}
		};
		seekListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Values are applied only when the finger lifts, not while sliding.
				int resourceId = seekBar.getId();
				int progress = seekBar.getProgress();
				if (resourceId == R.id.skb_pip_background) {
					// The bar's progress becomes the base paint's alpha, which also fades the
					// photo through the SRC_IN layer.
					editorView.basePaint.setAlpha(progress);
					editorView.postInvalidate();
				} else if (resourceId == R.id.skb_pip_foreground) {
					editorView.overlayPaint.setAlpha(progress);
					editorView.postInvalidate();
				} else if (resourceId == R.id.pip_blur_seek_bar) {
					// The blur radius is a quarter of the progress, kept within 0 to 25: progress
					// 60 gives 15, and progress 200 gives 25.
					float percent = progress / 4f;
					percent = percent > 25f ? 25f : percent;
					percent = percent < 0f ? 0f : percent;
					blurText.setText("" + (int) percent);
					editorView.applyFilter((int) percent);
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
		};
	}

	/**
	 * Type 0 decodes a bundled resource and type 2 decodes a file. A file that fails to decode, or
	 * any other type, adds nothing. The remove and scale handle icons are decoded once and shared
	 * by all stickers.
	 */
	@Override
	public void addSticker(StickerData sticker, int position) {
		if (removeIcon == null) {
			removeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.remove_text);
		}
		if (scaleIcon == null) {
			scaleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.scale_text);
		}
		if (sticker.getType() == 0) {
			Bitmap stickerBitmap = BitmapFactory.decodeResource(getResources(), sticker.resId);
			StickerView stickerView = new StickerView(this, stickerBitmap, null, removeIcon, scaleIcon,
				sticker.resId, null);
			stickerView.setTextAndStickerSelectedListner(TextStickerManager.createListener(stickerContainer));
			stickerContainer.addView(stickerView);
		} else if (sticker.getType() == 2) {
			Bitmap bitmap = BitmapFactory.decodeFile(sticker.path);
			if (bitmap != null) {
				StickerView stickerView = new StickerView(this, bitmap, null, removeIcon, scaleIcon,
					sticker.resId, sticker.path);
				stickerView.setTextAndStickerSelectedListner(TextStickerManager.createListener(stickerContainer));
				stickerContainer.addView(stickerView);
			}
		}
	}

	/**
	 * Returns the previously selected button to its pink look, then gives the new one a red
	 * background and a white icon; -1 selects none. The buttons are looked up once, on first use.
	 */
	private void setSelectedTool(int index) {
		if (toolButtons == null) {
			toolButtons = new Button[6];
			toolButtons[0] = (Button) findViewById(R.id.button_frame_overlay);
			toolButtons[1] = (Button) findViewById(R.id.button_pip);
			toolButtons[2] = (Button) findViewById(R.id.button_pip_layout);
			toolButtons[3] = (Button) findViewById(R.id.button_pip_sticker);
			toolButtons[4] = (Button) findViewById(R.id.button_pip_blender);
			toolButtons[5] = (Button) findViewById(R.id.button_pip_blur);
		}
		if (selectedToolIndex >= 0) {
			Button btn = toolButtons[selectedToolIndex];
			btn.setBackgroundResource(R.drawable.collage_footer_button);
			btn.setCompoundDrawablesWithIntrinsicBounds(
				null,
				ContextCompat.getDrawable(this, PINK_TOOL_ICONS[selectedToolIndex]),
				null,
				null);
			btn.setTextColor(ContextCompat.getColor(this, R.color.black_30));
		}
		if (index >= 0) {
			toolButtons[index].setBackgroundResource(R.color.red_main);
			toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(
				null,
				ContextCompat.getDrawable(this, WHITE_TOOL_ICONS[index]),
				null,
				null);
			toolButtons[index].setTextColor(ContextCompat.getColor(this, R.color.white_fa));
		}
		selectedToolIndex = index;
	}

	/**
	 * Switches the flipper to a tool's page and marks its button; which animation pair is used
	 * depends on the page that was showing. Asking for the page already shown only updates the
	 * button. Nothing happens until toolFlipper is set.
	 */
	void showToolPage(int pageIndex) {
		if (toolFlipper != null) {
			int currentIndex = toolFlipper.getDisplayedChild();
			if (pageIndex == pageOverlay) {
				setSelectedTool(0);
				if (currentIndex == pageOverlay) {
				} else {
					toolFlipper.setInAnimation(slideInLeft);
					toolFlipper.setOutAnimation(slideOutRight);
					toolFlipper.setDisplayedChild(pageOverlay);
				}
			} else if (pageIndex == pageFrame) {
				setSelectedTool(1);
				if (currentIndex == pageFrame) {
				} else {
					// The frame page slides in the other way only when coming from the overlay
					// page.
					if (currentIndex == pageOverlay) {
						toolFlipper.setInAnimation(slideInRight);
						toolFlipper.setOutAnimation(slideOutLeft);
					} else {
						toolFlipper.setInAnimation(slideInLeft);
						toolFlipper.setOutAnimation(slideOutRight);
					}
					toolFlipper.setDisplayedChild(pageFrame);
				}

			} else if (pageIndex == pageLayout) {
				setSelectedTool(2);
				if (currentIndex == pageLayout) {
				} else {
					// This page slides in the same way from any page except the empty one.
					if (currentIndex != pageNone) {
						toolFlipper.setInAnimation(slideInRight);
						toolFlipper.setOutAnimation(slideOutLeft);
					} else {
						toolFlipper.setInAnimation(slideInLeft);
						toolFlipper.setOutAnimation(slideOutRight);
					}
					toolFlipper.setDisplayedChild(pageLayout);
				}

			} else if (pageIndex == pageSticker) {
				setSelectedTool(3);
				if (currentIndex == pageSticker) {
				} else {
					if (currentIndex != pageNone) {
						toolFlipper.setInAnimation(slideInRight);
						toolFlipper.setOutAnimation(slideOutLeft);
					} else {
						toolFlipper.setInAnimation(slideInLeft);
						toolFlipper.setOutAnimation(slideOutRight);
					}
					toolFlipper.setDisplayedChild(pageSticker);
				}

			} else if (pageIndex == pageBlend) {
				setSelectedTool(4);
				if (currentIndex == pageBlend) {
				} else {
					if (currentIndex != pageNone) {
						toolFlipper.setInAnimation(slideInRight);
						toolFlipper.setOutAnimation(slideOutLeft);
					} else {
						toolFlipper.setInAnimation(slideInLeft);
						toolFlipper.setOutAnimation(slideOutRight);
					}

					toolFlipper.setDisplayedChild(pageBlend);
				}
			} else if (pageIndex == pageBlur) {
				setSelectedTool(5);
				if (currentIndex == pageBlur) {
				} else {
					if (currentIndex != pageNone) {
						toolFlipper.setInAnimation(slideInRight);
						toolFlipper.setOutAnimation(slideOutLeft);
					} else {
						toolFlipper.setInAnimation(slideInLeft);
						toolFlipper.setOutAnimation(slideOutRight);
					}
					toolFlipper.setDisplayedChild(pageBlur);
				}
			} else if (pageIndex == pageNone) {
				setSelectedTool(-1);
				if (currentIndex == pageNone) {
				} else {
					toolFlipper.setInAnimation(slideInRight);
					toolFlipper.setOutAnimation(slideOutLeft);
					toolFlipper.setDisplayedChild(pageNone);
				}
			}
		}
	}

	/**
	 * Decode size limit taken from the intent's MAX_SIZE extra.
	 */
	int maxSize;
	private final int legacyRequestCode;
	int saveAction;
	int shareAction;
	int instagramAction;
	Activity host;
	Context context;
	int filterMode;
	final int defaultMode;
	private final int pageOverlay;
	private final int pageFrame;
	private final int pageLayout;
	private final int pageSticker;
	private final int pageBlend;
	private final int pageBlur;
	private final int pageBlurAlt;
	private final int pageNone;
	/**
	 * Scratch matrices reused by computeMatrix; callers share its result rather than getting a
	 * copy.
	 */
	Matrix resultMatrix;
	Matrix tempMatrix;
	int screenHeight;
	int screenWidth;

	/**
	 * Builds the editor from the intent's image path and extras, sets up ads, lists, fragments and
	 * seek bars, and chooses the first tool page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		footerHeight = getResources().getDisplayMetrics().density * 140;
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras; selectedImagePath and MAX_SIZE choose and limit the photo.
		String filePath = bundle.getString("selectedImagePath");
		maxSize = bundle.getInt("MAX_SIZE");
		sourceBitmap = BitmapLoader.decode(filePath, maxSize);
		// If decoding fails, the screen shows an error and closes before any view is built.
		if (sourceBitmap == null) {
			String errorMessage = getString(R.string.save_image_lib_loading_error_message);
			Toast toast = Toast.makeText(context, errorMessage, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
			toast.show();
			finish();
			return;
		}
		if (StickerRepository.repository == null) {
			StickerRepository.load(this);
		}
		onFilterApplied(sourceBitmap);

		WindowManager wm = getWindowManager();
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			Display display = wm.getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		mainLayout = (RelativeLayout) findViewById(R.id.layout_pip_main);

		// The banner height is reserved even when premium users get no banner.
		adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);

		// The view is created only now because its constructor needs sourceBitmap and the screen
		// size. footerHeight2 is still 0 here, so the first layout uses the header height for the
		// footer.
		editorView = new FrameEditorView(this);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mainLayout.addView(editorView, imageParams);
		toolFlipper = (ViewFlipper) findViewById(R.id.pip_view_flipper);

		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);

		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		// The frame fragment must exist before the overlay list and the intent extras below call
		// setFrameResource on it.
		initFrameFragment();
		if (BillingHelper.isPremium(context)) {
			((FrameLayout) findViewById(R.id.fml_frame_sponsored)).setVisibility(View.GONE);
		} else {
			adView = new AdView(this);
			adView.setAdUnitId(AdUnits.getBannerUnitId(this));
			adView.setAdSize(AdSize.SMART_BANNER);
			FrameLayout frameAds = (FrameLayout) findViewById(R.id.fml_frame_sponsored);
			frameAds.addView(adView);
			adView.loadAd(new AdRequest.Builder().build());
			interstitialAd = new InterstitialAd(context);
			interstitialAd.setAdUnitId(AdUnits.getInterstitialUnitId(this));
			interstitialAd.loadAd(new AdRequest.Builder().build());

		}
		patternRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorContainer = (LinearLayout) findViewById(R.id.color_container);
		patternRecycler.setLayoutManager(layoutManager);
		initPatternAdapter();
		patternRecycler.setAdapter(patternManager.patternAdapter);
		patternRecycler.setItemAnimator(new DefaultItemAnimator());
		colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
		LinearLayoutManager colorManager = new LinearLayoutManager(context);
		colorManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		colorRecycler.setLayoutManager(colorManager);
		stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
		stickerContainer.bringToFront();
		stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
		LinearLayoutManager overlayManager3 = null;
		boolean displayOverlays = false;
		// The overlay tool appears only when the sticker catalog has entries.
		if (StickerCatalog.stickers != null && StickerCatalog.stickers.size() > 0) {
			displayOverlays = true;
		}
		if (displayOverlays) {
			Button overlayButton = (Button) findViewById(R.id.button_frame_overlay);
			overlayButton.setVisibility(View.VISIBLE);
			overlayAdapter = new OverlayAdapter(StickerCatalog.stickers, this,
				R.layout.item_overlay_pattern);
			overlayAdapter.setSelectable(false);
			overlayAdapter.setHighlightSelection(true);
			overlayAdapter.setOnItemClickListener(new OverlayAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(StickerData sticker, int position) {
					// Tapping the overlay that is already selected does nothing.
					if (overlayAdapter.getSelectedPosition() != position) {
						frameFragment.setFrameResource(true, sticker.resId);
						frameFragment.startRender();
						overlayAdapter.setSelectedPosition(position);
					}
				}
			});
			overlayManager3 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			RecyclerView overlayList = (RecyclerView) findViewById(R.id.rcv_frame_overlay_list);
			overlayList.setLayoutManager(overlayManager3);
			overlayList.setAdapter(overlayAdapter);
			SeekBar overlayTransparent = (SeekBar) findViewById(R.id.skb_frame_overlay_transparent);
			overlayTransparent.getProgressDrawable()
				.setColorFilter(ContextCompat.getColor(this, R.color.red_main),
					PorterDuff.Mode.SRC_IN);
			if (Build.VERSION.SDK_INT >= 16) {
				overlayTransparent.getThumb()
					.setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
			}
			overlayTransparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(
					SeekBar seekBar) {
					int value = seekBar.getProgress();
					// Overlay opacity is handed to the frame fragment when the finger lifts.
					frameFragment.setOpacity(value);
				}

				@Override
				public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar arg0) {
				}
			});
		}
		FrameLayout stickerShopContainer = (FrameLayout) findViewById(R.id.fml_sticker_shop_container);
		ViewGroup.LayoutParams layoutParams = stickerShopContainer.getLayoutParams();
		float stickerWidth = this.getResources().getDimension(R.dimen.sticker_gllery_grid_item_image_size);
		int statusBarHeight = CommonUtils.getStatusBarHeight(this);
		// The shop panel height is two and a half item sizes plus the header and status bar: 100
		// px items, a 50 px header and a 24 px bar give 324 px.
		layoutParams.height = (int) (stickerWidth * 2.0f + stickerWidth / 2.0f + this.getResources().getDimension(
			R.dimen.height_header_sticker_frame) + statusBarHeight);
		layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		stickerShopContainer.setLayoutParams(layoutParams);
		toolFlipper.bringToFront();
		findViewById(R.id.rlt_pip_decoration_line).bringToFront();
		final HorizontalScrollView footerScroll = (HorizontalScrollView) findViewById(R.id.pip_footer);
		// Measures the footer once after its first layout, then removes itself; later initMatrices
		// calls use the measured value.
		footerScroll.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						footerScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						footerScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					footerHeight2 = footerScroll.getHeight();
				}
			});
		footerScroll.bringToFront();
		findViewById(R.id.pip_header).bringToFront();
		findViewById(R.id.rlt_collage_decoration).bringToFront();
		findViewById(textFragmentContainerId).bringToFront();
		// Saved stickers and text are restored into stickerContainer only when the activity is
		// recreated.
		overlayManager = new StickerRenderer();
		textStickerManager = new TextStickerManager();
		if (savedInstanceState != null) {
			if (overlayManager != null) {
				overlayManager.restoreEditors(host, stickerContainer, textFragmentContainerId);
			}
			if (textStickerManager != null) {
				textStickerManager.restore(host, stickerContainer);
			}
		}
		SeekBar foreground = (SeekBar) findViewById(R.id.skb_pip_foreground);
		foreground.setOnSeekBarChangeListener(seekListener);
		foreground.getProgressDrawable()
			.setColorFilter(ContextCompat.getColor(this, R.color.red_main),
				PorterDuff.Mode.SRC_IN);

		if (Build.VERSION.SDK_INT >= 16) {
			foreground.getThumb()
				.setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
		}
		SeekBar background = (SeekBar) findViewById(R.id.skb_pip_background);
		background.setOnSeekBarChangeListener(seekListener);
		background.getProgressDrawable()
			.setColorFilter(ContextCompat.getColor(this, R.color.red_main),
				PorterDuff.Mode.SRC_IN);

		if (Build.VERSION.SDK_INT >= 16) {
			background.getThumb()
				.setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
		}
		SeekBar blurSeek = (SeekBar) findViewById(R.id.pip_blur_seek_bar);
		blurSeek.setOnSeekBarChangeListener(seekListener);
		blurSeek.getProgressDrawable()
			.setColorFilter(ContextCompat.getColor(this, R.color.red_main),
				PorterDuff.Mode.SRC_IN);

		if (Build.VERSION.SDK_INT >= 16) {
			blurSeek.getThumb()
				.setColorFilter(ContextCompat.getColor(this, R.color.red_main), PorterDuff.Mode.SRC_IN);
		}
		blurText = (TextView) findViewById(R.id.pip_blur_text_view);
		frameSettings = new FrameSettings();
		initShopFragment();
		initEffectFragment();

		// Intent extras choose the first page. An overlay or sticker name opens that tool;
		// otherwise selectedFrameType picks a pack frame (0), a pack (2), no tool (-2) or the
		// default frame list.
		String selectedSticker = bundle.getString("selectedSticker", null);
		if (selectedSticker != null && !selectedSticker.equals("")) {
			if (selectedSticker.equals("_default_overlay")) {
				showToolPage(pageOverlay);
				if (overlayAdapter != null) {
					// The preselected overlay position is used only if it lies inside the catalog.
					int pos = bundle.getInt("selectedStickerPos", -1);
					if (pos >= 0 && StickerCatalog.stickers != null
						&& StickerCatalog.stickers.size() > pos) {
						StickerData s = StickerCatalog.stickers.get(pos);
						frameFragment.setFrameResource(true, s.resId);
						frameFragment.startRender();
						overlayAdapter.setSelectedPosition(pos);
						if (overlayManager3 != null) {
							overlayManager3.scrollToPosition(pos);
						}
					}

				}

			} else {
				showToolPage(pageSticker);

			}

			if (colorContainer.getVisibility() == View.VISIBLE) {
				hideColorContainer();
			}
		} else {
			int selectedFrameType = bundle.getInt("selectedFrameType", -1);
			String selectedPack = bundle.getString("selectedPackFrame", null);
			if (selectedFrameType == 0) {
				int selectedFrameRes = bundle.getInt("selectedFrameRes", 0);
				patternManager.selectPackFrame(selectedPack, selectedFrameRes);
				selectPipButton();
			} else if (selectedFrameType == 2) {
				patternManager.selectPack(selectedPack);
				selectPipButton();
			} else if (selectedFrameType == -2) {
				showToolPage(pageNone);
				if (colorContainer.getVisibility() == View.VISIBLE) {
					hideColorContainer();
				}
			} else {
				patternManager.selectFrame(frameIndex, 0);
				selectPipButton();

			}
		}
		final LinearLayout parentContainer = (LinearLayout) findViewById(
			R.id.square_footer_inner_container);
		final boolean hasOverlays = displayOverlays;

		// After 500 ms the footer scrolls right by the width of child 0, or of child 1 when the
		// overlay button is hidden. After 1500 ms it scrolls back to the start.
		footerScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				int position = hasOverlays ? 0 : 1;
				View overlayView = parentContainer.getChildAt(position);
				footerScroll.scrollTo(overlayView.getMeasuredWidth(), 0);
			}
		}, 500);
		footerScroll.postDelayed(new Runnable() {
			@Override
			public void run() {
				footerScroll.fullScroll(View.FOCUS_LEFT);
			}
		}, 1500);
	}

	/**
	 * Creates the frame fragment once with the photo; every bitmap it renders replaces
	 * filteredBitmap and redraws the view.
	 */
	private void initFrameFragment() {
		if (frameFragment == null) {
			frameFragment = new FrameFragment();
			frameFragment.setSourceBitmap(sourceBitmap);
			frameFragment.setRenderEnabled(true);
			frameFragment.setActivity(this);
			frameFragment.setResultListener(new FrameFragment.ResultListener() {
				@Override
				public void onResult(Bitmap bitmap) {
					FrameEditorActivity.this.filteredBitmap = bitmap;
					editorView.postInvalidate();
				}
			});
		}

	}

	/**
	 * Marks the frame button as selected, so a second tap on it closes the page.
	 */
	private void selectPipButton() {
		selectedButtonId = R.id.button_pip;
		showToolPage(pageFrame);
	}

	private final int stickerShopRequest;
	private final int patternShopRequest;
	private final String shopFragmentTag;

	/**
	 * Reuses the adjust fragment kept under FULL_FRAGMENT or adds a new one, leaves it hidden and
	 * sets its callback. Apply stores the fragment's bitmap and settings; cancel only hides the
	 * fragment.
	 */
	void initEffectFragment() {
		if (effectFragment == null) {
			effectFragment = (FullFilterFragment) getFragmentManager().findFragmentByTag("FULL_FRAGMENT");
			if (effectFragment == null) {
				effectFragment = new FullFilterFragment();
				effectFragment.setArguments(getIntent().getExtras());
				// Commit failures are ignored, and state loss is allowed.
				try {
					getFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container,
						effectFragment,
						"FULL_FRAGMENT")
						.commitAllowingStateLoss();
				} catch (Exception ignored) {
				}
			} else {
				effectFragment.showBitmap(sourceBitmap, frameSettings);
			}
			try {
				getFragmentManager().beginTransaction().hide(effectFragment)
					.commitAllowingStateLoss();
			} catch (Exception ignored) {
			}
			effectFragment.setCallback(new FullFilterFragment.FilterCallback() {
				@Override
				public void onApply(Bitmap filteredBitmapArg, FrameSettings frameSettingsArg) {
					FrameEditorActivity.this.filteredBitmap = filteredBitmapArg;
					editorView.setFrameSettings(frameSettingsArg);
					editorView.postInvalidate();
					getFragmentManager().beginTransaction()
						.hide(effectFragment)
						.commitAllowingStateLoss();
					editorView.postInvalidate();
				}

				@Override
				public void onCancel() {
					toggleEffectFragment(false);
					editorView.postInvalidate();
				}
			});
			findViewById(R.id.pip_effect_fragment_container).bringToFront();
		}
	}

	/**
	 * Builds a new PatternManager over the pattern and colour containers; it runs again after a
	 * pattern download to pick up the new packs.
	 */
	void initPatternAdapter() {
		if (colorRecycler == null) {
			colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			colorRecycler.setLayoutManager(manager);
		}
		int selectedTextColor = getResources().getColor(R.color.white_fa);
		int notSelectedTextColor = getResources().getColor(R.color.red_main);
		patternContainer = (LinearLayout) findViewById(R.id.pattern_container);
		patternManager = new PatternManager(this, new PatternSelectListener(), patternContainer, colorContainer,
			colorRecycler, selectedTextColor, notSelectedTextColor);
		patternManager.setup(this, selectedTextColor, notSelectedTextColor);
	}

	/**
	 * Shows the pattern list in place of the colour list.
	 */
	private void hideColorContainer() {
		if (colorContainer == null) {
			colorContainer = (LinearLayout) findViewById(R.id.color_container);
		}
		colorContainer.setVisibility(View.INVISIBLE);
		patternContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds the sticker shop panel once, reusing the tagged instance after recreation.
	 */
	void initShopFragment() {
		if (stickerShopFragment == null) {
			stickerShopFragment = (StickerFrameFragment) getFragmentManager().findFragmentByTag(shopFragmentTag);
			if (stickerShopFragment == null) {
				stickerShopFragment = new StickerFrameFragment();
				stickerShopFragment.setArguments(getIntent().getExtras());
				getFragmentManager().beginTransaction()
					.add(R.id.fml_sticker_shop_container, stickerShopFragment,
						shopFragmentTag)
					.commit();
			}
		}
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
	}

	int frameIndex;
	private int lastFrameIndex;
	int textFragmentContainerId;
	private int selectedToolIndex;
	private OverlayAdapter overlayAdapter;
	CropFragment.CropListener cropListener;
	private SeekBar.OnSeekBarChangeListener seekListener;

	/**
	 * Recycles the photo, frame, base and pattern bitmaps and destroys the banner; drawContent
	 * checks isRecycled before drawing each bitmap.
	 */
	@Override
	public void onDestroy() {
		if (baseBitmap != null) {
			baseBitmap.recycle();
		}
		baseBitmap = null;
		if (overlayBitmap != null) {
			overlayBitmap.recycle();
		}
		overlayBitmap = null;
		if (sourceBitmap != null) {
			sourceBitmap.recycle();
		}
		sourceBitmap = null;
		if (patternManager != null && patternManager.patternBitmap != null) {
			patternManager.patternBitmap.recycle();
		}
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Runs SaveImageTask with one of the action codes.
	 */
	public void startSaveTask(int action) {
		new SaveImageTask().execute(action);
	}

	/**
	 * Explains the storage permission request. The dialog cannot be dismissed without a choice, so
	 * the request either proceeds or is cancelled.
	 */
	public void showPermissionDialog(final permissions.dispatcher.PermissionRequest request) {
		new AlertDialog.Builder(this)
			.setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					request.proceed();
				}
			})
			.setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					request.cancel();
				}
			})
			.setTitle(R.string.permission_education_title)
			.setCancelable(false)
			.setMessage(R.string.permission_write_storage_rationale)
			.show();
	}

	/**
	 * Results are passed to PermissionHelper together with the request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
		int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionHelper.handleResult(this, requestCode, grantResults);
	}

	/**
	 * Handles the footer and header buttons by view id. Tapping the selected tool button again
	 * closes its page. Buttons that open a fragment or act at once clear the selection. Other ids
	 * go to the adjust fragment when it is showing.
	 */
	public void myClickHandler(View v) {
		int resourceId = v.getId();
		if (selectedButtonId == resourceId) {
			showToolPage(pageNone);
			selectedButtonId = -1;
		} else if (resourceId == R.id.button_frame_overlay) {
			showToolPage(pageOverlay);
			selectedButtonId = resourceId;
		} else if (resourceId == R.id.button_pip_sticker) {
			showToolPage(pageSticker);
			selectedButtonId = resourceId;
		} else if (resourceId == R.id.button_pip_text) {
			showToolPage(pageNone);
			if (overlayManager != null) {
				overlayManager.addText(host, stickerContainer, textFragmentContainerId);
			}
			selectedButtonId = -1;
		} else if (resourceId == R.id.button_pip_adj) {
			showToolPage(pageNone);
			openAdjustFragment();
			selectedButtonId = -1;
		} else if (resourceId == R.id.button_pip) {
			showToolPage(pageFrame);
			selectedButtonId = resourceId;
		} else if (resourceId == R.id.button_save_pip_image) {
			// The save button asks for storage access with instagramAction, which opens the save
			// screen after saving.
			PermissionHelper.requestSave(this, Integer.valueOf(instagramAction).intValue());
		} else if (resourceId == R.id.button_cancel_pip_image) {
			showExitDialog();
		} else if (resourceId == R.id.button_pip_layout) {
			showToolPage(pageLayout);
			selectedButtonId = resourceId;
		} else if (resourceId == R.id.button_straighten_rotate_left) {
			editorView.applyTransform(3);
		} else if (resourceId == R.id.button_straighten_rotate_right) {
			editorView.applyTransform(2);
		} else if (resourceId == R.id.button_straighten_flip_horizontal) {
			editorView.applyTransform(4);
		} else if (resourceId == R.id.button_straighten_flip_vertical) {
			editorView.applyTransform(5);
		} else if (resourceId == R.id.nocrop_center) {
			editorView.applyTransform(0);
		} else if (resourceId == R.id.button_pip_crop) {
			showToolPage(pageNone);
			openCropFragment();
			selectedButtonId = -1;
		} else if (resourceId == R.id.button_pip_blur) {
			showToolPage(pageBlur);
			selectedButtonId = resourceId;
		} else if (resourceId == R.id.button_pip_blender) {
			showToolPage(pageBlend);
			selectedButtonId = resourceId;
		} else if (resourceId == R.id.button_collage_pattern_download) {
			// The shops open only with a network connection and a loaded repository that lists
			// frames or stickers.
			if (!CommonUtils.isNetworkAvailable(this)
				|| StickerRepository.repository == null
				|| StickerRepository.repository.getFrames() == null) {
				Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, ShopActivity.class);
				intent.putExtra("is_frame_shop", true);
				startActivityForResult(intent, this.patternShopRequest);
			}
		} else if (resourceId == R.id.rlt_fragment_sticker_shop) {
			if (!CommonUtils.isNetworkAvailable(this)
				|| StickerRepository.repository == null
				|| StickerRepository.repository.getStickers() == null) {
				Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent(this, ShopActivity.class);
				intent.putExtra("is_frame_shop", false);
				startActivityForResult(intent, this.stickerShopRequest);
			}
		} else if (v.getId() == R.id.hide_color_container) {
			hideColorContainer();
		} else if (effectFragment != null && effectFragment.isVisible()) {
			effectFragment.myClickHandler(v);
		}
	}

	/**
	 * Brings the crop container forward and shows a crop fragment, reusing the tagged one if
	 * present.
	 */
	void openCropFragment() {
		((FrameLayout) findViewById(R.id.crop_fragment_container)).bringToFront();
		cropFragment = (CropFragment) getFragmentManager().findFragmentByTag("crop_fragment");
		if (cropFragment == null) {
			cropFragment = new CropFragment();
			cropFragment.setListener(cropListener);
			// The crop works on the filtered bitmap when drawContent would draw it, and on the
			// source otherwise.
			if (filteredBitmap == null
				|| filteredBitmap.isRecycled()
				|| (filterMode != 0 && filterMode != 2)) {
				cropFragment.setBitmap(sourceBitmap);
			} else {
				cropFragment.setBitmap(filteredBitmap);
			}
			cropFragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
				.add(R.id.crop_fragment_container, cropFragment, "crop_fragment")
				.commitAllowingStateLoss();
		} else {
			cropFragment.setListener(cropListener);
			if (filteredBitmap == null
				|| filteredBitmap.isRecycled()
				|| (filterMode != 0 && filterMode != 2)) {
				cropFragment.setBitmap(sourceBitmap);
			} else {
				cropFragment.setBitmap(filteredBitmap);
			}
		}
	}

	/**
	 * A sticker shop result can refresh the panel and switch to a named tab. A pattern shop result
	 * rebuilds the pattern list after a download; when a pack name comes back, it clears the frame
	 * and selects that pack.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == stickerShopRequest) {
			if (resultCode == RESULT_OK) {
				if (data != null) {
					boolean downloaded = data.getBooleanExtra("is_download_completed", false);
					if (downloaded && stickerShopFragment != null) {
						stickerShopFragment.refresh();
					}
					String use = data.getStringExtra("is_use_sticker");
					if (use != null && !use.equals("") && stickerShopFragment != null) {
						stickerShopFragment.selectTab(use);
					}
				}
			}
		} else if (requestCode == patternShopRequest) {
			if (resultCode == RESULT_OK && data != null) {
				boolean downloaded = data.getBooleanExtra("is_download_completed", false);
				if (downloaded) {
					initPatternAdapter();
					patternRecycler.setAdapter(patternManager.patternAdapter);
					patternManager.patternAdapter.notifyDataSetChanged();
				}
				String use = data.getStringExtra("is_use_sticker");
				if (use != null && !use.equals("")) {
					frameIndex = -1;
					patternManager.selectPack(use);
				}
			}
		}
	}

	/**
	 * A missing frame or base clears the frame and leaves the old bitmaps in place. Otherwise the
	 * old overlay and base are recycled and replaced, and the layout is rebuilt.
	 */
	private void setFrameBitmaps(int frameType, Bitmap frame, Bitmap base) {
		// Raising negative types to 0 stops a selected frame from looking like the no-frame value
		// -1.
		if (frameType < 0) {
			frameType = 0;
		}
		if (frame == null || base == null) {
			frameIndex = -1;
			if (editorView != null) {
				editorView.initMatrices();
				editorView.invalidate();
			}
		} else {
			frameIndex = frameType;
			if (overlayBitmap != null) {
				overlayBitmap.recycle();
			}
			overlayBitmap = frame;
			if (baseBitmap != null) {
				baseBitmap.recycle();
			}
			baseBitmap = base;
			if (editorView != null) {
				editorView.initMatrices();
				editorView.invalidate();
			}
			CommonUtils.onFrameChanged(context);
		}
	}

	/**
	 * Opaque black bitmap the size of the frame, used as the base so the photo fills the whole
	 * frame area.
	 */
	public Bitmap createBlankBitmap(Bitmap original) {
		Bitmap newBmp = Bitmap.createBitmap(original.getWidth(),
			original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cnvs = new Canvas(newBmp);
		cnvs.drawColor(Color.BLACK);
		return newBmp;
	}

	/**
	 * Exit dialog button that closes the editor without saving.
	 */
	class FinishClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
		}
	}

	class NoOpClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	}

	/**
	 * Connects to the media scanner, asks it to scan one file once connected, and disconnects when
	 * the scan completes.
	 */
	final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
		private MediaScannerConnection scanner;
		private String filePath;
		private String mimeType;

		public MediaScanner(Context context, File file, String name) {
			filePath = file.getAbsolutePath();
			scanner = new MediaScannerConnection(context, this);
			scanner.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			scanner.scanFile(filePath, mimeType);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			scanner.disconnect();
		}
	}

	/**
	 * Shows a progress dialog, renders and writes the image in the background, then acts on the
	 * action code. This saveAction field holds the requested action and is compared with the
	 * activity's field of the same name.
	 */
	private class SaveImageTask extends BackgroundTask<Object, Object, Object> {
		ProgressDialog progressDialog;
		int saveAction = 0;
		String savedPath = null;

		@Override
		protected Object doInBackground(Object... params) {
			if (params != null) {
				saveAction = (Integer) params[0];
			}
			savedPath = editorView.saveToFile();
			return null;
		}

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog = null;
			}
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage("Saving image ...");
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			} catch (Exception ignored) {
			}
			// A failed write shows an error and skips every action.
			if (savedPath == null) {
				Toast.makeText(context, R.string.save_image_failure, Toast.LENGTH_LONG).show();
				return;
			}
			// Shows where the file went, has it scanned and closes the editor.
			if (saveAction == FrameEditorActivity.this.saveAction) {
				super.onPostExecute(result);
				String message = String.format(getString(R.string.save_image_message),
					getString(R.string.directory));
				Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
				toast.show();
				new MediaScanner(getApplicationContext(), new File(savedPath), null);
				finish();
			} else if (saveAction == FrameEditorActivity.this.shareAction) {
				try {
					// Sends the file to one fixed app package; if that cannot start, a message is
					// shown and the save screen opens instead.
					Intent shareInstaIntent = new Intent(Intent.ACTION_SEND);
					shareInstaIntent.setType("image/*");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						shareInstaIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					}
					shareInstaIntent.putExtra(Intent.EXTRA_STREAM,
						AppUtils.getFileUri(FrameEditorActivity.this, new File(savedPath), false));
					shareInstaIntent.putExtra(Intent.EXTRA_TEXT,
						getString(R.string.hashtag_twitter) + " ");
					shareInstaIntent.setPackage("com.instagram.android");
					startActivity(shareInstaIntent);
				} catch (Exception e) {
					Toast toast = Toast.makeText(context, getString(R.string.no_instagram_app_install),
						Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
					toast.show();
					openSaveScreen(savedPath);
				}
			} else if (saveAction == FrameEditorActivity.this.instagramAction) {
				openSaveScreen(savedPath);
			}
			// The saved file is handed to the media scanner here.
			new MediaScanner(getApplicationContext(), new File(savedPath), null);
		}
	}

	/**
	 * Calls BitmapLoader.load with the interstitial ad, then opens the save screen with the file,
	 * folder, hashtag text and ad flags; a null path opens nothing.
	 */
	void openSaveScreen(final String path) {
		BitmapLoader.load(new BitmapLoader.LoadCallback() {
			@Override
			public void onLoaded() {
				Intent intent = new Intent(context, SaveActivity.class);
				if (path != null) {
					intent.putExtra("imagePath", path);
					intent.putExtra("folder", getString(R.string.directory));
					intent.putExtra("twitter_message",
						getString(R.string.hashtag_twitter) + " ");
					intent.putExtra("should_show_ads", !BillingHelper.isPremium(context));
					intent.putExtra("show_inter_ad", true);
					startActivity(intent);
				}
			}
		}, interstitialAd, this, "");
	}

	/**
	 * Sticker and text state is written before the base class saves its own.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (overlayManager != null) {
			overlayManager.saveState(outState, stickerContainer, null);
		}
		super.onSaveInstanceState(outState);

	}

	/**
	 * Recreates missing helpers and the container reference before restoring stickers.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (overlayManager == null) {
			overlayManager = new StickerRenderer();
		}
		if (textStickerManager == null) {
			textStickerManager = new TextStickerManager();
		}
		if (stickerContainer == null) {
			stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
			stickerContainer.bringToFront();
		}
		if (overlayManager != null) {
			overlayManager.restoreState(host, savedInstanceState, stickerContainer,
				textFragmentContainerId, null);
		}
	}

	public void onFilterApplied(Bitmap bitmap) {
	}

	@Override
	public void onStringEvent(String data) {
	}

	@Override
	public void onIntEvent(int data) {
	}

	/**
	 * Hands the current photo and settings to the adjust fragment before showing it.
	 */
	public void openAdjustFragment() {
		effectFragment.showBitmap(sourceBitmap, frameSettings);
		toggleEffectFragment(true);
	}

	/**
	 * Shows the fragment only if it is hidden and hides it only if it is visible, then raises its
	 * container.
	 */
	void toggleEffectFragment(boolean show) {
		if (show && effectFragment.isHidden()) {
			getFragmentManager().beginTransaction().show(effectFragment).commitAllowingStateLoss();
		}
		if (!show && effectFragment.isVisible()) {
			getFragmentManager().beginTransaction().hide(effectFragment).commitAllowingStateLoss();
		}
		findViewById(R.id.pip_effect_fragment_container).bringToFront();
	}

	/**
	 * Back closes the topmost layer first: the crop fragment, anything overlayManager.handleBack
	 * takes, the adjust fragment (unless it applies a pending filter), the colour list and then
	 * the tool page. Editors and text stickers come next. The exit dialog appears only when
	 * nothing consumes the press and no sticker is on screen.
	 */
	@Override
	public void onBackPressed() {
		if (textStickerManager == null) {
			textStickerManager = new TextStickerManager();
		}
		if (overlayManager == null) {
			overlayManager = new StickerRenderer();
		}

		if (cropFragment != null && cropFragment.isVisible()) {
			cropFragment.notifyCancel();
		} else if (overlayManager != null && overlayManager.handleBack(host)) {
		} else if (effectFragment != null && effectFragment.isVisible()) {
			if (!effectFragment.applyPendingFilter()) {
				toggleEffectFragment(false);
			}
		} else if (toolFlipper.getDisplayedChild() == pageOverlay
			&& colorContainer.getVisibility() == View.VISIBLE) {
			hideColorContainer();
		} else if (toolFlipper.getDisplayedChild() != pageNone) {
			showToolPage(pageNone);
			selectedButtonId = -1;
		} else if (overlayManager != null && overlayManager.dismissEditor(host)) {
		} else if (textStickerManager != null && textStickerManager.onBackPressed()) {
		} else if (overlayManager != null && stickerContainer != null
			&& StickerRenderer.hasStickers(stickerContainer)) {
		} else {
			showExitDialog();
		}
	}

	/**
	 * Yes saves with saveAction, which finishes after saving; No only closes the dialog; the
	 * neutral button leaves without saving.
	 */
	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String saveImageString = getString(R.string.save_image_lib_save_image_message);
		builder.setMessage(saveImageString)
			.setCancelable(true)
			.setPositiveButton(getString(R.string.positive_dialog_button), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PermissionHelper.requestSave(FrameEditorActivity.this, Integer.valueOf(
						FrameEditorActivity.this.saveAction).intValue());
				}
			})
			.setNegativeButton(getString(R.string.negative_dialog_button), new NoOpClickListener())
			.setNeutralButton(getString(R.string.save_image_lib_save_no), new FinishClickListener());
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Copies imageMatrix into the shared resultMatrix. tempMatrix was just reset to identity, so
	 * concatenating it changes nothing. Every call returns the same object.
	 */
	Matrix computeMatrix() {
		resultMatrix.reset();
		tempMatrix.reset();
		resultMatrix.set(imageMatrix);
		resultMatrix.postConcat(tempMatrix);
		return resultMatrix;
	}

	/**
	 * Gives each child with a base matrix a new matrix, its data matrix followed by resultMatrix,
	 * and redraws it. Each caller passes computeMatrix(), which is resultMatrix itself.
	 */
	void applyMatrixToStickers(Matrix concatMatrix) {
		if (concatMatrix == null || stickerContainer == null) {
			return;
		}
		int count = stickerContainer.getChildCount();
		if (count <= 0) {
			return;
		}
		for (int index = 0; index < count; index++) {
			// Every child must be a DecorateView, or this cast throws.
			DecorateView decorateView = (DecorateView) stickerContainer.getChildAt(index);
			DecorateData data = decorateView.getData();
			DecorateMatrix originalMatrix = data.getBaseMatrix();
			if (originalMatrix == null) {
				continue;
			}
			decorateView.setMatrix(originalMatrix);
			DecorateMatrix combinedMatrix = new DecorateMatrix(data.getMatrix());
			combinedMatrix.postConcat(resultMatrix);
			decorateView.setMatrix(combinedMatrix);
			decorateView.postInvalidate();
		}
	}
}
