/*
 * Shows a dialog with a title, a body and up to three buttons, all set by newInstance before it is
 * shown. onCreateView removes the window background and title bar, applies the cancel flag, and
 * then initViews fills in the title, body and buttons. Each button click calls the matching method
 * of the listener from setOnClickListener, if one is set, and then dismisses the dialog.
 * DlgYesNoListener and DlgSingleListener leave empty the callbacks that their button layouts never
 * trigger.
 */
package com.selvara.baekseok_board.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selvara.baekseok_board.R;

/**
 * Default DialogFragment
 */
public class Fm_Dlg_Default extends DialogFragment implements View.OnClickListener{


    /**
     * A string resource id for the title. A value of 0 makes initViews hide the title view.
     */
    int titleId;
    String body;
    /**
     * When true, the body is parsed with Html.fromHtml; otherwise it is set as plain text.
     */
    boolean isHtmlBody;
    /**
     * Double is used when no other value is given; newInstance replaces it with its argument.
     */
    ShowButton showButton = ShowButton.Double;
    /**
     * Only false has an effect: onCreateView then calls setCancelable(false), and true keeps the
     * DialogFragment default.
     */
    boolean isCancelAble;
    /**
     * Sets which buttons show: Single shows the center button, Double shows left and right, and
     * Triple shows all three.
     */
    public enum ShowButton{
        Single,Double,Triple
    }
    TextView tvTitle,tvBody;
    Button butLeft,butCenter,butRight;


    public Fm_Dlg_Default() {
        // Required empty public constructor
    }
    /**
     * The options are written straight into fields, not into fragment arguments, so every option
     * must be passed here before show.
     */
    public static Fm_Dlg_Default newInstance(int titleId, String body, boolean isHtmlBody, boolean isCancelAble, ShowButton showButton) {

        Fm_Dlg_Default instance = new Fm_Dlg_Default();

        instance.titleId = titleId;
        instance.body = body;
        instance.isHtmlBody = isHtmlBody;
        instance.showButton = showButton;
        instance.isCancelAble = isCancelAble;


        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Counter Dialog Outer Size
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature only works before the dialog's content is set, which is why it runs here
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        if(!isCancelAble) setCancelable(false);

        View view = inflater.inflate(R.layout.dialog_default, null);

        initViews(view);

        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public void initViews(View v){

        tvTitle = v.findViewById(R.id.tvTitle);
        tvBody = v.findViewById(R.id.tvBody);

        // A titleId of 0 means there is no title, so the view is hidden instead of being given a
        // resource.
        if(titleId == 0){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(titleId);
        }

        butLeft = v.findViewById(R.id.butLeft);
        butCenter = v.findViewById(R.id.butCenter);
        butRight = v.findViewById(R.id.butRight);


        if (isHtmlBody)
            tvBody.setText(Html.fromHtml(body));
        else
            tvBody.setText(body);

        // Triple has no break, so after setting up the center button it falls through into Double
        // and also shows left and right. Buttons that a case does not touch keep the visibility
        // set by the layout.
        switch (showButton){
            case Triple:
                butCenter.setVisibility(View.VISIBLE);
                butCenter.setText(R.string.confirm);
                butCenter.setOnClickListener(this);
            case Double:
                butLeft.setVisibility(View.VISIBLE);
                butRight.setVisibility(View.VISIBLE);

                butLeft.setText(R.string.confirm);
                butRight.setText(R.string.cancel);

                butLeft.setOnClickListener(this);
                butRight.setOnClickListener(this);
                break;
            case Single:
                butCenter.setVisibility(View.VISIBLE);
                butCenter.setText(R.string.confirm);

                butCenter.setOnClickListener(this);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Left maps to OnClick_Confirm, center to OnClick_Center and right to OnClick_Cancel. Each
        // branch dismisses the dialog after the callback, whether or not a listener is set.
        switch (v.getId()){
            case R.id.butLeft:
                if(listener != null){
                    listener.OnClick_Confirm(this);
                }
                dismiss();
                break;
            case R.id.butCenter:
                if(listener != null){
                    listener.OnClick_Center(this);
                }
                dismiss();
                break;
            case R.id.butRight:
                if(listener != null){
                    listener.OnClick_Cancel(this);
                }
                dismiss();
                break;
        }
    }//end onClick();

    // -- Listener
    public interface DlgTripleListener{
        void OnClick_Confirm(Fm_Dlg_Default dlg);
        void OnClick_Center(Fm_Dlg_Default dlg);
        void OnClick_Cancel(Fm_Dlg_Default dlg);
    }
    /**
     * For two-button dialogs, where only OnClick_Confirm and OnClick_Cancel need overriding.
     */
    public static abstract class DlgYesNoListener implements DlgTripleListener{
        @Override
        public void OnClick_Center(Fm_Dlg_Default dlg) {}
    }
    /**
     * For one-button dialogs, where the center button reports through OnClick_Center, the only
     * callback left to implement.
     */
    public static abstract class DlgSingleListener implements DlgTripleListener{
        @Override
        public void OnClick_Confirm(Fm_Dlg_Default dlg) {}
        @Override
        public void OnClick_Cancel(Fm_Dlg_Default dlg) {}
    }

    /**
     * Null until setOnClickListener is called, and while it is null a click only dismisses the
     * dialog.
     */
    private DlgTripleListener listener = null;
    public void setOnClickListener(DlgTripleListener listener){
        this.listener = listener;
    }

}
