/*
 * Draws the view's drawable as a centre-cropped disc, with an optional ring around it, instead of
 * ImageView's own drawing. The three-argument constructor reads the ring width and colour from
 * layout attributes. onDraw gets a bitmap through getBitmap, scales and centres it with the shared
 * matrix inside a shader, fills the inner circle with that shader, and then strokes the ring on
 * top.
 */
package com.bm.student.newviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bm.student.R;

/**
 * 圆形头像：图片按中心裁剪成圆形，外面画一圈边框（属性 border_width、border_color）。
 */
public class CircleImageView extends ImageView {

	/**
	 * Ring thickness in pixels. The default of 0, which the one-argument constructor keeps, draws
	 * no ring and lets the picture fill the whole radius.
	 */
	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw; setScale in onDraw replaces its previous contents before the
	 * translation is added.
	 */
	private final Matrix mMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed as the default style attribute, so a theme or style can also supply
		// border_width and border_color.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		// A zero-sized view, or a drawable that yields no bitmap, draws nothing at all, not even
		// the ring.
		if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Half the shorter side, so a 200x100 view gets a circle of radius 50 centred at (100,
		// 50).
		float radius = Math.min(cx, cy);
		float inner = radius - mBorderWidth;

		// 图片按中心裁剪，缩放到刚好盖满内圆
		float scale = Math.max(inner * 2 / bitmap.getWidth(), inner * 2 / bitmap.getHeight());
		// The larger ratio makes the bitmap cover the inner circle's square. With inner 40 and a
		// 100x50 bitmap, max(0.8, 1.6) = 1.6 gives a 160x80 image whose sides spill past the
		// circle.
		mMatrix.setScale(scale, scale);
		// Moves the scaled bitmap's centre onto (cx, cy). For the 160x80 case with cx = 100 and cy
		// = 50, the offset is (20, 10).
		mMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// CLAMP repeats edge pixels wherever the circle reaches past the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, inner, mBitmapPaint);

		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so drawing at radius - width/2 keeps the ring
			// exactly between inner and radius. With width 4 and radius 50, the stroke is drawn at
			// 48 and covers 46 to 50.
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
	 * ARGB_8888 bitmap at its intrinsic size, or at the view's size where it has no intrinsic
	 * size.
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		// Gives null when neither the drawable nor the view offers a positive size.
		if (w <= 0 || h <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
