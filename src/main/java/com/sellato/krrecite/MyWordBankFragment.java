/*
 * Shows the user's word bank as a dialog list, where words can be added, edited, deleted, spoken,
 * looked up, mailed as a backup and imported from a file. Every change goes through one text
 * value, "MyWordBank" in MainActivity.settings, which holds records of four fields (word,
 * description, type, extra), each field ended by "●". Each handler edits that text and commits it,
 * then calls updateWordBank to rebuild wordnodelist and notifies the adapter. onCreateView wires
 * the buttons, loads the list, starts text-to-speech and attaches ContentViewAdapter, whose rows
 * read wordnodelist by position. The backup writes an HTML list and an importable text file to
 * external storage and mails both, and onActivityResult reads such a text file back in.
 */
package com.sellato.krrecite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.DialogFragment;
import android.text.Html;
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
import android.widget.Toast;

import com.sellato.krrecite.common.CommonOperation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Locale;

import ua.com.vassiliev.androidfilebrowser.FileBrowserActivity;

public class MyWordBankFragment extends DialogFragment
{
    View         mview;
    ListView     listview;
	public AdView mAdView;
    ContentViewAdapter adapter;

    LayoutInflater minflater;
    /**
     * Cleared and refilled by updateWordBank from the stored text. The adapter and every per-row
     * listener read it by position at the moment they run, so they always see the current
     * contents.
     */
    ArrayList<WordInfo> wordnodelist = new ArrayList<WordInfo>();
	TextToSpeech tts;
    /**
     * Static, so it is shared by all instances and can be read without a reference to the
     * fragment. It is true from onCreate until onDestroy.
     */
    static boolean bCreated = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        bCreated = true;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        bCreated = false;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        // The window feature has to be requested before the dialog's content is set up, so this
        // runs before anything else touches the window.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        minflater = inflater;
        mview = inflater.inflate(R.layout.mywordbankfragment, container, false);
		// SetupAD looks up its container inside mview, so it can only run after the inflate above.
		SetupAD();
        
        mview.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {

						// The fragment closes itself by removing itself in a new transaction
						// rather than by dismissing the dialog.
						getActivity().getSupportFragmentManager().beginTransaction()
						.remove(MyWordBankFragment.this).commit();
			}
		});

        mview.findViewById(R.id.btn_email).setOnClickListener(new ClickListener_sendbackupemail());
        
        // PaintThem
        mview.findViewById(R.id.btn_paint).setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Flips between 0 and 1, for example 0 → 1 → 0. Redrawing the rows lets getView
				// apply the matching transparency.
				bpainted++;
				bpainted = bpainted % 2;
				adapter.notifyDataSetChanged();
			}
		});

        SetupAddWordDialog();

        // Must fill wordnodelist before the adapter is attached below, because getCount reads its
        // size.
        updateWordBank();

        // Initialisation is asynchronous. Until this callback reports success with a usable Korean
        // voice, bttsinited stays false and ConvertTextToSpeech ignores speak taps. A rate of 0.8
        // is slower than the normal rate of 1.0.
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener()
		{
			@Override
			public void onInit(int status) 
			{
				if (status == TextToSpeech.SUCCESS) 
				{
					tts.setSpeechRate(0.8f);

					int result = tts.setLanguage(Locale.KOREA);

					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) 
					{
						Log.e("error", "This Language is not supported");
						bttsinited = false;
					} else 
					{
						bttsinited = true;
					}
				} else
				{
					Log.e("error", "Initilization Failed!");
				}

			}
		});

        listview = (ListView)mview.findViewById(R.id.listview);
		adapter = new ContentViewAdapter();
        listview.setAdapter(adapter);

        return mview;
    }
    
    
    /**
     * Installs the handler for the add button. That handler builds a fresh dialog on each tap,
     * offering manual entry, file import or cancel.
     */
    void SetupAddWordDialog()
    {
		// add word
		mview.findViewById(R.id.btn_add).setOnClickListener(new android.view.View.OnClickListener()
		{
			@Override
			public void onClick(View view) 
			{
				View dialogview = minflater.inflate(R.layout.addworddialog, null);
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
				builder.setView(dialogview);
				builder.setTitle("新增自訂單字");
				builder.setIcon(R.drawable.ic_launcher);

				final EditText et_name = (EditText)dialogview.findViewById(R.id.et_name);
				final EditText et_desc = (EditText)dialogview.findViewById(R.id.et_desc);
				builder.setPositiveButton("新增", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						String name = et_name.getText().toString();
						// "●" is the field separator in the stored text, so any typed "●" is
						// turned into "◎" to keep the record at exactly four fields. The empty
						// check comes after this replacement.
						name =  name.replace("●", "◎");
						String desc = et_desc.getText().toString();
						desc =  desc.replace("●", "◎");
						if(name.equals("") || desc.equals(""))
						{
							android.widget.Toast.makeText(getActivity(), "請輸入單字名稱與單字說明", Toast.LENGTH_SHORT).show();
							return;
						}

						String mybank = MainActivity.settings.getString("MyWordBank", "");
						String[] nodes = mybank.split("●",-1);

						boolean bExist = false;
						// With -1 the split keeps the trailing empty string. For example,
						// "a●b●自訂單字●●" gives five elements: the loop checks i=0 and stops at i=4
						// because 7<5 fails. An empty bank splits to [""], and the length>1 test
						// skips the loop. A duplicate needs both the word and the description to
						// match.
						for(int i=0;i+3<nodes.length && nodes.length > 1;i+=4)
						{
							if(name.equals(nodes[i]) && desc.equals(nodes[i+1]))
							{
								bExist = true;
								break;
							}
						}
						if(bExist == false)
						{
							// New records are put in front, so the newest word is listed first.
							// The type is always 自訂單字 and the extra field is empty.
							mybank = name + "●" + desc + "●自訂單字●●" + mybank;

							MainActivity.settings.edit().putString("MyWordBank", mybank).commit();
							android.widget.Toast.makeText(getActivity(), "已將單字" + name + "存入我的單字庫", Toast.LENGTH_SHORT).show();
							updateWordBank();
							adapter.notifyDataSetChanged();
						}
						else
						{
							// already exists
							android.widget.Toast.makeText(getActivity(), "單字" + name + "已存在我的單字庫", Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Opens a warning dialog, then a format note, then the file browser. Because
				// startActivityForResult is called on the fragment, the chosen path comes back to
				// this fragment's onActivityResult under REQUEST_CODE_PICK_FILE.
				builder.setNeutralButton("從檔案匯入", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

						builder.setIcon(R.drawable.ic_launcher);
						builder.setTitle("單字卡檔案匯入功能");
						builder.setMessage("單字卡檔案匯入功能 是一項進階功能，建議使用前請先備份單字庫。請確定是否仍要使用該功能?");
						builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());

								builder.setTitle("匯入格式說明");
								builder.setMessage("要匯入的單字卡檔案，其編碼格式需使用utf-8編碼格式，格式範例請參考郵件備份寄出後，郵件內的附件檔案");
								builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										android.widget.Toast.makeText(getActivity(), "請選擇要匯入的單字卡檔案", Toast.LENGTH_SHORT).show();

										Intent intent = new Intent("ua.com.vassiliev.androidfilebrowser.SELECT_FILE_ACTION", null, getActivity(), FileBrowserActivity.class);
										startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
									}
								});
								builder.show();
							}
						});

						builder.setNegativeButton("取消", null);
						builder.show();
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{

					}
				});

				builder.show();
			}
		});
    }

	/**
	 * Rebuilds the list from the stored text through CommonOperation.GetMyWordBank. Callers still
	 * have to call notifyDataSetChanged themselves. An empty result shows a toast, including when
	 * the dialog first opens.
	 */
	void updateWordBank()
	{

		String mybank = MainActivity.settings.getString("MyWordBank", "");
		wordnodelist.clear();
		wordnodelist.addAll(CommonOperation.GetMyWordBank(mybank));

		if(wordnodelist.size() == 0)
			android.widget.Toast.makeText(getActivity(), "我的單字庫目前沒有單字", Toast.LENGTH_LONG).show();


	}

	@Override
	public void onDestroyView() {

		// Stopping and then shutting down releases the speech engine when the view goes away. tts
		// is recreated in the next onCreateView.
		if (tts != null)
		{
			tts.stop();
			// Do not forget to Shutdown tts.
			tts.shutdown();
		}

		super.onDestroyView();
	}

	boolean bttsinited = false;

	/**
	 * QUEUE_FLUSH drops any speech still playing, so repeated taps restart the speech rather than
	 * queue up. Null or empty text is ignored.
	 */
	private void ConvertTextToSpeech(String text) 
	{

		if(!bttsinited)
			return;

		if (text == null || "".equals(text)) 
		{
			return;
		} else
		{
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
		}

	}
    
    /**
     * Binds one row per entry of wordnodelist. A row shows the word, its description and its
     * display type, has speak and look-up buttons, and opens a delete (or edit) dialog when
     * tapped.
     */
    public class ContentViewAdapter extends BaseAdapter 
    {
    	 class ViewHolder 
         {
    		 TextView tv_word;
    		 TextView tv_desc;
    		 TextView tv_type;
    		 TextView tv_hybrid;

    		 Button   btn_speak;
    		 Button   btn_translate;

    		 RelativeLayout relativelayoutA;
    		 TextView       tv_section;
    		 ImageView      posterA;

    		 RelativeLayout relativelayoutB;
    		 ImageView      posterB; 
         }

         @Override
         public int getCount()
         {
              return wordnodelist.size();
         }

         @Override
         public Object getItem(int index) 
         {
              // Returns the position itself, not the WordInfo. Callers that need the word read
              // wordnodelist directly.
              return index;
         }

         String iconType;
         @Override
         public long getItemId(int index)
         {
              return index;
         }
          
         @Override
         public View getView(int index, View cacheview, ViewGroup parent) 
         {
             ViewHolder holder;
             View mview;

             // Rows are recycled. A new row is inflated and its views cached in a ViewHolder tag
             // once, and later calls reuse that holder.
             if (cacheview == null) 
             {
                  holder = new ViewHolder();
                  LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                  mview = inflater.inflate(R.layout.mywordbankitem, null);
                  
                  holder.tv_word   =(TextView) mview.findViewById(R.id.tv_word);
                  holder.tv_desc    =(TextView) mview.findViewById(R.id.tv_desc);
                  holder.tv_type    =(TextView) mview.findViewById(R.id.tv_type);
                  holder.tv_hybrid  =(TextView) mview.findViewById(R.id.tv_hybrid);
                  
                  holder.btn_speak   = (Button) mview.findViewById(R.id.btn_speak);
                  holder.btn_translate  = (Button) mview.findViewById(R.id.btn_translate);
                  
                  mview.setTag(holder);

             } 
             else
             {
                  holder = (ViewHolder)cacheview.getTag();
                  mview = cacheview;
             }

             // When bpainted is 0 all three texts are fully opaque. When it is 1 the description
             // and type fade to alpha 0.1 while the word stays visible.
             if(bpainted == 0)
             {
            	 holder.tv_word.setAlpha(1.0f);
            	 holder.tv_desc.setAlpha(1.0f);
            	 holder.tv_type.setAlpha(1.0f);
             }
             else if(bpainted == 1)
             {
            	 holder.tv_word.setAlpha(1.0f);
            	 holder.tv_desc.setAlpha(0.1f);
            	 holder.tv_type.setAlpha(0.1f);
             }
             else
             {
            	 holder.tv_word.setAlpha(0.1f);
            	 holder.tv_desc.setAlpha(0.1f);
            	 holder.tv_type.setAlpha(0.1f);
             }
             holder.tv_word.setText(wordnodelist.get(index).word);
             holder.tv_desc.setText(wordnodelist.get(index).desc);
             holder.tv_type.setText(CommonOperation.getDisplayTypeString(wordnodelist.get(index).type));
             // Listeners are replaced on every bind, because a recycled row would otherwise keep
             // the position of the item it showed before.
             holder.btn_translate.setOnClickListener(new OnClickListener_translate(index));
             holder.btn_speak.setOnClickListener(new OnClickListener_speak(index));

			 final WordInfo _wordinfo = wordnodelist.get(index);
			 mview.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 // Only words of type 自訂單字 can be edited. Other types get a delete-only
					 // dialog.
					 if(_wordinfo.type.equals("自訂單字")) // modify / delete
					 {
						 android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
						 builder.setIcon(R.drawable.ic_launcher).setTitle("瘋狂背韓語")
								 .setMessage("已記住單字" + '"' + _wordinfo.word + '"' + "，進行刪除？")
								 .setPositiveButton("刪除", new DialogInterface.OnClickListener()
								 {
									 public void onClick(DialogInterface dialog, int id)
									 {
										 String mybank = MainActivity.settings.getString("MyWordBank", "");
										 // Removes every occurrence of the exact four-field text,
										 // including its trailing "●", that starts the bank or
										 // follows a "●", so a longer word with the same ending
										 // stays. The extra field is part of the match.
										 mybank = CommonOperation.RemoveFromMyWordBank(mybank, _wordinfo.word + "●" + _wordinfo.desc + "●" + _wordinfo.type + "●" + _wordinfo.extra + "●");
										 MainActivity.settings.edit().putString("MyWordBank", mybank).commit();

										 android.widget.Toast.makeText(getActivity(),"已刪除",Toast.LENGTH_SHORT).show();

										 updateWordBank();
										 adapter.notifyDataSetChanged();
									 }
								 }).setNeutralButton("修改", new DialogInterface.OnClickListener()
								 {
									 public void onClick(DialogInterface dialog, int id)
									 {
										 View dialogview = minflater.inflate(R.layout.addworddialog, null);
										 android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
										 builder.setView(dialogview);
										 builder.setTitle("修改自訂單字");
										 builder.setIcon(R.drawable.ic_launcher);

										 final EditText et_name = (EditText)dialogview.findViewById(R.id.et_name);
										 final EditText et_desc = (EditText)dialogview.findViewById(R.id.et_desc);
										 et_name.setText(_wordinfo.word);
										 et_desc.setText(_wordinfo.desc);
										 builder.setPositiveButton("修改", new DialogInterface.OnClickListener()
										 {
											 public void onClick(DialogInterface dialog, int id)
											 {
												 String name = et_name.getText().toString();
												 name =  name.replace("●", "◎");
												 String desc = et_desc.getText().toString();
												 desc =  desc.replace("●", "◎");
												 if(name.equals("") || desc.equals(""))
												 {
													 android.widget.Toast.makeText(getActivity(), "請輸入單字名稱與單字說明", Toast.LENGTH_SHORT).show();
													 return;
												 }

												 String mybank = MainActivity.settings.getString("MyWordBank", "");
												 String[] nodes = mybank.split("●",-1);

												 boolean bExist = false;
												 // Unlike adding, a clash here is judged by word
												 // alone. The record whose word and description equal
												 // the one being edited is exempt. For example,
												 // renaming "a" to "b" fails if any other record has
												 // word "b", whatever its description.
												 for(int i=0;i+3<nodes.length && nodes.length > 1;i+=4)
												 {
													 // the entry being edited does not count as a duplicate
													 if(name.equals(nodes[i])
															 && !(nodes[i].equals(_wordinfo.word) && nodes[i+1].equals(_wordinfo.desc)))
													 {
														 bExist = true;
														 break;
													 }
												 }
												 if(bExist == false)
												 {
													 // The old record is removed and the edited one put
													 // in front, so an edited word moves to the top of
													 // the list. Its type becomes 自訂單字 and its extra
													 // field becomes empty.
													 mybank = CommonOperation.RemoveFromMyWordBank(mybank, _wordinfo.word + "●" + _wordinfo.desc + "●" + _wordinfo.type + "●" + _wordinfo.extra + "●");
													 mybank = name + "●" + desc + "●自訂單字●●" + mybank;

													 MainActivity.settings.edit().putString("MyWordBank", mybank).commit();
													 android.widget.Toast.makeText(getActivity(), "已將單字" + name + "存入我的單字庫", Toast.LENGTH_SHORT).show();
													 updateWordBank();
													 adapter.notifyDataSetChanged();
												 }
												 else
												 {
													 // already exists
													 android.widget.Toast.makeText(getActivity(), "單字" + name + "已存在我的單字庫", Toast.LENGTH_SHORT).show();
												 }
											 }
										 });

										 builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
										 {
											 public void onClick(DialogInterface dialog, int id)
											 {

											 }
										 });

										 builder.show();
									 }
								 }).setNegativeButton("取消", new DialogInterface.OnClickListener()
								 {
									 public void onClick(DialogInterface dialog, int id)
									 {

									 }
								 }).show();
					 }
					 else
					 {
						 // delete only
						 android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
						 builder.setIcon(R.drawable.ic_launcher).setTitle("瘋狂背韓語")
								 .setMessage("已記住單字" + '"' + _wordinfo.word + '"' + "，進行刪除？")
								 .setPositiveButton("刪除", new DialogInterface.OnClickListener()
								 {
									 public void onClick(DialogInterface dialog, int id)
									 {
										 String mybank = MainActivity.settings.getString("MyWordBank", "");
										 mybank = CommonOperation.RemoveFromMyWordBank(mybank, _wordinfo.word + "●" + _wordinfo.desc + "●" + _wordinfo.type + "●" + _wordinfo.extra + "●");

										 MainActivity.settings.edit().putString("MyWordBank", mybank).commit();

										 android.widget.Toast.makeText(getActivity(),"已刪除",Toast.LENGTH_SHORT).show();

										 updateWordBank();
										 adapter.notifyDataSetChanged();
									 }
								 })
								 .setNegativeButton("取消", new DialogInterface.OnClickListener()
								 {
									 public void onClick(DialogInterface dialog, int id)
									 {

									 }
								 }).show();
					 }
				 }
			 });

			 return mview;
         }
    }

	/**
	 * Builds the HTML block for one word in the mailed list. The word appears in bold, and a Naver
	 * dictionary link uses the word both as its query and as its visible text.
	 */
	String buildWordInfoString(WordInfo winfo)
	{
		String emailcontent = "單字： <b>" + winfo.word + "</b><br>";
		emailcontent += "說明： " + winfo.desc + "<br>";
		emailcontent += "類別： " + winfo.type + "<br>";

		emailcontent += "網路字典： " + "<a href='https://zh.dict.naver.com/#/search?range=all&q=" + winfo.word + "'>https://zh.dict.naver.com/#/search?range=all&q=" + winfo.word + "</a>" + "<br>";

		return emailcontent;
	}

    /**
     * Puts the whole list into the message body as HTML and opens a send chooser. No files are
     * written.
     */
    void DoWriteEMAIL()
    {
    	String emailcontent = "<html><body><b>" + "我的單字庫資訊如下，共有 " + Integer.toString(wordnodelist.size()) + " 筆單字： " + "</b><br><br><br>";
         
    	for(int i=0;i<wordnodelist.size();i++)
    	{
    		emailcontent += buildWordInfoString(wordnodelist.get(i));
    		emailcontent += "<br><br><br>";
    	}
    	
    	emailcontent += "-----------------<br>By <a href='https://play.google.com/store/apps/details?id=com.sellato.krrecite'>瘋狂背韓語</a><br>";
    	emailcontent += "https://play.google.com/store/apps/details?id=com.sellato.krrecite<br>";
    	emailcontent += "</body></html>";
          
       Intent i = new Intent(Intent.ACTION_SEND);  
       i.setType("text/html");
       i.putExtra(Intent.EXTRA_SUBJECT,"瘋狂背韓語 - 我的單字庫");
       // Html.fromHtml turns the markup into styled text, so mail apps that take EXTRA_TEXT show
       // bold text and links instead of tags.
       i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailcontent));   
       startActivity(Intent.createChooser(i,"Email:"));

   }

	/**
	 * Makes the backup: a numbered HTML list for reading and a text file in the import format.
	 * Both are written to the root of external storage and attached to one message.
	 */
	void DoWriteEMAIL2()
	{
		// html file
		String emailcontent = "<html><meta charset=\"UTF-8\"><body>";

		for(int i=0;i<wordnodelist.size();i++)
		{
			emailcontent += "(" + Integer.toString(i+1) + ")<br>";
			emailcontent += buildWordInfoString(wordnodelist.get(i));
			emailcontent += "<br><br>";
		}

		emailcontent += "</body></html>";

		boolean bWritten = writeToFile(emailcontent, "WordList.html");

		// txt file
		emailcontent = "";
		for(int i=0;i<wordnodelist.size();i++)
		{
			emailcontent += buildCustomWordInfoString(wordnodelist.get(i));
		}

		// &= still runs the second write even if the first failed. bWritten ends true only when
		// both files were written.
		bWritten &= writeToFile(emailcontent, "FormattedList.txt");
		// A file that could not be written would be attached missing or stale, so nothing is sent.
		if(!bWritten)
		{
			android.widget.Toast.makeText(getActivity(), "單字庫備份檔案寫入失敗", Toast.LENGTH_SHORT).show();
			return;
		}

		Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);

		ArrayList<android.net.Uri> uris= new ArrayList<android.net.Uri>();
		// These paths must match those writeToFile builds from the same directory and file names.
		uris.add(android.net.Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/WordList.html")));
		uris.add(android.net.Uri.fromFile(new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/FormattedList.txt")));

		i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		emailcontent = "<html><meta charset=\"UTF-8\"><body><b>" + "我的單字庫，共有 " + Integer.toString(wordnodelist.size()) + " 筆單字，請見下列說明： " + "</b><br><br><br>";
		emailcontent += "(1) 供閱讀使用的單字庫檔案請見附件：<b>WordList.html</b><br><br>\r\n";
		emailcontent += "(2) 供匯入使用的單字庫檔案請見附件：<b>FormattedList.txt</b><br><br>\r\n";
		emailcontent += "-----------------<br>\r\nBy <a href='https://play.google.com/store/apps/details?id=com.sellato.krrecite'>瘋狂背韓語</a><br>";
		emailcontent += "https://play.google.com/store/apps/details?id=com.sellato.krrecite<br>";
		emailcontent += "</body></html>";

		i.setType("text/html");
		i.putExtra(Intent.EXTRA_SUBJECT,"瘋狂背韓語 - 我的單字庫");
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailcontent));
		startActivity(Intent.createChooser(i,"Email:"));

	}

	/**
	 * Writes in UTF-8, the encoding the import instructions ask for. An existing file with the
	 * same name is overwritten. Returns false when the file could not be written.
	 */
	private boolean writeToFile(String data, String filename)
	{
		try
		{
			File myFile = new File(android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + filename);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut, "UTF-8");
			myOutWriter.append(data);
			myOutWriter.close();
			fOut.close();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Produces one import line: word, description, type 自訂單字 and an empty extra field, ended by
	 * CRLF. Every word is exported as custom, so importing it back stores it as editable.
	 */
	String buildCustomWordInfoString(WordInfo winfo)
	{
		String emailcontent = winfo.word + "●" + winfo.desc + "●自訂單字●●\r\n";

		return emailcontent;
	}

    public class ClickListener_sendbackupemail implements View.OnClickListener
	{
		public void onClick(View arg0)
		{
			// With nothing to back up, no dialog or files are made.
			if(wordnodelist.size() == 0)
			{
				android.widget.Toast.makeText(getActivity(), "目前沒有單字收藏", Toast.LENGTH_SHORT).show();
				return;
			}

			android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
			builder.setTitle("瘋狂背韓語").setMessage("將我的單字庫以電子郵件寄送？ \n\n(可用於備份單字庫資料，以免因非預期因素導致單字庫資料遺失)");
			builder.setIcon(R.drawable.ic_launcher);
			
			builder.setPositiveButton("確定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					DoWriteEMAIL2();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{
					 
				}
			});
			
			builder.show();
		}
	}
    
    /**
     * Creates the banner in code and adds it to the adviewcontainer layout inside mview. The load
     * request is sent right away.
     */
    void SetupAD()
	{
		mAdView = new AdView(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		mAdView.setLayoutParams(params);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        
        // Make visible the banner ad        
        RelativeLayout mLayout = (RelativeLayout) mview.findViewById(R.id.adviewcontainer);
		mLayout.addView(mAdView);
         
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        
	}
    
    /**
     * 0 shows every text in a row fully. The paint button flips it, and getView maps the value to
     * alpha levels.
     */
    int bpainted = 0;
    
    class OnClickListener_translate implements View.OnClickListener
	{ 
		int pos;
		
		public OnClickListener_translate(int position) 
		{ 
			pos = position;
		} 

		/**
		 * Does nothing while WebViewDialogFragment reports bCreated. The saved_webdict setting "y"
		 * picks the Yahoo search, and any other value, including the default "g", picks Naver.
		 */
		public void onClick(View v) 
		{
			if (WebViewDialogFragment.bCreated) 
			{
				return;
			}
			
			WebViewDialogFragment newFragment = new WebViewDialogFragment();
			String sval = MainActivity.settings.getString("saved_webdict", "g");
			
			if ( sval.equals("y")) 
			{
				newFragment.setData(wordnodelist.get(pos).word,"https://tw.search.yahoo.com/search?fr=ush_dict&ei=utf-8&v=0&p=" + wordnodelist.get(pos).word);
				newFragment.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
			} else 
			{
				newFragment.setData(wordnodelist.get(pos).word,"https://zh.dict.naver.com/#/search?range=all&q=" + wordnodelist.get(pos).word);
				newFragment.show(getActivity().getSupportFragmentManager(), "WebViewDialogFragment");
			}
		}
	}
	
	class OnClickListener_speak implements View.OnClickListener
	{ 
		int pos;
		
		public OnClickListener_speak(int position) 
		{ 
			pos = position;
		} 

		public void onClick(View v) 
		{
			// Reads the word at click time, so the position refers to whatever entry is at that
			// index now.
			ConvertTextToSpeech(wordnodelist.get(pos).word);
		}
	}

	/**
	 * Request codes let onActivityResult tell apart results from the file browser. Only
	 * REQUEST_CODE_PICK_FILE leads to an import.
	 */
	private final int REQUEST_CODE_PICK_DIR = 1;
	private final int REQUEST_CODE_PICK_FILE = 2;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICK_DIR) {
			if (resultCode == Activity.RESULT_OK) {
				String newDir = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.directoryPathRet");
				Toast.makeText(getActivity(), "Received DIRECTORY path from file browser:\n"+newDir, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(getActivity(), "Received NO result from file browser", Toast.LENGTH_LONG).show();
			}
		}
		if (requestCode == REQUEST_CODE_PICK_FILE) {
			if (resultCode == Activity.RESULT_OK) {
				String newFile = data.getStringExtra("ua.com.vassiliev.androidfilebrowser.filePathRet");

				File file = new File(newFile);

				StringBuilder text = new StringBuilder();
				try {
					// readLine drops line breaks, so the CRLF-separated records of an exported
					// file join into one run of "●"-ended fields.
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line;
					while ((line = br.readLine()) != null)
					{
						text.append(line);
					}
					br.close();

					int symbolcount = 0;
					for(int i=0;i<text.toString().length();i++)
					{
						if(text.toString().charAt(i) == '●')
							symbolcount++;
					}

					// Each record ends in exactly four "●", so the count must be a non-zero
					// multiple of 4. For example, two records give 8 and pass, while a truncated
					// one giving 7 is rejected.
					if(symbolcount == 0 || (symbolcount % 4) != 0)
					{
						android.widget.Toast.makeText(getActivity(), "匯入格式錯誤", Toast.LENGTH_SHORT).show();
						return;
					}


					String[] nodes = text.toString().split("●",-1);
					String mybank = MainActivity.settings.getString("MyWordBank", "");

					// Only the word and description are taken from the file. The stored type is
					// always 自訂單字 and the extra field empty. Each record is put in front, so the
					// file's last record ends up first. Records repeated within the file are
					// skipped too, because mybank grows inside the loop.
					for(int i=0;i+3<nodes.length && nodes.length > 1;i+=4)
					{
						// An existing identical custom record is skipped. The match covers word,
						// description, type and an empty extra field, from the start of a field.
						if(("●"+mybank).contains("●"+nodes[i]+"●"+nodes[i+1]+"●"+"自訂單字"+"●●"))
							continue;

						mybank = nodes[i] + "●" + nodes[i+1] + "●自訂單字●●" + mybank;
					}

					MainActivity.settings.edit().putString("MyWordBank", mybank).commit();
					updateWordBank();
					adapter.notifyDataSetChanged();

					android.widget.Toast.makeText(getActivity(), "匯入作業完成", Toast.LENGTH_SHORT).show();
				}
				catch (IOException e)
				{
					android.widget.Toast.makeText(getActivity(), "無法讀取匯入檔案", Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Passes every request code on to the base class, including those handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
