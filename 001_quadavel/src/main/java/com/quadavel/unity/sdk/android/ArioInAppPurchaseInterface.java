/*
 * Static bridge between Unity scripts and the native purchase flow. OpenActivityForPurchase and
 * QueryInventoryInfo store the target game object and callback method names in static fields, then
 * start ArioPurchaseActivity with an intent that carries a function code, the SKU string and the
 * Base64 key. When that activity finishes an operation, it calls the SendMessageToUnity methods
 * here, which read the stored names and forward results through UnityPlayer.UnitySendMessage. The
 * names are shared static state, so a start call must come before its result, and a later start
 * call overwrites the names of an earlier one still running. The class also offers store-installed
 * checks, rating, email and toast helpers.
 */
package com.quadavel.unity.sdk.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class ArioInAppPurchaseInterface {


	/**
	 * Receiver object for every UnitySendMessage call in this class. Each start call sets it, so
	 * it stays null until one of them has run.
	 */
	static String gameObject;
	static String buyCallback;
	static String consumeCallback;

	static String buyMethodFailureName;
	static String consumeMethodFailureName;


	static String ratingFinishedCallback;

	/**
	 * Set only by QueryInventoryInfo. It names the Unity method that receives the SKU detail list.
	 */
	static String skuListReturnCallback;
	static String errorCallbackName;
	/**
	 * This is set apart from the start calls, so it must be called before
	 * SendMessageToUnityOnError has a method name to address.
	 */
	public static void setErrorCallbackName(String errorCallback){

		errorCallbackName = errorCallback;
	}

	/**
	 * This Method, Starts an Activity which purchases you the Product you've passed with parameter SKU
	 * @param object Game Object Name for Callback of result
	 * @param buyMethod Buy
	 * @param SKU SKU
	 * @param Base64 Base64
	 * @param isConsume Boolean value which shows if the function has been called
	 *                  for consuming the product or just purchasing
     */
	public static void OpenActivityForPurchase(
			String object
			,String buyMethod
			,String buyMethodFailure
			,String consumeMethod
			,String consumeMethodFailure
			,String SKU
			, String Base64
			,boolean isConsume){

		gameObject = object;
		buyCallback = buyMethod;
		consumeCallback= consumeMethod;
		buyMethodFailureName = buyMethodFailure;
		consumeMethodFailureName = consumeMethodFailure;

		Log.d("ARIO","Start Purchasing in java ");

		Intent intent = new Intent(UnityPlayer.currentActivity, ArioPurchaseActivity.class);

		// Function codes read by ArioPurchaseActivity.onCreate: 2 runs consumeItem and 1 runs
		// buyItem. QueryInventoryInfo uses 3.
		if(isConsume){
			intent.putExtra("Function",2);
			Log.d("ARIO","Consume ");
		}else{
			intent.putExtra("Function",1);
			Log.d("ARIO","Purchase");
		}

		intent.putExtra("Sku",SKU);
		intent.putExtra("Base64", Base64);
		// Returns as soon as the activity is started. The outcome arrives later through
		// SendMessageToUnityForBuy or SendMessageToUnityForConsume, which use the names stored
		// above.
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * This method checkes whenever the ario store(client),
	 * is installed on the device or not
	 * @return boolean value
     */
	public static boolean IsStorePackageInstalled(){
		// Matches by substring over all installed applications, so any package whose name contains
		// the store package name counts as installed.
		return isPackageInstalled("com.quadavel.android",UnityPlayer.currentActivity);
	}

	/**
	 * This Method Gets Package Name From application from Java code
	 * @return the package name as string
	 */
	public static String GetPackageNameFromJava(){
		return UnityPlayer.currentActivity.getPackageName();
	}

	/**
	 * Rates the passed App ID
	 * @param appID the ID of the Application
	 */
	public static  boolean  Rate(String appID){

		// Returns false without starting anything when the store app is absent. True only means
		// the intent was started, not that a review was submitted.
		boolean isInstalled = isPackageInstalled("com.quadavel.android",UnityPlayer.currentActivity);
		if(!isInstalled){
			return false;
		}

		String link = "https://ariogames.ir/review?id="+ appID;

		Log.d("ARIO"," The link is " + link);

		// setPackage limits the edit intent to the store app, so only that app can handle the
		// review address.
		Intent webIntent = new Intent(Intent.ACTION_EDIT);
		webIntent.setData(Uri.parse(link));

		webIntent.setPackage("com.quadavel.android");
		UnityPlayer.currentActivity.startActivity(webIntent);

		return true;
	}

	/**
	 * This method is used to query the inventory
	 * @param object Game Object Name for Callback of result
	 * @param buyMethod callback for an owned purchase found in the inventory
	 * @param skuListCallback callback receiving the SKU details list
	 * @param SKU comma separated list of SKUs
	 * @param Base64 Base64
     */
	public static void QueryInventoryInfo(
			String object
			,String buyMethod
			,String skuListCallback
			,String SKU
			, String Base64){
		
			// Overwrites buyCallback as well, because the inventory listener reports an owned
			// purchase through SendMessageToUnityForBuy.
			gameObject = object;
			buyCallback = buyMethod;
			skuListReturnCallback = skuListCallback;
			Log.d("ARIO","Start Purchasing in java ");

			Intent intent = new Intent(UnityPlayer.currentActivity, ArioPurchaseActivity.class);

			// Function 3 makes the activity split SKU on commas. For example, "a,b" becomes two
			// lookups, and the activity reports the details plus the first owned purchase.
			intent.putExtra("Function",3);

			intent.putExtra("Sku",SKU);
			intent.putExtra("Base64", Base64);
			UnityPlayer.currentActivity.startActivity(intent);
		}

	public static void SendEmail(String email,String subject,String body){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL  , new String[]{email});
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_TEXT   , body);
		// Wrapping the intent in a chooser lets the user pick which app sends the email.
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(i, "Send Email"));
	}
	
	public static void SendMessageToUnityForRating(boolean isTrue){
				if (isTrue == true) {
					UnityPlayer.UnitySendMessage(gameObject, ratingFinishedCallback, "1");
				} else {
					UnityPlayer.UnitySendMessage(gameObject, ratingFinishedCallback, "0");
				}

			}
	/**
	 * This Method Passes the returned data to unity from ArioPurchaseActivity
	 * @param isBuyComplete this Boolean value indicates whether purchasing was successful or not
	 * @param SKU_NAME the SKU of the Product
	 * @param token the token of the product
     */
	public static void SendMessageToUnityForBuy(boolean isBuyComplete, String SKU_NAME, String token)
	{
		// Success and failure go to different Unity methods, both with a "sku,token" payload. For
		// example, SKU gems with token t1 sends "gems,t1". The activity's failure paths pass empty
		// strings, which send just ",".
		if(isBuyComplete==true){
			UnityPlayer.UnitySendMessage(gameObject, buyCallback, SKU_NAME+","+token);
		}
		else{
			UnityPlayer.UnitySendMessage(gameObject, buyMethodFailureName, SKU_NAME+","+token);
		}
	}

	/**
	 * This Method Passes the returned data to unity from ArioPurchaseActivity
	 * @param isConsumeComplete this Boolean value indicates whether consuming was successful or not
	 * @param SKU_NAME the SKU of the Product that is consumed
	 * @param token the token of the product
     */
	public static void SendMessageToUnityForConsume(boolean isConsumeComplete, String SKU_NAME, String token)
	{
		if(isConsumeComplete==true){

			UnityPlayer.UnitySendMessage(gameObject, consumeCallback, SKU_NAME+","+token);
		}
		else{
			UnityPlayer.UnitySendMessage(gameObject, consumeMethodFailureName, SKU_NAME+","+token);
		}
	}

	/**
	 * Runs a Toast with specified parameter
	 * @param message The message to be shown to user
     */
	public static void ToastMaker(String message){

		// The toast is posted to the Unity activity's UI thread through runOnUiThread, so this
		// method can be called from any thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_LONG).show();

			}
		});

	}


	/**
	 * On Error passes a message to unity that User does not have ARIO installed
     */
	public static void OnArioIsNotInstalledError(){

		// Reported through the buy failure method with a fixed marker string instead of
		// "sku,token", so the Unity handler has to tell the two apart by content.
		UnityPlayer.UnitySendMessage(gameObject, buyMethodFailureName, "ArioIsNotInstalled");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, "ARIO is Not Installed", Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * passes the SKU list to unity when queried for it
	 * @param SKUList the SKU details list as JSON
     */
	public static void SendMessageToUnityForSKUList(String SKUList)
	{	Log.d("ARIO"," The Returned SKU list is : " + SKUList);
		// SKUList is either a bracketed, comma-joined list of details or an empty string when no
		// SKU had details, as built by the inventory listener.
		UnityPlayer.UnitySendMessage(gameObject, skuListReturnCallback, SKUList);
	}

	/**
	 * Passes the Error to unity when Activated
	 * @param error the type of the Error occured.
     */
	public static void SendMessageToUnityOnError(String error)
	{	Log.d("ARIO"," The Returned SKU list is : " + error);
		UnityPlayer.UnitySendMessage(gameObject, errorCallbackName, error);
	}

	/**
	 * This Static Method loops through current applications installed on the device
	 * If one of the apps are the same as the given parameter "packageName"
	 * it Returns True, otherwise it returns false
	 * @param packageName the name of the package
	 * @param context the context
     * @return a boolean value wether the package is installed or not
     */
	private static boolean isPackageInstalled(String packageName, Context context) {

		// GET_META_DATA loads the list of every installed application. Only packageName is
		// compared, and the first substring match returns true.
		PackageManager pm =UnityPlayer.currentActivity.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.contains(packageName))
				return true;
		}
		return false;
	}
}
