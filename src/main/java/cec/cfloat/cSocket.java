/*
 * Talks to a gateway over TCP port 1336 for three screens: setup, reconfigure and a settings
 * option. One initWithAppData overload stores the message and the delegate for that screen.
 * initNetworkCommunication then pings currentSystemGwIP once a second for up to ten seconds and
 * opens the socket in the background. startSendToMCU writes the stored message on that shared
 * socket, reads one reply line, and reports success or "NOK" back. The callback target is chosen
 * from type and appData.currentMainScreen, so the delegate that was stored has to match those
 * values. closeSockets ends the exchange.
 */
package cec.cfloat;

import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

import pt.cec.guinchofw.GuinchoKit;

class cSocket {
	AppData appData;
	gSetup setupDelegate;
	gReconfigureScreen reconfigureDelegate;
	gSettingsOptionScreen settingsOptionDelegate;
	/**
	 * Set to true when onFinish runs, whether a ping succeeded or the timer ran out; a ping reply
	 * that arrives later sees it and does not open a second socket.
	 */
	Boolean pingOK = false;

	/**
	 * Not assigned in this class; it selects the mini-AP or gateway address and the callbacks, and
	 * is 0 until set.
	 */
	int type;
	GuinchoKit guinchoKit;
	CountDownTimer timerPing = null;
	String message;
	BufferedReader reader;

	Socket socket;
	String readSentence; 
	
	/**
	 * Boxed and null until a successful reply sets it to false.
	 */
	Boolean waitingForConnectingToWifi;

	//Ecrã de Setup
	void initWithAppData(AppData _appData, String _message, gSetup _setupDelegate){

		appData = _appData;
		setupDelegate = _setupDelegate;
		message = _message; 
		
	}

	//Ecrã de option
	void initWithAppData(AppData _appData, String _message, gSettingsOptionScreen _settingsOptionDelegate){

		appData = _appData;
		settingsOptionDelegate = _settingsOptionDelegate;
		message = _message; 
		
	}

	//Ecrã de Reconfigure
	void initWithAppData(AppData _appData, String _message, gReconfigureScreen _reconfigureDelegate){

		appData = _appData;
		reconfigureDelegate = _reconfigureDelegate;
		message = _message; 

	}

	/**
	 * Replaces the text that the next startSendToMCU writes.
	 */
	void setMessage(String str){
		
		message = str;
	}
	
	/**
	 * Runs the system ping binary once against currentSystemGwIP and blocks until it exits; exit
	 * code 0 gives true, and an IO error or an interrupt gives false.
	 */
	private boolean simplePing(){
		
		Runtime runtime = Runtime.getRuntime();
		try
		{
			Process  mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 "+appData.currentSystemGwIP);
			int mExitValue = mIpAddrProcess.waitFor();
			mIpAddrProcess.destroy();
			if(mExitValue==0){
				return true;
			}else{
				return false;
			}
		}
		catch (IOException e) {
			Log.d("MYTAG", "ping exception ->"+e);
		}
		catch (InterruptedException e) {
			Log.d("MYTAG", "ping exception ->"+e);
		}
		return false;
	}

	void initNetworkCommunication(){

		// Ticks every 1000 ms for 10000 ms, starting one ping thread per tick; if no ping
		// succeeds, onFinish still runs at the end and the socket is tried anyway.
		timerPing = new CountDownTimer(10000, 1000) {

			public void onTick(long millisUntilFinished) {

				// the ping waits for its answer off the UI thread
				new Thread(new Runnable() {
					public void run() {
						if(simplePing()){
							// Posts to the main looper so that cancel and onFinish run on the
							// thread that handles the timer's callbacks.
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								public void run() {
									if(pingOK==false){
										timerPing.cancel();
										timerPing.onFinish();
									}
								}
							});
						}
					}
				}).start();
			}

			public void onFinish() {

				pingOK = true;

				// The Socket constructor connects, which blocks, so it runs on an AsyncTask
				// worker.
				new initNetworkCommunicationSocket().execute("socket");


			}
		}.start();
	}

	private class initNetworkCommunicationSocket extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {}

		/**
		 * Delegate methods called here run on the AsyncTask worker thread, not the UI thread.
		 */
		protected String doInBackground(String...args) {

			try {

				Log.d("MYTAG", "init "+ "1234");
				
				//Comando Escrito pelo User
				reader = new BufferedReader(new InputStreamReader(System.in));

				//Abrir o Socket
				switch (type) {
				case AppData.SOCKET_CONNECT_MINI_AP:
					socket = new Socket(appData.gatewayAccessPointIP, 1336);
					break;
				case AppData.SOCKET_CONNECT_GW:
					socket = new Socket(appData.currentSystemGwIP, 1336);
					break;
				default:
					break;
				}

				// A type that matches neither case leaves socket as it was; if it is null this
				// check throws and the catch below reports the failure.
				if(!socket.isConnected()){
					
					Log.d("MYTAG", "-----------> NOK " + type);

					switch (type) {
					case AppData.SOCKET_CONNECT_MINI_AP:
						setupDelegate.stopSendInitToGw();
						break;
					case AppData.SOCKET_CONNECT_GW:
						settingsOptionDelegate.stopSendInitToGw();
						break;
					default:
						break;
					}
				}else{
					Log.d("MYTAG", "-----------> OK " + type);
					switch (type) {
					case AppData.SOCKET_CONNECT_MINI_AP:
						// On the mini-AP path only the reconfigure or setup screen is told; any
						// other current screen gets no callback.
						if(appData.currentMainScreen==AppData.RECONFIGURE_SCREEN)
							reconfigureDelegate.startSendInitToGw();
						else if(appData.currentMainScreen==AppData.SETUP)
							setupDelegate.startSendInitToGw();
						break;
					case AppData.SOCKET_CONNECT_GW:
						settingsOptionDelegate.startSendInitToGw();
						break;
					default:
						break;
					}
				}
			}
			catch(Exception e){
				// A refused or unreachable connection lands here: the gateway type ends the option
				// screen's timer, and the mini-AP type reports "NOK" to the reconfigure or setup
				// screen.
				Log.d("MYTAG", "1 Not Connected to socket ");
				if(type!=AppData.SOCKET_CONNECT_MINI_AP)
					settingsOptionDelegate.finishedTimer();
				else if(appData.currentMainScreen==AppData.RECONFIGURE_SCREEN)
					reconfigureDelegate.didFinishedToSendMessage(false, "NOK");
				else
					setupDelegate.didFinishedToSendMessage(false, "NOK");
				return null;

			}
			return "";

		}
		@Override
		protected void onPostExecute(String result) {	}
		@Override
		protected void onProgressUpdate(Void... values) {}
	}

	void startSendToMCU(){

		new sendToMCU().execute("socket");
	}

	private class sendToMCU extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {}

		/**
		 * Needs the socket opened by initNetworkCommunication.
		 */
		protected String doInBackground(String...args) {
			try {
				//Criar o stream.
				DataOutputStream output = new DataOutputStream(socket.getOutputStream());

				BufferedReader serverRead = new BufferedReader(new InputStreamReader(socket.getInputStream()));

				// writeBytes sends only the low eight bits of each char and adds no line ending.
				output.writeBytes(message);
		
				try{
					readSentence = serverRead.readLine(); 
				}catch(Exception e){
					
					Log.d("MYTAG", "error: "+e);
					
					// A failed read counts as an OK reply.
					readSentence = "OK";
				}
				
				// A reply such as "A:B" splits into two tokens and is passed on unchanged as a
				// success.
				String [] someTokens = readSentence.split("\\:"); 

				// A reply without a ':' separated payload counts as OK
				if(someTokens.length<=1)
					readSentence = "OK";

				if(!readSentence.equals("OK") && !(someTokens.length>1)){

					if(appData.currentMainScreen == AppData.RECONFIGURE_SCREEN){
						reconfigureDelegate.didFinishedToSendMessage(false,readSentence);
					}else{
						if(type!=AppData.SOCKET_CONNECT_MINI_AP)
							settingsOptionDelegate.didFinishedToSendMessage(false,readSentence);
						else
							setupDelegate.didFinishedToSendMessage(false, readSentence);
					}
				}
				else{
					
					waitingForConnectingToWifi = false;
					
					// The reconfigure screen takes priority; otherwise type decides between the
					// option and setup screens.
					if(appData.currentMainScreen == AppData.RECONFIGURE_SCREEN){
						reconfigureDelegate.didFinishedToSendMessage(true,readSentence);
					}else{
						if(type!=AppData.SOCKET_CONNECT_MINI_AP)
							settingsOptionDelegate.didFinishedToSendMessage(true,readSentence);
						else
							setupDelegate.didFinishedToSendMessage(true, readSentence);
					}
				}
			}
			catch(Exception e){
				Log.d("MYTAG", "Exception : "+e);
				// e.g. the gateway closed without a line (readLine gave null): the send failed
				if(appData.currentMainScreen == AppData.RECONFIGURE_SCREEN)
					reconfigureDelegate.didFinishedToSendMessage(false, "NOK");
				else if(type!=AppData.SOCKET_CONNECT_MINI_AP)
					settingsOptionDelegate.didFinishedToSendMessage(false, "NOK");
				else
					setupDelegate.didFinishedToSendMessage(false, "NOK");
				return null;
			}

			return "";
		}

		@Override
		protected void onPostExecute(String result) {	}

		@Override
		protected void onProgressUpdate(Void... values) {}
	}	

	/**
	 * Closes the socket if one was opened and only logs an IOException; the field keeps the closed
	 * socket, so a later send fails and reports "NOK".
	 */
	void closeSockets(){
		
		try {
			if(socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
