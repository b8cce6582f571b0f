/*
 * The app's Cordova activity. On create it loads the config, initialises Cordova and syncs
 * OpenUDID, then wraps the web view in a vertical LinearLayout and loads the launch URL. It also
 * tells the page about orientation changes and passes activity results to the active Facebook
 * session.
 */
package de.selvarix;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.facebook.Session;

import org.apache.cordova.CordovaActivity;
import org.openudid.OpenUDID_manager;

public class MainActivity extends CordovaActivity {
	
	private void initWithLinearLayout() {
		WebView wv = (WebView)this.appView.getView();  
        ViewGroup wvParentView = (ViewGroup)this.appView.getView().getParent();  
          
        // 把webview加入到linearlayout中  
        LinearLayout ll = new LinearLayout(wv.getContext());  
        // When the web view has no parent, it stays where it is and the new layout never becomes
        // the content view, but the launch URL is still loaded.
        if(wvParentView != null && wvParentView != ll) {
            // A view can have only one parent, so addView would throw if the web view were not
            // removed first.
            wvParentView.removeView(wv); 
            ll.setOrientation(LinearLayout.VERTICAL);  
            ll.setLayoutParams(new LinearLayout.LayoutParams(  
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 0));  
            // Weight 1 lets the web view fill the space left over. A banner that
            // AdMobAdsBannerView adds to this parent, at index 0 or at the end, then takes its own
            // strip instead of covering the page.
            wv.setLayoutParams(new LinearLayout.LayoutParams(  
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT,  
                    1));  
            ll.addView(wv);
            this.cordovaInterface.getActivity().setContentView(ll);
        }
        ll.bringToFront();
        ll.requestLayout();
        // launchUrl is set by loadConfig in onCreate, which runs before this method.
        super.loadUrl(this.launchUrl);
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.loadConfig();
        super.init();
        OpenUDID_manager.sync(getApplicationContext());
        
        initWithLinearLayout(); 
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only portrait and landscape values fire the event; other orientation values go straight
        // to the superclass.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ) {
            appView.loadUrl("javascript:Ext.Viewport.fireEvent('orientationWillChange')");
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // forward login results to the active Facebook session
        Session session = Session.getActiveSession();
        // With no active session, the result is handled only by the superclass.
        if (session != null) {
            session.onActivityResult(this, requestCode, resultCode, data);
        }
    }
}
