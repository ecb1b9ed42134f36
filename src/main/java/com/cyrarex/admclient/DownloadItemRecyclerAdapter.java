/*
 * Feeds a RecyclerView with a header row, followed by either one row per download item or a single
 * placeholder row when the list is empty, so adapter position p maps to list index p - 1. Binding
 * fills each item row with its name, localized status, speeds, progress and a status-coloured
 * circle. A tap expands or collapses the row, and a long press or the menu button opens a popup
 * menu. The menu sends pause, resume or delete through CommandSender; delete removes the row at
 * once and puts it back if the command fails. removeItem and restoreItem edit the caller's list
 * object directly.
 */
package com.cyrarex.admclient;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cyrarex.admclient.entity.DownloadItem;
import com.cyrarex.admclient.expandable.IExpandCollapseManager;
import com.cyrarex.admclient.network.CommandSender;
import com.cyrarex.admclient.network.interfaces.ICommandSender;
import com.cyrarex.admclient.network.interfaces.ICommandSenderListener;
import com.cyrarex.admclient.service.RefreshItemListScheduleHelper;
import com.cyrarex.admclient.storage.PreferenceAccessor;

import java.util.HashMap;
import java.util.List;

public class DownloadItemRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Position 0 is always the header. The placeholder appears at position 1 only when the list is
     * empty, and every other position is an item row.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_OBJECT_VIEW = 2;
    private static final int VIEW_TYPE_EMPTY_LIST_PLACEHOLDER = 0;
    /**
     * Anchor for the popup menu; it is moved over the pressed row before each menu opens.
     */
    RelativeLayout activityMarkerView;
    private Context context;
    private List<DownloadItem> downloadItems;
    private IParentActivityMethodsCaller parentActivityMethodsCaller;
    private IExpandCollapseManager expandCollapseManager;
    /**
     * Menu currently open, kept so removeItem can close it.
     */
    private MenuPopupHelper activeMenuPopupHelper;
    /**
     * Maps status strings as received to localized labels; it is filled once in the constructor.
     */
    private HashMap<String, String> _statusLocalizationMap = new HashMap<>();

    public DownloadItemRecyclerAdapter(Activity context, List<DownloadItem> downloadItems, IExpandCollapseManager expandCollapseManager, IParentActivityMethodsCaller parentActivityMethodsCaller) {
        this.context = context;
        // Looked up in the activity rather than in the list, so the activity layout must contain
        // list_menu_marker.
        activityMarkerView = context.findViewById(R.id.list_menu_marker);
        // Only the reference is kept; changes the caller makes to this list later show up in the
        // rows after the adapter is notified.
        setDownloadItems(downloadItems);
        initStatusLocalizationMap();
        setExpandCollapseManager(expandCollapseManager);
        setParentActivityMethodsCaller(parentActivityMethodsCaller);
    }

    @Override
    public int getItemViewType(int position) {
        // The header comes first even when there are no items.
        if (position == 0) {
            return VIEW_TYPE_HEADER;
        } else if (downloadItems.isEmpty()) {
            return VIEW_TYPE_EMPTY_LIST_PLACEHOLDER;
        } else {
            return VIEW_TYPE_OBJECT_VIEW;
        }
    }

    public void setDownloadItems(List<DownloadItem> downloadItems) {
        this.downloadItems = downloadItems;
    }

    public void setExpandCollapseManager(IExpandCollapseManager expandCollapseManager) {
        this.expandCollapseManager = expandCollapseManager;
    }

    private String getStr(int resourceId) {
        return this.context.getResources().getString(resourceId);
    }

    private void initStatusLocalizationMap() {
        String[] statusNative = getStrArray(R.array.TaskStatusNative);
        String[] statusLocalized = getStrArray(R.array.TaskStatusLocalized);

        // Indexes both arrays in step, so the localized array must be at least as long as the
        // native one.
        for (int i = 0; i < statusNative.length; i++) {
            _statusLocalizationMap.put(statusNative[i], statusLocalized[i]);
        }
    }

    private String[] getStrArray(int resourceId) {
        return this.context.getResources().getStringArray(resourceId);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder result;
        if (viewType == VIEW_TYPE_OBJECT_VIEW) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_item_block_redisigned, parent, false);
            result = new DownloadItemRecyclerViewHolder(v);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_item_list_header, parent, false);
            result = new DownloadItemListHeaderViewHolder(v);
        } else {
            // Every other view type, which here is only the placeholder, gets a layout with no
            // bound content.
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_item_list_empty_view, parent, false);
            // ViewHolder is abstract, so an empty anonymous subclass stands in for a holder with
            // no fields.
            result = new RecyclerView.ViewHolder(v) {
            };
        }
        return result;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Header: the filter indicator is visible only while the hide-completed filter is on.
        if (position == 0) {
            PreferenceAccessor preferenceAccessor = PreferenceAccessor.getInstance(this.context);
            ((DownloadItemListHeaderViewHolder) viewHolder).getFilterEnabledLayout().setVisibility(!preferenceAccessor.isHideCompletedFilterActive() ? View.GONE : View.VISIBLE);
        } else if (!downloadItems.isEmpty()) {
            // Position - 1 skips the header row.
            final DownloadItem downloadItem = this.downloadItems.get(position - 1);
            DownloadItemRecyclerViewHolder holder = ((DownloadItemRecyclerViewHolder) viewHolder);
            holder.getNameHolder().setText(downloadItem.getName());

            // Statuses missing from the map, and those mapped to an empty string, are shown
            // exactly as received.
            String statusToShow = downloadItem.getStatus();
            if (_statusLocalizationMap.containsKey(downloadItem.getStatus())) {
                String localized = _statusLocalizationMap.get(downloadItem.getStatus());
                if (!localized.equals("")) {
                    statusToShow = localized;
                }
            }

            // getPercentage is a fraction, so for example 0.456 becomes Math.round(45.6) = 46 in
            // the text; the same value goes unscaled to the progress wheel below.
            String summary = String.format(getStr(R.string.download_item_status), statusToShow, Math.round(downloadItem.getPercentage() * 100), downloadItem.getVolume());

            holder.getSummaryHolder().setText(summary);
            holder.getUpSpeedHolder().setText(downloadItem.getUpSpeed());
            holder.getDownSpeedHolder().setText(downloadItem.getDownSpeed());
            holder.getStatusHolder().setText(statusToShow);
            holder.getVolumeHolder().setText(downloadItem.getVolume());
            holder.getTimeOnHolder().setText(downloadItem.getTimeOnLine());
            holder.getCircleHolder().setBackgroundResource(getResourceForDownloadItemCircle(downloadItem));
            holder.getMenuButtonHolder().setOnClickListener(buildContextMenuOpener(downloadItem, holder));
            holder.getProgress().setProgress(downloadItem.getPercentage());
            holder.getPercentageHolder().setText(Math.round(downloadItem.getPercentage() * 100) + "%");
            final View root = holder.getView();
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press opens the menu at the same spot the menu button would, because
                    // the marker is moved over this row's button.
                    relocateActivityMarkerView(holder.getMenuButtonHolder());
                    showContextMenuWithDelay(downloadItem, activityMarkerView, holder.getAdapterPosition());
                    return true;
                }
            });
            // Every bind applies the manager's state for this item, since a recycled view may
            // still show another item's expanded or collapsed look.
            expandCollapseManager.setItemState(downloadItem, root);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    expandCollapseManager.clickItem(downloadItem);
                    // Rebinds every row so that setItemState applies the manager's updated state
                    // wherever it changed.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Puts the marker's top-left corner at the view's screen position, raised by 24dp. For
     * example, a button at (900, 600) on a 320 dpi screen gives a left margin of 900 and a top
     * margin of 600 - 48 = 552.
     */
    private void relocateActivityMarkerView(View holder) {
        int[] location = new int[2];
        holder.getLocationOnScreen(location);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activityMarkerView.getLayoutParams();
        params.setMargins(location[0], location[1] - convertDpToPixel(24), 0, 0);
        activityMarkerView.setLayoutParams(params);
    }

    /**
     * The row's position is read when the menu opens, since earlier removals shift it, and travels
     * into the menu listeners. Remove and restore use it later.
     */
    public View.OnClickListener buildContextMenuOpener(final DownloadItem downloadItem, final RecyclerView.ViewHolder holder) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relocateActivityMarkerView(v);
                showContextMenuWithDelay(downloadItem, activityMarkerView, holder.getAdapterPosition());
            }
        };
    }

    /**
     * Posts the show to the marker's queue at least 1 ms later instead of showing inside the click
     * handler. This way the popup is built after the margins just set on the marker have had a
     * chance to be laid out.
     */
    private void showContextMenuWithDelay(final DownloadItem downloadItem, final View v, final int itemPosition) {
        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                showContextMenu(downloadItem, v, itemPosition);
            }
        }, 1L);
    }

    /**
     * Only a menu that is showing is dismissed and forgotten; a reference to a closed menu is
     * kept.
     */
    private void dismissActiveMenu() {
        if (activeMenuPopupHelper != null && activeMenuPopupHelper.isShowing()) {
            activeMenuPopupHelper.dismiss();
            activeMenuPopupHelper = null;
        }
    }

    /**
     * Replaces activeMenuPopupHelper with the new popup. setForceShowIcon makes the entry icons
     * appear in the popup.
     */
    private void showContextMenu(DownloadItem downloadItem, View v, int itemPosition) {
        MenuBuilder menuBuilder = buildContextMenu(downloadItem, itemPosition);
        activeMenuPopupHelper = new MenuPopupHelper(context, menuBuilder, v);
        activeMenuPopupHelper.setForceShowIcon(true);
        activeMenuPopupHelper.tryShow();
    }

    /**
     * Offers resume when the status equals "paused" (ignoring case) and pause for any other
     * status, then always adds delete. Only delete carries a confirmation text. Each listener gets
     * itemPosition, but only delete and its restore use it.
     */
    private MenuBuilder buildContextMenu(DownloadItem downloadItem, int itemPosition) {
        MenuBuilder menuBuilder = new MenuBuilder(context);
        if (downloadItem.getStatus().equalsIgnoreCase("paused")) {
            MenuItem resumeMenuItem = menuBuilder.add(getStr(R.string.context_menu_item_resume));
            resumeMenuItem.setIcon(parentActivityMethodsCaller.getIconDrawable(R.drawable.ic_play_arrow_black_24dp));
            resumeMenuItem.setOnMenuItemClickListener(new DownloadItemRecyclerAdapter.OnClickDownloadItemListener(downloadItem, ICommandSender.COMMAND_TYPE_RESUME, getStr(R.string.command_info_part_resume), itemPosition));
        } else {
            MenuItem suspendMenuItem = menuBuilder.add(getStr(R.string.context_menu_item_pause));
            suspendMenuItem.setIcon(parentActivityMethodsCaller.getIconDrawable(R.drawable.ic_pause_black_24dp));
            suspendMenuItem.setOnMenuItemClickListener(new DownloadItemRecyclerAdapter.OnClickDownloadItemListener(downloadItem, ICommandSender.COMMAND_TYPE_PAUSE, getStr(R.string.command_info_part_pause), itemPosition));
        }

        MenuItem removeMenuItem = menuBuilder.add(getStr(R.string.context_menu_item_delete));
        // The delete title is replaced by a copy tinted main_grey across its whole length.
        SpannableString text = new SpannableString(getStr(R.string.context_menu_item_delete));
        text.setSpan(new ForegroundColorSpan(this.context.getResources().getColor(R.color.main_grey)), 0, text.length(), 0);
        removeMenuItem.setTitle(text);
        removeMenuItem.setIcon(parentActivityMethodsCaller.getIconDrawable(R.drawable.ic_delete_black_24dp));
        removeMenuItem.setOnMenuItemClickListener(new DownloadItemRecyclerAdapter.OnClickDownloadItemListener(downloadItem, ICommandSender.COMMAND_TYPE_DELETE, getStr(R.string.command_info_part_delete), itemPosition, getStr(R.string.confirmation_message_delete)));

        return menuBuilder;
    }

    /**
     * The checks run in order: downloading or hashing, then seeding (all ignoring case), then any
     * status containing "rror", which is case-sensitive. For example, "Error: disk full" gets the
     * error circle, while "Paused" falls through to the default.
     */
    private int getResourceForDownloadItemCircle(DownloadItem item) {
        if (item.getStatus().equalsIgnoreCase("downloading") || item.getStatus().equalsIgnoreCase("hashing")) {
            return R.drawable.download_item_circle_downloading;
        } else if (item.getStatus().equalsIgnoreCase("seeding")) {
            return R.drawable.download_item_circle_seeding;
        } else if (item.getStatus().contains("rror")) {
            return R.drawable.download_item_circle_error;
        }
        return R.drawable.download_item_circle_default;
    }

    @Override
    public int getItemCount() {
        // For example, 0 items give 2 rows (header and placeholder), and 3 items give 4.
        return Math.max(1/*placeholder*/, this.downloadItems.size()) + 1/*header*/;
    }

    /**
     * Takes an adapter position, so it must be at least 1; position 0 is the header.
     */
    public DownloadItem getItemAt(int position) {
        return this.downloadItems.get(position - 1);
    }

    /**
     * Takes an adapter position and removes list index position - 1, after closing any open menu.
     */
    public void removeItem(int position) {
        dismissActiveMenu();
        downloadItems.remove(position - 1);
        // The last item's row turns into the placeholder, so the row count stays the same.
        if (downloadItems.isEmpty()) notifyItemChanged(position); else notifyItemRemoved(position);
    }

    /**
     * Inserting at index position - 1 puts the item back where removeItem took it, as long as the
     * list has not changed in between.
     */
    public void restoreItem(DownloadItem item, int position) {
        this.downloadItems.add(position - 1, item);
        // Into an empty list the item takes the placeholder's row.
        if (downloadItems.size() == 1) notifyItemChanged(position); else notifyItemInserted(position);
    }

    /**
     * Scales by densityDpi over the 160 baseline. For example, with densityDpi 320, 24dp becomes
     * 48px.
     */
    public int convertDpToPixel(int dp) {
        DisplayMetrics metrics = this.context.getResources().getDisplayMetrics();
        return Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    private void setParentActivityMethodsCaller(IParentActivityMethodsCaller parentActivityMethodsCaller) {
        this.parentActivityMethodsCaller = parentActivityMethodsCaller;
    }

    /**
     * Callbacks into the host activity: onActionPerformed receives a success message,
     * showErrorMessage receives an error text, and getIconDrawable supplies the menu icons.
     */
    public interface IParentActivityMethodsCaller {
        void onActionPerformed(String message);

        void showErrorMessage(String message);

        Drawable getIconDrawable(int resourceId);
    }

    /**
     * Each menu entry has its own listener, which holds the item, the command type, the text
     * appended to the success message, the adapter position, and an optional confirmation text.
     * When that text is set, a click shows a yes/no dialog first.
     */
    private class OnClickDownloadItemListener implements MenuItem.OnMenuItemClickListener {
        DownloadItem _item;
        int _commandType;
        String _postText;
        int _position;
        String _alertText;

        public OnClickDownloadItemListener(DownloadItem item, int commandType, String postText, int position) {
            this._item = item;
            this._commandType = commandType;
            this._postText = postText;
            this._position = position;
            this._alertText = null;
        }

        public OnClickDownloadItemListener(DownloadItem item, int commandType, String postText, int position, String alertText) {
            this(item, commandType, postText, position);
            this._alertText = alertText;
        }

        private void sendCommand() {
            // Delete removes the row before the command is sent, so the list reacts at once;
            // onError puts the row back.
            if (_commandType == ICommandSender.COMMAND_TYPE_DELETE) {
                removeItem(_position);
            }
            ICommandSender sender = new CommandSender();
            sender.sendCommand(_commandType, _item.getId(), new ICommandSenderListener() {
                @Override
                public void onSucceed() {
                    // On success the host shows a message built as download label, quoted name and
                    // postText, and a list refresh is started at once.
                    parentActivityMethodsCaller.onActionPerformed(getStr(R.string.command_info_part_download) + " \"" + _item.getName() + "\" " + _postText + ".");
                    RefreshItemListScheduleHelper.runImmediately(context);
                }

                @Override
                public void onError(Integer code) {
                    // Adapter changes and view updates must run on the main thread, so the restore
                    // and the message are posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (_commandType == ICommandSender.COMMAND_TYPE_DELETE) {
                                // Restores the item at the position captured when the menu opened.
                                restoreItem(_item, _position);
                            }
                            parentActivityMethodsCaller.showErrorMessage(getStr(R.string.command_info_cannot_connect));
                        }
                    });
                }
            });
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The dialog cannot be cancelled: only "yes" sends the command, and "no" just closes
            // it.
            if (_alertText != null) {
                new AlertDialog.Builder(context)
                        .setTitle(getStr(R.string.menu_group_manage_downloads))
                        .setMessage(_alertText)
                        .setCancelable(false)
                        .setPositiveButton(getStr(R.string.basic_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sendCommand();
                            }
                        }).setNegativeButton(getStr(R.string.basic_no), null)
                        .show();
            } else {
                sendCommand();
            }
            // True tells the menu that the click was handled.
            return true;
        }
    }
}
