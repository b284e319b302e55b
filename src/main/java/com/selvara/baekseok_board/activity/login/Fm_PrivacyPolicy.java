/*
 * Shows the privacy policy and terms of service text in a fragment, filling both text views 100 ms
 * after the view is inflated and hiding the two progress bars at 300 ms. Both delayed jobs go
 * through the same handler, so the text is always set before the bars disappear.
 */
package com.selvara.baekseok_board.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvara.baekseok_board.R;

public class Fm_PrivacyPolicy extends Fragment {

    /**
     * Runs the two delayed jobs posted by initViews on the thread that created this fragment.
     */
    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fm_privacy_policy, null);
        initViews(view);
        return view;
    }

    private void initViews(final View v){
        // The text is set after a short delay rather than directly, so the view is returned and
        // shown first with its progress bars visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((TextView)v.findViewById(R.id.tvTermsOfPrivacyPolicyContent)).setText(R.string.termsOfPrivacyPolicyContent);
                ((TextView)v.findViewById(R.id.tvTermsOfServiceContent)).setText(R.string.termsOfServiceContent);
            }
        }, 100);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.findViewById(R.id.pbTS).setVisibility(View.GONE);
                v.findViewById(R.id.pbPP).setVisibility(View.GONE);
            }
        }, 300);



    }

}
