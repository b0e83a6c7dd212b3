/*
 * Runs a chat-style screen that shows messages as MessageView rows, each drawn for a user id and
 * font size read from the default shared preferences. Typed text goes through MessageListAdapter
 * and scrolls the list to its end. So do test strings, which are fetched over HTTP and parsed from
 * XML on a background thread, then posted to the UI thread. Preferences are read only once the
 * MessagePlay service reports a connection, and again whenever the settings screen returns,
 * because loading them also asks the session to prepare the font for the user id. A second back
 * press within two seconds closes the screen.
 */
package com.welrito.messageplay.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.welrito.messageplay.MessagePlayManagerGlobal;
import com.welrito.messageplay.MessageView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MessageListActivity extends Activity {

	public static final String TAG = "MessagePlay";
	
    /**
     * User id and text size applied to messages; they keep these starting values until loadPref
     * first runs after the service connects.
     */
    private String mUserId = "default";
    private int mFontSize = 10;
    
    private EditText mEditText;
    private Button mSendButton;
    private MessageListAdapter mMessageListAdapter;
    private ListView mMessageList;
    /**
     * Created on the first back press, then reused so the time of the previous press survives
     * between presses.
     */
    private BackPressCloseHandler mCloseHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_message_list);
        
        // get views        
        mEditText = findViewById(R.id.edit_text);
        mSendButton = findViewById(R.id.send_button);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendNewMessage();
            }
        });

        mMessageList = findViewById(R.id.message_list);
        mMessageListAdapter = new MessageListAdapter(this);
        mMessageList.setAdapter(mMessageListAdapter);
        
        // set service connection observer
        MessagePlayManagerGlobal.setOnMessagePlayServiceListener(new MessagePlayManagerGlobal.OnMessagePlayServiceListener() {
            // loadPref calls into the session, so it is deferred until the service reports a
            // connection; this listener is registered before initialize is called.
            @Override
            public void serviceConnected() {
                // now font preparation can be done
                loadPref();
            }

            @Override
            public void serviceDisconnected() {
            }
        });
        
        // initialize MessagePlay system
        MessagePlayManagerGlobal.initialize(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the whole process, not just this activity, once the screen is destroyed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.message_list_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case R.id.action_update_font: {
                try {
                    // Asks the session to reload the font for the current user id; a
                    // RemoteException is only printed.
                    MessagePlayManagerGlobal.getMessagePlaySession().reloadFont(mUserId);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.action_test_messages: {
                displayTestMessages();
                break;
            }
            case R.id.action_clear_screen: {
                // After clearing, refreshMessageList scrolls to position 0 of the now empty list.
                mMessageListAdapter.clear();
                refreshMessageList();
                break;
            }
            case R.id.action_settings: {
                //start preference activity
                Intent i = new Intent();
                i.setClass(this, PrefsActivity.class);
                // Request code 0 is not checked; onActivityResult reloads preferences for any
                // returning result.
                startActivityForResult(i, 0);
                break;
            }
            default: {
                consumed = super.onOptionsItemSelected(item);
                break;
            }
        }
        return consumed;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reruns loadPref whatever the request or result code, so settings edits apply to rows
        // bound from now on; rows already on screen pick up a new size only when rebound.
        loadPref();
    }
    
    private void loadPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        mUserId = prefs.getString(PrefsActivity.KEY_PREF_USER_ID, "default");
        try {
            // Needs a connected session, which is why loadPref is only called from the connection
            // callback and onActivityResult; a RemoteException is printed and the font size is
            // still read.
            MessagePlayManagerGlobal.getMessagePlaySession().prepareFont(mUserId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The default "10" gives size 10, and so does a stored size that isn't a decimal integer,
        // such as an emptied field.
        try {
            mFontSize = Integer.parseInt(prefs.getString(PrefsActivity.KEY_PREF_FONT_SIZE, "10"));
        } catch (NumberFormatException e) {
            mFontSize = 10;
        }
    }
    
    private void displayTestMessages() {
        // Network fetch and parsing run on AsyncTask's shared executor, off the UI thread; results
        // reach the adapter only through addMessages, which posts to the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                List<String> messages = null;
                try {
                    URL u = new URL("http://fonts.example/test/font_test.xml");
                    DataInputStream stream = new DataInputStream(u.openStream());
                    try {
                        messages = parseTestMessages(stream);
                    } finally {
                        // Closes the stream whether parsing succeeds or throws; any exception then
                        // lands in the catches below and leaves messages null.
                        stream.close();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // nothing to show when loading or parsing failed
                if (messages != null) {
                    addMessages(messages);
                }
            }
        });
    }
    
    protected List<String> parseTestMessages(InputStream stream) throws XmlPullParserException,IOException
    {
        List<String> messages = new ArrayList<String>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser detect the encoding from the stream itself.
        parser.setInput(stream, null);
        
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT){
            String name=null;
            switch (eventType){
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    // Collects the data attribute of every glyph-test start tag, matched
                    // case-insensitively, in document order; a tag without that attribute adds
                    // null. Two such elements yield a two-item list, and a document with none
                    // yields an empty list, not null.
                    if ("glyph-test".equalsIgnoreCase(name)) {
                        String data = parser.getAttributeValue(null, "data");
                        messages.add(data);
                    }
                    break;
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    break;
            }
            eventType = parser.next();
        }
        return messages;
    }
    
    private void sendNewMessage() {
        // Empty input is ignored; otherwise the text is added under the current user id, the list
        // scrolls to the end and the field is cleared.
        if (mEditText.getText().length() != 0) {
                mMessageListAdapter.addMessage(mEditText.getText().toString(), mUserId);
                refreshMessageList();
                mEditText.setText("");
        }
    }
    
    private void refreshMessageList() {
        // Posted to the UI thread so callers on other threads can use it too; getCount() targets
        // the slot just after the last message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageList.smoothScrollToPosition(mMessageListAdapter.getCount());                
            }
        });
    }
    
    private void addMessages(List<String> messages) {
        // Copies the user id when the fetch finishes, so the messages keep that id even if
        // loadPref changes mUserId before the posted task runs.
        final String userId = mUserId;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMessageListAdapter.addMessages(messages, userId);
                mMessageList.smoothScrollToPosition(mMessageListAdapter.getCount());
            }
        });
    }
    
    /**
     * One list entry: the text (mWhat) and the user id it is drawn for (mWho).
     */
    private static class Message {
        String mWhat;
        String mWho;
        public Message(String what, String who) {
            mWhat = what;
            mWho = who;
        }
    }
    
    /**
     * Holds messages in insertion order and binds them to MessageView rows; each change calls
     * notifyDataSetChanged, and the callers in this activity reach it from the UI thread.
     */
    private class MessageListAdapter extends BaseAdapter {
        private final List<Message> mMessages = new ArrayList<Message>();
        private final Context mContext;
        
        public MessageListAdapter(Context context) {
            mContext = context;
        }
        
        public void addMessages(List<String> messages) {
            addMessages(messages, "default");
        }
        
        public void addMessages(List<String> messages, String userId) {
            for (String msg : messages) {
                mMessages.add(new Message(msg, userId));
            }
            notifyDataSetChanged();
        }
        
        public void addMessage(String message, String userId) {
            mMessages.add(new Message(message, userId));
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageView mv = null;
            // New rows get wrap-content layout and a max width equal to the list's width at
            // creation; recycled rows keep the width set when they were made. Text size is set on
            // every bind, so the current mFontSize also reaches reused rows.
            if (convertView == null) {
                mv = new MessageView(mContext);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
                mv.setLayoutParams(lp);
                mv.setMaxWidth(mMessageList.getWidth());            
            } else {
                mv = (MessageView)convertView;
            }
            Message m = mMessages.get(position);
            mv.setTextSize(mFontSize);
            mv.setText(m.mWhat, m.mWho);
            return mv;
        }
        
        public void clear() {
            mMessages.clear();
            notifyDataSetChanged();
        }
        
    }

    /**
     * Two-press exit guard: a press more than 2000 ms after the recorded one only shows a toast
     * and records the time, while a press within 2000 ms finishes the activity. A press at t=5000
     * shows the toast, one at t=6500 exits, but one at t=7500 would show the toast again.
     */
    public static class BackPressCloseHandler {
        private final Activity activity;
        private long backKeyPressedTime = 0;
        private Toast toast;
 
        public BackPressCloseHandler(Activity context) {
            this.activity = context;
        }
 
        public void onBackPressed() {
            // backKeyPressedTime starts at 0, so the first press always takes this branch and
            // creates the toast that the exit branch later cancels.
            if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
                backKeyPressedTime = System.currentTimeMillis();
                showGuide();
                return;
            }
            if (System.currentTimeMillis() <= backKeyPressedTime + 2000) {
                activity.finish();
                toast.cancel();
            }
        }
 
        public void showGuide() {
            toast = Toast.makeText(activity, "'뒤로'버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }   
    
    @Override  
    public void onBackPressed() {  
        // Created lazily and kept, so the time of the previous press is remembered.
        if(mCloseHandler == null ){  
        	mCloseHandler = new BackPressCloseHandler(this);
        }  
        mCloseHandler.onBackPressed();  
    }  
}
