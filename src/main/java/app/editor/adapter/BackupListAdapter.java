/*
 * Binds a list of backup entries to RecyclerView rows and lets rows be dismissed or reordered
 * through ItemTouchAdapter. onCreateViewHolder inflates a backup row into a BackupViewHolder.
 * onBindViewHolder fills in the title, creation time, location icon and a counts footer, then
 * attaches one shared click listener to the row's save and remove buttons. All state lives in
 * backupFiles, which the count, bind, move, dismiss and remove methods read and change. Moves and
 * dismissals notify the RecyclerView themselves, while removeBackup changes the list without any
 * notification.
 */
package app.editor.adapter;

import android.content.Context;
import android.os.LocaleList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvinor.lernkartenapp.R;
import com.lorvinor.lernkartenapp.activities.BackupActivity;
import com.lorvinor.lernkartenapp.models.BackupFile;

import androidx.core.os.ConfigurationCompat;
import recycler.BaseViewHolder;
import recycler.ListAdapter;
import touch.ItemTouchAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class BackupListAdapter extends ListAdapter implements ItemTouchAdapter {

  /**
   * A raw list shared by every method here; its elements are cast to BackupFile when a row is
   * bound, so any other element type fails with a ClassCastException.
   */
  public ArrayList backupFiles;
  public final BackupAdapterListener listener;
  /**
   * One listener instance serves both buttons of every row; what differs per row is the uid tag
   * set on each button during binding.
   */
  public final BackupRowClickListener clickListener = new BackupRowClickListener(this);

  public BackupListAdapter(BackupActivity listener, ArrayList backupFiles) {
    this.listener = listener;
    this.backupFiles = backupFiles;
  }

  @Override
  public final int getItemCount() {
    return this.backupFiles.size();
  }

  @Override
  public void onItemDismiss(int position) {
    this.backupFiles.remove(position);
    notifyItemRemoved(position);
  }

  @Override
  public void onItemMove(int fromPosition, int toPosition) {
    // Swapping keeps every other index in place; for example, moving 1 to 2 in [A, B, C] gives [A,
    // C, B].
    Collections.swap(this.backupFiles, fromPosition, toPosition);
    notifyItemMoved(fromPosition, toPosition);
  }

  @Override
  public final void onBindViewHolder(BaseViewHolder viewHolder, int position) {
    BackupViewHolder holder = (BackupViewHolder) viewHolder;
    BackupFile file = (BackupFile) this.backupFiles.get(position);
    String uid = file.getUid();
    View saveButton = holder.saveButton;
    // Each button carries the row's uid as its tag, so the shared listener can tell rows apart
    // through the clicked view.
    saveButton.setTag(uid);
    String removeUid = file.getUid();
    View removeButton = holder.removeButton;
    removeButton.setTag(removeUid);
    String backupName = file.getBackupName();
    // A null or empty name falls back to the localized unnamed-backup title.
    boolean unnamed = backupName == null || backupName.length() == 0;
    Context context = holder.context;
    String title = unnamed ? context.getString(R.string.unnamed_backup) : backupName;
    holder.headerText.setText(title);
    // The first locale of the current configuration picks the layout: country US gives month-first
    // 12-hour time, anything else day-first 24-hour. Locale.US in both only fixes the AM/PM and
    // digit symbols, and the creation date is read as seconds and scaled to milliseconds in long
    // arithmetic.
    Locale locale = ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0);
    String createdText =
        (locale != null && "US".equals(locale.getCountry())
                ? new SimpleDateFormat("MM/dd/yyyy, hh:mm a", Locale.US)
                : new SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.US))
            .format(new Date(file.getCreateDate() * 1000L));
    holder.subHeaderText.setText(createdText);
    // Alternation uses the holder's adapter position rather than the bound position: even rows get
    // the plain drawable, odd rows the alternate one.
    int background =
        holder.getAdapterPosition() % 2 == 0
            ? R.drawable.list_flashcard
            : R.drawable.list_flashcard_alternate;
    holder.itemView.setBackgroundResource(background);
    boolean cloud = file.isCloud();
    ImageView locationIndicator = holder.locationIndicator;
    if (cloud) {
      locationIndicator.setImageResource(R.drawable.backup_location_indicator_studyoo);
    } else {
      locationIndicator.setImageResource(R.drawable.backup_location_indicator_local);
    }
    int flashcardCount = file.getFlashcardCount();
    int stackCount = file.getStackCount();
    int folderCount = file.getFolderCount();
    String footer;
    // A count of exactly one uses a singular string with no number, and any other count, zero
    // included, gets the number prepended; the same rule applies to stacks and folders below.
    if (flashcardCount == 1) {
      footer = context.getString(R.string.listview_flashcard_count_one_postfix);
    } else {
      footer = flashcardCount + " " + context.getString(R.string.listview_flashcard_count_postfix);
    }
    String stackText;
    if (stackCount == 1) {
      stackText = context.getString(R.string.listview_stack_count_one_postfix);
    } else {
      stackText = stackCount + " " + context.getString(R.string.listview_stack_count_postfix);
    }
    String folderText;
    if (folderCount == 1) {
      folderText = context.getString(R.string.listview_folder_count_one_postfix);
    } else {
      folderText = folderCount + " " + context.getString(R.string.listview_folder_count_postfix);
    }
    // Joins the non-empty counts with ", ", capitalizing the first part.
    if (flashcardCount <= 0) {
      // Zero flashcards drops that part; for counts 0, 1 and 3 the footer becomes the capitalized
      // singular stack text, then ", 3 " and the folder postfix.
      footer = "";
    }
    if (stackCount > 0) {
      String part;
      if (footer.length() == 0) {
        char first = Character.toUpperCase(stackText.charAt(0));
        String rest = stackText.substring(1);
        part = first + rest;
      } else {
        part = ", ".concat(stackText);
      }
      footer = footer + part;
    }
    if (folderCount > 0) {
      String part;
      if (footer.length() == 0) {
        char first = Character.toUpperCase(folderText.charAt(0));
        String rest = folderText.substring(1);
        part = first + rest;
      } else {
        part = ", ".concat(folderText);
      }
      footer = footer + part;
    }
    holder.footerText.setText(footer);
    BackupRowClickListener buttonListener = this.clickListener;
    saveButton.setOnClickListener(buttonListener);
    removeButton.setOnClickListener(buttonListener);
  }

  @Override
  public final BaseViewHolder onCreateViewHolder(RecyclerView recyclerView, int viewType) {
    View itemView =
        LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.list_backup, recyclerView, false);
    return new BackupViewHolder(itemView);
  }

  /** Removes the given backup and returns its former index, or -1 if it was not in the list. */
  public final int removeBackup(BackupFile file) {
    List files = this.backupFiles;
    // indexOf matches by BackupFile equality and finds only the first match; for [A, B, C],
    // removing B returns 1 and leaves [A, C]. Unlike onItemDismiss, no notify call follows.
    int index = files.indexOf(file);
    if (index != -1) {
      this.backupFiles.remove(index);
    }
    return index;
  }

  /** The name RemoveBackupCoroutine, BackupRemoveJob and BackupRemoveResultHandler call removeBackup by. */
  public final int removeBackupFile(BackupFile file) {
    return removeBackup(file);
  }
}
