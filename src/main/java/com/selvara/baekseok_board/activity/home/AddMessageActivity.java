/*
 * Composes a new board post and sends it to the server. The submit button is enabled only while
 * the trimmed text is non-empty. An image picked through FileUploadHelper is uploaded at once, and
 * its index and path are stored in the shared messageDTO so the later submit carries them.
 * Submitting runs the insert on a worker thread and posts the outcome back through the handler,
 * which either re-enables the button with a toast or sets RESULT_OK and finishes.
 */
package com.selvara.baekseok_board.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selvara.baekseok_board.R;
import com.selvara.baekseok_board.activity.login.MainUserCtrl;
import com.selvara.baekseok_board.db.MessageDTO;
import com.selvara.baekseok_board.fileuploader.FileUploadHelper;
import com.selvara.baekseok_board.fileuploader.FileUploader;
import com.selvara.baekseok_board.network.JSonParser;
import com.selvara.baekseok_board.sharedMethod.ServerValues;
import com.selvara.baekseok_board.utils.DialogUtils;
import com.selvara.baekseok_board.utils.NetworkUtil;

/**
 * Writes a new post: text plus an optional image, uploaded when picked. RESULT_OK tells the board to
 * refresh its list.
 */
public class AddMessageActivity extends FragmentActivity implements View.OnClickListener, FileUploader.FileUploaderListener {

    private EditText etContent;
    private ImageView ivImage;
    private Button butSubmit;
    private FileUploadHelper fileUploadHelper;
    /**
     * Filled in two steps: OnCompleted sets the image fields when an upload ends, and submit sets
     * the text and author fields. One instance serves every submit attempt on this screen.
     */
    private MessageDTO messageDTO = new MessageDTO();
    /**
     * Created on the main thread, so runnables posted to it from the worker thread run where views
     * may be touched.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_message);
        etContent = findViewById(R.id.etContent);
        ivImage = findViewById(R.id.ivImage);
        butSubmit = findViewById(R.id.butSubmit);
        // Starts disabled because the text box starts empty; only the watcher below turns it on.
        butSubmit.setEnabled(false);
        butSubmit.setOnClickListener(this);
        findViewById(R.id.butAddImage).setOnClickListener(this);
        etContent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Whitespace-only text counts as empty: "   " trims to length 0 and keeps the
                // button off.
                butSubmit.setEnabled(s.toString().trim().length() > 0);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // The helper owns the pick-and-upload flow and reports back through OnCompleted, OnFailed
        // and OnOverSize.
        fileUploadHelper = new FileUploadHelper(this, FileUploader.UploadImgType.Default);
        fileUploadHelper.setListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the picker's result lets the helper carry on the upload that showDialog
        // started.
        fileUploadHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butAddImage) {
            fileUploadHelper.showDialog(this);
        } else if (v.getId() == R.id.butSubmit && MainUserCtrl.getInstance(this).logonCheck(this)) {
            // Disabled at once so a second tap cannot send the same post again while the request
            // runs; only the failure path turns it back on.
            butSubmit.setEnabled(false);
            messageDTO.content = etContent.getText().toString();
            messageDTO.parentNum = 0;
            messageDTO.userIndex = MainUserCtrl.m_UserInfo.userIndex;
            messageDTO.name = MainUserCtrl.m_UserInfo.name;
            DialogUtils.getInstance().showProgressDialog(this, R.string.committing);
            new Thread() {
                @Override
                public void run() {
                    // With no connection the request is skipped and result stays null, which the
                    // UI step maps to NeedInternet; the server's "fail" maps to connectFail
                    // instead.
                    final String result = NetworkUtil.isConnected(AddMessageActivity.this)
                            ? new JSonParser(AddMessageActivity.this).insertMessage(messageDTO) : null;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtils.getInstance().dismissProgressDialog();
                            // Any result other than null or "fail" is taken as success.
                            if (result == null || "fail".equals(result)) {
                                butSubmit.setEnabled(true);
                                DialogUtils.getInstance().showToast(AddMessageActivity.this, result == null ? R.string.NeedInternet : R.string.connectFail);
                                return;
                            }
                            setResult(RESULT_OK);
                            finish();
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    public void OnCompleted(int imageIndex, String savedPath, boolean isGif) {
        // A second pick overwrites the index and path of the first, so only the latest uploaded
        // image goes with the post.
        messageDTO.imageIndex = imageIndex;
        messageDTO.imageLink = savedPath;
        ivImage.setVisibility(View.VISIBLE);
        ImageLoader.getInstance().displayImage(ServerValues.ROOT_IMAGE_URL + savedPath, ivImage);
    }

    @Override
    public void OnFailed() {
        // The post can still be submitted; messageDTO keeps whatever image an earlier successful
        // upload stored.
        DialogUtils.getInstance().showToast(this, R.string.uploadFail);
    }

    @Override
    public void OnOverSize() {
    }
}
