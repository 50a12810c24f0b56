package com.sap.mp.cordova.plugins.authProxy;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lazily created singleton that serialises Basic auth prompts for each host and realm.
 */
public class BasicAuthDialogManager {

	private static BasicAuthDialogManager _instance;
	
	// We only want to have one basic auth dialog active at a time.
	// This avoids multiple basic auth dialogs showing up at the same time,
	// since successive calls to basic auth quickly (i.e. upon app start up,
	// with multiple OData requests) is a very common scenario in
	// applications.
	// The purpose here is to allow multiple concurrent callers of
	// this method to wait on the RESULT of the SAME basic auth dialog,
	// since multiple OData requests will hit this method at the same basic auth URL.
	// Note the difference between waiting on the result of a call,
	// and simply calling this method concurrently and having a different basic
	// auth dialog show up for each such call.
	// Therefore, in this method we remembered who started the call first,
	// recorded all the concurrent callers, and all wait for the first caller
	// to get the result of the dialog, then when it is done, they all have its result.
	// 
	private ConcurrentHashMap <String, String[]> _hostRealmCreds = new ConcurrentHashMap <String, String[]>();

	/**
	 * Counts the threads that still need the result for each host:realm key; the entry is removed
	 * when the count reaches zero.
	 */
	private ConcurrentHashMap<String, Integer> _hostRealmNumWaiting = new ConcurrentHashMap <String, Integer>();
	
	/**
	 * Shared monitor used to wake waiters once any dialog finishes; each waiter then checks its
	 * own key again.
	 */
	private Object _notifyObject = new Object();
	
	/**
	 * Marks a cancelled dialog, because ConcurrentHashMap cannot store null values.
	 */
	private final String [] _nullResult = new String[]{"null"}; 
	
    private BasicAuthDialogManager () { }
	
	/**
	 * This check-then-create is not synchronised.
	 */
	static BasicAuthDialogManager getInstance() {
		if (_instance == null) {
			_instance = new BasicAuthDialogManager();
		}
		return _instance;
	}

	/**
	 * Compare-and-replace retry loop. Returns the count after the change, e.g. 2 with modifyBy -1
	 * gives 1.
	 */
	private int modifyNumWaiting (String hostRealm, int modifyBy) {
        // occasionally there are multiple threads that attempt to change the number
        //  of waiting threads for a given hostrealm.  This loops until it successfully
        //  increments or decrements the number of waiting threads for a hostrealm
        int waiting = _hostRealmNumWaiting.get(hostRealm);
        while (! _hostRealmNumWaiting.replace(hostRealm, new Integer(waiting), new Integer(waiting+modifyBy))) {
            waiting = _hostRealmNumWaiting.get(hostRealm);
        }
        
        return waiting+modifyBy;
    }
    
	 public String[] getBasicAuthCredentials(String host, String realm, final String prepopulateUsername, final String prepopulatePassword) {
	        String [] result = null;
	        boolean calledFirst = false;

	        String hostRealm = host + ":" + realm;

	        // The counter at 1 indicates we are creating a basic auth dialog.  Other concurrent
	        // threads will have number of threads waiting + 1.  The first thread to add the
	        // hostRealm to hostRealmNumWaiting will get the null back from putIfAbsent,
	        // and that means that that thread will be the one to do the actual calling of the
	        // basic auth dialog
	        synchronized (_notifyObject) {
	        if (_hostRealmNumWaiting.putIfAbsent(hostRealm, 1) == null) {
	            // Only this thread shows the dialog; the others block until its result is stored.
	            calledFirst = true;
	        }
	        else {
	            // this is not the first time for this host and realm, so we'll have to wait for
	            // the basic auth dialog to return
	            modifyNumWaiting(hostRealm, 1);

	            // wait for the for the thread that created the hostrealm to tell us when the basic
	            // auth callback is finished.
	            while (!_hostRealmCreds.containsKey(hostRealm)) {
	                try {
	                    synchronized (_notifyObject) {
	                        _notifyObject.wait();
	                    }
	                }
	                catch (InterruptedException e){
	                    AuthProxy.clientLogger.logError("InterruptedException while waiting for basic auth credentials");
	                }
	            }
	            result = _hostRealmCreds.get(hostRealm);
	            int waiting = modifyNumWaiting(hostRealm, -1);
	            
	            // the last thread to get the credentials should remove it
	            if (waiting == 0) {
	                _hostRealmNumWaiting.remove(hostRealm);
	                _hostRealmCreds.remove(hostRealm);
	            }
	        }
	        }

	        // this is the first thread to enter this method with this host/realm,
	        // so we have to make the call to the basic auth dialog and notify
	        // all the waiting threads of the result 
	        if (calledFirst) {
	            // Blocks this thread until the user answers on the UI thread.
	            result = showBasicAuthDialog(host, realm, prepopulateUsername, prepopulatePassword);
	            
	            if (result == null) {
	                result = _nullResult;  // there is no null in concurrent hash map so just pretend it's some other string
	            }

	            // The result is stored before notifyAll so that woken waiters find the key.
	            _hostRealmCreds.put(hostRealm, result);
	            
	            synchronized(_notifyObject) {
	                _notifyObject.notifyAll();
	            int waiting = modifyNumWaiting(hostRealm, -1);
	            
	            // if no other thread is waiting remove the credentials
	            // to avoid an ever-growing list of hostrealm/credentials
	            if (waiting == 0 ) {
	                _hostRealmNumWaiting.remove(hostRealm);
	                _hostRealmCreds.remove(hostRealm);
	            }
	            }
	        }

        // Turns the sentinel back into null for callers.
        if (result.length == 1 && result[0].equals("null")) {
            result = null;
        }
	        
	        return result;
	    }

	 /**
	  * Must not be called on the UI thread, because it waits for a dialog that runs there.
	  */
	 private String[] showBasicAuthDialog(final String host, final String realm, final String prepopulateUsername, final String prepopulatePassword) {
        final List <String[]> credentials = new LinkedList<String[]>();
        
        AuthProxy.getCordovaInterface().getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
            // Held in an array so the anonymous listeners can change it; it is also used as their
            // lock.
            final boolean[] showingPlaceholderPW = {false};
            
            final LinearLayout topLayout = new LinearLayout(AuthProxy.getCordovaInterface().getActivity());
            final float SCALE = AuthProxy.getCordovaActivity().getResources().getDisplayMetrics().density;
            // Converts 10dp into pixels, rounding to nearest; at density 2.0 this gives 20.
            int padding = (int)(10.0f * SCALE + 0.5f);
            topLayout.setPadding(padding, topLayout.getPaddingTop(), padding, topLayout.getPaddingBottom()); 
            topLayout.setOrientation(LinearLayout.VERTICAL);
            topLayout.setMinimumWidth(600);
            LinearLayout.LayoutParams fullWidthParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                                                        LinearLayout.LayoutParams.MATCH_PARENT);
            topLayout.setLayoutParams(fullWidthParams);
            
            TextView message = new TextView(AuthProxy.getCordovaInterface().getActivity());
            String basic_auth_message = AuthProxy.getCordovaInterface().getActivity().getString(R.string.basic_auth_message);
            message.setText(String.format(basic_auth_message, host));
            topLayout.addView(message);

            final EditText userNameEdit = new EditText(AuthProxy.getCordovaInterface().getActivity());
            userNameEdit.setHint(AuthProxy.getCordovaInterface().getActivity().getString(R.string.username));
            if (prepopulateUsername != null) {
                userNameEdit.setText(prepopulateUsername);
            }
            topLayout.addView(userNameEdit);
            
            final EditText passcodeEdit = new EditText(AuthProxy.getCordovaInterface().getActivity());
            passcodeEdit.setHint(AuthProxy.getCordovaInterface().getActivity().getString(R.string.password));
            passcodeEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // The prepopulated PW should not be shown in the widget, so a placeholder "notTheRealPW"
            // is put in the password box instead. If that string is still in the password box when
            // they log in, it's interpreted as "it means the original PW".

            if (prepopulatePassword != null) {
                showingPlaceholderPW[0] = true;
                passcodeEdit.setText("notTheRealPW");
                passcodeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        synchronized(showingPlaceholderPW) {
                            if(hasFocus && showingPlaceholderPW[0]) {
                               passcodeEdit.setText("");
                               showingPlaceholderPW[0] = false;
                           }
                        }
                    };
                });
            }
            topLayout.addView(passcodeEdit);
            
            String authenticationRequired = AuthProxy.getCordovaInterface().getActivity().getString(R.string.authentication_required);
            String log_in = AuthProxy.getCordovaInterface().getActivity().getString(R.string.log_in);
            String cancel = AuthProxy.getCordovaInterface().getActivity().getString(R.string.cancel);
            
            AlertDialog.Builder authDialog = new AlertDialog.Builder(AuthProxy.getCordovaInterface().getActivity())
                .setTitle(authenticationRequired).setView(topLayout).setCancelable(false).setPositiveButton(log_in,
                        new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        
                         String[] creds = {userNameEdit.getText().toString(), passcodeEdit.getText().toString()};
                         synchronized (showingPlaceholderPW) {
                             // if they clicked login and there was still the placeholder pw in the field, pass
                             // back the original pw
                             if (showingPlaceholderPW[0]) {
                                 creds[1] = prepopulatePassword;
                             }
                         }
                     
                         credentials.add(creds);
                         dialog.dismiss();
                         synchronized (credentials){
                             credentials.notifyAll();
                         }
                }
              }).setNegativeButton(cancel, new DialogInterface.OnClickListener() 
                   {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // A null entry reports cancellation to the waiting caller.
                            credentials.add(null);
                                    dialog.dismiss();
                                    synchronized(credentials) {
                                        credentials.notifyAll();
                                    }
                          }
                   });

            // If the activity is finishing, no dialog is shown and a null entry reports
            // cancellation to the waiting caller.
            if (!AuthProxy.getCordovaActivity().isFinishing()) {
                authDialog.show();
            }
            else {
                synchronized(credentials) {
                    credentials.add(null);
                    credentials.notifyAll();
                }
            }
        } // run()
        }); // inner runnable

        synchronized(credentials) {
            // Waits until one of the buttons adds an entry.
            while (credentials.size() == 0 )  {
                try {
                    credentials.wait();
                }
                catch (InterruptedException e) {
                    AuthProxy.clientLogger.logDebug("InterruptedException while waiting for basic auth dialog: " + e.getLocalizedMessage());
                }
            }
        }
        
        
        return credentials.get(0);
    }
}
