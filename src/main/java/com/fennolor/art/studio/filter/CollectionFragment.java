/*
 * Shows a two-column grid of the images whose MediaStore path contains the app's directory name,
 * with a banner ad unless the user is premium. Every onResume() re-queries MediaStore through
 * loadImages(), rebuilds the adapter with updateAdapter() and restores the previous scroll
 * position, so returning from the full-screen preview refreshes the grid. loadImages() groups rows
 * by bucket into albums and appends one extra album holding a cover item per real album. The grid
 * and the preview both use the items of albums.get(0). Back presses and the header back button
 * close an open preview first; otherwise they notify the CloseListener.
 */
package com.fennolor.art.studio.filter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cas.snappy.photo.crown.editor.R;

import com.fennolor.art.studio.adapter.GalleryAdapter;
import com.fennolor.art.studio.common.BillingHelper;
import com.fennolor.art.studio.helper.FragmentLauncher;
import com.fennolor.art.studio.model.Album;
import com.fennolor.art.studio.model.ImageItem;
import com.fennolor.art.studio.util.AdUnits;
import com.fennolor.art.studio.util.AppUtils;
import com.fennolor.art.studio.widget.SpacingItemDecoration;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class CollectionFragment extends Fragment {
	View backButton;
	GalleryAdapter adapter;
	private RecyclerView recyclerView;
	/**
	 * Rebuilt on each loadImages(): real albums come first, in the order their newest images
	 * appear, followed by one cover album.
	 */
	List<Album> albums;
	private GridLayoutManager layoutManager;
	/**
	 * Grid scroll state saved in onResume() before the adapter is replaced, and applied again by
	 * ScrollRestoreTask.
	 */
	Parcelable layoutState;
	Activity activity;
	CloseListener closeListener;
	private AlertDialog.Builder dialogBuilder;

	public void setCloseListener(CloseListener closeListener) {
		this.closeListener = closeListener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_collection_view, container, false);

		// Tapping the negative button only dismisses the dialog, since its listener does nothing.
		dialogBuilder = new AlertDialog.Builder(getActivity());
		dialogBuilder.setMessage(R.string.delete_image_message);
		dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});

		backButton = view.findViewById(R.id.gallery_header_back_button);
		backButton.setOnClickListener(backClickListener);

		recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
		// Two columns; the item decoration below uses the same span count of 2, with 10 dp spacing
		// converted to pixels.
		layoutManager = new GridLayoutManager(getActivity(), 2);

		SpacingItemDecoration decoration = new SpacingItemDecoration(2, AppUtils.dpToPx(getActivity(), 10), true);
		recyclerView.addItemDecoration(decoration);
		DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
		recyclerView.setItemAnimator(itemAnimator);

		recyclerView.setLayoutManager(layoutManager);

		// setup admob
		adView = new AdView(getActivity());
		adView.setAdUnitId(AdUnits.getBannerUnitId(getActivity()));
		adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
		FrameLayout adsFrame = (FrameLayout) view.findViewById(R.id.adv_collection_fragment);
		adsFrame.addView(adView);
		// Premium users keep the AdView in the layout but hidden, and no ad request is made for
		// them.
		if (BillingHelper.isPremium(getActivity())) {
			// hide ads view
			adsFrame.setVisibility(View.GONE);
		} else {
			adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
		}
		return view;
	}

	private AdView adView;

	@Override
	public void onDestroy() {
		// Releases the banner with the fragment; adView is null only if onCreateView never ran.
		if (adView != null) {
			adView.removeAllViews();
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * This method opens a fragment showing the
	 * specified image in full screen view
	 * @param position index of the image to show
	 */
	private void openPreview(int position) {
		// show fullscreen form
		ArrayList<ImageItem> items = (ArrayList<ImageItem>) albums.get(0).getItems();
		// The preview gets the same list the grid shows, so position indexes the same image; the
		// cast needs getItems() to return an ArrayList at run time.
		FullscreenPreviewFragment fullscreenPreviewFragment = FragmentLauncher.launchFullscreenPreview(getActivity(),R.id.fml_collection_fullscreen, items, position);
		fullscreenPreviewFragment.setCloseListener(new FullscreenPreviewFragment.CloseListener() {
			@Override
			public void onClose() {
				// Closing the preview runs onResume() again, reloading images and restoring the scroll
				// state.
				onResume();
			}
		});
	}

	View.OnClickListener backClickListener = new BackClickListener();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = getActivity();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read before the adapter is swapped; the scroll is restored only when the grid was past
		// its first item.
		int position = layoutManager.findFirstVisibleItemPosition();

		if (layoutManager != null) {
			try {
				// Any exception while saving is swallowed, which leaves the previous layoutState
				// in place for the restore.
				layoutState = layoutManager.onSaveInstanceState();
			} catch (Exception ex) {

			}
		}
		loadImages();
		updateAdapter();

		if (albums != null && position > 0 && recyclerView != null) {
			// Posted so the restore runs after the current pass, once the new adapter is attached
			// to the grid.
			recyclerView.post(new ScrollRestoreTask());
		}

		adapter.refresh();
		if (adView != null) {
			adView.resume();
		}
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/**
	 * After loadImages() the list holds at least the cover album. The grid therefore shows
	 * albums.get(0): the album with the most recent image, or the empty cover list when nothing
	 * matched.
	 */
	private void updateAdapter() {
		// map the data to the adapter
		if (albums.size() <= 0) {
			// no albums
			adapter = new GalleryAdapter(getActivity(), new ArrayList<>());
		} else {
			adapter = new GalleryAdapter(getActivity(), albums.get(0).getItems());
		}
		adapter.setItemClickListener(new AlbumItemClickListener());
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Turns one album's three parallel lists into grid items, one per image id, with no name and a
	 * count of 0. The lists must have equal length: three ids need three orientations and three
	 * paths.
	 */
	private List<ImageItem> buildAlbumItems(int index) {
		List<ImageItem> items = new ArrayList<>();
		Album album = albums.get(index);
		List<Long> ids = album.getImageIds();
		List<Integer> orientations = album.getOrientations();
		List<String> paths = album.getPaths();
		for (int i = 0; i < ids.size(); i++) {
			items.add(new ImageItem(activity, "", 0, false, ids.get(i), orientations.get(i), paths.get(i)));
		}
		return items;
	}

	/**
	 * This method makes use of the android
	 * media content provider class to query
	 * the external images stored in the
	 * app's directory, grouped into albums
	 * @return always true
	 */
	private boolean loadImages() {
		// Replaced on every call, so nothing from an earlier load survives.
		albums = new ArrayList<>();

		// bucket ids of the albums found so far
		List<Integer> albumIds = new ArrayList<>();

		// get a cursor over the images in the app's directory,
		// most recently modified first
		ContentResolver cr = activity.getContentResolver();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATA};
		String selection = MediaStore.Images.Media.DATA + " like ? ";
		// Wrapping the directory name in "%" matches it anywhere in the file path.
		String[] selectionArgs = {"%" + getString(R.string.directory) + "%"};
		// Newest first, so each album's first row, which becomes its cover, is its most recently
		// modified image.
		String sort = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
		Cursor cursor = cr.query(uri,
				projection,
				selection,
				selectionArgs,
				sort);

		// With no cursor or no rows, albums is still empty here, so the loops below add only the
		// cover album with an empty cover list.
		if (cursor == null || !cursor.moveToFirst()) {
			if (cursor != null) {
				cursor.close();
			}
			List<ImageItem> coverItems = new ArrayList<>();
			for (int i = 0; i < albums.size(); i++) {
				// add as cover
				coverItems.add(new ImageItem(activity, albums.get(i).getName(), albums.get(i).getImageIds().size(), true, albums.get(i).getCoverId(), albums.get(i).getOrientations().get(0)));
			}
			// faking album: put cover
			albums.add(new Album());
			albums.get(albums.size() - 1).setItems(coverItems);
			// add items
			for (int i = 0; i < albums.size() - 1; i++) {
				albums.get(i).setItems(buildAlbumItems(i));
			}
			return true;
		}
		// column indexes
		int columnNameBucketDisplayName = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
		int columnNameBucketId = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
		int col_image_id = cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID);
		int columnOrientation = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
		int columnImagePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

		Album album;
		do {
			album = new Album();
			album.setId(cursor.getInt(columnNameBucketId));

			// albumIds and albums grow together, so a bucket's position in albumIds is its album's
			// position; rows in buckets A, B, A give A with two images and B with one.
			if (albumIds.contains(album.getId())) {
				Album existedAlbum = albums.get(albumIds.indexOf(album.getId()));
				existedAlbum.getImageIds().add(cursor.getLong(col_image_id));
				existedAlbum.getOrientations().add(cursor.getInt(columnOrientation));
				existedAlbum.getPaths().add(cursor.getString(columnImagePath));
			} else {
				// this is a new album, 1st image is selected for cover
				String n = cursor.getString(columnNameBucketDisplayName);
				albumIds.add(album.getId());
				album.setName(n);
				album.setCoverId(cursor.getLong(col_image_id));
				album.getImageIds().add(album.getCoverId());
				albums.add(album);
				album.getOrientations().add(cursor.getInt(columnOrientation));
				album.getPaths().add(cursor.getString(columnImagePath));
			}
		} while (cursor.moveToNext());
		cursor.close();

		// build cover items, one per album
		List<ImageItem> coverItems = new ArrayList<>();
		// One cover per real album, carrying its name, image count, cover id and the orientation
		// of its first image.
		for (int i = 0; i < albums.size(); i++) {
			// add as cover
			coverItems.add(new ImageItem(activity, albums.get(i).getName(), albums.get(i).getImageIds().size(), true, albums.get(i).getCoverId(), albums.get(i).getOrientations().get(0)));
		}
		// faking album: put cover
		albums.add(new Album());
		// The cover album is last, so the loop below stops one short of it and never builds items
		// from it.
		albums.get(albums.size() - 1).setItems(coverItems);
		// add items
		for (int i = 0; i < albums.size() - 1; i++) {
			albums.get(i).setItems(buildAlbumItems(i));
		}
		return true;
	}

	/**
	 * Always returns true, so every back press is reported as handled here.
	 */
	public boolean handleBack() {
		return closeFragment();
	}

	boolean closeFragment() {
		FullscreenPreviewFragment fullscreenPreviewFragment = FragmentLauncher.findFullscreenPreview(getActivity());
		// A visible preview is closed first; only when none is showing does the fragment ask its
		// listener to close.
		if (fullscreenPreviewFragment != null && fullscreenPreviewFragment.isVisible()) {
			fullscreenPreviewFragment.close();
		} else {
			if (closeListener != null) {
				closeListener.onClose();
			}
		}
		return true;
	}

	public interface CloseListener {
		void onClose();
	}

	class AlbumItemClickListener implements GalleryAdapter.OnItemClickListener {

		@Override
		public void onItemClick(View v, int position) {
			openPreview(position);
		}
	}

	class BackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			final int id = view.getId();
			// Only the header back button is handled; other ids are ignored.
			switch (id) {
				case R.id.gallery_header_back_button:
					closeFragment();
					break;
			}
		}
	}

	class ScrollRestoreTask implements Runnable {
		@Override
		public void run() {
			if (layoutState != null) {
				// Restores only if onResume() managed to capture a state.
				layoutManager.onRestoreInstanceState(layoutState);
			}
		}
	}
}
