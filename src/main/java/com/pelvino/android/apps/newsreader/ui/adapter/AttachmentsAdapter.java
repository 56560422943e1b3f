/*
 * Builds the rows of a ListView-style list of attachments. Each row shows the attachment's image
 * loaded from its URL, adds a play button for videos and keeps the attachment as the row's tag for
 * the click listener that all rows share. The static bind method can also be used for a single
 * view without the adapter. openImageViewer starts the full-screen viewer for a given path.
 */
package com.pelvino.android.apps.newsreader.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelvino.android.resources.R;
import com.pelvino.android.apps.newsreader.model.Attachment;
import com.pelvino.android.apps.newsreader.ui.activity.NewsReaderImageViewerFullscreenActivity;
import com.pelvino.android.apps.newsreader.ui.util.ImageLoader;

import java.util.List;

public class AttachmentsAdapter extends BaseAdapter {

	private Activity activity;
	private List<Attachment> attachments;
	private View.OnClickListener clickListener;

	public AttachmentsAdapter(Activity activity, List<Attachment> attachments, View.OnClickListener clickListener) {
		this.activity = activity;
		this.attachments = attachments;
		this.clickListener = clickListener;
	}

	/**
	 * Starts the full-screen image viewer with the path as the INTENT_PARAM_PATH extra.
	 */
	public static void openImageViewer(Activity context, String path) {
		Intent intent = new Intent(context, NewsReaderImageViewerFullscreenActivity.class);
		intent.putExtra("INTENT_PARAM_PATH", path);
		context.startActivity(intent);
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Attachment attachment = (Attachment) getItem(position);
		return bindAttachmentView(activity, convertView, attachment, clickListener);
	}

	/**
	 * Reuses rowView when one is given, otherwise inflates a new row. It then sets the play
	 * button, tag, click listener and image load for this attachment, and returns the row.
	 */
	protected static View bindAttachmentView(final Activity activity, View rowView, Attachment attachment, View.OnClickListener clickListener) {

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			// No parent is passed, so the layout's root layout parameters are not applied at
			// inflation.
			rowView = inflater.inflate(R.layout.include_detail_media, null);
		}

		final ImageView imageView = (ImageView) rowView.findViewById(R.id.detail_media_img);
		String url = attachment.getUrl();
		// Both branches set the play button, since a recycled row may still show it from a video.
		if (attachment.getType() == Attachment.Type.VIDEO) {
			rowView.findViewById(R.id.detail_media_play_button).setVisibility(View.VISIBLE);
		} else {
			rowView.findViewById(R.id.detail_media_play_button).setVisibility(View.GONE);
		}

		// The click listener finds the attachment through this tag, as one listener serves all
		// rows.
		rowView.setTag(attachment);
		rowView.setOnClickListener(clickListener);
		// The image stays hidden until the new drawable arrives, so a recycled row does not show
		// the old picture in the meantime. The target is tied to the image view, so a new load into
		// a recycled row cancels the earlier one.
		imageView.setVisibility(View.GONE);
		ImageLoader.with(activity).load(url).into(new DrawableImageViewTarget(imageView) {
			@Override
			public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(drawable);
			}
		});

		return rowView;
	}

}
