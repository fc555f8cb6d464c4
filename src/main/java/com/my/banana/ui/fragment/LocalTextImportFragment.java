/*
 * Lets the user load a .txt or Word document into an editable text box and submit that text. Both
 * the add and the change buttons request MANAGE_EXTERNAL_STORAGE. Once it is granted, they open
 * TextWordSelectionActivity under request code 1000. The picked file comes back as an Mp3Info
 * whose url is the file path. The file is read into the box, and the media card replaces the add
 * button. Submitting checks the text, posts refresh events on RxBus, caches the text in prefs
 * under "cache" and finishes the host activity.
 */
package com.my.banana.ui.fragment;

import com.my.banana.common.util.PrefsHelper;
import com.my.banana.common.util.ErrorReporter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hwangjr.rxbus.RxBus;
import com.my.banana.MyApplication;
import com.my.banana.R;
import com.my.banana.base.ui.BaseFragment;
import com.my.banana.bl.bizinterface.model.Mp3Info;
import com.my.banana.bl.rxbus.RefreshEvent;
import com.my.banana.common.util.DocumentReader;
import com.my.banana.common.util.FileUtil;
import com.my.banana.permission.PermissionRequester;
import com.my.banana.ui.tools.TextWordSelectionActivity;

import java.util.List;
import java.util.Locale;


public class LocalTextImportFragment extends BaseFragment {

    private View rootView;
    private RelativeLayout addMediaLayout;
    private TextView supportText;
    private TextView titleText;
    private TextView durationText;
    private TextView artistText;
    private TextView changeAudioText;
    private ImageView anchorImage;
    private RelativeLayout mediaInfoLayout;
    private EditText contentEdit;

    /**
     * index is ignored, and no arguments are set.
     */
    public static Fragment newInstance(int index) {
        LocalTextImportFragment fragment = new LocalTextImportFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_extract_copy_tab_local, null);
        initViews();
        return rootView;
    }

    private void initViews() {
        addMediaLayout = rootView.findViewById(R.id.add_media);
        supportText = rootView.findViewById(R.id.support_tv);
        supportText.setText("上传Txt/Word文件");
        mediaInfoLayout = rootView.findViewById(R.id.media_info);
        contentEdit = rootView.findViewById(R.id.results_et);
        titleText = rootView.findViewById(R.id.tv_title);
        durationText = rootView.findViewById(R.id.tv_duration);
        artistText = rootView.findViewById(R.id.tv_artist);
        changeAudioText = rootView.findViewById(R.id.change_audio);
        changeAudioText.setText("更换文件");
        anchorImage = rootView.findViewById(R.id.anchor_img);
        // The image stays hidden even after onActivityResult sets its resource.
        anchorImage.setVisibility(View.GONE);
        bindClickListeners();
        // The file card is hidden until a document is picked, and only addMediaLayout shows at
        // first.
        mediaInfoLayout.setVisibility(View.GONE);
    }

    private void bindClickListeners() {
        addMediaLayout.setOnClickListener(v -> onAddMediaClick(v));
        changeAudioText.setOnClickListener(
                v -> onChangeAudioClick(v));
        rootView.findViewById(R.id.use_this_copy)
                .setOnClickListener(
                        v -> onUseCopyClick(v));
        rootView.findViewById(R.id.delete_tv)
                .setOnClickListener(
                        v -> onDeleteClick(v));
    }

    private void onDeleteClick(View view) {
        // Only the text box is cleared; the file card and its title stay as they are.
        contentEdit.setText("");
    }

    private void onUseCopyClick(View view) {
        String content = contentEdit.getText().toString();
        submitText(content);
    }

    private void submitText(String content) {
        // TextUtils.isEmpty rejects null and "", but text made only of spaces passes.
        if (TextUtils.isEmpty(content)) {
            toast("无效文案");
            return;
        }
        // The limit is counted in Java chars: 20000 passes, and 20001 is refused with a toast.
        if (content.length() > 20000) {
            toast("字数大于20000！");
            return;
        }
        // Posts two refresh events on the "refresh" tag: home_index with index 2 and tts_index with
        // index 0.
        RefreshEvent event = new RefreshEvent("home_index");
        event.index = 2;
        RxBus.get().post("refresh", event);
        RefreshEvent event2 = new RefreshEvent("tts_index");
        event2.index = 0;
        RxBus.get().post("refresh", event2);
        // The text is saved before the txtInput event is posted, so a listener that reads "cache"
        // on that event sees the new text.
        PrefsHelper.put(requireActivity(), "cache", content);
        RxBus.get().post("refresh", new RefreshEvent("txtInput"));
        // Submitting closes the whole host activity, not just this fragment.
        requireActivity().finish();
    }


    private void pickDocumentFile() {
        XXPermissions xxPermissions = XXPermissions.with(requireActivity());
        // Only this single permission is requested, and only onGranted is overridden below.
        xxPermissions.permission("android.permission.MANAGE_EXTERNAL_STORAGE");
        xxPermissions.interceptor(new PermissionRequester());
        xxPermissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // SDK setup waits for the permission to be granted and is called again on each
                // grant.
                MyApplication.getInstance().initSdkAfterPermission();
                Intent intent = new Intent(requireActivity(), TextWordSelectionActivity.class);
                // The request code 1000 must match the check in onActivityResult, or the picked
                // file is ignored.
                startActivityForResult(intent, 1000);
            }
        });
    }

    //更换文案
    private void onChangeAudioClick(View view) {
        pickDocumentFile();
    }

    //添加素材
    private void onAddMediaClick(View view) {
        pickDocumentFile();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three checks must hold, so a cancelled pick or a missing Intent leaves the view
        // unchanged.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK && data != null) {
            // The cast expects the selection activity to put a Serializable Mp3Info under "data".
            Mp3Info mp3Info = (Mp3Info) data.getSerializableExtra("data");
            // The picked file's metadata is sent to ErrorReporter as JSON.
            ErrorReporter.report(new Gson().toJson(mp3Info));
            titleText.setText(mp3Info.getTitle());
            anchorImage.setImageResource(R.mipmap.icon_defult_music);
            mediaInfoLayout.setVisibility(View.VISIBLE);
            addMediaLayout.setVisibility(View.GONE);
            String content;
            // The reader is chosen by a case-insensitive suffix match. .txt is read as UTF-8 and
            // .doc goes to readDoc. Any other name falls through to readDocx.
            if (mp3Info.getUrl().toLowerCase(Locale.ROOT).endsWith(".txt")) {
                content = FileUtil.readFile(mp3Info.getUrl());
            } else if (mp3Info.getUrl().toLowerCase(Locale.ROOT).endsWith(".doc")) {
                content = DocumentReader.readDoc(mp3Info.getUrl());
            } else {
                content = DocumentReader.readDocx(mp3Info.getUrl());
            }
            // The whole extracted text is also passed to ErrorReporter before it is shown.
            ErrorReporter.report(content);
            // Loading a file replaces anything already typed in the box.
            contentEdit.setText(content);
        }
    }


}
