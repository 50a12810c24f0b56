package tr.valrizo.fiori;

import android.os.Bundle;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaPlugin;

public class MainActivity extends CordovaActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getBoolean("cdvStartInBackground", false)) {
            moveTaskToBack(true);
        }
        loadUrl(launchUrl);
        // Cordova sets no download listener: downloads started in the page go to the AttachmentViewer plug-in.
        CordovaPlugin attachmentViewer = appView.getPluginManager().getPlugin("AttachmentViewer");
        if (attachmentViewer instanceof DownloadListener && appView.getView() instanceof WebView) {
            ((WebView) appView.getView()).setDownloadListener((DownloadListener) attachmentViewer);
        }
    }
}
