/*
 * Supplies the rows of a text widget's list, one row per line of the chosen file. onDataSetChanged
 * rereads the config, text size and file into lines, and getCount and getViewAt then serve rows
 * from that list. A missing or oversized file is not read here but handed back to WidgetUpdater,
 * so the main widget views can show their message.
 */
package net.caltalor.filewidget;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.encoding.EncodingDetector;
import net.caltalor.filewidget.theme.Theme;
import net.caltalor.filewidget.settings.WidgetSettings;

class TextListViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	private final Context context;
	private final int widgetId;
	private final List<String> lines = new ArrayList<>();
	private final Theme theme;
	private final PartialWidgetUpdater updater;
	private float textSize;

	TextListViewsFactory(Context context, int widgetId) {
		this.context = context;
		this.widgetId = widgetId;
		this.theme = AppFactory.createThemeProvider(context).getTheme();
		this.updater = new PartialWidgetUpdater(context, widgetId, R.layout.text_widget);
	}

	@Override
	public void onCreate() {

	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onDataSetChanged() {
		WidgetStore widgetStore = AppFactory.createWidgetStore(context);
		WidgetSettings widgetSettings = AppFactory.createWidgetSettings(context);

		lines.clear();
		this.textSize = widgetSettings.getTextSize(widgetId).getPixelSize(context.getResources());
		WidgetConfig widgetConfig = widgetStore.getConfig(widgetId);
		File file = widgetConfig.getFile();
		// 1048576 bytes is 1 MiB, the same limit TextWidgetViews uses for its too-large message; a
		// file of exactly that size is still read.
		if(file.exists() && file.length() <= 1048576L) {
			try {
				String encoding = EncodingDetector.detect(new FileInputStream(file));
				// When detection finds no encoding, the platform default charset is used.
				if(encoding == null) {
					encoding = Charset.defaultCharset().name();
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), encoding));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						lines.add(line);
					}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				lines.clear();
				e.printStackTrace();
			}
			// Hides the progress indicator after loading, whether or not the read succeeded.
			updater.setChildVisibility(R.id.progress, View.GONE);
		} else {
			WidgetUpdater.updateWidget(context, widgetId);
		}
	}

	@Override
	public int getCount() {
		return lines.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews views;
		// A position past the end of the loaded lines gets the loading row instead of failing on
		// the list lookup.
		if (position >= lines.size()) {
			views = getLoadingView();
		} else {
			int layoutRes = R.layout.text_item;
			// The first and last rows use their own layouts; a one-line file gets only the
			// first-row layout, since position 0 is checked first.
			if(position == 0) {
				layoutRes = R.layout.text_item_first;
			} else if(position == getCount() - 1){
				layoutRes = R.layout.text_item_last;
			}
			views = theme.inflateLayout(context, layoutRes);
			views.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_PX, textSize);
			views.setTextViewText(R.id.text, lines.get(position));
			// The empty fill-in intent makes a tap on a row fire the pending-intent template set
			// on the list, which carries the open-file action.
			views.setOnClickFillInIntent(R.id.content, new Intent());
		}
		return views;
	}

	@Override
	public RemoteViews getLoadingView() {
		RemoteViews views =  theme.inflateLayout(context, R.layout.text_item_loading);
		views.setTextViewTextSize(R.id.text, TypedValue.COMPLEX_UNIT_PX, textSize);
		return views;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the three row layouts chosen in getViewAt.
		return 3;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

}
