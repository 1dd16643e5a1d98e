/*
 * Runs a paged keyword search over posts and shows the results in a scrolling list. A search typed
 * into the action bar field clears the collected results, resets the page counter to 1 and starts
 * GetUrl. Scrolling until the last item is fully visible starts GetUrl again for the next page.
 * GetUrl reads a page from the web API when online, or from the local post database otherwise,
 * appends it to the shared result list, advances count when the page is non-empty and rebuilds the
 * wrapped adapter. The load flag stops paging while a request is pending or before any search has
 * run.
 */
package com.galdavio.main;

import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter;
import com.github.johnpersano.supertoasts.SuperCardToast;
import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.OnClickWrapper;
import com.github.johnpersano.supertoasts.util.OnDismissWrapper;
import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.galdavio.adapter.AdapterPosts;
import com.galdavio.android.R;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.Functions;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.recyclerview.animators.adapters.ScaleInAnimationAdapter;

import org.json.JSONObject;

public class SearchActivity extends ActionBarActivity  {
	
	ObservableRecyclerView rview;
    private RecyclerView.Adapter mAdapter;
    LinearLayoutManager layoutManager;
	AVLoadingIndicatorView pb;
	/**
	 * Holds every page of the current search. It is cleared on a new search, appended to by each
	 * GetUrl, and handed whole to a fresh AdapterPosts every time.
	 */
	List<PostItem> result;
	int totalitem;
	int lastitem;
	/**
	 * Number of the next page to request, starting at 1. It advances only when a page returns
	 * items, so after the first non-empty page it is 2, which is the case GetUrl uses to call
	 * setAdapter.
	 */
	int count=1;
	/**
	 * When true, scrolling requests no further page. It starts true, so nothing is fetched by
	 * scrolling before the first search.
	 */
	Boolean load=true;
	/**
	 * Scroll offset saved when the last touch ended. It is the reference for telling whether the
	 * list is moving back up.
	 */
	int LastScroll=0;
	EditText edi;
	int y=0;
	ScaleInAnimationAdapter alphaAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		result=new ArrayList<PostItem>();
		
        final ActionBar actionBar=getSupportActionBar();
        
	    actionBar.setCustomView(R.layout.search);
	    edi=(EditText) actionBar.getCustomView().findViewById(R.id.searchfield);
	    edi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
	        @Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
	        	// Only the search action is handled. Returning false leaves the event unconsumed.
	        	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// A blank or whitespace-only query shows an error and a shake animation on the
					// field instead of searching.
					if (edi.getText().toString().trim().equals(""))
					{
						edi.setError(getResources().getString(R.string.NullError));
						YoYo.with(Techniques.Tada)
	        		    .duration(700)
	        		    .playOn(edi);
					}
					else {
						hideSoftKeyboard();
				        // Clearing the list and resetting count makes a new query start from its
				        // first page rather than append to the previous results.
				        result.clear();
						count=1;
						new GetUrl().execute();
					}
				}
				
				return false;
			}

		});
	    actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
	        | ActionBar.DISPLAY_SHOW_CUSTOM);
        if (actionBar!=null)
        {
        	actionBar.setDisplayHomeAsUpEnabled(true);
	        actionBar.setDisplayShowHomeEnabled(true);
	        actionBar.setDisplayShowTitleEnabled(true);
	        actionBar.setDisplayUseLogoEnabled(false);
	        actionBar.setHomeButtonEnabled(true);
        }
		
		
		rview=(ObservableRecyclerView) findViewById(R.id.RecyclerView_search);
		pb=(AVLoadingIndicatorView) findViewById(R.id.progressBar1);
		layoutManager = new LinearLayoutManager(getApplicationContext());
	    rview.setLayoutManager(layoutManager);
	    rview.setHasFixedSize(true);
	    
	    rview.setOnScrollListener( new RecyclerView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// load the next page once the last item is fully visible
				totalitem=layoutManager.getItemCount() - 1;
				lastitem=layoutManager.findLastCompletelyVisibleItemPosition();
				if ( totalitem==lastitem && !load) {
					pb.setVisibility(View.VISIBLE);
					// Setting load before starting the task keeps later scroll-state changes
					// from requesting the same page twice. GetUrl clears it when the page has been
					// handled.
					load=true;
					new GetUrl().execute();
				} 				
				
			}
		});
	    rview.setScrollViewCallbacks(new ObservableScrollViewCallbacks()
	    {

			@Override
			public void onScrollChanged(int scrollY, boolean firstScroll,
					boolean dragging) {
				y=scrollY;
				
				// The bar reappears when the offset falls more than one pixel below where the last
				// touch ended, meaning the user is scrolling up. It hides only on the first scroll
				// event of a gesture that is not going up.
				if (LastScroll-1>scrollY)
				{
					if (!actionBar.isShowing())
					{
						actionBar.show();
					}
				}else {
					if (actionBar.isShowing() && firstScroll )
					{
						actionBar.hide();
					}
				}
				
			}

			@Override
			public void onDownMotionEvent() {
				
				
			}

			@Override
			public void onUpOrCancelMotionEvent(ScrollState scrollState) {
				// Saving the offset at touch release gives onScrollChanged its comparison point
				// for the next gesture.
				LastScroll=rview.getCurrentScrollY();
				
				
				
			}
        });
	}

	public void hideSoftKeyboard() {
	    // Hiding the keyboard needs a window token, so nothing happens when no view has focus.
	    if(getCurrentFocus()!=null) {
	        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	        inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
	    }
	}
	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        return super.onCreateOptionsMenu(menu);
	    }
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // The home/up button behaves like back and closes the search screen.
	        if (item.getItemId()== android.R.id.home){
	        onBackPressed();
	        }
	        return super.onOptionsItemSelected(item);
	    }
	   
	  
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Functions.refreshLocale(getApplicationContext(), true);
		
		super.onConfigurationChanged(newConfig);
	}
	
	public class GetUrl extends AsyncTask<String, String, String>
	{
		/**
		 * The database is used only in the offline branch, to read search pages.
		 */
		DatabasePosts db=new DatabasePosts(getApplicationContext());
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pb.setVisibility(View.VISIBLE);
			

		}
		@Override
		protected String doInBackground(String... params) {
			// Online, the request is queued and doInBackground returns at once, so the page is
			// handled later in the Volley callbacks. Offline, the page is read synchronously on
			// the background thread.
			if ( Functions.isOnline(getApplicationContext()) )
			{
				try
				{
					
					// The query is URL-encoded so spaces and non-ASCII characters survive in the
					// query string. The page parameter is the current count.
					String text=URLEncoder.encode(edi.getText().toString());

					String url="http://app-api.example/api/get_search_results/?search=" +text+ "&page=" +Integer.toString(count);

					Log.e("search", url);
					
					JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,url , null, new Response.Listener<JSONObject>() {
	
						@Override
						public void onResponse(JSONObject response) {
							
							try {
								
								List<PostItem> li=Functions.onLineList(response, SearchActivity.this);
									
									Log.e("Tab1", response.toString());
									// An empty page leaves count unchanged, so a later scroll asks
									// for the same page number again.
									if (li.size()!=0)
									{
		                                count+=1;
		                                
		                            }
		                                result.addAll(li);
		                                Log.e("Tab1", Integer.toString(li.size()));
		                                runOnUiThread(new Runnable() {
		    								
		    								@Override
		    								public void run() {
		    									// Each page builds a new AdapterPosts over the whole
		    									// result list and new wrappers around it.
		    									// swapAdapter with false keeps the existing item
		    									// views rather than recycling them.
		    									AdapterPosts rv=new AdapterPosts(result, SearchActivity.this, SearchActivity.this,true);
		    		                            rv.setSearch(true);
		    		                            rv.setSearchText(edi.getText().toString());
		    		
		    		                            mAdapter = new RecyclerViewMaterialAdapter(rv);
		    		                            alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
		    		                            alphaAdapter.setDuration(200);
		    		                            alphaAdapter.setFirstOnly(false);
		    		                            alphaAdapter.notifyDataSetChanged();
		    		                            rview.swapAdapter(alphaAdapter, false);
		    		                            
		    		                            // count equals 2 only after the first non-empty
		    		                            // page, so setAdapter runs only for that page.
		    		                            if (count==2)
		    		                            {
		    		                                rview.setAdapter(alphaAdapter);
		    		                            }
		    								}
		    							});
										
		                                pb.setVisibility(View.GONE);
									
									
								
								Log.e("Tab1", "On isOnline onResponse");
								
								// Clearing load re-enables paging from the scroll listener once a
								// response has been processed, whether or not it contained items.
								load=false;

							} catch (Exception e) {
								pb.setVisibility(View.GONE);
								load=false;
							}
	
						}
	
	
					}, new Response.ErrorListener() {
	
						@Override
						public void onErrorResponse(VolleyError error) {
							Log.e("Tab1", "On isOnline onErrorResponse");
							// On a request error, a card toast offers a retry. Tapping it starts a
							// new GetUrl with the same count, and dismissing it hides the loading
							// indicator.
							SuperCardToast sc=Functions.ShowToast(SearchActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.retry));
							sc.setOnClickWrapper(new OnClickWrapper("tag", new SuperToast.OnClickListener() {
								
								@Override
								public void onClick(View view, Parcelable token) {
									new GetUrl().execute();
									
								}
							}));
							sc.setOnDismissWrapper(new OnDismissWrapper("tag", new SuperToast.OnDismissListener() {

								@Override
								public void onDismiss(View view) {
									pb.setVisibility(View.GONE);
									
								}
							}));
							
	
						}
					}) {
	
						@Override
						public Map<String, String> getHeaders() throws AuthFailureError {
							HashMap<String, String> headers = new HashMap<String, String>();
							headers.put("Content-Type", "application/json");
							headers.put("apiKey", "xxxxxxxxxxxxxxx");
							return headers;
						}
	
					};
					AppController.getInstance().addToRequestQueue(jsonObjReq);
	
				} catch (Exception e) {
	
				}
			}
			else {
				Log.e("Tab1", "On Not Online");
				final List<PostItem> li=new ArrayList<PostItem>();
				
					// The offline page comes from the local database, using the same query text
					// and page number.
					li.addAll(db.getSearchResult(edi.getText().toString(),count));
					
					AdapterPosts rv=new AdapterPosts(result, SearchActivity.this, SearchActivity.this,true);
					rv.setSearch(true);
					rv.setSearchText(edi.getText().toString());
							
							mAdapter = new RecyclerViewMaterialAdapter(rv);
							alphaAdapter = new ScaleInAnimationAdapter(mAdapter);
							alphaAdapter.setDuration(200);
							alphaAdapter.setFirstOnly(false);
							// The adapter chain is built on the background thread; the page joins
							// the shared list, count and load change, and the adapter is attached
							// inside runOnUiThread, as in the online branch.
							alphaAdapter.notifyDataSetChanged();
	
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (li.size()!=0)
							{
								count+=1;
							}
							result.addAll(li);
							pb.setVisibility(View.GONE);
							rview.swapAdapter(alphaAdapter, false);

							if (count==2)
							{
								rview.setAdapter(alphaAdapter);
							}
							// A page of fewer than 10 items is treated as the last one and paging
							// stops. A page of 10 or more leaves load false, so the next scroll
							// requests page count.
							if (li.size()<10)
							{
								load=true;
							}
							else {
								load=false;
							}
						}
					});
					
			}
			return null;
		}
	}
	// escapes every character outside printable ASCII as \\uXXXX
	public static String convert(String str) {
        StringBuffer ostr = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);

            if (ch < 0x20 || ch > 0x7e) {
                ostr.append("\\u");
                String strHex = Integer.toHexString(str.charAt(i) & 0xffff);
                for (int j = 0; j < 4 - strHex.length(); j++)
                    ostr.append("0");

                ostr.append(strHex.toLowerCase());
            } else
                ostr.append(ch);
        }

        return new String(ostr);
    }
	
}
