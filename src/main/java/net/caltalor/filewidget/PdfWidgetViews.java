/*
 * Builds the remote views for a widget that shows a PDF. The PDF view style setting chooses
 * between a scrolling list of pages and one page at a time with previous and next buttons.
 * buildViews resolves the file, checks the page count and the stored page, then wires a remote
 * adapter whose service depends on that style. getViewSignature gives the string that
 * WidgetUpdater compares to decide whether the revision in the adapter intent must change.
 * setInfoMessage switches between the message text and the page list.
 */
package net.caltalor.filewidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.caltalor.filewidget.actions.ActionFactory;
import net.caltalor.filewidget.activities.MenuActivity;
import net.caltalor.filewidget.settings2.PdfViewStyle;
import net.caltalor.filewidget.settings2.Settings;
import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.files.FileTypes;
import net.caltalor.filewidget.settings.WidgetSettings;
import net.caltalor.filewidget.thumbnail.PdfDocument;

class PdfWidgetViews extends PermissionViewBuilder {

	PdfWidgetViews(Settings settings, WidgetSettings widgetSettings) {
		super(settings, widgetSettings);
	}

	@Override
	public RemoteViews buildViews(Context context, Theme theme, WidgetConfig widget, boolean updating, int revision, WidgetUpdater.PendingIntentFactory pif) {
		RemoteViews views = theme.inflateLayout(context, R.layout.pdf_widget);
		bindControls(context, views, widget, pif);
		// The target page is computed now from the stored page, so on page 0 the previous intent
		// carries -1. The button is disabled below in that case, and a page outside the range is
		// reset to 0 on the next build.
		views.setOnClickPendingIntent(R.id.previous_page_button, pif.getBroadcastPendingIntent(ActionFactory.changePageIntent(context, widget.getWidgetId(), widget.getPage() - 1)));
		views.setOnClickPendingIntent(R.id.next_page_button, pif.getBroadcastPendingIntent(ActionFactory.changePageIntent(context, widget.getWidgetId(), widget.getPage() + 1)));
		views.setOnClickPendingIntent(R.id.inline_menu_button, pif.getActivityPendingIntent(MenuActivity.class));

		// reset
		views.setViewVisibility(R.id.previous_page_button, View.GONE);
		views.setViewVisibility(R.id.next_page_button, View.GONE);
		views.setViewVisibility(R.id.page_index, View.GONE);
		// Stays false on every message path, so the header is kept; only a fully shown document
		// may hide it.
		boolean showFull = false;

		File file = widget.getFile();
		if(FileTypes.isPdf(file)) {
			PdfDocument pdf = new PdfDocument(context, file);
			int count = pdf.getPageCount();

			// A page count of 0 is treated as an unreadable document. The share button still
			// shows, since the file has the PDF type.
			if(count == 0) {
				setInfoMessage(views, context.getString(R.string.invalid_pdf_text), true);
			} else {
				int page = widget.getPage();
				// An out-of-range page, e.g. page 5 of a 3-page file, stores page 0 and rebuilds
				// through refresh, which re-enters WidgetUpdater.updateWidget. Returning null
				// makes the current update skip pushing these views.
				if(page < 0 || page > count - 1) {
					widget.setPage(0);
					AppFactory.createWidgetStore(context).saveConfig(widget);
					widget.refresh(context);
					return null;
				}
				setInfoMessage(views, null, true);

				views.setPendingIntentTemplate(R.id.page_list, pif.getBroadcastPendingIntent(ActionFactory.openFileIntent(context, widget.getWidgetId(), widget.getPath())));
				// The page buttons and the index text show only in single-page style; the list
				// style scrolls through all pages instead.
				final boolean isSinglePage = PdfViewStyle.SINGLE_PAGE.equals(settings.getPdfViewStyle());
				if(!isSinglePage) {
					views.setViewVisibility(R.id.progress, View.GONE);
				}
				views.setViewVisibility(R.id.previous_page_button, isSinglePage ? View.VISIBLE : View.GONE);
				views.setViewVisibility(R.id.next_page_button, isSinglePage ? View.VISIBLE : View.GONE);
				views.setViewVisibility(R.id.page_index, isSinglePage ? View.VISIBLE : View.GONE);

				boolean previous = page > 0;
				boolean next = page < count - 1;
				views.setBoolean(R.id.previous_page_button, "setEnabled", previous);
				views.setBoolean(R.id.next_page_button, "setEnabled", next);
				// 0xff is fully opaque; 50 out of 255 dims a button that has no page to go to.
				views.setInt(R.id.previous_page_button, "setAlpha", previous ? 0xff : 50);
				views.setInt(R.id.next_page_button, "setAlpha", next ? 0xff : 50);
				// Shows a 1-based position with Locale.ROOT digits, e.g. page 0 of 12 gives 1/12.
				views.setTextViewText(R.id.page_index, String.format(Locale.ROOT, "%d/%d", page + 1, count));

				int padding = 0;
				// Border padding applies only when borders are on and the title is hidden; the
				// inline menu button gets only the bottom padding.
				if(settings.shouldAddBorders() && this.widgetSettings.isTitleHidden(widget.getWidgetId())) {
					padding = context.getResources().getDimensionPixelSize(R.dimen.widget_border_size);
				}
				views.setViewPadding(R.id.content, padding, padding, padding, padding);
				views.setViewPadding(R.id.inline_menu_button, 0, 0, 0, padding);

				final Class<?> viewsServiceClass = isSinglePage ? PdfWidgetSinglePageViewsService.class : PdfWidgetListViewsService.class;

				Intent adapterIntent = new Intent(context, viewsServiceClass);
				WidgetIntents.putWidgetId(adapterIntent, widget.getWidgetId());
				adapterIntent.putExtra("view_revision", revision);
				// Setting the data to the intent's own URI form puts the widget id and revision
				// into the data, which Intent.filterEquals compares while ignoring extras. Each
				// new revision therefore yields a distinct adapter intent.
				adapterIntent.setData(Uri.parse(adapterIntent.toUri(Intent.URI_INTENT_SCHEME)));
				views.setRemoteAdapter(R.id.page_list, adapterIntent);
				// When the signature changed, updating is true and the new revision already gives
				// a new adapter intent. Otherwise the intent is unchanged, so the list is told to
				// reload its data.
				if (!updating) {
					AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(widget.getWidgetId(), R.id.page_list);
				}
				showFull = true;
			}
		} else {
			setInfoMessage(views, context.getString(R.string.missing_file_text, file.getName()), false);
		}

		// With the header hidden, the inline menu button shows in its place and the content takes
		// the full content background from the theme.
		boolean hideHeader = showFull && this.widgetSettings.isTitleHidden(widget.getWidgetId());
		views.setViewVisibility(R.id.header, hideHeader ? View.GONE : View.VISIBLE);
		views.setViewVisibility(R.id.inline_menu_button, hideHeader ? View.VISIBLE : View.GONE);
		if(hideHeader) {
			views.setInt(R.id.content, "setBackgroundResource", theme.resolveResource(R.drawable.full_content_background));
		}

		return views;
	}

	@Override
	public String getViewSignature(WidgetConfig config) {
		File file = config.getFile();
		List<String> parts = new ArrayList<>();
		parts.add(file.getAbsolutePath());
		parts.add(Integer.toString(config.getPage()));
		parts.add(settings.getTheme().name());
		parts.add(settings.getPdfViewStyle().name());
		return TextUtils.join(";", parts);
	}

	/**
	 * A non-null message hides the page list and progress and shows the text; null shows the list
	 * and hides the text. The share button follows the flag either way.
	 */
	private void setInfoMessage(RemoteViews views, String message, boolean showShareButton) {
		if(message != null) {
			views.setTextViewText(R.id.info_text, message);
			views.setViewVisibility(R.id.info_text, View.VISIBLE);
			views.setViewVisibility(R.id.page_list, View.GONE);
			views.setViewVisibility(R.id.progress, View.GONE);
		} else {
			views.setViewVisibility(R.id.info_text, View.GONE);
			views.setViewVisibility(R.id.page_list, View.VISIBLE);
		}
		views.setViewVisibility(R.id.share_button, showShareButton ? View.VISIBLE : View.GONE);
	}

}
