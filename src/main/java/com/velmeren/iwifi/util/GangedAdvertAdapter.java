/*
 * Base adapter for GangedAdvert that supplies the position dots and layout sizes, leaving the
 * pages to subclasses. Dot drawables are built lazily as small filled circles and cached, so the
 * same normal and checked Drawable instances are shared by every dot.
 */
package com.velmeren.iwifi.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告页Adapter 用于设置状态点和 是否有背景 以及 背景的图片资源
 * */
public abstract class GangedAdvertAdapter extends Adapter {

	/** 未被选中时点 默认为灰色 */
	protected Drawable dotNormal;

	/** 被选中时点 默认为白色 */
	protected Drawable dotChecked;

	/** 获取未被选中时点 */
	public Drawable getDotNormal(Context context) {
		// Grey rgb(163,163,163), created on the first call and reused after that.
		if (dotNormal == null)
			dotNormal = createPoint(context, Color.rgb(163, 163, 163));
		return dotNormal;
	}

	/** 获取被选中时点 */
	public Drawable getDotChecked(Context context) {
		// Near-white rgb(238,238,238), created on the first call and reused after that.
		if (dotChecked == null)
			dotChecked = createPoint(context, Color.rgb(238, 238, 238));
		return dotChecked;
	}

	/** 设置点的List */
	public List<View> getDots(Context context) {
		// Returns null, not an empty list, when there are no pages; GangedAdvert checks for that
		// before using the list.
		if (this.getCount() == 0)
			return null;
		@SuppressWarnings("static-access")
		List<View> list = new ArrayList<View>(this.getCount());
		for (int i = 0; i < this.getCount(); i++)
			list.add(getDot(context, i));
		return list;
	}

	/** 背景是否有图 */
	@Override
	public View getCheckedBg() {
		return null;
	}

	/** 获取对应位置，一般使用相同的圆形效果 */
	public View getDot(Context context, int position) {

		ImageView img = new ImageView(context);
		img.setBackgroundDrawable(getDotNormal(context));
		// Each dot is a square of getPointSize, with a getFixPx(context, 3) margin on its left and
		// right.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getPointSize(context),
				getPointSize(context));
		params.setMargins(getFixPx(context, 3), 0, getFixPx(context, 3), 0);
		img.setLayoutParams(params);
		return img;
	}

	public int getWidth(Context context) {
		// The page width follows the screen width, which also sets the slide distance of
		// GangedAdvert's animations.
		return getScreenWidth(context);
	}

	public int getHeight(Context context) {
		return getFixPx(context, 140);
	}

	public int getFootHeight(Context context) {
		return getFixPx(context, 20);
	}

	public int getPointSize(Context context) {
		return getFixPx(context, 7);
	}

	/** 点的轮廓 */
	public Drawable createPoint(Context context, int color) {
		int pointSize = getPointSize(context);
		Bitmap bitmap = Bitmap.createBitmap(pointSize, pointSize, Bitmap.Config.ARGB_8888);
		Drawable returnValue = new BitmapDrawable(bitmap);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		// The circle is centred in the bitmap with a radius of half its size, so it touches all
		// four edges; anti-aliasing smooths the rim.
		canvas.drawCircle(pointSize * 1.0F / 2, pointSize * 1.0F / 2, pointSize * 1.0F / 2, paint);
		returnValue.draw(canvas);
		return returnValue;
	}

}
