/*
 * Shows a list of GroupItem titles as rounded chips in the theme colour, in one row that fits the
 * view's width, and turns the overflow into a "+N more" chip that opens a dialog listing every
 * item. drawTags rebuilds all child views from mTags. It runs from onDraw, from addTags and
 * remove, and once from the first global layout that finds tags. The row width comes from
 * onSizeChanged and onMeasure, or from the display width while it is still zero. mTags is the list
 * passed to addTags, and the dialog adapter reads that same list.
 */
package com.obvomex.ObvoMex.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.GroupItem;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class TagView extends RelativeLayout {
	private static final float RADIUS = 10;

	/**
	 * In dp; drawTags sets this size on each chip before measuring the title, so the width
	 * estimate matches the drawn text.
	 */
	static float DEFAULT_TAG_TEXT_SIZE = 14;

	static int DEFAULT_TAG_TEXT_COLOR = Color.parseColor("#ffffff");

	private int lineMargin;
	private int tagMargin;
	private int textPaddingLeft;
	private int textPaddingRight;
	private int textPaddingBottom;
	private int textPaddingTop;

	/**
	 * Row width in pixels; it is zero until the view is sized, and then drawTags uses the display
	 * width.
	 */
	private int mWidth;
	private int themeColor;

	private List<GroupItem> mTags = new ArrayList<>();
	private ViewTreeObserver mViewTreeObserber;
	private LayoutInflater mInflater;

	/**
	 * Makes the global layout listener draw only once; the listener stays registered but does
	 * nothing after that.
	 */
	private boolean mInitialized = false;

	/**
	 * The default handler ignores the tag and position it gets and always opens the full list
	 * dialog.
	 */
	private OnTagClickListener mClickListener = new OnTagClickListener() {
		@Override
		public void onTagClick(GroupItem text, int position) {
			showCompleteList();
		}
	};

	public TagView(Context context) {
		this(context, (AttributeSet) null);
	}

	public TagView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	public TagView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}

	/**
	 * Reads spacing and padding attributes in pixels, using the dp defaults in Constants through
	 * dipToPx when an attribute is absent. It also registers the listener that gives the first
	 * draw once tags and a layout exist.
	 */
	private void initialize(Context context, AttributeSet attrs, int defStyle) {
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mViewTreeObserber = getViewTreeObserver();

		mViewTreeObserber.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				if (!mInitialized && mTags.size() > 0) {
					mInitialized = true;
					drawTags();
				}
			}

		});
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TagView, defStyle, defStyle);

		lineMargin = (int) ta.getDimension(R.styleable.TagView_lineMargin, dipToPx(getContext(), Constants.DEFAULT_LINE_MARGIN));
		tagMargin = (int) ta.getDimension(R.styleable.TagView_tagMargin, dipToPx(getContext(), Constants.DEFAULT_TAG_MARGIN));
		textPaddingLeft = (int) ta.getDimension(R.styleable.TagView_textPaddingLeft, dipToPx(getContext(), Constants.DEFAULT_TAG_TEXT_PADDING_LEFT));
		textPaddingRight = (int) ta.getDimension(R.styleable.TagView_textPaddingRight, dipToPx(getContext(), Constants.DEFAULT_TAG_TEXT_PADDING_RIGHT));
		textPaddingTop = (int) ta.getDimension(R.styleable.TagView_textPaddingTop, dipToPx(getContext(), Constants.DEFAULT_TAG_TEXT_PADDING_TOP));
		textPaddingBottom = (int) ta.getDimension(R.styleable.TagView_textPaddingBottom, dipToPx(getContext(), Constants.DEFAULT_TAG_TEXT_PADDING_BOTTOM));
		ta.recycle();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A zero measured width is ignored, so the last known width survives such a pass.
		if (getMeasuredWidth() <= 0) {
			return;
		}
		mWidth = getMeasuredWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawTags();
	}


	/**
	 * Places chips left to right on a single line, with ids that are 1-based positions. Each chip
	 * after the first goes RIGHT_OF the previous id and ALIGN_TOP of the first. When a chip would
	 * not fit, the previous chip becomes the overflow entry and the loop stops. Only the first
	 * chip is added even when it is too wide.
	 */
	@SuppressWarnings("deprecation")
	private void drawTags() {
		removeAllViews();
		float layoutWidth = getPaddingLeft() + getPaddingRight();

		int lineCount = 1;
		// view id of the first tag on the current line
		int lineStartId = 1;

		themeColor = AppUtils.getObvomexPrimaryColorCms(getContext());

		TextView prevTextView = null;
		for (GroupItem tag : mTags) {
			// Equals the previous chip's id, which serves as the RIGHT_OF anchor and as the
			// position reported by the overflow click.
			final int currentPosition = lineCount - 1;
			final GroupItem finalTag = tag;
			View tagLayout = mInflater.inflate(R.layout.tagview_item, null);
			tagLayout.setId(lineCount);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {

				tagLayout.setBackgroundDrawable(getSelector());
			} else {
				tagLayout.setBackground(getSelector());
			}
			TextView textView = (TextView) tagLayout.findViewById(R.id.tv_tag_item_contain);
			textView.setText(tag.getTitle());
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textView.getLayoutParams();
			// Padding is applied as margins of the text inside the chip, and the same left and
			// right values are added to the measured width below.
			layoutParams.setMargins(textPaddingLeft, textPaddingTop, textPaddingRight, textPaddingBottom);
			textView.setLayoutParams(layoutParams);
			textView.setClickable(true);

			textView.setTextColor(DEFAULT_TAG_TEXT_COLOR);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TAG_TEXT_SIZE);
			float width = textView.getPaint().measureText(tag.getTitle()) + textPaddingLeft + textPaddingRight;

			TextView textView1 = (TextView) tagLayout.findViewById(R.id.tv_tag_item_delete);

			textView1.setVisibility(View.GONE);

			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.bottomMargin = lineMargin;
			// The cast to Activity throws if the view was built with a different kind of context.
			if (mWidth == 0) {
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				mWidth = dm.widthPixels;
			}

			// Example: mWidth 1080, layoutWidth 900, chip 160, tag margin 12 and a slack of 5 px at
			// density 2.5 give 1077, which fits. A 170 px chip would not.
			if (mWidth <= (layoutWidth + width + (prevTextView == null ? 0 : tagMargin) + dipToPx(getContext(), Constants.LAYOUT_WIDTH_OFFSET))) {
				// A first chip wider than the row still starts the line. Otherwise the previous
				// chip shows the hidden count. lineCount is the 1-based position of the chip that
				// did not fit, and the previous chip is replaced, so size - lineCount + 2 items
				// are hidden. For example, with 5 tags and the third not fitting, tags 2 to 5 give
				// "+4 more".
				if (prevTextView == null) {
					layoutWidth = getPaddingLeft() + getPaddingRight();
					lineStartId = lineCount;
				} else {
					// the previous tag becomes a "+N more" entry that opens the full list
					prevTextView.setText("+" + (mTags.size() - lineCount + 2) + " more");
					prevTextView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (mClickListener != null) {
								mClickListener.onTagClick(finalTag, currentPosition);
							}
						}
					});

					break;
				}

			} else {
				// Each chip aligns to the top of the line's first chip. Later chips also get
				// tagMargin on the left, and that margin is added to the running width.
				lp.addRule(ALIGN_TOP, lineStartId);
				if (lineCount != lineStartId) {
					lp.addRule(RIGHT_OF, currentPosition);
					lp.leftMargin = tagMargin;
					layoutWidth = layoutWidth + tagMargin;
				}
			}
			layoutWidth = layoutWidth + width;
			addView(tagLayout, lp);
			lineCount = lineCount + 1;
			prevTextView = textView;
		}
	}

	/**
	 * Opens a full-width dialog as tall as its content, whose adapter reads the same mTags, so it
	 * lists every item, including those behind the overflow chip.
	 */
	private void showCompleteList() {
		final Dialog dialog = new Dialog(getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_associated_group_list);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);

		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(window.getAttributes());
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(layoutParams);
		ImageView closeBtn = dialog.findViewById(R.id.d_btn_cross);
		closeBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		TextView dialogTitleTv = dialog.findViewById(R.id.pop_up_title);
		dialogTitleTv.setText("Groups");
		ListView listView = dialog.findViewById(R.id.list);
		GroupAdapter adapter = new GroupAdapter(mTags);
		listView.setAdapter(adapter);
		dialog.show();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a drawable whose single entry has an empty state set, which matches every state, so a
	 * chip keeps the themeColor set at the start of drawTags whether pressed or not.
	 */
	private Drawable getSelector() {
		StateListDrawable states = new StateListDrawable();
		GradientDrawable shape1 = new GradientDrawable();
		shape1.setColor(themeColor);
		shape1.setCornerRadius(RADIUS);

		states.addState(new int[]{}, shape1);
		return states;
	}

	/**
	 * Stores the caller's list itself, so remove and removeAll change that list; then redraws at
	 * once.
	 */
	public void addTags(List<GroupItem> text) {
		mTags = text;
		drawTags();
	}

	public List<GroupItem> getTags() {
		return mTags;
	}

	/**
	 * A position at or beyond the size is ignored.
	 */
	public void remove(int position) {
		if (position < mTags.size()) {
			mTags.remove(position);
			drawTags();
		}
	}

	public void removeAll() {
		mTags.clear();
		removeAllViews();
	}

	public interface OnTagClickListener {
		void onTagClick(GroupItem text, int position);
	}

	/**
	 * Converts dp to pixels and truncates the result; at density 2.5, 2 dp gives 5 px.
	 */
	public static int dipToPx(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	/**
	 * Values are in dp and apply when the matching TagView attribute is absent.
	 */
	public interface Constants {

		/**
		 * Bottom margin of each tag, spacing the lines.
		 */
		float DEFAULT_LINE_MARGIN = 5;

		/**
		 * Tag margin to left and right tag.
		 */
		float DEFAULT_TAG_MARGIN = 5;

		/**
		 * Tag padding to surrounding text.
		 */
		float DEFAULT_TAG_TEXT_PADDING_LEFT = 8;
		float DEFAULT_TAG_TEXT_PADDING_RIGHT = 8;
		float DEFAULT_TAG_TEXT_PADDING_TOP = 5;
		float DEFAULT_TAG_TEXT_PADDING_BOTTOM = 5;

		/**
		 * Calculating layout width error.
		 */
		float LAYOUT_WIDTH_OFFSET = 2;

	}

	/**
	 * Serves the dialog list from the chips' items and reuses row views through a holder kept in
	 * the view tag.
	 */
	private class GroupAdapter extends BaseAdapter {
		private List<GroupItem> mTags;
		public GroupAdapter(List<GroupItem> tags) {
			mTags = tags;
		}

		@Override
		public int getCount() {
			return mTags.size();
		}

		@Override
		public Object getItem(int position) {
			return mTags.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup viewGroup) {
			HolderView h;
			if (view == null) {
				h = new HolderView();
				view = LayoutInflater.from(getContext()).inflate(R.layout.layout_group_dialog, viewGroup, false);
				h.retailType = (TextView) view.findViewById(R.id.group_name);
				h.status = view.findViewById(R.id.item_group_iv_status);
				view.setTag(h);
			} else {
				h = (HolderView) view.getTag();
			}
			GroupItem item = (GroupItem) getItem(position);
			// Locked items get the locked icon and all others the success icon; the tint is
			// applied after the image is set.
			h.status.setImageResource(item.isLocked() ? R.drawable.locked_icon : R.drawable.success_icon);
			AppUtils.changeImageViewTintColor(getContext(), h.status);
			h.retailType.setText(item.getTitle());
			return view;
		}

		private class HolderView {
			public TextView retailType;
			public ImageView status;
		}
	}
}
