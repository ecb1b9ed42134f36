/*
 * A dialog with a search box that runs a torrent search when a query is submitted. The search runs
 * off the UI thread, while a progress bar is shown. Back on the UI thread, the dialog shows an
 * error message, a result list, or nothing. Tapping a result opens it with
 * SearchResultLinkProcessor and cancels the dialog. The nested adapter fills each row from a
 * holder stored in the row view's tag, so a reused row is bound only once.
 */
package com.cyrarex.admclient

import android.app.Dialog
import android.content.Context
import android.support.v7.widget.SearchView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.SearchEvent
import com.cyrarex.admclient.entity.TorrentSearchResultItem
import com.cyrarex.search.SearchResultLinkProcessor
import com.cyrarex.search.TransdroidTorrentSearchManager

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SearchDialog(context: Context) : Dialog(context) {
    @BindView(R.id.search_view)
    lateinit var searchView: SearchView
    @BindView(R.id.search_progress_bar)
    lateinit var searchProgressBar: RelativeLayout
    @BindView(R.id.search_error_message)
    lateinit var searchErrorMessage: TextView
    @BindView(R.id.search_result_list)
    lateinit var searchResultList: ListView

    init {
        // Window features must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.search_dialog)
        // Binding needs the inflated layout, and the lateinit view fields used below are only set
        // by this call.
        ButterKnife.bind(this)

        searchView.apply {
            // Opens the search field already expanded and ready for typing, instead of collapsed
            // to its icon.
            onActionViewExpanded()
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    Answers.getInstance().logSearch(SearchEvent())
                    val searchManager = TransdroidTorrentSearchManager()
                    clearFocus()
                    searchProgressBar.visibility = View.VISIBLE
                    // The previous search's results or error give way to this one's.
                    searchResultList.visibility = View.GONE
                    searchErrorMessage.visibility = View.GONE

                    // The search runs on a background thread, and only the uiThread block touches
                    // views.
                    doAsync {
                        // a failed search leaves the result null so the error message is shown
                        val result: List<TorrentSearchResultItem>? = try {
                            searchManager.getSearchResult(query)
                        } catch (ignored: Exception) { null }

                        uiThread {
                            searchProgressBar.visibility = View.GONE

                            // There are three outcomes: a null result shows the error, a non-empty
                            // list shows the results, and an empty list leaves both hidden, so a
                            // query with zero hits ends with a blank dialog.
                            if(result == null) {
                                searchErrorMessage.visibility = View.VISIBLE
                            } else if (result.isNotEmpty()) {
                                searchResultList.visibility = View.VISIBLE
                                searchResultList.adapter = SearchListAdapter(searchResultList.context, result)
                                // The click listener is replaced on every successful search. The
                                // cast holds because the adapter holds only
                                // TorrentSearchResultItem objects.
                                searchResultList.setOnItemClickListener { parent, _, position, _ ->
                                    SearchResultLinkProcessor(searchResultList.context, parent.getItemAtPosition(position) as TorrentSearchResultItem).open()
                                    this@SearchDialog.cancel()
                                }
                            }
                        }
                    }

                    // Returning true marks the submit as handled by this listener, so SearchView
                    // does not run its own default action.
                    return true
                }

                override fun onQueryTextChange(s: String): Boolean {
                    // Clearing the text hides the old results or error. The progress bar is left
                    // alone, so a search still running will show its outcome when it finishes.
                    if(s.isEmpty()) {
                        searchResultList.visibility = View.GONE
                        searchErrorMessage.visibility = View.GONE
                    }

                    return false
                }
            })
        }
    }

    /**
     * As an inner class, the adapter keeps a reference to the enclosing dialog.
     */
    inner class SearchListAdapter(context: Context,
                                  objects: List<TorrentSearchResultItem>)
        : ArrayAdapter<TorrentSearchResultItem>(context, R.layout.search_list_item, objects) {

        override fun getView(position: Int,
                             convertView: View?,
                             parent: ViewGroup): View {
            // Recycled row views are reused, and a new row is inflated only when the list has none
            // to hand back.
            val v = if(convertView != null)
                    convertView
                else
                    LayoutInflater.from(context).inflate(R.layout.search_list_item, null)

            val h: SearchListViewHolder

            // A row without a tag is new: it is bound once and the holder is stored in the tag for
            // later reuse.
            if(v.tag == null) {
                h = SearchListViewHolder(v)
                v.tag = h
            } else {
                h = v.tag as SearchListViewHolder
            }

            val current = getItem(position)
            h.titleTextView.text = current.title
            // For 12 seeds, the seed part reads "12 seeds", placed after the size's string form
            // and a " , " separator.
            h.summaryTextView.text = "${current.size} , ${current.seeds} seeds"

            return v
        }

        inner class SearchListViewHolder(view: View) {
            @BindView(R.id.search_item_title)
            lateinit var titleTextView: TextView
            @BindView(R.id.search_item_summary)
            lateinit var summaryTextView: TextView

            init {
                // Fills this holder's fields from the given row view instead of from the dialog.
                ButterKnife.bind(this, view)
            }
        }
    }
}
