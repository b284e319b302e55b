/*
 * Shows a titled list of menu entries, each given as a string resource id, and either starts a
 * gallery pick or passes the chosen id to a listener. initViews builds the list from the pickFrom
 * flags plus the ids added with addMenu, so setPickFrom and addMenu take effect only if called
 * before the view is created. The picker's result goes through the static onActivityResult, which
 * starts a crop and later returns the cropped Uri. If the crop can't start, it returns the picked
 * Uri instead. showDefaultDlg puts together one such dialog with an extra original-image entry.
 */
package com.selvara.baekseok_board.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.fileuploader.FileCroper;
import com.selvara.baekseok_board.fileuploader.FilePicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Show ListDialog with ListView
 */
public class Fm_Dlg_SelectImage extends DialogFragment implements AdapterView.OnItemClickListener {


    /**
     * The request code for the crop step, which onActivityResult tells apart from
     * REQ_Pick_From_Gallery.
     */
    static final int Req_Crop = 1004;
    /**
     * A bit flag tested with & against pickFrom. Setting it adds the gallery entry to the list.
     */
    public static final int PickFrom_Gallery = 1;
    public static final int REQ_Pick_From_Gallery = 1001;
    /**
     * These are static, so every instance shares them and they persist between the pick result and
     * the later crop result.
     */
    static Uri imageUri = null, croppedImageUri = null;


    /**
     * Extra menu string ids, listed after the gallery entry in the order addMenu received them.
     */
    ArrayList<Integer> addedMenu = new ArrayList<>();
    AddedMenuListener listener;
    TextView tvTitle;
    ListView lvBody;
    AdapSelectImg baseAdapter;
    int titleId, requestSelectFromGallery,pickFrom;
    String strTitle;




    public Fm_Dlg_SelectImage() {}
    /**
     * Both factories turn on gallery picking with REQ_Pick_From_Gallery as the request code. This
     * one stores a resource id that onCreateView later turns into strTitle.
     */
    @SuppressWarnings("ResourceType")
    public static Fm_Dlg_SelectImage newInstance(int titleId) {

        Fm_Dlg_SelectImage instance = new Fm_Dlg_SelectImage();

        instance.titleId = titleId;
        instance.requestSelectFromGallery = REQ_Pick_From_Gallery;
        instance.pickFrom = PickFrom_Gallery;

        return instance;
    }
    public static Fm_Dlg_SelectImage newInstance(String strTitle) {

        Fm_Dlg_SelectImage instance = new Fm_Dlg_SelectImage();

        instance.strTitle = strTitle;
        instance.requestSelectFromGallery = REQ_Pick_From_Gallery;
        instance.pickFrom = PickFrom_Gallery;


        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Counter Dialog Outer Size
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This also has to run before the dialog's content is set, so it comes before the view is
        // returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);


        View v = inflater.inflate(R.layout.dialog_listview, null);



        // A resource title, when one is set, replaces any strTitle. With neither, strTitle stays
        // null and initViews hides the title.
        if(titleId != 0) strTitle = getString(titleId);
        initViews(v);

        return v;
    }
    public void initViews(View v){

        tvTitle = v.findViewById(R.id.tvTitle);
        lvBody = v.findViewById(R.id.lvBody);


        ArrayList<Integer> arrPickFrom = new ArrayList<>();
        // Example: pickFrom 1 with one added id gives [selectFromGallery, that id], while pickFrom
        // 0 gives only the added id.
        if((pickFrom & PickFrom_Gallery) != 0) arrPickFrom.add(R.string.selectFromGallery);
        arrPickFrom.addAll(addedMenu);


        // The adapter reports each string id as its item id, and onItemClick depends on this.
        baseAdapter = new AdapSelectImg(getActivity(),arrPickFrom);
        lvBody.setAdapter(baseAdapter);
        lvBody.setOnItemClickListener(this);

        if(strTitle == null){
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(strTitle);
        }
    }//end initViews();
    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        // Dims the content behind the dialog to 0.6 on a scale from 0 to 1. This is done in
        // onStart, when the dialog window already exists.
        windowParams.dimAmount = 0.6f;
        windowParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
    }


    public void setPickFrom(int from){
        pickFrom = from;
    }
    public void addMenu(int strId){
        addedMenu.add(strId);
    }
    public void setAddedMenuListener(AddedMenuListener listener){
        this.listener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int rawPosition, long id) {

        // The item id is the string resource id from getItemId, so an entry is identified by its
        // text resource, not by its position.
        int strId = (int) id;


        // The gallery entry starts the picker with requestSelectFromGallery, and its result comes
        // back through the activity.
        if(strId == R.string.selectFromGallery){
            FilePicker.getInstance().pickFromGallery(getActivity(), requestSelectFromGallery);
        }
        else{
            if(listener != null) listener.onCall(strId);
        }
        // The dialog is dismissed in both branches, including when no listener is set.
        dismiss();
    }//end onItemClick();


    /**
     * Works in two steps. A gallery result starts a crop with Req_Crop and returns null, unless
     * doCrop reports false, in which case the picked Uri is returned. A crop result returns the
     * cropped Uri. A result that is not OK, an unknown request code or a null Uri all give null.
     */
    public static Uri onActivityResult(Activity act,int requestCode, int resultCode, Intent data,int[] resultSize){

        if(resultCode != Activity.RESULT_OK) return null;

        switch (requestCode){
            case REQ_Pick_From_Gallery:

                imageUri = FilePicker.getInstance().onActivityResultFromFile(resultCode,data);
                if(imageUri != null){
                    boolean isAbleCrop = FileCroper.doCrop(act, imageUri, Req_Crop, resultSize);
                    if(!isAbleCrop) return imageUri;
                }
                break;
            case Req_Crop:

                croppedImageUri = FileCroper.onActivityResult(resultCode);
                if(croppedImageUri != null) return croppedImageUri;
                break;

        }
        return null;
    }//end onActivityResult();


    /**
     * Titles the dialog with mainImgChange and adds an originalImg entry after the gallery one.
     * Choosing originalImg passes that id to the given listener.
     */
    public static void showDefaultDlg(FragmentActivity act, AddedMenuListener setToOriginalImgListener) {
                Fm_Dlg_SelectImage fm_Dlg_SelectImage;


        fm_Dlg_SelectImage = Fm_Dlg_SelectImage.newInstance(R.string.mainImgChange);
        fm_Dlg_SelectImage.setPickFrom(PickFrom_Gallery);
        fm_Dlg_SelectImage.addMenu(R.string.originalImg);
        fm_Dlg_SelectImage.setAddedMenuListener(setToOriginalImgListener);
        fm_Dlg_SelectImage.show(act.getSupportFragmentManager(), "listView");
    }


    // -- Adapter
    public class AdapSelectImg extends BaseAdapter {

        public List<Integer> list;
        Context context;

        public AdapSelectImg(Context context, List<Integer> list){

            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Integer getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the string id itself, widened to long, so that onItemClick can cast it back
            // to int.
            return list.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused when one is given. The row root is later cast to TextView.
            if(convertView == null){
                LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_dlg_listview, parent, false);
            }
            int strId;
            strId = getItem(position);

            // An id of 0 skips setText, so the row keeps whatever text the layout or a recycled
            // view already holds.
            if(strId != 0){
                TextView tvItem = (TextView)convertView;
                tvItem.setText(strId);
            }
            return convertView;
        }
    }//end adapter.

    // -- Listener
    public interface AddedMenuListener{
        void onCall(int menuId);
    }
}
