/*
 * Builds the ordered action list for a widget item's menu and converts between list positions,
 * actions and display labels. forFile picks the actions, and getAction and getLabels share one
 * private list, so a tapped label's index maps to the matching action.
 */
package net.caltalor.filewidget.activities;

import android.content.res.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.caltalor.filewidget.R;

public class ItemMenu {

  public enum ItemMenuAction {
    SHARE(R.string.menu_share_action),
    REFRESH(R.string.menu_refresh_action),
    CHANGE(R.string.menu_change_action),
    OPTIONS(R.string.menu_options_action)
    ;

    private final int labelRes;

    ItemMenuAction(int labelRes) {
      this.labelRes = labelRes;
    }

    private int getLabelRes() {
      return labelRes;
    }
  }

  private final List<ItemMenuAction> actions;

  private ItemMenu(List<ItemMenuAction> actions) {
    // Copies the list so that the caller's list cannot change the menu afterwards.
    this.actions = new ArrayList<>(actions);
  }

  public static ItemMenu forFile(File file, boolean showShare) {
    List<ItemMenuAction> actions = new ArrayList<>();

    // SHARE needs both the caller's flag and a regular file. Without it the menu has three entries
    // and REFRESH sits at position 0; with it, REFRESH moves to position 1.
    if (showShare) {
      if (file.isFile()) {
        actions.add(ItemMenuAction.SHARE);
      }
    }

    actions.add(ItemMenuAction.REFRESH);
    actions.add(ItemMenuAction.CHANGE);
    actions.add(ItemMenuAction.OPTIONS);

    return new ItemMenu(actions);
  }

  public ItemMenuAction getAction(int position) {
    return actions.get(position);
  }

  public String[] getLabels(Resources resources) {
    List<String> labels = new ArrayList<>();
    for (ItemMenuAction action : actions) {
      labels.add(resources.getString(action.getLabelRes()));
    }
    return labels.toArray(new String[labels.size()]);
  }
}
