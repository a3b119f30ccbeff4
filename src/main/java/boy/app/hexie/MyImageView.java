/*
 * Lets an ImageView be dragged and pinch-zoomed by moving its own frame with setFrame, measured
 * against the original bounds that init saves. Callers pass one-finger events to moveWithFinger
 * and two-finger events to scaleWithFinger, which go through setLocation and setScale. setScale
 * sets fling, and while fling is set, moveWithFinger stops forwarding events to the ImageActivity.
 * A release that leaves the image no larger than its original snaps it back and clears fling.
 */
package boy.app.hexie;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {
	private float afterX;
	private float afterY;
	private float beforeX;
	private float beforeY;
	private float afterLength;
	private float beforeLength;
	/**
	 * Zoom step as a fraction of the current size: at width 400, (int)(400*0.1/2) = 20 px are
	 * added or removed on each side.
	 */
	private float scale = 0.1f;
	private int left;
	private int right;
	private int top;
	private int bottom;
	/**
	 * onDraw re-reads the original bounds only while this is false; it starts true.
	 */
	boolean getBound = true;
	boolean fling = false;
	private float beginX = 0;
	private float endX = 0;
	private ImageActivity imageActivity;

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, ImageActivity image) {
		super(context);
		imageActivity = image;
	}

	public void init() {
		left = getLeft();
		right = getRight();
		top = getTop();
		bottom = getBottom();
	}

	/**
	 * Clamps the drag delta so a wide image shows no gap at the screen edge: with left=-30 and
	 * x=50, left+x=20 > 0, so x becomes 30 and the left edge stops at 0. On an axis where the
	 * image lies fully inside the screen, movement is dropped.
	 */
	public void setLocation(int x, int y) {
		if (getLeft() + x > 0)
			x = -getLeft();
		else if (getRight() + x < ImageActivity.WIDTH)
			x = ImageActivity.WIDTH - getRight();
		if (getLeft() > 0 && getRight() < ImageActivity.WIDTH)
			x = 0;

		if (getTop() <= 0 && getTop() + y >= 0)
			y = -getTop();
		else if (getBottom()>=ImageActivity.HEIGHT&&getBottom() + y <= ImageActivity.HEIGHT)
			y = ImageActivity.HEIGHT - getBottom();
		if (getTop() > 0 && getBottom() < ImageActivity.HEIGHT)
			y = 0;
		this.setFrame(getLeft() + x, getTop() + y, getRight() + x, getBottom()
				+ y);// 移动图片
	}

	public void postScale(float step) {
		setScale(step, 0);
	}

	public void returnToOld(float step) {
		setScale(step, 1);
		// Shrinking can go below the original width, so the frame is reset to the bounds init
		// saved.
		if (this.getRight() - this.getLeft() < right - left) {
			this.setFrame(left, top, right, bottom);
		}
	}
	public boolean isBigger() {
		return getRight() - getLeft() > right - left ;
	}
	/*
	 * handle:0增大，1缩小
	 */
	private void setScale(float step, int handle) {
		// Any zoom, in or out, marks the image as scaled, so moveWithFinger keeps events from the
		// activity.
		fling = true;
		if (handle == 0) {
			// The added halves cancel out, so this tests whether the current width is under WIDTH,
			// or whether both dimensions are within twice the original. Past both limits, it grows
			// only when the screen is wider than twice the original, pinning the width to the
			// screen.
			if (getRight() + (int) (getWidth() * step / 2)
					- getLeft() - (int) (getWidth() * step / 2) < ImageActivity.WIDTH || (getRight() - getLeft()<=(right-left)*2&&getBottom()-getTop()<=(bottom-top)*2 ))
				this.setFrame(getLeft() - (int) (getWidth() * step / 2),  getTop()
						- (int) (getHeight() * step / 2), getRight()
						+ (int) (getWidth() * step / 2), getBottom()
						+ (int) (getHeight() * step / 2));
			else if (ImageActivity.WIDTH > (right - left)*2) {
				this.setFrame(0, getTop()
						- (int) (getHeight() * step / 2), ImageActivity.WIDTH,
						getBottom() + (int) (getHeight() * step / 2));
			}
		} else {
			this.setFrame(getLeft() + (int) (getWidth() * step / 2), getTop()
					+ (int) (getHeight() * step / 2), getRight()
					- (int) (getWidth() * step / 2), getBottom()
					- (int) (getHeight() * step / 2));
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!getBound) {
			init();
			getBound = true;
		}
	}

	public void moveWithFinger(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			beforeX = event.getRawX();
			beforeY = event.getRawY();
			beginX = event.getRawX();
			break;
		case MotionEvent.ACTION_MOVE:
			afterX = event.getRawX();
			afterY = event.getRawY();
			setLocation((int) (afterX - beforeX), (int) (afterY - beforeY));
			beforeX = afterX;
			beforeY = afterY;
			break;
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
			// A scaled image no larger than its original in either dimension snaps back. Clearing
			// fling lets this same event reach the activity.
			if((this.getRight()-this.getLeft()<=(right-left)
					||this.getBottom()-this.getTop()<=(bottom-top)) && fling ) {
				this.setFrame(left, top, right, bottom);
				fling =false;
			}
			endX = event.getRawX();
			break;
		}
		if (!fling)
			imageActivity.onTouchEvent(event);
	}

	public void scaleWithFinger(MotionEvent event) {
		// Reads pointer 1, so callers must pass only events with at least two pointers down.
		float distanceX = event.getX(1) - event.getX(0);
		float distanceY = event.getY(1) - event.getY(0);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			beforeLength = (float) Math.sqrt(distanceX * distanceX + distanceY
					* distanceY);
			break;
		case MotionEvent.ACTION_MOVE:
			afterLength = (float) Math.sqrt(distanceX * distanceX + distanceY
					* distanceY);
			// Only the sign counts: any spread zooms in one step and any pinch zooms out one step,
			// however far the fingers moved.
			float gapLength = afterLength - beforeLength;
			if (gapLength != 0) {
				if (gapLength > 0) {
					setScale(scale, 0);
				} else {
					setScale(scale, 1);
				}
				beforeLength = afterLength;
			}
			break;
		}
	}
}
