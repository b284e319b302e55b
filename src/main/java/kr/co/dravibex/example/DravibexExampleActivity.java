/*
 * Builds a screen with a close button above a text log, creates the loader with this activity for
 * both constructor arguments, and asks it to download the engine, passing itself as the download
 * listener. Once the download reports a status other than ERROR, a banner is requested with the
 * same key. Every listener callback appends one line to the log. The lifecycle is forwarded to the
 * loader: resumeAd after super.onResume, pauseAd and destroyAd before their super calls.
 */
package kr.co.dravibex.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mocoplex.adlib.AdError;

import kr.co.dravibex.DravibexAdListener;
import kr.co.dravibex.DravibexConstans.AdEvent;
import kr.co.dravibex.DravibexConstans.AdStatus;
import kr.co.dravibex.DravibexConstans.DownloadStatus;
import kr.co.dravibex.DravibexDownloadListener;
import kr.co.dravibex.DravibexLoader;

/**
 * Example caller: fetches the 3D engine, then loads a banner ad shown over this screen; "Close ad" closes it.
 * The listener's calls are written to the screen.
 */
public class DravibexExampleActivity extends Activity implements DravibexAdListener, DravibexDownloadListener {

	public static final String KEY = "EXAMPLE_KEY";

	public DravibexLoader loader;
	public TextView log;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText("Close ad");
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// onDestroy calls destroyAd again, so after a tap here the loader receives it a
				// second time when the activity ends.
				loader.destroyAd();
			}
		});
		log = new TextView(this);
		root.addView(close);
		root.addView(log);
		setContentView(root);

		loader = new DravibexLoader(this, this);
		// The loader has to exist here, because onResume, which follows onCreate, calls resumeAd
		// on it.
		loader.downloadEngine(KEY, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loader.resumeAd();
	}

	@Override
	protected void onPause() {
		loader.pauseAd();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		loader.destroyAd();
		super.onDestroy();
	}

	public void onDownload(DownloadStatus status) {
		log.append("download " + status + "\n");
		// Each status other than ERROR starts a banner request, so every such report asks for a
		// banner.
		if (status != DownloadStatus.ERROR)
			loader.loadBannerAd(KEY);
	}

	public void onReceiveAd() {
		log.append("received\n");
	}

	public void onFailedToReceiveAd(AdError error) {
		log.append("failed " + error + "\n");
	}

	public void onReceivedInteraction(String value) {
		log.append("interaction " + value + "\n");
	}

	public void onChangeStatus(AdStatus status) {
		log.append(status + "\n");
	}

	public void onReceiveEvent(AdEvent event) {
		log.append(event + "\n");
	}
}
