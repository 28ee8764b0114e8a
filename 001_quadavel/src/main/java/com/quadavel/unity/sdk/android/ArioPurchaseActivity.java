/*
 * Short-lived activity that performs one billing operation per launch and then finishes itself.
 * onCreate reads the function code, SKU string and key from the launching intent, checks that the
 * store app is installed, and starts IabHelper setup. The setup callback dispatches to buyItem,
 * consumeItem or queryInventoryInfo, each of which starts an asynchronous helper call on the UI
 * thread. The matching listener forwards the outcome to ArioInAppPurchaseInterface and calls
 * finish. The static ongoingPurchase links separate launches: a buy or an inventory query stores a
 * purchase there, and a later consume launch uses it and clears it.
 */
package com.quadavel.unity.sdk.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.quadavel.utils.IabHelper;
import com.quadavel.utils.IabResult;
import com.quadavel.utils.Inventory;
import com.quadavel.utils.Purchase;
import com.quadavel.utils.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

public class ArioPurchaseActivity extends Activity
{

   /**
    * Set in onCreate so the anonymous listeners and runnables can finish the current launch. A
    * newer launch replaces it.
    */
   public static ArioPurchaseActivity instance = null;


   static final String TAG = "ARIO";
   /**
    * Static, so a launch without extras keeps the SKU string from the previous launch.
    */
   static String item_SKU = "";
   /**
    * Request code given to launchPurchaseFlow. The purchase screen's result comes back in
    * onActivityResult with this code.
    */
   static final int RC_REQUEST = 10001;
   IabHelper mHelper;
   /**
    * Static so it survives between separate launches. It is set when a purchase completes or is
    * found in the inventory, cleared after a successful consume, and required by consumeItem.
    */
   static Purchase ongoingPurchase = null;
   String base64EncodedPublicKey = "";
   /**
    * Becomes true only after setup succeeds. The operation methods return early while it is false.
    */
   private boolean isStoreConnected = false;
   /**
    * Stays 0 when the intent has no extras, which the setup callback treats as an unsupported
    * function and finishes.
    */
   int function = 0;
   
   @Override
   protected void onCreate(Bundle savedInstanceState){
	   super.onCreate(savedInstanceState);
	   instance = this;
	   
	   Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			item_SKU = bundle.getString("Sku");
			function = bundle.getInt("Function");
			base64EncodedPublicKey = bundle.getString("Base64");
		}
				
	    mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(true);
	    Log.d("ARIO", "Starting setup.");
	    
	    // Setup starts only when the store app is installed. Otherwise Unity gets the
	    // not-installed failure and this launch finishes at once.
	    boolean status = isPackageInstalled("com.quadavel.android", this);
	    
	    if(status){        	
        	Log.d("ARIO"," package is : com.quadavel.android");
            Log.d("ARIO", "RSA KEY is : " + base64EncodedPublicKey);
	    	mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
		    	
		        public void onIabSetupFinished(IabResult result) {
		        	Log.d("ARIO", "Setup finished.");

		        	// On this path a failed setup only logs and finishes, and no
		        	// SendMessageToUnity method is called.
		        	if (!result.isSuccess()) {
		        		Log.d("ARIO", "Problem setting up in-app billing: " + result.getMessage());
		        		instance.finish();
		        	} else {
		            	if (mHelper == null){
		            		Log.d("ARIO", "Problem setting up in-app billing, helper is null " + result.getMessage());
		            		isStoreConnected = false;
		            		instance.finish();
		            	}
		        		isStoreConnected = true;
		        		// Dispatches on the code sent by ArioInAppPurchaseInterface: 1 buys, 2
		        		// consumes and 3 queries the inventory.
		        		switch (function) {
		    			case 1:
		        			buyItem(item_SKU);
		    				break;
		    				
		    			case 2:
		    				consumeItem();
		    				break;
		    				
						case 3:
							queryInventoryInfo(item_SKU);
						break;
		    			
		    			default:
		    				Log.d("ARIO", "unsupported function is passed to Activity: "+ function);
		    				instance.finish();
		    				break;
		    			}
		    			Log.d("ARIO", "I CAN BUY: " + result.getMessage());
		        	}
		        }
		    });
    	}else{
    		Log.d("ARIO", "Ario android app is Not Installed");
    		ArioInAppPurchaseInterface.OnArioIsNotInstalledError();
    		instance.finish();
    	}
	}
  
   /**
    * Handles function 3. A failed query goes to the Unity error callback. A successful one sends
    * the detail list and then the first owned purchase. Every path ends in finish.
    */
   IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
       public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
           Log.d("ARIO", "Query inventory finished.");
           if (mHelper == null){
        	   instance.finish();
        	   return; 
           }
           if (result.isFailure()) {
               Log.d("ARIO", "Failed to query inventory: " + result);
               ArioInAppPurchaseInterface.SendMessageToUnityOnError(result.getMessage());
           }
           else {
        	   Log.d("ARIO", "Query inventory was successful.");
        	   
        	   // Builds a comma-joined array of the details' string forms. For example, two SKUs
        	   // that both have details give "[d1,d2]".
        	   StringBuilder AllItemsBuilder = new StringBuilder();	        	   
        	   AllItemsBuilder.append("[");
   			
       			// List all items available to user right here
       		  for (String sku : allSKUs) {
       			  Log.d("ARIO", "getting detail for sku: " + sku);
       			  
           		  SkuDetails detail = inventory.getSkuDetails(sku);
           		  if (detail != null) {
           			  
           			  Log.d("ARIO", "detail for sku" + sku + " : " + detail);
           			  AllItemsBuilder.append(detail).append(",");
           			  Log.d("ARIO", "The price amount is : " + detail.getPrice());
                   	} else {
                   		Log.d("ARIO", "detail for sku is null: " + sku);
                   	}        			  
       		  }
       		  // When no SKU had details, the lone "[" is replaced by an empty string rather than
       		  // "[]". Otherwise the trailing comma is cut before the closing bracket is added.
       		  if(AllItemsBuilder.toString().equals("["))
       			  AllItemsBuilder = new StringBuilder();
       		  else{
       			AllItemsBuilder = new StringBuilder(AllItemsBuilder.substring(0, AllItemsBuilder.length() - 1));
       			AllItemsBuilder.append("]");
       		  }
       		  ArioInAppPurchaseInterface.SendMessageToUnityForSKUList(AllItemsBuilder.toString());
        	   
               // Only the first owned SKU in allSKUs order is reported and kept in
               // ongoingPurchase. The break skips the rest.
               for (String sku : allSKUs) {
                   Purchase purchase = inventory.getPurchase(sku);
                   // report the first owned purchase back to unity and keep it for consuming
                   if (purchase != null && verifyDeveloperPayload(purchase)) {
                	   Log.d("ARIO", "reusing purchase: " + sku);
                	   
                	   ArioInAppPurchaseInterface.SendMessageToUnityForBuy(true, purchase.getSku(),purchase.getToken());
                	   
              			ongoingPurchase = purchase;
                      break;
                   }
               }
           }
           Log.d("ARIO", "Initial inventory query finished; enabling main UI.");
           instance.finish();
       }
   };
   IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Purchase successful; provide the content purchased
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		    // The helper is null after onDestroy. In that case failure is reported with an empty
		    // SKU and token.
		    if (mHelper == null){
        		Log.d("ARIO", "Error purchasing, helper is null " + result);
           	   	ArioInAppPurchaseInterface.SendMessageToUnityForBuy(false, "", "");
		    	instance.finish();
		    	return;
		    }
		    
			if (result.isFailure()) {
				// response 7 is reported to unity as a successful purchase
				if (result.getResponse() == 7){
					Log.d("ARIO", "Purchase successful: " + result);
					ongoingPurchase = purchase;
	        		ArioInAppPurchaseInterface.SendMessageToUnityForBuy(true, purchase.getSku(),purchase.getToken());
				} else {
					Log.d("ARIO", "Error purchasing: " + result);
	        		ArioInAppPurchaseInterface.SendMessageToUnityForBuy(false, "", "");
				}
			} else {
				Log.d("ARIO", "Purchase successful: " + result);
				ongoingPurchase = purchase;
				ArioInAppPurchaseInterface.SendMessageToUnityForBuy(true, purchase.getSku(),purchase.getToken());
			}
			
	        Log.d("ARIO", "purchase finished");
	        instance.finish();
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	Log.d("ARIO", "Consume finished called");
        	
			if (mHelper == null){
        		Log.d("ARIO", "Error Consuming, helper is null " + result.getMessage());
        		ArioInAppPurchaseInterface.SendMessageToUnityForConsume(false, "", "");
        		instance.finish();
				return;
        	}
				
			// On success ongoingPurchase is cleared, so a second consume launch reports failure
			// with empty strings. On failure it stays set and can be consumed again.
			if (result.isSuccess()) {
				ArioInAppPurchaseInterface.SendMessageToUnityForConsume(true, purchase.getSku(),purchase.getToken());
				ongoingPurchase = null;
			} else {
       			ArioInAppPurchaseInterface.SendMessageToUnityForConsume(false,  purchase.getSku(),"");
			}
			Log.d("ARIO", "End consumption flow.");
			instance.finish();
        }
    };
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper claims results that carry its request code and then calls
        // mPurchaseFinishedListener. Other results fall through to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("ARIO", "purchase onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("ARIO", "onActivityResult handled by IABUtil.");
        }
    }
	
	@Override
	public void onDestroy() {
	    super.onDestroy();

	    if (mHelper != null) {
	    	try {
	    		mHelper.dispose();
	    	} catch (Exception e) {
				e.printStackTrace();
			}
		}
	    mHelper = null;
	}
	
	/**
	 * Back presses are ignored, so the user cannot leave before a listener reports to Unity and
	 * finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		
	}

	/**
	 * Called from the setup callback. The purchase screen is launched on the UI thread, and an
	 * exception from the launch is only logged.
	 */
	public void buyItem(final String itemID){
		// launch the purchase UI flow.
		// We will be notified of completion via mPurchaseFinishedListener
		if (isStoreConnected == false) return;
		runOnUiThread(new Runnable() {
		    public void run() {
				try {
					mHelper.launchPurchaseFlow(instance,
							itemID,
							RC_REQUEST, mPurchaseFinishedListener, "");
				} catch (Exception e) {
	        	   	Log.d("ARIO", "Error launching purchase flow. Another async operation in progress.");
        	   	}
		     }
		});	
	}
	public void consumeItem() {

		// A consume needs a purchase kept by an earlier buy or inventory query in this process.
		// With none, Unity gets a failure with empty strings and the launch ends.
		if (ongoingPurchase == null) {
   			ArioInAppPurchaseInterface.SendMessageToUnityForConsume(false, "", "");

			instance.finish();
			return;
		}
		if (isStoreConnected == false) {
			Log.d("ARIO", "Consume Error! Store is not connected");
			return;
		}

		runOnUiThread(new Runnable() {
		    public void run() {
				try{
					mHelper.consumeAsync(ongoingPurchase, mConsumeFinishedListener);
				}
				catch (Exception e) {
					Log.d("ARIO", " There was an error consuming product ");
					instance.finish();
				}
		    }
		});	
	}

	/**
	 * Filled on the UI thread just before the async query starts, so the inventory listener knows
	 * which SKUs to read.
	 */
	private List<String> allSKUs;
	public void queryInventoryInfo(final String SKUs) {
		if (isStoreConnected == false) {
			Log.d("ARIO", "Query Error! Store is not connected");
			instance.finish();
			return;
		}
		
		runOnUiThread(new Runnable() {
		    public void run() {
			   // Splits on commas without trimming. For example, "a, b" yields "a" and " b", and
			   // the second lookup uses the leading space.
			   allSKUs = Arrays.asList(SKUs.split(","));
		       try {
		    	   mHelper.queryInventoryAsync(mGotInventoryListener);
		       }catch(Exception e) {

	        	   Log.d("ARIO", "Error querying inventory. Another async operation in progress.");
	        	   instance.finish();
		       }
		     }
		});
	}


	/**
	 * Scans every installed package. The first package name that contains packageName as a
	 * substring returns true.
	 */
	public boolean isPackageInstalled(String packageName, Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo packageInfo : packages) {
			if(packageInfo.packageName.contains(packageName))
				return true;
		}
		return false;
	}
	
	boolean verifyDeveloperPayload(Purchase p) {
	    p.getDeveloperPayload();
	    return true;
	}
	
    /**
     * Shows the toast on the UI thread, using the Unity activity rather than this one as context.
     */
    public void OnStoreError(){
		
	    runOnUiThread(new Runnable() {
	   
	         @Override
	         public void run() {
	        	 Toast.makeText(UnityPlayer.currentActivity, "Ario android app is Not Installed", Toast.LENGTH_LONG).show();
	        	 
	         }
	     });
		 
		}
}
