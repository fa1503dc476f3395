/*
 * A text field that forwards the user's typing and key presses to
 * GameActivity.androidInputKeyEvent. A static field holds one view for each context. The text
 * watcher only reports changes after bindListener attaches it, and removeListener detaches it
 * again. Showing and hiding the soft keyboard go through the system input method service.
 */
package com.dallerel.xqgelib;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.gameone.turborushracing.GameActivity;

public class XQGEEditText extends EditText
{
	private Context mContext=null;
	/**
	 * Shared by every getInstance call, and replaced whenever a different context asks.
	 */
	private static XQGEEditText instance=null;
	
	/**
	 * Later calls with the same context return the same view; another context, such as a
	 * recreated activity, gets a new view bound to it.
	 */
	public static XQGEEditText getInstance(Context context)
	{
		if(instance==null || instance.mContext!=context)
			instance=new XQGEEditText(context);
		
		return instance;
	}
	
    public XQGEEditText(Context context) 
    {
    	super(context);
		mContext = context;
    	// Built here but not attached, so no changes are reported until bindListener runs.
    	myTextWatcher = new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) 
			{
				Log.d("edit","afterTextChanged");
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) 
			{
				Log.d("edit","beforeTextChanged:"+s+"-"+start+"-"+count+"-"+after);
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) 
			{
				Log.d("edit","onTextChanged:"+s+"--"+start+"-"+before+"-"+count);
				// The watcher sends the whole current text on every change, not just the inserted
				// characters. Typing "A" then "b" sends "a", then "ab".
				String inputStr = s.toString();
				GameActivity.androidInputKeyEvent(inputStr.toLowerCase());
			}
    		
    	};

    }
    
    public void closeIMEKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindowToken(), 0);
        Log.d("edit","closeIMEKeyboard");
    }
    
    public void openIMEKeyboard()
    {
    	// Focus comes first so that showSoftInput has this view to direct input to.
    	this.requestFocus();
      InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
      Log.d("edit","openIMEKeyboard");
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		// Back sends "\n\r" and Enter sends "\n\n". Both keys still reach the default EditText
		// handling below.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
 			Log.d("edit", "onKeyDown requestFocus");
			GameActivity.androidInputKeyEvent("\n\r");
		}
		if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
		{
			System.out.println("\ufffd\u04b5\ufffd\ufffd\u02fb\u0633\ufffd");
			GameActivity.androidInputKeyEvent("\n\n");
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
    /**
     * removeListener must pass this same object to detach it.
     */
    private TextWatcher myTextWatcher=null;	
    public void bindListener()
    {
    	addTextChangedListener(myTextWatcher);
    }
    
    public void removeListener()
    {
    	removeTextChangedListener(myTextWatcher);
    }
}
