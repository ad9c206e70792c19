/*
 * Shows the about screen with the app's version string and opens social pages in a browser when
 * their buttons are tapped. onCreate builds the version label, and onClick is the click handler
 * that picks a page by the tapped view's id.
 */
package com.zalmerel.dialer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalmerel.dialer.component.ComponentVersion;
import com.gold.dialer.R;

public class AboutActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The no-title feature has to be requested before setContentView, as the platform requires
        // for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_layout);

        // Show the app version, followed by the component version when available
        try{
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            ComponentVersion componentVersion = ComponentVersion.getInstance();
            // With version name 1.2 and component version 3 the label reads Version 1.2.3; with no
            // ComponentVersion instance it reads Version 1.2.
            if (componentVersion != null)
                version += "." + componentVersion.GetComponentVersion();
            TextView aboutVersion = findViewById(R.id.version);
	        aboutVersion.setText("Version " + version);
        }
        catch (Exception e) {
        }

    }
    
    public void onClick(View v) 
    {
        Intent browserIntent;
        // Each known id builds a VIEW intent for its page and starts it; any other id does
        // nothing.
        switch (v.getId()) {

        case R.id.fb:
            browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri
                    .parse("https://www.facebook.com/pages/Example-App/1000000000000000"));
            startActivity(browserIntent);
            break;
        case R.id.twitter:
            browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri
                    .parse("https://twitter.com/exampleapp"));
            startActivity(browserIntent);
            break;
        case R.id.gplus:
            browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri
                    .parse("http://plus.google.com/000000000000000000000/"));
            startActivity(browserIntent);
            break;

        default:
            break;
        }
    }

}
