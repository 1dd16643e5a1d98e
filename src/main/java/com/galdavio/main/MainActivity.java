/*
 * Main screen: it builds the navigation drawer, the toolbar and a tabbed MaterialViewPager hidden
 * behind a splash layout, then starts two background tasks. GetCategories checks the local post
 * cache and connectivity. It then either fetches three category post lists and the category index
 * with Volley, or falls back to the cache. When all four requests have succeeded, or the cache is
 * enough, ShowViewPager attaches the tab adapter and slides the splash away. Any failure shows an
 * error panel whose Retry button runs the task again. Get_slider picks header images from cached
 * thumbnails or from a recent-posts request, and installs a listener that gives pages 0–3 a colour
 * and an image each.
 */
package com.galdavio.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.florent37.materialviewpager.MaterialViewPager;
import com.github.florent37.materialviewpager.header.HeaderDesign;
import com.galdavio.adapter.AdapterDrawer;
import com.galdavio.adapter.ViewPagerAdapter;
import com.galdavio.android.R;
import com.galdavio.constant.Constant;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.NavDrawerItem;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.Functions;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loading state that spans retries lives on the activity rather than on a task: the four
 * loaded flags and CountLoad. A new GetCategories started by Retry therefore sees what earlier
 * attempts already fetched and only sends what is still missing.
 */
public class MainActivity extends AppCompatActivity{



    // Tab titles
    String[] subjects;
    /**
     * Created in onCreate before either task starts, but only attached to the pager in
     * ShowViewPager, once loading has finished.
     */
    ViewPagerAdapter adapter;
    private DrawerLayout mDrawer;
    private Toolbar toolbar;
    private ActionBarDrawerToggle mDrawerToggle;
    RelativeLayout Splash;
    TextView splashProgress;
    private MaterialViewPager mViewPager;
    /**
     * Error panel holding the Retry button. enterError and exitError swap it with splashProgress,
     * each with a 1000 ms fade followed by a visibility change 1000 ms later.
     */
    LinearLayout error;
    Boolean b;

    Button BtnRetry;
    ArrayList<Integer> numbers = new ArrayList<Integer>();
    /**
     * Header image URLs. The cache path may fill all five slots, the network path at most the
     * first four, and only slots 0–3 ever reach the header listener.
     */
    String[] slider = new String[5];
    ImageView besm;
    /**
     * Successful network loads, counted across retries. Each success callback in GetCategories
     * adds one and shows the pager when the count is exactly 4: three category post lists plus the
     * category index.
     */
    int CountLoad = 0;
    /**
     * Header images for pages 0–3, built in Get_slider's cache path. One whose every decode
     * attempt failed stays null.
     */
    Drawable d1 = null;
    Drawable d2 = null;
    Drawable d3 = null;
    Drawable d4 = null;
    /**
     * Each flag guards one request in GetCategories: getResearch, getQuestion and getMedia the
     * three category post lists, getCat the category index. A flag turns true only in its success
     * callback.
     */
    Boolean getMedia = false;
    Boolean getQuestion = false;
    Boolean getResearch = false;
    Boolean getCat = false;



    /**
     * Order matters here. The views, the drawer and the adapter are set up before either task
     * starts, because task callbacks touch mViewPager, Splash, error and adapter as soon as their
     * data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setMenulables();
        subjects = getResources().getStringArray(R.array.tab_labels);
        setTitle(""); // remove me if you don't want a title in the header
        mViewPager = (MaterialViewPager) this.findViewById(R.id.materialViewPager);
        Splash = (RelativeLayout) findViewById(R.id.Splash_layout);
        splashProgress = (TextView) findViewById(R.id.text_error);
        error = (LinearLayout) findViewById(R.id.ErrroView_layout);
        BtnRetry = (Button) findViewById(R.id.BtnRetry);
        toolbar = mViewPager.getToolbar();
        besm = (ImageView) findViewById(R.id.imageBesm);

        // Each click creates a new GetCategories, since an AsyncTask instance can execute only
        // once. exitError then fades the error panel back to the progress text while the task
        // works.
        BtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new GetCategories().execute();
                exitError();
            }
        });



        toolbar = mViewPager.getToolbar();
        // The toolbar comes from the MaterialViewPager layout, so it is null-checked before
        // becoming the action bar. The home button enabled here is what mDrawerToggle handles in
        // onOptionsItemSelected.
        if (toolbar != null) {
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setDisplayUseLogoEnabled(false);
                actionBar.setHomeButtonEnabled(true);
            }
        }

        //Drawer
        mDrawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The two zeros are passed as the open and close content-description resources of the
        // toggle.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawer, 0, 0
        );

        // Registering the toggle as drawer listener lets drawer slides and open/close events
        // update the home indicator.
        mDrawer.setDrawerListener(mDrawerToggle);
        adapter = new ViewPagerAdapter(getSupportFragmentManager(), subjects, Constant.Number_Of_Tabs);

        // Get_slider and GetCategories run independently and in either order. enterSplash starts
        // the logo and progress-text animations while they work.
        new Get_slider().execute();
        new GetCategories().execute();
        enterSplash();
        getToolbar();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The search item opens SearchActivity but still falls through to the drawer toggle. The
     * toggle consumes the home button to open or close the drawer. Anything else goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent in0 = new Intent(getApplicationContext(), SearchActivity.class);
            startActivity(in0);

        }
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }


    /**
     * Armed by the first Back press and disarmed 3000 ms later. A second press while it is armed
     * ends the app.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * On the first press, shows the exit hint, sets the flag and posts a runnable that clears it
     * after 3000 ms. On a second press within that time, finishes through the superclass, then
     * kills this process and exits the VM.
     */
    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            doubleBackToExitPressedOnce = true;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.exitSHow), Toast.LENGTH_LONG).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 3000);
        }
    }


    /**
     * syncState runs after the activity state is restored, so the indicator matches whether the
     * drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        //sync the drawer toggle
        mDrawerToggle.syncState();
    }


    /**
     * Reached from Volley callbacks and from GetCategories' background thread, so the work is
     * posted to the UI thread. Timeline: the adapter and tabs are set at once, the splash
     * slide-out starts at 1000 ms and runs 1000 ms, and at 2000 ms, when it has ended, the splash
     * is removed.
     */
    public void ShowViewPager() {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mViewPager.getViewPager().setAdapter(adapter);
                // A limit equal to the page count keeps every tab's fragment alive, so switching
                // tabs never recreates one.
                mViewPager.getViewPager().setOffscreenPageLimit(mViewPager.getViewPager().getAdapter().getCount());
                mViewPager.getPagerTitleStrip().setViewPager(mViewPager.getViewPager());
                // Starts on the third tab (index 2), which Get_slider's listener gives color1 and
                // the third image.
                mViewPager.setCurrentItem(2);
                Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    public void run() {
                        YoYo.with(Techniques.SlideOutDown).duration(1000).playOn(Splash);
                    }
                }, 1000);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        Splash.setVisibility(View.GONE);
                        // Asks the pager to refresh the header once the splash no longer covers
                        // it.
                        mViewPager.notifyHeaderChanged();
                    }
                }, 2000);
            }

        });
    }


    /**
     * Builds the drawer list from the MenuDrawer string array. An item's position picks its icon:
     * positions 0–5 get one, and any further label gets none.
     */
    public void setMenulables() {
        List<NavDrawerItem> li = new ArrayList<NavDrawerItem>();
        RecyclerView rv = (RecyclerView) findViewById(R.id.drawerList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        rv.setHasFixedSize(true);

        String[] labels = this.getResources().getStringArray(R.array.MenuDrawer);

        for (int i = 0; i < labels.length; i++) {
            NavDrawerItem ndi = new NavDrawerItem(labels[i]);
            switch (i) {
                case 0:
                    ndi.setIcon(getResources().getDrawable(R.drawable.search100));
                    break;
                case 1:
                    ndi.setIcon(getResources().getDrawable(R.drawable.favorite));
                    break;
                case 2:
                    ndi.setIcon(getResources().getDrawable(R.drawable.help18));
                    break;
                case 3:
                    ndi.setIcon(getResources().getDrawable(R.drawable.write20));
                    break;
                case 4:
                    ndi.setIcon(getResources().getDrawable(R.drawable.rounded59));
                    break;
                case 5:
                    ndi.setIcon(getResources().getDrawable(R.drawable.exit13));
                    break;
            }

            li.add(ndi);
        }
        AdapterDrawer adapter = new AdapterDrawer(getApplicationContext(), this, li);
        rv.setAdapter(adapter);
    }

    /**
     * @return the toolbar
     */
    public Toolbar getToolbar() {
        return mViewPager.getToolbar();
    }

    /**
     * The SmartTabLayout title strip that ShowViewPager binds to the inner ViewPager.
     */
    public SmartTabLayout getTabs() {
        return mViewPager.getPagerTitleStrip();
    }

    public MaterialViewPager getMaterialViewPager() {
        return this.mViewPager;
    }


    int height, measuredWidth = 0;

    /**
     * Fades the progress text out, then after 1000 ms hides it and shows the error panel. Several
     * failing requests may each call this. The GONE check lets only the first runnable animate the
     * panel, because it sets VISIBLE before the next runnable runs on the main thread.
     */
    public void enterError() {
        YoYo.with(Techniques.FadeOutDown).duration(1000).playOn(splashProgress);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                splashProgress.setVisibility(View.GONE);
                if (error.getVisibility() == View.GONE) {
                    YoYo.with(Techniques.FadeInDown).duration(1000).playOn(error);
                }
                error.setVisibility(View.VISIBLE);

            }
        }, 1000);
    }

    /**
     * Splash entrance: the logo fades in downward and the progress text fades in, both over 2000
     * ms.
     */
    public void enterSplash() {
        YoYo.with(Techniques.FadeInDown).duration(2000).playOn(besm);
        YoYo.with(Techniques.FadeIn).duration(2000).playOn(splashProgress);
    }

    /**
     * Reverse of enterError: the error panel fades out, and after 1000 ms it is hidden and the
     * progress text fades back in.
     */
    public void exitError() {
        YoYo.with(Techniques.FadeOutDown).duration(1000).playOn(error);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                error.setVisibility(View.GONE);
                YoYo.with(Techniques.FadeInDown).duration(1000).playOn(splashProgress);
                splashProgress.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Fills the header images. With more than one cached post, it decodes up to four thumbnails
     * and installs a drawable-based listener inside doInBackground. Otherwise it queues a Volley
     * request and installs a URL-based listener when the response arrives. Neither path uses the
     * String result.
     */
    public class Get_slider extends AsyncTask<String, String, String> {
        /**
         * Next free slider slot in the network path. It starts at 0 for every task instance.
         */
        int slide = 0;

        @Override
        protected String doInBackground(String... params) {

            List<PostItem> ListPi;
            int socketTimeout = 30000;//30 seconds
            // Volley policy with a 30000 ms initial socket timeout and at most one retry. Only the
            // network request below uses it.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            try {
                DatabasePosts db = new DatabasePosts(getApplicationContext());
                ListPi = db.getAllPost(0, 1);
                Log.e("catch", Integer.toString(ListPi.size()));
                // Two or more cached rows select the cache path. Zero or one falls through to the
                // network request.
                if (ListPi.size() > 1) {
                    // Walks at most 30 posts and skips null or blank thumbnails. j counts the
                    // stored ones, and the break after the fifth keeps j inside slider's 5 slots.
                    // Example: thumbnails at posts 0, 2, 3, 7 and 9 fill slots 0–4, and the loop
                    // stops at post 9.
                    for (int i = 0, j = 0; i < 30 && i < ListPi.size(); i++) {
                        if (ListPi.get(i).thumb != null) {
                            if (!(ListPi.get(i).thumb.trim().length() == 0)) {
                                slider[j] = ListPi.get(i).thumb;
                                Log.e(Integer.toString(j), ListPi.get(i).thumb);
                                j++;
                                if (j > 4) break;
                            }
                        }

                    }
                    if (slider.length > 0) {
                        // Screen width in pixels, from getSize on API 13 and later and from
                        // getWidth before that.
                        WindowManager w = getWindowManager();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            Point size = new Point();
                            w.getDefaultDisplay().getSize(size);
                            measuredWidth = size.x;
                        } else {
                            Display d = w.getDefaultDisplay();
                            measuredWidth = d.getWidth();
                        }
                        // Target height is the header dimension plus 50, passed through
                        // Functions.dpToPx. Together with the screen width, it sets the size each
                        // bitmap is scaled to.
                        int scaled_height = Functions.dpToPx(getResources().getDimension(R.dimen.Main_header_height) + 50, getApplicationContext());
                        try {
                            // The first attempt builds all four drawables in one block, so an
                            // exception in any of them skips the ones after it.
                            d1 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[0]), scaled_height, measuredWidth));
                            d2 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[1]), scaled_height, measuredWidth));
                            d3 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[2]), scaled_height, measuredWidth));
                            d4 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[3]), scaled_height, measuredWidth));
                        } catch (Exception ex) {
                            Log.e("BITMAP", "EERROORR");
                            try {
                                d1 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[0]), scaled_height, measuredWidth));
                            } catch (Exception ex2) {
                            }
                            try {
                                d2 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[1]), scaled_height, measuredWidth));
                            } catch (Exception ex2) {
                            }
                            try {
                                d3 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[2]), scaled_height, measuredWidth));
                            } catch (Exception ex2) {
                            }
                            try {
                                d4 = new BitmapDrawable(getResources(), Functions.scaleBitmapAndKeepRation(Functions.Getcatch(slider[3]), scaled_height, measuredWidth));
                            } catch (Exception ex2) {
                            }
                        }
                        // Header colours. The network path repeats these four values with the same
                        // page mapping.
                        final int color1 = Color.parseColor("#2196f3");
                        final int color2 = Color.parseColor("#4bae4f");
                        final int color3 = Color.parseColor("#9b26af");
                        final int color4 = Color.parseColor("#fe9700");
                        mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
                            @Override
                            public HeaderDesign getHeaderDesign(int page) {
                                HeaderDesign design = null;
                                switch (page) {
                                    case 0:
                                        design = HeaderDesign.fromColorAndDrawable(color3, d1);
                                        break;
                                    case 1:
                                        design = HeaderDesign.fromColorAndDrawable(color2, d2);
                                        break;
                                    case 2:
                                        design = HeaderDesign.fromColorAndDrawable(color1, d3);
                                        break;
                                    case 3:
                                        design = HeaderDesign.fromColorAndDrawable(color4, d4);
                                        break;
                                }
                                return design;
                            }
                        });
                    }
                } else {

                    Log.e("TAG", "On GetSlider");
                    // Requests 8 posts to take header thumbnails from. Volley queues it and
                    // returns at once, so doInBackground finishes before the response arrives on
                    // the main thread.
                    JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "http://content.example/api/get_posts/?count=8", null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                // Any exception in this block is swallowed. The slots filled so
                                // far stay, and if it happens before the listener is set, the
                                // header gets no images from this response.
                                JSONArray Posts = response.getJSONArray("posts");
                                JSONObject post;
                                String thumbnail;
                                Log.e("TAG", "On GetSlider onResponse");
                                JSONObject thumbnails;
                                // Up to 8 posts (fewer if fewer came) are read, and the loop stops
                                // after the fourth post with thumbnails, so slider slots 0–3 are
                                // filled in order.
                                for (int i = 0; i < 8 && i < Posts.length(); i++) {
                                    post = (JSONObject) Posts.get(i);
                                    if (post.has("thumbnail_images")) {
                                        thumbnails = post.getJSONObject("thumbnail_images");
                                        if (thumbnails.length() > 0) {
                                            // Reads the "full" size URL. A post whose
                                            // thumbnail_images lacks "full" throws a
                                            // JSONException, which ends the whole parse in the
                                            // catch below.
                                            thumbnail = thumbnails.getJSONObject("full").getString("url");
                                            slider[slide] = thumbnail;
                                            slide++;
                                            Log.e("Image Url", thumbnail);
                                        }
                                        if (slide >= 4) break;
                                    }
                                }
                                final int color1 = Color.parseColor("#2196f3");
                                final int color2 = Color.parseColor("#4bae4f");
                                final int color3 = Color.parseColor("#9b26af");
                                final int color4 = Color.parseColor("#fe9700");
                                mViewPager.setMaterialViewPagerListener(new MaterialViewPager.Listener() {
                                    @Override
                                    public HeaderDesign getHeaderDesign(int page) {
                                        mViewPager.notifyHeaderChanged();
                                        HeaderDesign design = null;
                                        switch (page) {
                                            case 0:
                                                design = HeaderDesign.fromColorAndUrl(color3, slider[0]);
                                                break;
                                            case 1:
                                                design = HeaderDesign.fromColorAndUrl(color2, slider[1]);
                                                break;
                                            case 2:
                                                design = HeaderDesign.fromColorAndUrl(color1, slider[2]);
                                                break;
                                            case 3:
                                                design = HeaderDesign.fromColorAndUrl(color4, slider[3]);
                                                break;
                                        }
                                        return design;
                                    }
                                });

                                // Makes the pager ask the new listener for the current page's
                                // header right away.
                                mViewPager.notifyHeaderChanged();
                            } catch (Exception bug) {

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("TAG", "error get slider");
                        }
                    });


                    jsonObjReq.setRetryPolicy(policy);
                    AppController.getInstance().addToRequestQueue(jsonObjReq);

                }

            } catch (Exception e) {

            }
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }

    }


    /**
     * Loads the tab data. It chooses between network and cache, sends only those of the four
     * requests that have not yet succeeded, and routes each outcome to ShowViewPager or
     * enterError.
     */
    public class GetCategories extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The count of cached posts in category 22 decides between loading online and using
            // the cache. The tabs read the category rows too, so without a stored category index
            // the cache counts as empty.
            DatabasePosts db = new DatabasePosts(MainActivity.this);
            int socketTimeout = 30000;//30 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
            int i = db.getAllCategory().isEmpty() ? 0 : db.GetPostCount(Constant.CAT_Research);
            Log.e("i", Integer.toString(i));
            // Network loading happens when online and category 22 has fewer than 10 cached
            // posts, or on a retry after 22 has loaded here. Otherwise the cached data is used.
            if (Functions.isOnline(getApplicationContext()) && (i < 10 || getResearch)) {
                // Example: on the first run, the posts of 22 and 23 and the index succeed but 24
                // fails. CountLoad is 3 and the error panel appears. On Retry, getResearch keeps
                // this branch selected and only the 24 request is sent. Its success makes
                // CountLoad 4 and shows the pager.
                if (getResearch == false) {

                    JsonObjectRequest jsonObjReq2 = new JsonObjectRequest(Request.Method.GET, "http://content.example/api/get_category_posts/?id=22", null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Functions.onLineList(response, MainActivity.this);
                            // Volley delivers responses on the main thread, so CountLoad and the
                            // flags are changed there. Any one failure shows the error panel; the
                            // counter keeps the successes, which a retry does not send again.
                            CountLoad++;
                            getResearch = true;
                            // Exactly 4 is tested, so the pager is shown by whichever of the four
                            // success callbacks runs last.
                            if (CountLoad == 4) {
                                ShowViewPager();
                            }


                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("URL_Research", "error URL_Research");
                            // A failure leaves getResearch false, so the next Retry sends this
                            // request again.
                            enterError();
                        }
                    });
                    jsonObjReq2.setRetryPolicy(policy);
                    AppController.getInstance().addToRequestQueue(jsonObjReq2);
                }

                if (getQuestion == false) {
                    JsonObjectRequest jsonObjReq3 = new JsonObjectRequest(Request.Method.GET, "http://content.example/api/get_category_posts/?id=23", null,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Functions.onLineList(response, MainActivity.this);
                                    CountLoad++;
                                    getQuestion = true;
                                    if (CountLoad == 4) {
                                        ShowViewPager();
                                    }

                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("URL_Question", "error URL_Question");
                            enterError();
                        }
                    });
                    jsonObjReq3.setRetryPolicy(policy);

                    AppController.getInstance().addToRequestQueue(jsonObjReq3);
                }

                if (getMedia == false) {


                    JsonObjectRequest jsonObjReq4 = new JsonObjectRequest(Request.Method.GET, "http://content.example/api/get_category_posts/?id=24", null, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            Functions.onLineList(response, MainActivity.this);
                            CountLoad++;
                            getMedia = true;
                            if (CountLoad == 4) {
                                ShowViewPager();
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("URL_Media", "error URL_Media");
                            enterError();
                        }
                    });

                    jsonObjReq4.setRetryPolicy(policy);
                    AppController.getInstance().addToRequestQueue(jsonObjReq4);
                }
            } else {
                // With no network, or enough cached posts, the pager is shown if category 22 has
                // anything cached. Otherwise the error panel fades in as on a failed request, so
                // it also comes back after a Retry's exitError.
                if (i > 0) {
                    // This path shows the pager without touching CountLoad or the loaded flags.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ShowViewPager();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            enterError();
                        }
                    });

                }
            }


            // The index is requested whenever the device is online and it has not yet loaded,
            // whichever branch ran above. Its success counts toward the same total of 4.
            if (Functions.isOnline(getApplicationContext()) && !getCat) {
                JsonObjectRequest jsonObjReq1 = new JsonObjectRequest(Request.Method.GET, "http://content.example/api/get_category_index/", null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                Functions.onLineCat(response, MainActivity.this);
                                CountLoad++;
                                getCat = true;
                                if (CountLoad == 4) {
                                    ShowViewPager();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("URL_Category", "error URL_Category");
                        enterError();
                    }
                });
                jsonObjReq1.setRetryPolicy(policy);
                AppController.getInstance().addToRequestQueue(jsonObjReq1);
            }
            return null;
        }

    }


    /**
     * Android calls this instead of recreating the activity, but only for configuration changes
     * the manifest declares the activity handles. Each time, the application context is passed to
     * Functions.refreshLocale with true.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Functions.refreshLocale(MainActivity.this.getApplicationContext(), true);

    }

    /**
     * Returns the same pager instance as getMaterialViewPager.
     */
    public MaterialViewPager MaterialViewPager() {
        return mViewPager;
    }

}
