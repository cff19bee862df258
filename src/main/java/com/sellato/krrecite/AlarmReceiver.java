/*
 * Handles each alarm broadcast by showing a floating overlay with a random word and its
 * description, then scheduling the following alarm, so each popup leads to the next. onReceive
 * reads the shared preferences, builds and styles the panel, adds it through WindowManager and
 * posts myTask on a main-thread Handler to close it after window_duration seconds. Button and tap
 * handlers call SetDefaultDelayCloseTimer to push that close time back and move the next alarm
 * with it. CloseWindowProcess removes the panel, releases the web view and speech engine, arms the
 * next alarm and stores how far the panel was dragged. The save button toggles the word in a
 * ●-separated bank string, and the speak paths create an engine whose onInit speaks the current
 * word.
 */
package com.sellato.krrecite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sellato.krrecite.common.CommonOperation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Date;
import java.util.Locale;

public class AlarmReceiver extends BroadcastReceiver implements TextToSpeech.OnInitListener    {

    /**
     * Defaults in seconds, used when window_frequency or window_duration is missing from the
     * preferences.
     */
    int DEFAULT_FREQUENCY=30;
    int DEFAULT_DURATION=7;

    /**
     * Word on screen. The next button replaces it, and the save, speak, detail and dictionary
     * actions all read it.
     */
    WordInfo wordinfo;
    Context mcontext;
    Button btn_cancel;
    Button btn_translate;
    Button btn_rest;
    Button btn_speak;
    Button btn_setting;
    Button btn_next;
    Button btn_save;

    Button btn_detail;

    TextView message_textview;
    /**
     * Opened in onReceive and then used by the listeners, updateSaveButton and CloseWindowProcess,
     * so none of them can run before onReceive has set it.
     */
    SharedPreferences settings;
    LinearLayout extracontrol;
    TextToSpeech tts;

    RelativeLayout webpanel;
    WebView webview;

    Button btn_translateclose;
    Button btn_goweb;

    /**
     * Created for each alarm on the main looper and runs myTask. Each change to the timer first
     * removes the pending myTask, so the new delay replaces the old one instead of adding a second
     * close.
     */
    private Handler mHandler;
    private WindowManager windowManager;
    /**
     * Overlay root. It is set to null once removed, so a second CloseWindowProcess call skips the
     * removal and the position save.
     */
    private View popwindow;
    /**
     * Offset of the current drag from its touch-down point, in raw pixels. Each down event resets
     * it, so a tap can be told apart from a drag.
     */
    int deltax;
    int deltay;
    AdView mAdView;
    /**
     * Total movement over every drag of this panel. When the panel closes, it is added to the
     * stored lastdeltax and lastdeltay.
     */
    int accudeltax=0;
    int accudeltay=0;

    int ADRATE=15;

    /**
     * Set by any move event. Only when it is set does CloseWindowProcess store a new position.
     */
    boolean bWindowsMoved= false;
    /**
     * Timed close, passing 0 so the next alarm is armed at the normal window_frequency.
     */
    Runnable myTask = new Runnable() {
        public void run() {
            CloseWindowProcess(0);
        }
    };
    /**
     * Returns early when the alarm setting has been switched off or no display is on. In that case
     * no panel is shown and this receiver arms no further alarm.
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        mcontext=context;

        settings = context.getSharedPreferences("recite_Preference", Context.MODE_PRIVATE);
        //before alarm arrive, check if alarm is still ON
        boolean alarmEnabled = settings.getBoolean("AlarmEnabled",false);
        Bundle extras = intent.getExtras();
        if (alarmEnabled == false)
            return;

        if (isScreenOn(context)==false)
        {
            return;
        }

        // Only a broadcast whose msg extra carries this tag builds the panel. Other broadcasts do
        // nothing past the checks above.
        if (extras.get("msg").equals("alarm_com.sellato.krrecite"))
        {
            wordinfo = CommonOperation.GetRandomWordFromDB(mcontext);

            mHandler = new Handler(Looper.getMainLooper());
            // The close is scheduled before the view exists, so myTask runs after window_duration
            // seconds even if adding the overlay fails below.
            int window_duration = settings.getInt("window_duration",DEFAULT_DURATION);
            mHandler.postDelayed(myTask, window_duration*1000);

            //setup next alarm
            int window_frequency = settings.getInt("window_frequency",DEFAULT_FREQUENCY);
            // The next alarm is set for duration plus frequency, so it fires window_frequency
            // seconds after the planned close. For example, 7 + 30 gives 37000 ms.
            // CloseWindowProcess calls SetAlarm again when the panel actually closes.
            CommonOperation.SetAlarm(mcontext,(window_duration+window_frequency)*1000);

            String preview_string=wordinfo.word+" "+wordinfo.desc;
            SpannableString ss = new SpannableString(preview_string);
            // Bolds only the first word.length() characters, leaving the space and the description
            // plain.
            ss.setSpan(new StyleSpan(Typeface.BOLD), 0, wordinfo.word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popwindow = inflater.inflate(R.layout.floattingpanel, null);

            btn_cancel = (Button) popwindow.findViewById(R.id.btn_cancel);
            btn_rest = (Button) popwindow.findViewById(R.id.btn_rest);

            message_textview = (TextView) popwindow.findViewById(R.id.message_textview);
            btn_translate = (Button) popwindow.findViewById(R.id.btn_translate);
            btn_speak  = (Button) popwindow.findViewById(R.id.btn_speak);
            btn_setting = (Button) popwindow.findViewById(R.id.btn_setting);

            btn_detail = (Button) popwindow.findViewById(R.id.btn_detail);
            btn_next = (Button) popwindow.findViewById(R.id.btn_next);
            btn_save = (Button)popwindow.findViewById(R.id.btn_save) ;
            extracontrol = (LinearLayout) popwindow.findViewById(R.id.ll_extrapannel);
            // The extra controls and the rest button start hidden. A tap on the panel toggles
            // them.
            extracontrol.setVisibility(View.GONE);
            btn_rest.setVisibility(View.GONE);

            // The stored size label selects 15, 23 or 19 sp. Any label other than the two matched
            // here, including a missing one, gets 19.
            String saved_windowtxtsize = settings.getString("saved_windowtxtsize","中");
            if (saved_windowtxtsize.equals("小"))
            {
                message_textview.setTextSize(15);
            }
            else if (saved_windowtxtsize.equals("大"))
            {
                message_textview.setTextSize(23);
            }
            else
            {
                message_textview.setTextSize(19);
            }


            LinearLayout backgroundlly =(LinearLayout) popwindow.findViewById(R.id.root_layout);
            // The stored color label selects one of seven backgrounds, or a time-based choice
            // below. A label that matches none of them leaves the layout's own background in
            // place.
            String saved_windowcolor = settings.getString("saved_windowcolor","藍");
            if ( saved_windowcolor.equals("藍"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_blue);
            }
            else if ( saved_windowcolor.equals("紅"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_red);
            }
            else if ( saved_windowcolor.equals("綠"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_green);
            }
            else if ( saved_windowcolor.equals("橘"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_orange);
            }
            else if ( saved_windowcolor.equals("黑"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_black);
            }
            else if ( saved_windowcolor.equals("紫"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_purple);
            }
            else if ( saved_windowcolor.equals("灰"))
            {
                backgroundlly.setBackgroundResource(R.drawable.background_kitkat_gray);
            }
            else if ( saved_windowcolor.equals("自動"))
            {
                // The automatic choice uses the current millisecond timestamp mod 7. For example,
                // a timestamp ending in ...1000 with 1000 % 7 = 6 gives the gray background.
                long NowTimeStamp = (new Date()).getTime();
                long timedivide7 = NowTimeStamp%7;
                if (timedivide7==0)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_blue);
                else if (timedivide7==1)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_red);
                else if (timedivide7==2)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_green);
                else if (timedivide7==3)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_orange);
                else if (timedivide7==4)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_black);
                else if (timedivide7==5)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_purple);
                else if (timedivide7==6)
                    backgroundlly.setBackgroundResource(R.drawable.background_kitkat_gray);
            }



            //my word bank
            //----------------


            btn_save.setOnClickListener(new View.OnClickListener() {
                // Toggles the current word in the bank. If an identical four-field record exists
                // it is removed; otherwise the record is added.
                @Override
                public void onClick(View v) {


                    // An empty word cannot be kept as a record, so the user is told and the bank
                    // is left unchanged.
                    if (wordinfo.word.equals(""))
                    {
                        Toast.makeText(mcontext,"無法將該單字加入我的單字庫",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String MyWordBank = settings.getString("MyWordBank","");
                    // The bank is a flat list of word, desc, type and extra fields, each followed
                    // by ●. Splitting with -1 keeps the trailing empty string, so two records give
                    // 9 items.
                    String[] arrayBank = MyWordBank.split("●",-1);
                    int i=0;
                    String deleteword = "";
                    boolean needtodelete = false;
                    // Walks the bank one record at a time. The i+3 check keeps all four fields in
                    // range, and an empty bank splits into a single item, so the loop is skipped.
                    while (i+3<arrayBank.length && arrayBank.length>1) {
                        if (wordinfo.word.equals(arrayBank[i]) && wordinfo.desc.equals(arrayBank[i+1]) && wordinfo.type.equals(arrayBank[i+2]) && wordinfo.extra.equals(arrayBank[i+3]))
                        {
                            deleteword = arrayBank[i]+"●"+arrayBank[i+1]+"●"+arrayBank[i+2]+"●"+arrayBank[i+3]+"●";
                            needtodelete = true;
                            break;
                        }
                        i+=4;
                    }
                    if (needtodelete ==false)
                    {
                        String saveword = wordinfo.word+"●"+wordinfo.desc+"●"+wordinfo.type+"●"+wordinfo.extra+"●";
                        // New records are prepended, so the newest save comes first in the bank.
                        String newMyWordBank = saveword+MyWordBank;
                        settings.edit().putString("MyWordBank", newMyWordBank).commit();
                    }
                    else
                    {
                        // Every identical copy of the record string is removed, not only the
                        // first, where it starts the bank or follows a "●", so a longer word with
                        // the same ending stays.
                        String newMyWordBank = CommonOperation.RemoveFromMyWordBank(MyWordBank, deleteword);
                        settings.edit().putString("MyWordBank", newMyWordBank).commit();
                    }
                    // Updates the heart icon to match what the bank now holds.
                    updateSaveButton();


                }
            });


            // Sets the starting icon for the first word shown.
            updateSaveButton();

            //--------end of my word bank

            //------webview related code start --------------------
            webview = (WebView) popwindow.findViewById(R.id.webview);
            webpanel =  (RelativeLayout) popwindow.findViewById(R.id.rl_webpanel);
            // The embedded dictionary panel starts hidden until the translate button shows it.
            webpanel.setVisibility(View.GONE);
            btn_translateclose =  (Button)popwindow.findViewById(R.id.btn_translateclose);
            btn_translateclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webpanel.setVisibility(View.GONE);
                }
            });

            btn_goweb =  (Button)popwindow.findViewById(R.id.btn_goweb);
            btn_goweb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the embedded panel and opens the word in an external browser. When
                    // saved_webdict is y, a search page is used; any other value, including the
                    // default g, opens the same dictionary site that the translate panel loads.
                    webpanel.setVisibility(View.GONE);

                    //------- check setting saved_webdict
                    String saved_webdict = settings.getString("saved_webdict","g");
                    if (saved_webdict.equals("y"))
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p="+wordinfo.word));

                        // The receiver's context is not an activity, so starting an activity from
                        // it needs a new task.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mcontext.startActivity(i);

                    }
                    else {
                        //------- go to naver
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("https://zh.dict.naver.com/#/search?range=all&q="+wordinfo.word));

                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mcontext.startActivity(i);
                    }
                }
            });

            //------webview related code end --------------------

            windowManager = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            // The overlay wraps its content, is anchored at the bottom centre and is not
            // focusable, so it never takes input focus. The window type set here is replaced just
            // below according to the API level.
            final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
            myParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            // From Android O onward, app overlays must use the application overlay type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            {
                myParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            else
            {
                myParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            }

            // Restores the position left by earlier panels. With bottom gravity, y is measured
            // upward, so the stored downward drag is subtracted. At density 2, a stored lastdeltay
            // of 40 gives y = 140 - 40 = 100.
            int lastdeltax = settings.getInt("lastdeltax", 0);
            int lastdeltay = settings.getInt("lastdeltay",0);
            myParams.x = lastdeltax ;
            myParams.y = DPPixels(70)-lastdeltay ;

            try
            {
                // If addView throws, the catch below skips all listeners, the text and the auto
                // voice. The alarm and the timed close set above still happen.
                windowManager.addView(popwindow, myParams);

                btn_cancel.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Drops the pending timed close and closes right away with the normal next
                        // alarm.
                        mHandler.removeCallbacks(myTask);
                        CloseWindowProcess(0);
                    }
                });
                btn_rest.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHandler.removeCallbacks(myTask);

                        int window_frequency = settings.getInt("window_frequency",DEFAULT_FREQUENCY);
                        // The rest pause is five times the frequency, with a floor of 60 seconds.
                        // For example, 30 gives 150 and 10 gives 50, which is raised to 60.
                        int reststop = window_frequency*5;

                        if (reststop <=60)
                            reststop=60;
                        CloseWindowProcess(reststop);
                        Toast.makeText(context,"Take a break. (約"+ reststop+"秒)", Toast.LENGTH_SHORT).show();

                    }
                });

                // The text is filled in only after the overlay is attached.
                message_textview.setText(ss);
                btn_detail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the display string that CommonOperation builds from the word's
                        // type field.
                        Toast.makeText(context,CommonOperation.getDisplayTypeString(wordinfo.type), Toast.LENGTH_LONG).show();
                    }
                });


                btn_translate.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles the embedded dictionary panel. Showing it loads the word's
                        // search page with zoom and JavaScript on. In both cases the panel then
                        // stays open 120 more seconds.
                        if (webpanel.getVisibility() == View.GONE)
                        {
                            webpanel.setVisibility(View.VISIBLE);

                            String url = "https://zh.dict.naver.com/#/search?range=all&q="+wordinfo.word;

                            WebSettings webSettings = webview.getSettings();
                            webSettings.setSupportZoom(true);
                            webSettings.setBuiltInZoomControls(true);


                            webSettings.setJavaScriptEnabled(true);
                            webview.setWebViewClient(new WebViewClient());
                            webview.loadUrl(url);

                        }
                        else
                            webpanel.setVisibility(View.GONE);

                        SetDefaultDelayCloseTimer(120);

                    }
                });

                btn_setting.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Opens the app's main screen by explicit class name, then closes the
                        // panel after 10 seconds.
                        intent.setClassName("com.sellato.krrecite", "com.sellato.krrecite.MainActivity");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        SetDefaultDelayCloseTimer(10);

                    }
                });

                btn_speak.setOnClickListener( new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Context context2;
                        try {
                            // Builds the engine on a package context for this app, after shutting
                            // down any earlier engine so only the newest one is live. onInit
                            // speaks the word once the engine is ready. If the package context
                            // cannot be made, only the stack trace is printed.
                            context2=context.createPackageContext("com.sellato.krrecite",0);
                            if (tts != null)
                                tts.shutdown();
                            tts= new TextToSpeech(context2,AlarmReceiver.this);
                        } catch (PackageManager.NameNotFoundException e1) {
                            e1.printStackTrace();
                        }
                        SetDefaultDelayCloseTimer(30);//tts could take time

                    }
                });
                // Swaps in a new random word, closes the dictionary panel, updates the heart icon
                // and extends the close timer to 30 seconds.
                btn_next.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        webpanel.setVisibility(View.GONE);
                        wordinfo = CommonOperation.GetRandomWordFromDB(mcontext);

                        String preview_string=wordinfo.word+" "+wordinfo.desc;
                        SpannableString ss = new SpannableString(preview_string);
                        ss.setSpan(new StyleSpan(Typeface.BOLD), 0, wordinfo.word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        message_textview.setText(ss);


                        updateSaveButton();

                        SetDefaultDelayCloseTimer(30);


                        // When the stored auto-voice label matches the enabling value, a new
                        // engine is made so onInit speaks the new word.
                        String saved_autovoice  = settings.getString("saved_autovoice","關閉");
                        if (saved_autovoice.equals("開啟"))
                        {
                            Context context2;
                            try {
                                context2=context.createPackageContext("com.sellato.krrecite",0);
                                if (tts != null)
                                    tts.shutdown();
                                tts= new TextToSpeech(context2,AlarmReceiver.this);
                            } catch (PackageManager.NameNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                });

                // A drag moves the overlay by updating its layout params, and a short touch
                // toggles the extra controls. Returning false leaves each event to the view's own
                // handling.
                popwindow.setOnTouchListener(new View.OnTouchListener()
                {
                    private int initialX;
                    private int initialY;
                    private float initialTouchX;
                    private float initialTouchY;
                    // This is the same params object passed to addView, so each drag starts from
                    // where the last one left the window.
                    WindowManager.LayoutParams paramsT = myParams;
                    private long touchStartTime = 0;

                    float pureinitialTouchX = 0;
                    float pureinitialTouchY= 0;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                                // The reference point is moved back by the offset of earlier
                                // drags, so accudeltax/accudeltay measure the window's total
                                // movement across several drags, and CloseWindowProcess adds that
                                // total to the saved position.
                                pureinitialTouchX = event.getRawX() - accudeltax;
                                pureinitialTouchY = event.getRawY() - accudeltay;
                                // a new touch starts with no movement, so a tap after a drag
                                // still counts as a tap
                                deltax = 0;
                                deltay = 0;

                                touchStartTime = System.currentTimeMillis();
                                //remember the initial position.
                                initialX = paramsT.x;
                                initialY = paramsT.y;

                                //get the touch location
                                initialTouchX = event.getRawX();
                                initialTouchY = event.getRawY();
                                break;

                            }
                            case MotionEvent.ACTION_UP:
                            {
                                // a short movement counts as a tap that toggles the extra controls
                                if (Math.abs(deltax)<DPPixels(5)&&
                                        Math.abs(deltay)<DPPixels(5))
                                {
                                    // The 5 dp threshold at density 2 is 10 px, so a 6 px jitter
                                    // still counts as a tap.
                                    if (extracontrol.getVisibility() == View.GONE)
                                    {
                                        extracontrol.setVisibility(View.VISIBLE);
                                        btn_rest.setVisibility(View.VISIBLE);
                                        // Showing the extras gives 30 seconds before the close and
                                        // moves the next alarm to match.
                                        SetDefaultDelayCloseTimer(30);
                                    }
                                    else
                                    {
                                        extracontrol.setVisibility(View.GONE);
                                        btn_rest.setVisibility(View.GONE);

                                        // Hiding the extras restarts the normal window_duration
                                        // countdown. Unlike SetDefaultDelayCloseTimer, this does
                                        // not move the next alarm.
                                        mHandler.removeCallbacks(myTask);
                                        int window_duration = settings.getInt("window_duration",DEFAULT_DURATION);
                                        mHandler.postDelayed(myTask, window_duration*1000);
                                    }
                                }
                                break;
                            }
                            case MotionEvent.ACTION_MOVE:
                            {
                                bWindowsMoved= true;
                                deltax  =  (int)( event.getRawX() - initialTouchX );
                                deltay =  (int)(event.getRawY() - initialTouchY );

                                // This equals this drag's delta plus the earlier drags'. For
                                // example, a first drag from 100 to 130, then a second drag
                                // starting at 160 and ending at 190, gives 30 + 30 = 60.
                                accudeltax = (int)((int)(event.getRawX()-initialTouchX)+(initialTouchX-pureinitialTouchX));
                                accudeltay = (int)((int)(event.getRawY()-initialTouchY)+(initialTouchY-pureinitialTouchY));

                                //Update the layout with new X & Y coordinate
                                paramsT.x = initialX+deltax;
                                // y is subtracted because, with bottom gravity, it counts upward
                                // from the bottom edge, while the raw touch y grows downward.
                                paramsT.y = initialY-deltay;
                                windowManager.updateViewLayout(v,paramsT );
                                break;
                            }
                        }
                        return false;
                    }
                });

                String saved_autovoice  = settings.getString("saved_autovoice","關閉");
                if (saved_autovoice.equals("開啟"))
                {
                    Context context2;
                    try {
                        context2=context.createPackageContext("com.sellato.krrecite",0);
                        // The first engine of this panel, so there is no earlier engine to shut
                        // down.
                        tts= new TextToSpeech(context2,this);
                    } catch (PackageManager.NameNotFoundException e1) {
                        e1.printStackTrace();
                    }
                }


            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // Shows the notification unless saved_shownotification holds some other value. This
            // runs even when the overlay could not be added.
            if  (settings.getString("saved_shownotification","show").equals("show"))
            {
                CommonOperation.SetupNotificationBar(context);
            }
        }


    }
    /**
     * Sets the empty heart, then the filled one if all four fields of the current word match a
     * record in the bank. The record walk is the same one the save button uses.
     */
    void updateSaveButton()
    {
        btn_save.setBackgroundResource(R.drawable.ic_nolove);
        String MyWordBank = settings.getString("MyWordBank","");
        String[] arrayBank = MyWordBank.split("●",-1);
        int i=0;
        boolean isexist = false;
        while (i+3<arrayBank.length && arrayBank.length>1) {
            if (wordinfo.word.equals(arrayBank[i]) && wordinfo.desc.equals(arrayBank[i+1]) && wordinfo.type.equals(arrayBank[i+2]) && wordinfo.extra.equals(arrayBank[i+3]))
            {
                isexist = true;
                break;
            }
            i+=4;
        }
        if (isexist == true)
            btn_save.setBackgroundResource(R.drawable.ic_love);
    }
    /**
     * stop_timer is in seconds. When it is 0 the next alarm is armed at the normal frequency;
     * otherwise it fires after stop_timer seconds, as the rest button requests.
     */
    void CloseWindowProcess(int stop_timer)
    {
        int window_frequency = settings.getInt("window_frequency",DEFAULT_FREQUENCY);
        if (stop_timer==0)
        {
            CommonOperation.SetAlarm(mcontext,window_frequency*1000);
        }
        else
        {
            CommonOperation.SetAlarm(mcontext,stop_timer*1000);
        }

        //==double check to close webview

        if (webview!=null)
        {

            // Blanks and clears the web view, then drops the reference so a later call skips this
            // block.
            webview.clearHistory();
            webview.clearCache(true);
            webview.loadUrl("about:blank");
            webview.freeMemory();
            webview=null;

        }

        if (popwindow!=null)
        {
            // Speech stops together with the panel.
            if (tts != null)
                tts.shutdown();
            try
            {
                // removeView throws if the view was never attached, for example when addView
                // failed. The exception is logged and cleanup continues.
                windowManager.removeView(popwindow);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
            popwindow= null;
            if (bWindowsMoved == true)
            {
                // Adds this panel's total drag to the stored offsets, so the next panel opens
                // where this one was left. For example, a stored 20 plus a 60 px drag saves 80.
                int lastdeltax = settings.getInt("lastdeltax",0);
                int lastdeltay = settings.getInt("lastdeltay",0);
                settings.edit().putInt("lastdeltax", lastdeltax+accudeltax).commit();
                settings.edit().putInt("lastdeltay", lastdeltay+accudeltay).commit();
                bWindowsMoved = false;
            }
        }

    }
    void SetDefaultDelayCloseTimer(int delaytime)
    {
        // Restarts the close countdown at delaytime seconds and moves the next alarm to delaytime
        // plus frequency, so the gap after the close stays window_frequency. For example, 30 and
        // 30 arm it at 60000 ms.
        mHandler.removeCallbacks(myTask);
        mHandler.postDelayed(myTask, delaytime*1000);

        //setup next alarm
        int window_frequency = settings.getInt("window_frequency",DEFAULT_FREQUENCY);
        CommonOperation.SetAlarm(mcontext,(delaytime+window_frequency)*1000);
    }
    /**
     * Builds a full-width, centred standard banner, adds it to the adviewcontainer found inside
     * containerview and starts loading an ad with a default request.
     */
    void SetupAD(Context context, View containerview)
    {
        mAdView = new AdView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mAdView.setLayoutParams(params);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        RelativeLayout  rl = (RelativeLayout)containerview.findViewById(R.id.adviewcontainer);
        rl.addView(mAdView);

        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public int DPPixels(int dp)
    {
        final float scale = mcontext.getResources().getDisplayMetrics().density;

        // Rounds dp times density to the nearest pixel. For example, 5 dp at density 1.5 gives
        // (int)(7.5 + 0.5) = 8.
        int pixels = (int) (dp * scale + 0.5f);
        return pixels;
    }


    /**
     * Runs once a new engine is ready. It sets a slower rate and the Korean locale, then speaks
     * the current word, replacing anything still queued. If the language data is missing or
     * unsupported, it only logs.
     */
    public void onInit(int initStatus) {
        // check for successful instantiation
        if (initStatus == TextToSpeech.SUCCESS) {
            if(tts != null){
                tts.setSpeechRate(0.8f);
                int result = tts.setLanguage(Locale.KOREA);
                if(result == TextToSpeech.LANG_MISSING_DATA
                        || result == TextToSpeech.LANG_NOT_SUPPORTED){
                    Log.d("ct","Language is not available");
                }else{
                    tts.speak(wordinfo.word,TextToSpeech.QUEUE_FLUSH,null);

                }
            }
        }
    }
    /**
     * On API 20 and above, the screen counts as on if any display is in a state other than
     * STATE_OFF, so dozing displays count as on. Earlier versions use the PowerManager screen
     * flag.
     */
    public boolean isScreenOn(Context context) {
        boolean screenOn = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    screenOn = true;
                }
            }
        } else {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            screenOn = pm.isScreenOn();
        }
        return screenOn;
    }


}
