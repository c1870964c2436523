/*
 * Holds the views of one backup row, looked up once by id when the holder is built so that binding
 * only sets values. It also keeps the row's context, which the adapter uses to load strings. Both
 * touch callbacks are empty, so selecting or releasing a row for drag does not change its look.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvinor.lernkartenapp.R;

import recycler.BaseViewHolder;
import touch.ItemTouchViewHolder;

public final class BackupViewHolder extends BaseViewHolder implements ItemTouchViewHolder {

  /**
   * Taken from the row view; the adapter reads string resources through it when binding.
   */
  public final Context context;
  public final ImageView locationIndicator;
  public final TextView footerText;
  public final TextView headerText;
  public final ImageView removeButton;
  public final ImageView saveButton;
  public final TextView subHeaderText;

  public BackupViewHolder(View view) {
    super(view);
    View headerView =
        view.findViewById(R.id.text_view_list_view_stacks_item_header);
    this.headerText = (TextView) headerView;
    View subHeaderView =
        view.findViewById(R.id.text_view_list_view_stacks_item_sub_header);
    this.subHeaderText = (TextView) subHeaderView;
    View footerView =
        view.findViewById(R.id.text_view_list_view_stacks_item_footer);
    this.footerText = (TextView) footerView;
    View removeView = view.findViewById(R.id.image_button_backup_remove);
    this.removeButton = (ImageView) removeView;
    View saveView = view.findViewById(R.id.image_button_backup_save);
    this.saveButton = (ImageView) saveView;
    View indicatorView = view.findViewById(R.id.backup_location_indicator);
    this.locationIndicator = (ImageView) indicatorView;
    Context viewContext = view.getContext();
    this.context = viewContext;
  }

  @Override
  public void onItemClear() {}

  @Override
  public void onItemSelected() {}
}
