/*
 * Shows a single stored post in a collapsing-header screen and lets the reader adjust how it is
 * displayed. onAttach takes the post id from the launching intent, or from a link URL when one is
 * present. onCreateContentView wires the reading controls from the activity, restores saved
 * reading settings through GetSetting and starts SetPost. SetPost reads the post from
 * DatabasePosts off the main thread, then fills a WebView and a plain-text TextView with the same
 * content. The font, size, line height and night-mode fields are shared by SetPost, SetSetting and
 * SetSettingText, and onBackPressed writes them back to the database.
 */
package com.galdavio.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.galdavio.android.R;
import com.galdavio.constant.Constant;
import com.galdavio.database.DatabasePosts;
import com.galdavio.item.CategoryItem;
import com.galdavio.item.PostItem;
import com.galdavio.library.AppController;
import com.galdavio.library.BackPressedListener;
import com.galdavio.library.Functions;
import com.galdavio.library.HeaderFragment;
import com.galdavio.library.VideoEnabledWebChromeClient;
import com.galdavio.library.VideoEnabledWebView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment whose header holds the thumbnail, title and date, and whose body switches between an
 * HTML WebView and a plain TextView of the same post.
 */
public class PostFragment extends HeaderFragment implements BackPressedListener {
    VideoEnabledWebView content;
    VideoEnabledWebChromeClient webChromeClient;
    TextView searchCount;

    TextView title;
    TextView date;
    ImageView thumbnail;
    View header;
    DatabasePosts db;
    /**
     * Row read by SetPost; it stays null until the background read finishes, and its favorite flag
     * is updated in memory so the menu star follows each toggle.
     */
    PostItem pi;
    CategoryItem ci;
    /**
     * Post HTML body; extractUrls rewrites its video and audio tags before it is shown, and
     * SetSetting reloads this rewritten copy.
     */
    String Scontent;
    String Stitle;
    String Sthumb;
    String Sdate;
    SeekBar FontSize, LineHeight, brightness;
    Spinner SpinerFont;
    Switch checkNightMode, simpleText;
    EditText search;
    int bright;
    /**
     * Post id as a string; SetPost parses it with Integer.parseInt, and the share text and
     * favorite calls pass it on as is.
     */
    String Sid, cat;
    Bitmap Simg;
    Date pdate;
    Typeface tf, fontText;
    TextView textContent;
    /**
     * Used both to parse and to re-format the post date, so the shown date keeps the pattern it
     * was read with.
     */
    SimpleDateFormat df = new SimpleDateFormat("yyyy-mm-dd");
    private final Handler mHandler = new Handler();
    /**
     * Defaults apply until GetSetting overwrites them; size and line are kept as strings because
     * they go straight into CSS and into the settings table.
     */
    String font = "Badr", size = "26", line = "56";
    /**
     * Options menu captured in onCreateOptionsMenu so onPostExecute can set the favorite star once
     * the post is loaded.
     */
    Menu menu;
    RelativeLayout Scrollview;

    /**
     * y is the latest scroll offset and backY the last offset that was not zero.
     */
    int backY = 0, y = 0;

    Boolean SimpleText = false;
    Boolean NightMode = false;
    /**
     * Set to true by onPostExecute; SetSetting does nothing before then, because Scontent is not
     * loaded yet.
     */
    Boolean load = false;
    /**
     * True on Lollipop and later; older devices only get the font spinner while the plain-text
     * view is shown.
     */
    Boolean version = false;
    /**
     * Scroll offset at the last finger-up, compared with the current offset to tell scrolling up
     * from scrolling down.
     */
    int LastScroll = 0;
    Boolean f = false;

    /**
     * Sets up the action bar fade and title and resolves which post to show before any view is
     * created.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        setHeaderBackgroundScrollMode(1);
        setOnHeaderScrollChangedListener(new OnHeaderScrollChangedListener() {
            @Override
            public void onHeaderScrollChanged(float progress, int height, int currentScrollY) {
                // Fades the action bar in as the header scrolls away, along a cosine ease curve.
                // For example, with height 400 and scroll 160, the limit is 320, the ratio 0.5 and
                // cos(π/2) is 0, so the value is 0.5 and the alpha is 127. Ratios above 1 are
                // clamped, so alpha stays at 255 once the scroll passes height − 80.
                final float maxAlphaScrollY = height - 80;
                float ratio = currentScrollY / maxAlphaScrollY;
                float ratio2 = (ratio > 1) ? 1 : ratio;
                float value = (1.0f - (float) Math.cos(ratio2 * Math.PI)) * 0.5f;
                ((PostActivity) getActivity()).getFadingActionBarHelper()
                        .setActionBarAlpha((int) (255 * value));

            }
        });

        ((PostActivity) getActivity()).getFadingActionBarHelper().setTitle(
                getActivity().getIntent().getStringExtra("title"));
        // The id extra is the default; a link URL replaces it below.
        Sid = activity.getIntent().getStringExtra("id");

        String url = activity.getIntent().getDataString();
        try {
            // For a link such as "...?p=123", splitting on "=" gives "123" as the id. When there
            // is no data URL, contains() throws on null, the empty catch swallows it and the extra
            // id is kept.
            if (url.contains("postsite.example")) {

                String[] path = url.split("=");

                Sid = path[1];
            }
        } catch (Exception e) {
        }

    }

    /**
     * Inflates the header and keeps its views; onCreateContentView later sets the typeface on
     * date, so this method must have run first.
     */
    @Override
    public View onCreateHeaderView(LayoutInflater inflater, ViewGroup container) {
        header = inflater.inflate(R.layout.post_header, container, false);
        thumbnail = (ImageView) header.findViewById(android.R.id.background);
        title = (TextView) header.findViewById(R.id.title);
        date = (TextView) header.findViewById(R.id.PostDate);
        // Hidden until onPostExecute has the post, so no empty image shows while loading.
        thumbnail.setVisibility(View.INVISIBLE);
        return header;
    }

    /**
     * Builds the body, connects every reading control to the shared setting fields and starts the
     * background post load.
     */
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {

        // The pixel threshold below which scrolling always shows the action bar is derived from
        // the post image dimension multiplied by the screen density.
        float scale = getActivity().getResources().getDisplayMetrics().density;
        int dpWidthInPx = (int) getResources().getDimension(R.dimen.Post_image_height);
        final float dpHeightInPx = dpWidthInPx * scale;

        tf = Typeface.createFromAsset(getActivity().getAssets(), "font/Droidnaskh.TTF");
        Scrollview = (RelativeLayout) inflater.inflate(R.layout.post_layout, container, false);
        content = (VideoEnabledWebView) Scrollview.findViewById(R.id.PostContent);
        textContent = (TextView) Scrollview.findViewById(R.id.PostContentText);
        content.requestFocus();

        date.setTypeface(tf);

        ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

            // Called when the action mode is created
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                Toast.makeText(getActivity(), "testuser", Toast.LENGTH_LONG).show();
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.select_text, menu);
                return false;
            }

            // Called each time the action mode is shown. Always called after
            // onCreateActionMode, but
            // may be called multiple times if the mode is invalidated.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            // Called when the user exits the action mode
            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };

        // These controls are looked up in the activity's layout, not in this fragment's, so the
        // activity must contain them when this runs.
        FontSize = (SeekBar) getActivity().findViewById(R.id.seekBarFontSize);
        LineHeight = (SeekBar) getActivity().findViewById(R.id.seekBarLineHeight);
        SpinerFont = (Spinner) getActivity().findViewById(R.id.spinnerFont);
        brightness = (SeekBar) getActivity().findViewById(R.id.seekBarBrightness);
        checkNightMode = (Switch) getActivity().findViewById(R.id.switch_nightmode);
        search = (EditText) getActivity().findViewById(R.id.editTextSearch);
        searchCount = (TextView) getActivity().findViewById(R.id.textSearchCount);
        simpleText = (Switch) getActivity().findViewById(R.id.switch_SimpleText);

        // Runs before the listeners below are attached, so restoring the seekbars and switch does
        // not call SetSetting. It also fixes font, size, line and NightMode before SetPost reads
        // them.
        GetSetting();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            version = true;

        } else
            version = false;

        // Only on older devices is the spinner disabled by default, and it is re-enabled only
        // while simple text is on.
        if (version == false)
            SpinerFont.setEnabled(false);
        // Toggles between the WebView and the plain TextView and restyles the text view; the
        // WebView keeps the HTML it already loaded.
        simpleText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SimpleText = isChecked;
                if (isChecked) {
                    content.setVisibility(View.GONE);
                    textContent.setVisibility(View.VISIBLE);
                    if (version == false)
                        SpinerFont.setEnabled(true);

                } else {
                    content.setVisibility(View.VISIBLE);
                    textContent.setVisibility(View.GONE);
                    if (version == false)
                        SpinerFont.setEnabled(false);
                }

                SetSettingText();
            }
        });

        // Shows or hides the action bar from the scroll direction, using LastScroll recorded when
        // the finger lifts.
        setOnscrollChangedListener(new ObservableScrollViewCallbacks() {

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {

                // Recording only on finger-up makes the comparison in onScrollChanged measure the
                // whole drag since the last touch ended.
                LastScroll = GetCurrentScrollPosition();

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onScrollChanged(final int scrollY, boolean firstScroll, boolean dragging) {
                y = scrollY;
                if (y != 0)
                    backY = y;

                Log.e("Scroll", "Last : " + Integer.toString(LastScroll) + "     Curr : "
                        + Integer.toString(scrollY) + "\n\n\n");

                // Show the action bar near the top or when scrolling up, hide it otherwise
                if (scrollY < dpHeightInPx / 2) {
                    ((PostActivity) getActivity()).getFadingActionBarHelper().show();
                } else if (LastScroll - 1 > scrollY) {
                    // Needs the offset to fall at least 2 px below LastScroll: with LastScroll
                    // 500, a scrollY of 498 shows the bar, while 499 falls through and hides it.
                    if (((PostActivity) getActivity()).getFadingActionBarHelper().isShown() == false)
                        ((PostActivity) getActivity()).getFadingActionBarHelper().show();
                } else {
                    ((PostActivity) getActivity()).getFadingActionBarHelper().hidden();
                }

            }

        });

        FontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress 0 maps to size 26, so GetSetting subtracts the same 26 to restore the
                // bar; a saved "30" gives progress 4.
                size = Integer.toString(progress + 26);
                SetSetting();
                SetSettingText();
            }
        });
        LineHeight.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same offset scheme as the font size, with a base of 56: progress 0 gives line
                // height 56.
                line = Integer.toString(progress + 56);
                SetSetting();
                SetSettingText();
            }
        });
        SpinerFont.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each position names a font asset loaded as font/<name>.TTF by both the CSS and
                // SetSettingText, so spinner order must match this mapping. Positions outside 0–6
                // leave the font unchanged.
                switch (position) {
                    case 0:
                        font = "Badr";
                        break;
                    case 1:
                        font = "Nazli";
                        break;
                    case 2:
                        font = "Mitra";
                        break;
                    case 3:
                        font = "Nazanin";
                        break;
                    case 4:
                        font = "Tahoma";
                        break;
                    case 5:
                        font = "Lotus";
                        break;
                    case 6:
                        font = "Naskh";
                        break;
                }
                SetSetting();
                SetSettingText();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes only this window's brightness, not the system setting: progress 50 gives
                // 0.5f. The value is kept in bright for SettingToDatabase.
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.screenBrightness = progress / 100.0f;
                bright = progress;
                getActivity().getWindow().setAttributes(lp);

            }
        });
        // Night mode reloads the WebView with the dark body style and recolors the text view.
        checkNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                NightMode = isChecked;
                SetSetting();
                SetSettingText();

            }
        });
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                // The WebView highlights its own matches; the TextView is handled by hand below.
                content.findAll(s.toString());

                // Highlight matches in the plain text view; the text stays plain text, not HTML
                String origString = textContent.getText().toString();

                if (!s.toString().trim().equals("")) {
                    // Spans are built on a plain copy of the current text, so the highlights from
                    // the previous query are dropped on each keystroke.
                    final SpannableString inputtedValue = new SpannableString(origString);

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int i = 0;
                            // Pattern.quote makes the query match literally and case-sensitively:
                            // searching "a.b" counts only the exact text "a.b". The match count
                            // goes to searchCount.
                            Pattern p = Pattern.compile(Pattern.quote(s.toString()));
                            Matcher m = p.matcher(textContent.getText().toString());
                            while (m.find()) {
                                i++;
                                inputtedValue.setSpan(new ForegroundColorSpan(Color.parseColor("#ff9600")),
                                        m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            searchCount.setText(Integer.toString(i));
                            textContent.setText(inputtedValue);

                        }
                    });
                } else {
                    // For an empty or all-space query, resetting to the plain string clears the
                    // old highlights and the count shows 0.
                    textContent.setText(origString);
                    searchCount.setText(Integer.toString(0));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        SpinerFont.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (SimpleText == false) {
                    if (version == true) {
                    } else {

                    }
                }

                return false;
            }

        });

        // The content view is returned at once; the post fills in when SetPost finishes.
        new SetPost().execute();

        return Scrollview;
    }

    /**
     * Loads the post off the main thread, then fills the views on it; only fields are touched in
     * doInBackground.
     */
    public class SetPost extends AsyncTask<String, String, String> {

        String pish;
        String pas;

        @Override
        protected String doInBackground(String... params) {

            // A fresh database helper is opened and closed around a single read.
            db = new DatabasePosts(getActivity());

            pi = db.getPost(Integer.parseInt(Sid));
            db.close();
            Scontent = pi.content;
            Stitle = pi.title;
            Sthumb = pi.thumb;
            Sdate = pi.date;
            cat = pi.category;
            // The style prefix embeds the chosen font file, right-to-left direction, size and line
            // height in px. SetSetting builds the same prefix, so any style change has to be made
            // in both places.
            pish = "<html>" + "<head><style type=\"text/css\">"
                    + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/font/"
                    + font + ".TTF\")}"
                    + "body {font-family: MyFont;direction: rtl;font-size: " + size + "px;line-height: "
                    + line + "px;";
            if (NightMode)
                pish += "color: white;background-color: black;";
            pish += "}</style></head>" + "<body>";
            pas = "</body></html>";

            // On a ParseException the raw stored date string is kept as is.
            try {
                pdate = df.parse(Sdate);
                Sdate = df.format(pdate);
            } catch (ParseException e) {
            }

            Simg = Functions.Getcatch(Sthumb);

            return null;
        }

        /**
         * Every step runs inside one catch-all, so an exception stops the remaining steps without
         * any message.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                thumbnail.setVisibility(View.VISIBLE);

                // Rewrites media tags in Scontent before it reaches the WebView and the text view.
                extractUrls(Scontent, getActivity());

                // Sets the seekbar from the restored value; its listener then applies that
                // brightness to the window.
                brightness.setProgress(bright);

                title.setText(Stitle);

                content.getSettings().setJavaScriptEnabled(true);
                // The inline layout comes from the fragment and the fullscreen video container
                // from the activity, so the activity's layout needs R.id.videoLayout.
                View nonVideoLayout = Scrollview.findViewById(R.id.nonVideoLayout);
                ViewGroup videoLayout = (ViewGroup) getActivity().findViewById(R.id.videoLayout);
                View loadingView = getActivity().getLayoutInflater().inflate(
                        R.layout.view_loading_video, null);

                webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout,
                        loadingView, content)
                {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                    }
                };
                // Entering fullscreen video hides the status bar, keeps the screen on, dims system
                // UI and hides the action bar; leaving it clears those flags and shows the bar
                // again.
                webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
                    @Override
                    public void toggledFullscreen(boolean fullscreen) {
                        // Hide or restore the window chrome while a video plays fullscreen
                        if (fullscreen) {
                            WindowManager.LayoutParams attrs = getActivity().getWindow()
                                    .getAttributes();
                            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getActivity().getWindow().setAttributes(attrs);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                getActivity().getWindow().getDecorView()
                                        .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }

                            ((PostActivity) getActivity()).getFadingActionBarHelper().hidden();
                        } else {
                            WindowManager.LayoutParams attrs = getActivity().getWindow()
                                    .getAttributes();
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                            getActivity().getWindow().setAttributes(attrs);
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                getActivity().getWindow().getDecorView().setSystemUiVisibility(0);
                            }
                            ((PostActivity) getActivity()).getFadingActionBarHelper().show();
                        }
                    }
                });
                content.setWebChromeClient(webChromeClient);

                content.loadDataWithBaseURL("", pish + Scontent + pas, "text/html", "UTF-8", "");

                // Turns "2015-03-04" into "2015/03/04" for display.
                date.setText(Sdate.replace("-", "/"));

                // The plain view gets the same HTML rendered as styled text; search later works on
                // its toString.
                textContent.setText(Html.fromHtml(Scontent));

                // With no thumbnail URL, the image from Functions.Getcatch is used directly, even
                // if it is null.
                if (Sthumb == null || Sthumb.isEmpty())
                    thumbnail.setImageBitmap(Simg);
                else
                    try {

                        // Falls back to Volley's shared ImageLoader when Getcatch gave nothing.
                        // Volley may call onResponse first with a null immediate bitmap and then
                        // again with the loaded one.
                        if (Simg == null) {
                            ImageLoader imgLoader = AppController.getInstance().getImageLoader();
                            imgLoader.get(Sthumb, new ImageLoader.ImageListener() {

                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }

                                @Override
                                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                                    thumbnail.setImageBitmap(response.getBitmap());

                                }
                            });
                        } else
                            thumbnail.setImageBitmap(Simg);
                    } catch (Exception e) {
                    }

                YoYo.with(Techniques.ZoomInUp).duration(1000).playOn(thumbnail);
                YoYo.with(Techniques.FadeInRight).duration(1000).playOn(title);
                YoYo.with(Techniques.FadeInLeft).duration(1000).playOn(date);

                // Set before the menu is touched: if the menu does not exist yet and the next line
                // throws, onCreateOptionsMenu can still show the star later.
                load = true;
                if (pi.favorite == 1) {
                    menu.findItem(R.id.action_favorite).setIcon(
                            R.drawable.abc_btn_rating_star_on_mtrl_alpha);
                } else {
                    menu.findItem(R.id.action_favorite).setIcon(
                            R.drawable.abc_btn_rating_star_off_mtrl_alpha);
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles share and favorite; both cases fall through to the superclass afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_share:
                // The share text is this formatted heading with the title, then a link built from
                // Sid, then the whole plain-text body.
                String head = String
                        .format("\u0646\u0648\u0634\u062A\u0647 \u2018%s\u2019 \u0631\u0627 \u062F\u0631 \u0627\u0633\u0644\u0627\u0645 \u062A\u06A9\u0633 \u062F\u0646\u0628\u0627\u0644 \u06A9\u0646\u06CC\u062F",
                                title.getText().toString());

                head = head + String.format("\n\nhttp://www.postsite.example/?p=%s\n", Sid)
                        + textContent.getText().toString();

                // Creating intent with default action ACTION_SEND
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                // Setting mime/type for intent
                sharingIntent.setType("text/plain");

                // Putting text information in intent
                sharingIntent.putExtra(Intent.EXTRA_TEXT, head);

                // Calling activity to handle this intent
                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share using"));

                try {
                    View v = getActivity().findViewById(R.id.action_share);
                    YoYo.with(Techniques.Wave).duration(700).playOn(v);
                } catch (Exception e) {
                }

                break;

            case R.id.action_favorite:
                // The post is read in the background; until then there is nothing to mark.
                if (pi == null)
                    break;

                // Writes the toggle to the database, then mirrors it in pi so the next tap and
                // onCreateOptionsMenu read the new state.
                DatabasePosts db = new DatabasePosts(getActivity());
                if (pi.favorite == 1) {
                    db.SetPostUnFavorite(Sid);
                    item.setIcon(R.drawable.abc_btn_rating_star_off_mtrl_alpha);
                    pi.setFavorite(0);
                    try {
                        View v = getActivity().findViewById(R.id.action_favorite);
                        YoYo.with(Techniques.Wave).duration(700).playOn(v);
                    } catch (Exception e) {
                    }

                } else {
                    // Before marking the post, SetPostUnFavorite is called and then
                    // SetPostFavorite.
                    db.SetPostUnFavorite(Sid);
                    db.SetPostFavorite(Sid);
                    item.setIcon(R.drawable.abc_btn_rating_star_on_mtrl_alpha);
                    pi.setFavorite(1);
                    try {
                        View v = getActivity().findViewById(R.id.action_favorite);
                        YoYo.with(Techniques.Wave).duration(700).playOn(v);
                    } catch (Exception e) {
                    }
                }
                db.close();

                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the menu for onPostExecute.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
        // The post may have loaded before the menu was made: its star is shown here then.
        if (load && pi.favorite == 1) {
            menu.findItem(R.id.action_favorite).setIcon(R.drawable.abc_btn_rating_star_on_mtrl_alpha);
        }
    }

    @Override
    public View onCreateContentOverlayView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Without setHasOptionsMenu(true), Android would not call onCreateOptionsMenu or
     * onOptionsItemSelected for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Reloads the WebView with the current font, size, line height and night mode; it is called by
     * every setting control.
     */
    public void SetSetting() {
        if (load == true) {

            // A zero-delay post runs the reload on the main thread after the current event,
            // whichever listener triggered it.
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    String pish = "<html>" + "<head><style type=\"text/css\">"
                            + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/font/"
                            + font + ".TTF\")}"
                            + "body {font-family: MyFont;direction: rtl;font-size: " + size
                            + "px;line-height: " + line + "px;";
                    if (NightMode)
                        pish += "color: white;background-color: black;";
                    pish += "}</style></head>" + "<body>";
                    String pas = "</body></html>";
                    content.loadDataWithBaseURL("", pish + Scontent + pas, "text/html", "UTF-8", "");
                    mHandler.removeCallbacks(this);

                }
            }, 0);

        }
    }

    /**
     * Saves the current reading settings; the keys must match those GetSetting reads.
     */
    public void SettingToDatabase() {
        ContentValues cv = new ContentValues();
        // The font is stored as the spinner position rather than its name, so reordering the
        // spinner changes what saved values mean.
        cv.put("font", SpinerFont.getSelectedItemPosition());
        cv.put("font_size", size);
        cv.put("line_height", line);
        cv.put("brightness", Integer.toString(bright));
        cv.put("night_mode", NightMode);

        DatabasePosts db = new DatabasePosts(getActivity());
        db.SetSetting(cv);

        db.close();
    }

    /**
     * Restores the reading settings and pushes them into the controls; it must run after the
     * controls are found.
     */
    public void GetSetting() {
        DatabasePosts db = new DatabasePosts(getActivity());
        ContentValues cv = db.GetSetting();

        // The stored strings for size and line are used directly by the CSS; below, they are also
        // parsed to position the seekbars.
        SpinerFont.setSelection(cv.getAsInteger("font"));
        size = cv.getAsString("font_size");
        line = cv.getAsString("line_height");
        bright = Integer.parseInt(cv.getAsString("brightness"));

        // 2000 means no saved value; fall back to the system brightness
        if (bright == 2000) {

            ContentResolver cResolver = getActivity().getContentResolver();
            try {
                bright = Settings.System.getInt(cResolver, Settings.System.SCREEN_BRIGHTNESS);
                // Maps the system range 0–255 to the 0–100 seekbar: 255 gives 100, and 128 gives
                // 50.
                bright = (int) (bright / 2.55);
            } catch (Settings.SettingNotFoundException e) {

            }
        }
        NightMode = cv.getAsBoolean("night_mode");

        checkNightMode.setChecked(NightMode);

        // Inverts the offsets used by the seekbar listeners: a size of "26" and a line height of
        // "56" both give progress 0.
        FontSize.setProgress(Integer.parseInt(size) - 26);
        LineHeight.setProgress(Integer.parseInt(line) - 56);

        db.close();
    }

    public void favoriticon(MenuItem menu, int i) {

    }

    /**
     * Finds every URL in input; for each video or audio URL it rewrites one media element in
     * Scontent into a plain player tag pointing at that URL.
     */
    public List<String> extractUrls(String input, Context c) {
        List<String> result = new ArrayList<String>();

        Pattern pattern = Pattern.compile(
                "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)",
                Pattern.CASE_INSENSITIVE);

        Matcher urlMatcher = pattern.matcher(input);
        while (urlMatcher.find()) {
            String url = input.substring(urlMatcher.start(0), urlMatcher.end(0));
            result.add(url);
            // Functions.getUrlType gives the media class; other types are only collected in the
            // list.
            int extention = Functions.getUrlType(url);
            switch (extention) {
                case Constant.Format_video:
                    // The negative lookahead skips elements already rewritten to this exact form,
                    // so each video URL replaces the next unrewritten video element, in order.
                    // Because '.' does not match newlines here, an element spanning lines is not
                    // matched.
                    Scontent = Scontent.replaceFirst("<video(?! width='100%' controls>).*?</video>",
                            "<video width='100%' controls><source src='" + url
                                    + "' type='video/mp4'></video>");
                    break;
                case Constant.Format_audio:
                    Scontent = Scontent.replaceFirst("<audio(?! width='100%' controls>).*?</audio>",
                            "<audio width='100%' controls><source src='" + url
                                    + "' type='audio/mpeg'></audio>");
                    break;
            }
        }

        return result;
    }

    /**
     * Back first leaves fullscreen video if the chrome client consumes it, then goes back in
     * WebView history, and otherwise saves settings and unloads the WebView.
     */
    @Override
    public void onBackPressed() {
        boolean backWebView = webChromeClient.onBackPressed();
        try {
            if (!backWebView) {

                if (content.canGoBack()) {
                    content.goBack();

                } else {

                    // Settings are written here, before the WebView is torn down and content set
                    // to null.
                    SettingToDatabase();

                    content.stopLoading();
                    content.loadUrl("");
                    content.reload();
                    content = null;

                    try {
                        SettingToDatabase();
                    } catch (Exception e) {
                    }

                }

            }
        } catch (Exception e) {
        }

    }

    /**
     * Applies the same settings to the plain view: the size in sp, with the line value added as
     * extra pixel spacing at multiplier 1. For example, "26" and "56" give 26sp text with 56px
     * added between lines.
     */
    public void SetSettingText() {
        textContent.setTextSize(Float.parseFloat(size));

        textContent.setLineSpacing(Float.parseFloat(line), 1);
        fontText = Typeface.createFromAsset(getActivity().getAssets(), "font/" + font + ".TTF");
        textContent.setTypeface(fontText);
        if (NightMode) {
            textContent.setBackgroundColor(Color.BLACK);
            textContent.setTextColor(Color.WHITE);
        } else {
            textContent.setBackgroundColor(Color.WHITE);
            textContent.setTextColor(Color.BLACK);
        }

    }

    /**
     * On each configuration change, Functions.refreshLocale is called with the activity and true.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Functions.refreshLocale(getActivity(), true);
    }

}
