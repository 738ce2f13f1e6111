/*
 * Lets the user preview GPU filters on an image given by path and save the chosen result as a
 * JPEG, returning its path to the caller. onCreate decodes and, if needed, rotates the bitmap,
 * sizes the preview to the image's aspect ratio, then builds a pipeline in which the input feeds
 * the screen directly and each filter also feeds the screen. A horizontal thumbnail list is filled
 * in a task posted to the handler, and each thumbnail click moves the input onto the chosen
 * filter. Position 0 means no filter, and position n means filters[n-1]. The done button takes the
 * pipeline's captured bitmap, writes it through a temporary file, and returns RESULT_OK with the
 * path, or cancels if the write failed.
 */
package com.obvomex.ObvoMex.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kiwitech.framework.FastImageProcessingPipeline;
import com.kiwitech.framework.FastImageProcessingView;
import com.kiwitech.framework.filter.BasicFilter;
import com.kiwitech.framework.filter.colour.AmatorkaFilter;
import com.kiwitech.framework.filter.colour.ColourInvertFilter;
import com.kiwitech.framework.filter.colour.ColourMatrixFilter;
import com.kiwitech.framework.filter.colour.ContrastFilter;
import com.kiwitech.framework.filter.colour.FalseColourFilter;
import com.kiwitech.framework.filter.colour.GammaFilter;
import com.kiwitech.framework.filter.colour.GreyScaleFilter;
import com.kiwitech.framework.filter.colour.HazeFilter;
import com.kiwitech.framework.filter.colour.HighlightShadowFilter;
import com.kiwitech.framework.filter.colour.LevelsFilter;
import com.kiwitech.framework.filter.colour.LookupFilter;
import com.kiwitech.framework.filter.colour.MissEtikateFilter;
import com.kiwitech.framework.filter.colour.MonochromeFilter;
import com.kiwitech.framework.filter.colour.RGBFilter;
import com.kiwitech.framework.filter.colour.SepiaFilter;
import com.kiwitech.framework.filter.colour.SoftEleganceFilter;
import com.kiwitech.framework.filter.effect.EmbossFilter;
import com.kiwitech.framework.filter.effect.SmoothToonFilter;
import com.kiwitech.framework.filter.processing.BoxBlurFilter;
import com.kiwitech.framework.filter.processing.ConvolutionFilter;
import com.kiwitech.framework.filter.processing.SharpenFilter;
import com.kiwitech.framework.filter.processing.SobelEdgeDetectionFilter;
import com.kiwitech.framework.input.GLTextureOutputRenderer;
import com.kiwitech.framework.input.ImageResourceInput;
import com.kiwitech.framework.output.ScreenEndpoint;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.photo_editing.ThumbnailCallback;
import com.obvomex.ObvoMex.picker.photo_editing.ThumbnailItem;
import com.obvomex.ObvoMex.picker.photo_editing.ThumbnailsAdapter;
import com.obvomex.ObvoMex.picker.photo_editing.ThumbnailsManager;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.LocaleUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhotoEditingActivity extends AppCompatActivity implements ThumbnailCallback{

	/**
	 * Intent key for the source path on the way in and the saved path on the way out.
	 */
	public static final String IMAGE_PATH = "imagePath'";
	/**
	 * When true, the edited image goes to a new attachment file and the source file is left as it
	 * is.
	 */
	public static final String DO_COPY_IMAGE = "doCopyImage";
	/**
	 * When true, the shortcut in loadBitmap that returns narrow images unedited is skipped.
	 */
	public static final String IS_FROM_COMMENT = "is_from_comment'";

	// Our GLSurfaceView
	private FastImageProcessingView view;

	// The pipeline in charge of all the magic ;)
	private FastImageProcessingPipeline pipeline;

	// The initial input
	private GLTextureOutputRenderer input;

	// The last output of the pipeline
	private ScreenEndpoint screen;

	private Bitmap image;
	private List<BasicFilter> filters;
	private RecyclerView thumbListView;
	private String fullImagePath;

	private List<ThumbnailItem> thumbs;
	private ThumbnailsAdapter adapter;
	private Bitmap processedBitmap;
	/**
	 * Set from IS_FROM_COMMENT in onCreate, before loadBitmap reads it.
	 */
	private boolean isfromCommentScreen=false;
	/**
	 * Thumbnail position that is currently wired to the input; 0 means the input renders straight
	 * to the screen.
	 */
	private int currentPosition = 0;
	/**
	 * Written by saveFileToDisk and read right afterwards by the done button to choose between a
	 * result and a cancel.
	 */
	private boolean imageSaved;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Applies the app's locale settings through LocaleUtils once the base context is attached.
		LocaleUtils.updateConfiguration(this, newBase);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_editing);
		AppUtils.changeStatusBarStuff(this);
		isfromCommentScreen = getIntent().getBooleanExtra(IS_FROM_COMMENT, false);
		setToolBar();
		loadBitmap();
		// A path that could not be decoded ends the screen with RESULT_CANCELED before any view or
		// pipeline is built.
		if (image==null) {
			finishActivitiWithoutResult();
			return;
		}
		// Getting our FastImageProcessingView
		view = findViewById(R.id.place_holder_imageview);
		setHeightWidth();

		// Creating the pipeline
		pipeline = new FastImageProcessingPipeline();
		view.setPipeline(pipeline);
		// The image on which we will apply the filters
		input = new ImageResourceInput(view, image);

		// Adding a bunch a filters to be chosen
		addFilters();

		// The input and every filter render to the screen endpoint
		screen = new ScreenEndpoint(pipeline);
		// Each filter also targets the screen here, so later attaching the input to a filter
		// completes the input → filter → screen chain.
		input.addTarget(screen);
		
		for(BasicFilter filter : filters) {
			filter.addTarget(screen);
		}
		pipeline.addRootRenderer(input);
	
		pipeline.startRendering();
		// Called after the filters exist, because the thumbnail list is built from them.
		initHorizontalList();
	}

	private void setHeightWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		// The height keeps the image's aspect ratio at full display width, for example width 1080
		// with a 480×640 image gives 1080*640/480 = 1440; multiplying before dividing avoids
		// integer truncation of the ratio.
		int height=width*image.getHeight()/image.getWidth();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		view.setLayoutParams(params);
	}

	/**
	 * List order fixes the UI: filters[i] belongs to thumbnail position i+1 and to the drawable
	 * named thumb_(i+1).
	 */
	private void addFilters() {
		filters = new ArrayList<BasicFilter>();

		addFilter(new EmbossFilter(1.5f));

		addFilter(new SmoothToonFilter(0.25f, 0.5f, 5.0f));

		addFilter(new SobelEdgeDetectionFilter());

		addFilter(new SharpenFilter(1.f));

		addFilter(new BoxBlurFilter());

		addFilter(new SepiaFilter());

		addFilter(new HazeFilter(0.3f, 0.1f));

		addFilter(new FalseColourFilter(new float[]{0.0f, 0.0f, 0.5f}, new float[]{1.0f, 0.0f, 0.0f}));

		addFilter(new MonochromeFilter(new float[]{1.0f, 0.8f, 0.8f}, 1.f));

		addFilter(new ColourInvertFilter());

		addFilter(new SoftEleganceFilter(this));

		addFilter(new MissEtikateFilter(this));

		addFilter(new AmatorkaFilter(this));

		addFilter(new LookupFilter(this, R.drawable.lookup_soft_elegance_1));

		addFilter(new HighlightShadowFilter(0f, 1f));

		Point[] pointT = new Point[3];
		pointT[0] = new Point(128, 128);
		pointT[1] = new Point(64, 0);
		pointT[2] = new Point(192, 255);

		addFilter(new ColourMatrixFilter(new float[] { .33f, .0f, .0f, .0f, .0f, .67f, .0f, .0f, .0f, .0f, 1.34f, .0f, .2f, .2f, .2f, 1.0f }, 0.5f));

		addFilter(new RGBFilter(.33f, .67f, 1.34f));

		addFilter(new GreyScaleFilter());

		// The 25 weights of 0.04 sum to 1.0, so this 5×5 kernel averages each neighbourhood
		// without changing overall brightness.
		addFilter(new ConvolutionFilter(new float[] { .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f, .04f}, 5, 5));

		addFilter(new ContrastFilter(1.5f));

		addFilter(new GammaFilter(1.75f));

		addFilter(new LevelsFilter(0.2f, 0.8f, 1f, 0.0f, 1.0f));
	}

	private void addFilter(BasicFilter filter)
	{
		filters.add(filter);
	}

	private void setToolBar() {
		ActionBarUtils.setDisplayShowTitleEnabled(this, false);
		ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
		ActionBarUtils.setDisplayShowCustomEnabled(this, true);
		View mView = getLayoutInflater().inflate(R.layout.action_bar_photo_editing, null);
		ActionBarUtils.setCustomView(this, mView);
		Toolbar parent = (Toolbar) mView.getParent();
		parent.setContentInsetsAbsolute(0, 0);

		AppUtils.changeHeaderDrawableStrokColor(this,mView.findViewById(R.id.photo_editing_btn_done).getBackground());
		AppUtils.setTextColorOnToggle(this,mView.findViewById(R.id.photo_editing_btn_done));

		AppUtils.changeMenuItemColor(this, parent.getNavigationIcon());
		AppUtils.changeHeaderBackgroundFromApi(this);

		mView.findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mView.findViewById(R.id.photo_editing_btn_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// processedBitmap is taken from pipeline.captureBmp; if it is null, compress
				// throws inside saveFileToDisk's try, and the screen is cancelled.
				processedBitmap = pipeline.captureBmp;
				saveFileToDisk();
				if (!imageSaved) {
					finishActivitiWithoutResult();
					return;
				}

				Intent result = new Intent();
				result.putExtra(IMAGE_PATH, fullImagePath);
				setResult(RESULT_OK, result);
				finish();
			}
		});

	}

	private void saveFileToDisk() {
		if (getIntent().getBooleanExtra(DO_COPY_IMAGE, false)) {
			File file = ImagePicker.generateAttachmentFile(this);
			fullImagePath = file.getPath();
		}
		// A path beginning "/name/" is mapped onto external storage, keeping the slash, so
		// "/name/DCIM/a.jpg" becomes "<external storage>/DCIM/a.jpg"; loadBitmap applies the same
		// mapping.
		if (fullImagePath.startsWith("/name/")) {
			fullImagePath = Environment.getExternalStorageDirectory().getPath() + fullImagePath.substring("/name".length());
		}
		File attachment = new File(fullImagePath);
		// The JPEG is written beside the target first, so a failed write leaves the existing file
		// in place.
		File written = new File(fullImagePath + ".tmp");
		FileOutputStream out = null;
		boolean saved = false;
		try {
			out = new FileOutputStream(written);
			// JPEG at quality 90. If writing fails the trace is printed, and the caller receives
			// no result.
			saved = processedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
			saved = false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
					saved = false;
				}
			}
		}
		// Only a complete write replaces the target: the old file is deleted and then the
		// temporary file is renamed onto it, and a failed rename also counts as not saved.
		if (saved) {
			if (attachment.exists()) {
				attachment.delete();
			}
			saved = written.renameTo(attachment);
		}
		// Any failure removes the temporary file, so no partial ".tmp" file is left behind.
		if (!saved) {
			written.delete();
		}
		imageSaved = saved;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home arrow cancels and returns no path.
		if (item.getItemId() == android.R.id.home) {
			finishActivitiWithoutResult();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void loadBitmap() {
		fullImagePath = getIntent().getStringExtra(IMAGE_PATH);
		if (fullImagePath.startsWith("/name/")) {
			fullImagePath = Environment.getExternalStorageDirectory().getPath() + fullImagePath.substring("/name".length());
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, this first decode fills only the bounds in options and
		// gives no bitmap, so the sampled decode below always runs.
		options.inJustDecodeBounds = true;
		options.inMutable = true;

		image = BitmapFactory.decodeFile(fullImagePath, options);
		if (image==null) {
			// The sample size is worked out by ImageUtils from the bounds with a 480×480 target.
			int scale = ImageUtils.calculateInSampleSize(options, 480, 480);
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			image = BitmapFactory.decodeFile(fullImagePath, options);
			// i counts the retries; the loop allows up to four more attempts, so a starting scale
			// of 2 is retried with 3, 4, 5 and 6.
			int i=1;
			// Retry with a larger sample size while decoding fails
			while (image == null && i<5) {
				scale++;
				options.inSampleSize = scale;
				image = BitmapFactory.decodeFile(fullImagePath, options);
				i++;
			}
		}
		// outWidth now holds the width of the last decode after sampling; images narrower than 480
		// are returned unedited unless the caller is the comment screen.
		if (!isfromCommentScreen && options.outWidth < 480) {
			Intent result = new Intent();
			result.putExtra(IMAGE_PATH, fullImagePath);
			setResult(RESULT_OK, result);
			finish();
			return;
		}
		image = rotateBitmapIfNeeded(fullImagePath, image);
	}

	private void finishActivitiWithoutResult() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Only the EXIF rotations of 90, 180 and 270 degrees change the bitmap; normal, undefined,
	 * mirrored or unreadable orientations return the bitmap unchanged, because angle stays 0 or
	 * the ExifInterface constructor fails.
	 */
	private Bitmap rotateBitmapIfNeeded(String fullImagePath, Bitmap bitmap) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		File f = new File(fullImagePath);
		ExifInterface ei;
		try {
			ei = new ExifInterface(f.getPath());
		} catch (IOException e) {
			e.printStackTrace();
			return bitmap;
		}

		orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		int angle = 0;

		if (orientation == ExifInterface.ORIENTATION_NORMAL) {
			return bitmap;
		} else if (orientation == ExifInterface.ORIENTATION_UNDEFINED) {
			return bitmap;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			angle = 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			angle = 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			angle = 270;
		}
		if (angle == 0)
		{
			return bitmap;
		}
		Matrix mat = new Matrix();
		mat.postRotate(angle);
		// Returns a new rotated bitmap with filtering on; for a 90° tag a 4000×3000 image becomes
		// 3000×4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
	}

	private void initHorizontalList() {
		thumbListView = (RecyclerView) findViewById(R.id.thumbnails);
		LinearLayoutManager layoutManager = new LinearLayoutManager(PhotoEditingActivity.this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		layoutManager.scrollToPosition(0);
		thumbListView.setLayoutManager(layoutManager);
		thumbListView.setHasFixedSize(true);
		bindDataToAdapter();
	}

	/**
	 * This methods creates all the required dataobjects for the horizontallist and sets it to the adapter of horizontal list.
	 */
	private void bindDataToAdapter() {
		// The application context is captured for ThumbnailsManager.processThumbs inside the
		// posted task.
		final Context context = this.getApplication();
		Handler handler = new Handler();
		// Posted to this thread's handler, so the thumbnails are built after onCreate returns
		// rather than during it.
		Runnable r = new Runnable() {
			public void run() {
				int[] thumbIds = getThumbnailsIds();
				// ThumbnailsManager is cleared first, so thumbnails from an earlier run are not
				// added twice.
				ThumbnailsManager.clearThumbs();
				for (int i = 0; i < filters.size(); i++) {

					ThumbnailItem item = new ThumbnailItem();
					item.imageId = thumbIds[i];
					item.filter = filters.get(i);
					ThumbnailsManager.addThumb(item);
				}
				thumbs = ThumbnailsManager.processThumbs(context);
				adapter = new ThumbnailsAdapter(thumbs, PhotoEditingActivity.this);
				thumbListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			}
		};
		handler.post(r);
	}

	private int[] getThumbnailsIds()
	{
		int[] ids = new int[filters.size()];
		for (int i = 0; i< ids.length; i++)
		{
			// Thumbnail drawables are numbered from 1, matching the filter's position in the list.
			ids[i] = getResourcesid("thumb_" + (i+1));
		}
		return ids;
	}

	private int getResourcesid(String name)
	{
		// getIdentifier returns 0 when no drawable of that name exists.
		return  getResources().getIdentifier(name, "drawable", getPackageName());
	}

	@Override
	public void onThumbnailClick(BasicFilter filter, int position) {
		// A null filter leaves the current wiring unchanged.
		if (filter==null) {
			return;
		}
		// Rendering is paused while targets are swapped, so no frame is drawn with the input half
		// rewired.
		pipeline.pauseRendering();
		if (currentPosition == 0) {
			input.removeTarget(screen);
		} else {
			// The filter that is being left is detached from the input and handed to the pipeline
			// for destruction; for example, going from position 3 to 0 detaches filters[2] and
			// attaches the screen directly.
			input.removeTarget(filters.get(currentPosition - 1));
			pipeline.addFilterToDestroy(filters.get(currentPosition - 1));
		}	
		if (position == 0) {
			input.addTarget(screen);
		} else {
			input.addTarget(filters.get(position - 1));
		}
		currentPosition = position;
		pipeline.startRendering();
		view.requestRender();
	}

	@Override
	public void onBackPressed() {
		// The back key ends the screen as cancelled, with no path returned.
		super.onBackPressed();
		setResult(RESULT_CANCELED);
		finish();
	}
}
