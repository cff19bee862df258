/*
 * Shows a searchable list of every word from the word_kr table of a local SQLite database as a
 * dialog, filtered by a category chosen in a horizontal menu built from the word_category table.
 * onCreateView loads all words into AllWordList once, and doSearch rebuilds resultlist from it
 * whenever the search text or chosen category changes. ContentViewAdapter draws each result with
 * buttons to speak the word, open it in a web dictionary dialog, or toggle it in the saved word
 * bank. The bank is a "●"-separated string under the MyWordBank preference, which updateMyWordBank
 * re-parses into mywordlist after each toggle so the heart icons stay current.
 */
package com.sellato.krrecite;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellato.krrecite.common.CommonOperation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Locale;

public class AllWordBankFragment extends DialogFragment {

	/**
	 * Set true in onCreate and false in onDestroy; being static, it is shared by every instance
	 * and readable from other classes.
	 */
	public static boolean bCreated= false;
	
	Button btn_back;
	EditText et_search;
	TextView tv_summary;
	String SearchKey= "";
	ListView listview;
	/**
	 * Created with the fragment; on each getView it reads resultlist for the row and mywordlist
	 * for the heart icon.
	 */
	ContentViewAdapter contentadapter= new ContentViewAdapter();

	/**
	 * Rebuilt from AllWordList by doSearch and used as ContentViewAdapter's backing list, so a row
	 * position is an index into it.
	 */
	ArrayList<WordInfo> resultlist=new ArrayList<WordInfo>();
	ArrayList<WordInfo> AllWordList=new ArrayList<WordInfo>();
	ArrayList<CoutyAreaInfo> allcoutyarealist=new ArrayList<CoutyAreaInfo>();
	AsyncTask asynctask = null;
	HListView menubar= null;
	ArrayList<String> categorylist = new ArrayList<String>();
	/**
	 * Index into categorylist; the default 0 picks the first entry, which InitCategoryInfo makes
	 * the all-categories entry.
	 */
	int ChosenMenuIndex= 0;
	int ChosenSubMenuIndex= 0;
	MenuAdapter menuadapter;
	
	TextToSpeech tts;
	/**
	 * Set only inside the TextToSpeech init callback, so it stays false until the engine reports
	 * success and Korean is usable; ConvertTextToSpeech ignores taps until then.
	 */
	boolean bttsinited= false;
	/**
	 * Parsed copy of the saved bank; compared field by field against rows to decide the heart icon
	 * and whether a tap adds or removes.
	 */
	ArrayList<WordInfo> mywordlist= new ArrayList<WordInfo>();
	boolean bspinnerfirst= true;
	 View m_view;
	LayoutInflater mLayoutInflater;
    AdView mAdView ;
	@Override
	 public void onCreate(Bundle savedInstanceState)
	 {
		bCreated= true;
		super.onCreate(savedInstanceState);
	 }
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	 {
		 // A window feature has to be requested before the dialog gets its content, which is why
		 // this runs at the top of onCreateView.
		 getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		 getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 
		 
	    	m_view = inflater.inflate(R.layout.allwordbankfragment, container,
		                false);
	    	mLayoutInflater= inflater;
	    	btn_back= (Button)m_view.findViewById(R.id.btn_back);
	    	et_search= (EditText)m_view.findViewById(R.id.et_search);
	    	tv_summary= (TextView)m_view.findViewById(R.id.tv_summary);
	    	listview= (ListView)m_view.findViewById(R.id.listview_result);
	    	
			menubar= (HListView)m_view.findViewById(R.id.listview_menu);
	    	

	         btn_back.setOnClickListener(new ClickListener_back());
	         tv_summary.setText("共 "+"0"+"  筆搜尋結果");
	         
	         // Engine start-up is asynchronous: onInit is called later, and any speak request
	         // before then is dropped by the bttsinited check.
	         tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
	 			 
	 		    @Override
	 		    public void onInit(int status) {
	 		            if (status == TextToSpeech.SUCCESS) {
	 		            	 // A rate below 1.0 makes speech slower than the engine's normal
	 		            	 // speed.
	 		            	 tts.setSpeechRate(0.8f);
	 		                int result = tts.setLanguage(Locale.KOREA);
	 		                // Missing or unsupported Korean data leaves the flag false; when
	 		                // status is not SUCCESS the flag is never touched and stays at its
	 		                // initial false.
	 		                if (result == TextToSpeech.LANG_MISSING_DATA
	 		                		|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
	 		                    Log.e("error", "This Language is not supported");
	 		                    bttsinited= false;
	 		                }
	 		                 else {
	 		                    
	 		                	bttsinited= true;
	 		                }
	 		            } 
	 		            else {
	 		                Log.e("error", "Initilization Failed!");
	 		            }
	 		    }
	 		});

	         
	         // SetupAD must run after inflation because it looks up adviewcontainer in m_view.
	         // InitCategoryInfo must come before doSearch, which reads categorylist at
	         // ChosenMenuIndex.
	         SetupAD();
	         // The bank must be parsed and all words loaded before the first doSearch, since the
	         // adapter's getView reads both lists when the list binds.
	         updateMyWordBank(); 
	         FetchAllDataFromDB();
	         InitCategoryInfo();
			doSearch(SearchKey);
			// The watcher is added after the first search, so the initial list comes from one
			// search with the empty key.
			et_search.addTextChangedListener(new TextWatcher_search());
			menuadapter= new MenuAdapter();
	         menubar.setAdapter(menuadapter);
	         
	         return  m_view;
	 }
	 
	 void updateMyWordBank()
 	{
 		// An absent preference yields the empty string, which stands for an empty bank.
 		String data= MainActivity.settings.getString("MyWordBank", "");
 		mywordlist.clear();
 		mywordlist.addAll(CommonOperation.GetMyWordBank(data));
 	}
	 
	 @Override
	 public void onPause() {
		 // mAdView is created by SetupAD in onCreateView, so these calls depend on the view having
		 // been built first.
		 mAdView.pause();
		 super.onPause();
	 }
	 
	 @Override
	 public void onResume() {
		 mAdView.resume();
		 super.onResume();  
	 }
	 	 
	 void InitCategoryInfo()
	 {
		 // The database is opened and closed within each call; the path joins MainActivity's
		 // DB_PATH and DB_NAME_DST.
		 SQLiteDatabase myDatabase = SQLiteDatabase.openOrCreateDatabase(MainActivity.DB_PATH+MainActivity.DB_NAME_DST, null);
		 Cursor mycus= myDatabase.rawQuery("select * from word_category", null);
		 
		 // When word_category has no rows, categorylist keeps whatever it held before.
		 if(mycus.getCount()>0)
		 {
			 categorylist.clear();
			 categorylist.add("全部");
			 try
			 {
				 while(mycus.moveToNext())
				 {
					 // Only the first column of each row is taken as the category name.
					 String category= mycus.getString(0);
					 categorylist.add(category);
				 }
				 
			 }
			 catch(Exception error)
			 {
				 error.printStackTrace();
			 }
		 }
		 
		 mycus.close();
		 myDatabase.close();
	 }

		/**
		 * Filters AllWordList into resultlist and rebinds the list. The match is a
		 * case-insensitive substring test on word or desc, so an empty key matches every word in
		 * the chosen category.
		 */
		void doSearch(String searchkey)
		{
			// Detaching the adapter while resultlist is being cleared and refilled keeps the list
			// from drawing a half-built list; setting it again at the end reloads the rows.
			listview.setAdapter(null);
			resultlist.clear();
			
			// Index 0 is the "全部" entry that InitCategoryInfo puts first, meaning no category
			// filter. Other entries must equal WordInfo.type exactly.
			if(categorylist.get(ChosenMenuIndex).equals("全部"))
			{
				for(int i=0;i<AllWordList.size();i++)
				{
					// Both sides are lowercased, so key "Ab" matches word "kabc" because "ab" is
					// contained in "kabc".
					if(AllWordList.get(i).word.toLowerCase().contains(searchkey.toLowerCase())
							|| AllWordList.get(i).desc.toLowerCase().contains(searchkey.toLowerCase()))
					{
						resultlist.add(AllWordList.get(i));
					}
				}
			}
			else 
			{
				for(int i=0;i<AllWordList.size();i++)
				{
					// The category test uses exact equality, so a word whose type differs even in
					// case is left out.
					if(AllWordList.get(i).type.equals(categorylist.get(ChosenMenuIndex)))
					{
						if(AllWordList.get(i).word.toLowerCase().contains(searchkey.toLowerCase())
								|| AllWordList.get(i).desc.toLowerCase().contains(searchkey.toLowerCase()))
						{
							resultlist.add(AllWordList.get(i));
						}
					}
				}
			}
			
			
			
			// For example, three matches give the summary text with 3 as the count.
			String contentstring= "共 "+resultlist.size()+" 筆搜尋結果.";
			tv_summary.setText(contentstring);
			listview.setAdapter(contentadapter);
			
		}
	
	
	
	void FetchAllDataFromDB()
	 {
		 AllWordList.clear();
		 
		 SQLiteDatabase myDatabase = SQLiteDatabase.openOrCreateDatabase(MainActivity.DB_PATH+MainActivity.DB_NAME_DST, null);
		 Cursor mycus= myDatabase.rawQuery("select * from word_kr ", null);
		 
		 if(mycus.getCount()>0)
		 {
			 // The cursor starts before the first row, so each moveToNext advances to the row
			 // GetWordInfo then reads; getCount bounds the loop.
			 for(int i=0;i<mycus.getCount();i++)
			 {
				 mycus.moveToNext();
				 WordInfo info= CommonOperation.GetWordInfo(mycus);
				 AllWordList.add(info);
			 }
		 }
		 
		 mycus.close();
		 myDatabase.close();
	 }
	
	@Override
	 public void onDestroyView()
	 {
		 // Adapters are detached and the view reference dropped as the view goes away; the speech
		 // engine is stopped and then shut down to release it.
		 menubar.setAdapter(null);
		 listview.setAdapter(null);
		 m_view= null;
		 
		 if(tts!=null)
		 {
			 tts.stop();
			 tts.shutdown();
		 }
		 super.onDestroyView();
	 }
	
	
	@Override
	 public void onDestroy()
	 {
		 bCreated= false;
		 super.onDestroy();
	 }
	 
	 public int DPPixels(int dp)
	 {
		 // Scales by screen density and rounds by adding 0.5 before truncating: 3dp at density 1.5
		 // gives 4.5 + 0.5 = 5.0, so 5 pixels.
		 int px_value= (int)(dp*getResources().getDisplayMetrics().density+0.5f); 
		 return px_value;
	 }
	 
	 void SetupAD()
	 { 
	        // Builds a full-width, wrap-height, centred banner in code and adds it to the
	        // adviewcontainer layout before loading it.
	        mAdView = new AdView(getActivity());

			FrameLayout.LayoutParams mAdViewParam = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mAdViewParam.gravity = Gravity.CENTER;
			mAdView.setLayoutParams(mAdViewParam);
			mAdView.setAdSize(AdSize.BANNER);
			mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			

			RelativeLayout layout = (RelativeLayout)
	    		   m_view.findViewById(R.id.adviewcontainer);

			layout.addView(mAdView);


			AdRequest adRequest = new AdRequest.Builder()

			.build();
			

			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);
	 } 
	 
	 

	
	 
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  super.onConfigurationChanged(newConfig);
	  // Removes the current banner from its parent and destroys it so SetupAD can attach a freshly
	  // built one for the new configuration.
	  View adviewcontainer= m_view.findViewById(R.id.adviewcontainer);
	  
	  // The banner's parent is taken from the current ad view, which is destroyed before SetupAD
	  // builds and attaches a new one.
	  RelativeLayout layout =(RelativeLayout)mAdView.getParent();
	 
	  layout.removeView(mAdView);
	  layout.removeView(adviewcontainer);
	  mAdView.destroy();
	  
	  SetupAD();
	 } 

	 
	private void ConvertTextToSpeech(String text) 
	{
		// Returns silently when the engine is not ready or the text is null or empty; QUEUE_FLUSH
		// drops any speech still playing, so repeated taps speak only the latest word.
		if(!bttsinited) return;
		  if(null == text || "".equals(text))
		  {
		   return;
		  }
		  else
		  {
			  tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		  }
		  
	 }
	 

	 
	 public class TextWatcher_search implements TextWatcher
	 {
		 @Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// The key is read back from the field rather than from the callback argument; both
				// hold the same current text.
				SearchKey= et_search.getText().toString();
				// Every keystroke runs a full search over AllWordList.
				doSearch(SearchKey);
			}
	 }
	 
	 class OnClickListener_menu implements android.view.View.OnClickListener 
		{ int index;
		 @Override
		 public void onClick(View v) 
		 {
				// Tapping the category already chosen does nothing, avoiding a repeat search.
				if(ChosenMenuIndex==index) 
					return;
				
				ChosenMenuIndex= index;
				ChosenSubMenuIndex= 0;
				// Notifying makes the menu ask getItemViewType again, so the newly chosen and
				// previously chosen buttons swap between the selected and normal layouts.
				menuadapter.notifyDataSetChanged();
				
				// The current search text is kept, so the new category is combined with it rather
				// than clearing the filter.
				SearchKey= et_search.getText().toString();
				doSearch(SearchKey);
		 }  
		 public  OnClickListener_menu(int index)
		 {
			 this.index= index;
		 }
		}
	 
	 class CoutyAreaInfo
	 {
		 String CoutyName;
		 ArrayList<String> CoutyAreas;
	 }
	 
	 public class MenuAdapter extends BaseAdapter 
	 {
			/**
			 * Taken from getActivity when the adapter is built, so the adapter must be created
			 * while the fragment is attached, as it is in onCreateView.
			 */
			LayoutInflater inflater=(LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 
			 class ViewHolder 
			 {
				 Button btn;
				 
			 }
			 
			 @Override
		     public int getViewTypeCount()
		     {
		    	 // Two view types let the list recycle selected and normal buttons separately, so
		    	 // a recycled view always has the layout for its type and inflation by type is
		    	 // needed only when convertView is null.
		    	 return 2;
		     }
			 
			@Override
			public int getItemViewType(int position)
			{
				if(ChosenMenuIndex==position) return 1;
				else return 0;
			}
			 
			 @Override
			public int getCount() {
					 return categorylist.size();
			}
			 @Override
			 public Object getItem(int position) 
			 {
				return position;
			 }
			 @Override
			 public long getItemId(int position) {
				return position;
			 }
			 @Override
			 public View getView(int position, View convertView, ViewGroup parent)
			 {
				ViewHolder holder;
				
					if (convertView == null) 
					{
						holder = new ViewHolder();
						
							 if(getItemViewType(position)==0)
								 convertView = inflater.inflate(R.layout.menu_item, null);
							else
								convertView = inflater.inflate(R.layout.menu_item_selected, null);
						 
						holder.btn = (Button) convertView.findViewById(R.id.button);
						
						convertView.setTag(holder);
					} 
					else 
					{
						holder = (ViewHolder) convertView.getTag();
					}
					
						
						// The listener is replaced on every bind because a recycled button may
						// last have served another position.
						holder.btn.setOnClickListener(new OnClickListener_menu(position));
						holder.btn.setText(CommonOperation.getDisplayTypeString(categorylist.get(position)));

				return convertView;
			 }
		}
		
		class OnClickListener_translate implements android.view.View.OnClickListener 
		{ 
			String word;
		 @Override
		 public void onClick(View v) 
		 {
			 // The static flag stops a second dictionary dialog from opening while one exists.
			 if(!WebViewDialogFragment.bCreated)
			 {
				 WebViewDialogFragment dialogfragment= new WebViewDialogFragment();

				 // The setting defaults to "g"; only the exact value "y" picks the first
				 // dictionary page, and every other value picks the second.
				 if(MainActivity.settings.getString("saved_webdict","g").equals("y"))
					 {
						 dialogfragment.setData(word, "https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p="+word);
										dialogfragment.show(getActivity().getSupportFragmentManager(),
							 					"WebViewDialogFragment");
								 }
							
							
							 else
							 {

								 dialogfragment.setData(word, "https://zh.dict.naver.com/#/search?range=all&q="+word);
								 dialogfragment.show(getActivity().getSupportFragmentManager(),
							 					"WebViewDialogFragment");
								 
							 }

			 	
			 }
		 }  
		 public  OnClickListener_translate(String word)
		 {
			 this.word= word;
		 }
		}
		
		class OnClickListener_speak implements android.view.View.OnClickListener 
		{ 
			String word;
		 @Override
		 public void onClick(View v) 
		 {
			 	ConvertTextToSpeech(word);
			 
		 }  
		 public  OnClickListener_speak(String word)
		 {
			 this.word= word;
		 }
		}
		
		
		
		class OnClickListener_fav implements android.view.View.OnClickListener 
		{ 
		 WordInfo wordinfo;
		 public OnClickListener_fav(WordInfo wordinfo)
		 {
			 this.wordinfo= wordinfo;
		 }
		 
		 
		 
		 @Override
		 public void onClick(View v) 
		 {
			 // A bank entry counts as this word only when word, desc, type and extra are all
			 // equal, the same test getView uses for the icon.
			 boolean bhaveword= false;
			 for(int i=0;i<mywordlist.size();i++)
			 {
				 if(mywordlist.get(i).word.equals(wordinfo.word)
						 && mywordlist.get(i).desc.equals(wordinfo.desc)
						 && mywordlist.get(i).type.equals(wordinfo.type)
						 && mywordlist.get(i).extra.equals(wordinfo.extra))
				 {
					  bhaveword= true;
					 
				 }
				 
			 }
			 
			 if(bhaveword)
			 {
				 String allword= MainActivity.settings.getString("MyWordBank", "");
				 // Removes every stored copy of this exact four-field record, including its
				 // trailing separator, where it starts the bank or follows a separator, so the
				 // remaining text still splits into groups of four.
				 allword= CommonOperation.RemoveFromMyWordBank(allword, wordinfo.word+"●"+wordinfo.desc+"●"+wordinfo.type+"●"+wordinfo.extra+"●");
				 // commit writes synchronously, so updateMyWordBank right after reads the new
				 // string.
				 MainActivity.settings.edit().putString("MyWordBank", allword).commit();
				 
				 // Re-parsing the bank and notifying redraws rows so the heart icon reflects the
				 // change.
				 updateMyWordBank();
				 contentadapter.notifyDataSetChanged();
			 }
			 else
			 {
				 String allword= MainActivity.settings.getString("MyWordBank", "");
				 // The record is prepended with each field followed by "●", so the newest entry
				 // comes first; fields a, b, c, d give "a●b●c●d●" followed by the old bank.
				 allword= wordinfo.word+"●"+wordinfo.desc+"●"+wordinfo.type+"●"+wordinfo.extra+"●"+allword;
				 MainActivity.settings.edit().putString("MyWordBank", allword).commit();
				 
				 updateMyWordBank();
				 contentadapter.notifyDataSetChanged();
			 }
			 
		
		 }  
		
		}
	 
	/**
	 * Binds resultlist rows; every call reads the shared lists fresh, so notifyDataSetChanged
	 * after any change to them is enough to redraw.
	 */
	public class ContentViewAdapter extends BaseAdapter{
		String iconType;
		
		class ViewHolder 
		{
		    RelativeLayout relativelayoutA;
		    RelativeLayout relativelayoutB;
		    ImageView  posterA;
		    ImageView  posterB;
		    TextView tv_word;
		    TextView tv_type;
		    TextView tv_desc;
		    TextView tv_pronunciation;
		    TextView tvA4;
		    TextView  tvB0;
		    TextView  tvB1;
		    TextView  tvB2;
		    TextView tvB3;
		    TextView tvB4;
		    Button   btn_translate;
		    Button btn_speak;
		  Button   btn_fav;
		    TextView tv_section;
		}
		
		ContentViewAdapter()
        {
            super();
        }
		
		@Override
		public int getCount() 
		{
			 return resultlist.size();
			
		}
		
		@Override
		public Object getItem(int position) 
		{
			return position;
		}
		
		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			
			ViewHolder holder;
			
			if (convertView == null) 
			{  
				holder = new ViewHolder();
		
				LayoutInflater li = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
			
				convertView = li.inflate(R.layout.allwordbank_item, null);
				 
				holder.tv_word = (TextView) convertView.findViewById(R.id.tv_word);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
				holder.tv_pronunciation = (TextView) convertView.findViewById(R.id.tv_pronunication);
				holder.btn_translate = (Button) convertView.findViewById(R.id.btn_translate);
				holder.btn_speak = (Button) convertView.findViewById(R.id.btn_speak);
				
				
				holder.btn_fav = (Button) convertView.findViewById(R.id.btn_fav);
				
				
				convertView.setTag(holder);
			} 
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			
			
			
			// Each bind sets every text and listener, since a recycled row still carries the
			// values of the row it showed before.
			holder.tv_word.setText(resultlist.get(position).word);
			
			holder.tv_type.setText(CommonOperation.getDisplayTypeString(resultlist.get(position).type));
			holder.tv_desc.setText(resultlist.get(position).desc);
			// The pronunciation view is hidden for every row.
			holder.tv_pronunciation.setVisibility(View.GONE);
          
            holder.btn_translate.setOnClickListener(new OnClickListener_translate(resultlist.get(position).word));
            holder.btn_speak.setOnClickListener(new OnClickListener_speak(resultlist.get(position).word));
            
            holder.btn_fav.setOnClickListener(new OnClickListener_fav(resultlist.get(position)));
            
            // A linear scan of the bank per drawn row, using the same four-field equality as the
            // favourite listener.
            boolean bhaveword= false;
			 for(int i=0;i<mywordlist.size();i++)
			 {
				 if(mywordlist.get(i).word.equals(resultlist.get(position).word)
						 && mywordlist.get(i).desc.equals(resultlist.get(position).desc)
						 && mywordlist.get(i).type.equals(resultlist.get(position).type)
						 && mywordlist.get(i).extra.equals(resultlist.get(position).extra))
				 {
					  bhaveword= true;
					 
				 }
				 
			 }
            
            // Both branches set a background because a recycled button keeps the previous row's
            // icon otherwise.
            if(bhaveword)
            {
            	holder.btn_fav.setBackgroundResource(R.drawable.ic_love);
            }
            else
            {
            	holder.btn_fav.setBackgroundResource(R.drawable.ic_nolove);
            }
			
			return convertView;
		}
	}
	
	
	public class ClickListener_back implements android.view.View.OnClickListener {

		
		@Override
		public void onClick(View v) {
			menubar.setAdapter(null);
            listview.setAdapter(null);
			// The adapters are detached before the fragment is removed; the removal transaction is
			// committed asynchronously, and onDestroyView runs as part of it.
			getActivity().getSupportFragmentManager().beginTransaction().remove(AllWordBankFragment.this).commit();
		}
		
	}
}
