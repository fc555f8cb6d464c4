/*
 * Builds a multi-piece cover image from one picked picture. A type dialog sets choiceType and
 * opens a picture selector whose crop ratio depends on that type. When the selector returns,
 * updatePreview rebuilds picBitmap from imagePath: it optionally draws sequence numbers in
 * mainColor, then writes any applied corner titles. The colour picker, title buttons and numbering
 * toggles all change shared fields and then redraw or draw onto picBitmap. Preview and save split
 * picBitmap into pieces and write them as files listed in facePaths. Every edit clears that list,
 * so the next save splits the image again.
 */
package com.my.banana.ui.tools;

import com.my.banana.common.util.ToastUtil;
import com.my.banana.common.util.NameGenerator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.ImagePiece;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.CodeListener;
import com.my.banana.common.util.AppUtils;
import com.my.banana.common.util.FileUtil;
import com.my.banana.common.util.ImageUtil;
import com.my.banana.common.util.StoragePaths;
import com.my.banana.dialog.ColorItem;
import com.my.banana.dialog.ConfirmDialog2;
import com.my.banana.dialog.TypeChoiceDialog;
import com.my.banana.ui.view.colorpicker.ColorSelectListener;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;

import java.util.ArrayList;
import java.util.List;


public class AudioFaceActivity extends BaseActivity {


    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_set_ll)
    LinearLayout mSetLl;
    @BindView(R.id.m_color_tv)
    GradientView mColorTv;
    @BindView(R.id.m_left_et)
    EditText mLeftEt;
    @BindView(R.id.m_left_color_tv)
    GradientView mLeftColorTv;
    @BindView(R.id.m_left_use_tv)
    GradientView mLeftUseTv;
    @BindView(R.id.m_right_et)
    EditText mRightEt;
    @BindView(R.id.m_right_color_tv)
    GradientView mRightColorTv;
    @BindView(R.id.m_right_use_tv)
    GradientView mRightUseTv;
    @BindView(R.id.m_pic_iv)
    ImageView mPicIv;
    @BindView(R.id.m_sequ_tv)
    GradientView mSequTv;
    @BindView(R.id.m_remove_tv)
    GradientView mRemoveTv;
    /**
     * Stays -1 until the dialog reports a type. Values 0, 1 and 2 pick both the selector's crop
     * ratio and the sequence drawer, and updatePreview nulls picBitmap for any other value.
     */
    int choiceType = -1;
    @BindView(R.id.m_preview_tv)
    GradientView mPreviewTv;
    /**
     * Holds the path of the picked image. It is passed to the selector as "image_name" and decoded
     * again on every updatePreview, so it must stay fixed for the activity's lifetime.
     */
    protected String imagePath;
    /**
     * Holds the edited image that mPicIv shows, and is the source for corner labels and for
     * splitFaces.
     */
    Bitmap picBitmap;
    int mainColor;
    int rightColor;
    int leftColor;

    /**
     * Lists the piece files from the last split. A non-empty list lets save reuse those files
     * without splitting again.
     */
    ArrayList<String> facePaths = new ArrayList<>();

    /**
     * Is passed to the sequence drawers as their order flag, and the sequence button toggles it.
     */
    boolean forwardOrder = true;

    /**
     * Starts false, so the first redraw after a pick draws the numbers.
     */
    boolean sequenceAdded = false;

    /**
     * Corner titles applied with the "use" buttons; every redraw writes them again.
     */
    String leftTitle, rightTitle;

    /**
     * Dispatches every clickable control by view id. Most branches clear facePaths first, so a
     * later save cannot reuse pieces from an older version of the image.
     */
    @OnClick({R.id.m_back_iv,
            R.id.m_choice_ll,
            R.id.m_change_tv,
            R.id.m_color_tv,
            R.id.m_left_color_tv,
            R.id.m_left_use_tv,
            R.id.m_right_color_tv,
            R.id.m_right_use_tv,
            R.id.m_sequ_tv,
            R.id.m_remove_tv,
            R.id.m_preview_tv,
            R.id.m_save_tv})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_choice_ll:
            case R.id.m_change_tv:
                clearFacePaths();
                TypeChoiceDialog choiceDialog = new TypeChoiceDialog(this);
                choiceDialog.setListener(new CodeListener() {
                    @Override
                    public void onCode(int code) {
                        choiceType = code;
                        Intent intent = new Intent();
                        intent.setClass(AudioFaceActivity.this, PictureSelectorActivity.class);
                        // For example, type 0 sends xaxis 2 and yaxis 1, and type 2 sends 4 and 5.
                        // A code outside 0 to 2 sends no axis extras.
                        if (choiceType == 0) {
                            intent.putExtra("xaxis", 2);
                            intent.putExtra("yaxis", 1);
                        } else if (choiceType == 1) {
                            intent.putExtra("xaxis", 1);
                            intent.putExtra("yaxis", 1);
                        } else if (choiceType == 2) {
                            intent.putExtra("xaxis", 4);
                            intent.putExtra("yaxis", 5);
                        }
                        intent.putExtra("image_name", imagePath);
                        // Result code 1008 is what onActivityResult waits for before it shows the
                        // settings panel.
                        startActivityForResult(intent, 1008);
                        choiceDialog.dismiss();
                    }
                });
                choiceDialog.show();
                break;
            case R.id.m_color_tv:
                // colorTarget tells the shared colorSelectListener which colour the picked value
                // replaces: 1 is the numbers, 2 the right title, 3 the left title.
                colorTarget = 1;
                ColorItem colorItem = new ColorItem(this, this.getResources().getColor(R.color.colorPrimary), colorPickerOpen, colorSelectListener);
                colorItem.show();
                // Flips after each open, so successive colour dialogs get alternating values for
                // this argument.
                colorPickerOpen = !colorPickerOpen;
                break;
            case R.id.m_right_color_tv:
                colorTarget = 2;
                colorItem = new ColorItem(this, this.getResources().getColor(R.color.colorPrimary), colorPickerOpen, colorSelectListener);
                colorItem.show();
                colorPickerOpen = !colorPickerOpen;
                break;
            case R.id.m_left_color_tv:
                colorTarget = 3;
                colorItem = new ColorItem(this, this.getResources().getColor(R.color.colorPrimary), colorPickerOpen, colorSelectListener);
                colorItem.show();
                colorPickerOpen = !colorPickerOpen;
                break;
            case R.id.m_right_use_tv:
                String text = mRightEt.getText().toString();
                // An empty title only shows a prompt and leaves the image and rightTitle as they
                // were. The piece list is still cleared below.
                if (StringUtil.isEmpty(text)) {
                    ToastUtil.show(this, "请输入右上角标题");
                } else {
                    // Labels are drawn on top of the current picBitmap, so they build on earlier
                    // edits. A later updatePreview() redraws from the file and writes the last
                    // applied titles again.
                    Bitmap bitmap = ImageUtil.drawRightLabel(this, picBitmap, text, 12, rightColor, 12, 8);
                    mPicIv.setImageBitmap(bitmap);
                    picBitmap = bitmap;
                    rightTitle = text;
                }
                // Clears the list in both branches, even when nothing was drawn.
                clearFacePaths();
                break;
            case R.id.m_left_use_tv:
                String text2 = mLeftEt.getText().toString();
                if (StringUtil.isEmpty(text2)) {
                    ToastUtil.show(this, "请输入左上角标题");
                } else {
                    Bitmap bitmap2 = ImageUtil.drawLeftLabel(this, picBitmap, text2, 12, leftColor, 12, 8);
                    mPicIv.setImageBitmap(bitmap2);
                    picBitmap = bitmap2;
                    leftTitle = text2;
                }
                clearFacePaths();
                break;
            case R.id.m_sequ_tv:
                clearFacePaths();
                // Toggles the order and relabels the button with the order now in use, then
                // redraws from the file so the old numbers are not kept.
                if (forwardOrder) {
                    forwardOrder = false;
                    mSequTv.setText("反序序号");
                } else {
                    forwardOrder = true;
                    mSequTv.setText("正序序号");
                }
                updatePreview();
                break;
            case R.id.m_remove_tv:
                clearFacePaths();
                // sequenceAdded true means the numbers are removed; updatePreview() then leaves
                // them out of both the screen and picBitmap.
                if (sequenceAdded) {
                    sequenceAdded = false;
                    updatePreview();
                    mRemoveTv.setText("移除序号");
                } else {
                    sequenceAdded = true;
                    updatePreview();
                    mRemoveTv.setText("添加序号");
                }
                break;
            case R.id.m_preview_tv:
                // Preview always splits again, writing new piece files even when facePaths already
                // has entries.
                splitFaces();
                Intent intent = new Intent();
                intent.setClass(this, PreviewActivity.class);
                intent.putStringArrayListExtra("previews", facePaths);
                startActivity(intent);
                break;
            case R.id.m_save_tv:
                // Saving requires a login. Cached pieces are reused when present; otherwise the
                // current picBitmap is split first.
                if (UserInfo.getInstance().isLoggedIn()) {
                    if (facePaths == null || facePaths.size() == 0) {
                        splitFaces();
                    }
                    AppUtils.saveImagesToGallery(facePaths, this);
                    toast("保存成功,请到相册查看!");
                } else {
                    // When not logged in, confirming opens the login page and cancelling only
                    // dismisses the dialog.
                    ConfirmDialog2 dialog = new ConfirmDialog2(this, "温馨提示", "您尚未登录，请先登录!", "登录", "取消");
                    dialog.setListener(new ConfirmDialog2.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            AppUtils.openLoginPage(AudioFaceActivity.this);

                        }

                        @Override
                        public void onCancel() {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                break;
            default:
                break;
        }
    }

    private void updatePreview() {
        // Each redraw starts from the picked file, numbers it unless the numbers are removed,
        // then writes the corner titles applied so far.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        // Without a valid type there is nothing to number, so the preview is left as it was and
        // picBitmap becomes null.
        if (choiceType < 0 || choiceType > 2) {
            picBitmap = null;
            return;
        }
        if (sequenceAdded) {
            picBitmap = bitmap;
        } else if (choiceType == 0) {
            // Each type has its own drawer. All of them use text size 12 and the current
            // mainColor.
            picBitmap = ImageUtil.drawSequenceA(this, bitmap, forwardOrder, 12, mainColor);
        } else if (choiceType == 1) {
            picBitmap = ImageUtil.drawSequenceB(this, bitmap, forwardOrder, 12, mainColor);
        } else {
            picBitmap = ImageUtil.drawSequenceC(this, bitmap, forwardOrder, 12, mainColor);
        }
        // The titles stay null until a "use" button succeeds. They are redrawn with the current
        // rightColor and leftColor, so colour changes made since the title was applied show up
        // here.
        if (rightTitle != null) {
            picBitmap = ImageUtil.drawRightLabel(this, picBitmap, rightTitle, 12, rightColor, 12, 8);
        }
        if (leftTitle != null) {
            picBitmap = ImageUtil.drawLeftLabel(this, picBitmap, leftTitle, 12, leftColor, 12, 8);
        }
        mPicIv.setImageBitmap(picBitmap);
    }

    /**
     * Splits with arguments 3 and choiceType + 1, so type 0 passes 3 and 1, and type 2 passes 3
     * and 3. Each piece is written to the image directory and its path is stored in order.
     */
    private void splitFaces() {
        List<ImagePiece> imagePieces = ImageUtil.splitBitmap(picBitmap, 3, choiceType + 1);
        facePaths = new ArrayList<>();
        for (int i = 0; i < imagePieces.size(); i++) {
            // Names combine the piece index and the current time in whole seconds. Two splits
            // within the same second produce the same names and overwrite the earlier files.
            String picName = StoragePaths.getImgDir() + "face_" + i + "_" + System.currentTimeMillis() / 1000 + ".png";
            facePaths.add(picName);
            AppUtils.saveBitmapAsJpeg(imagePieces.get(i).bitmap, picName);
        }
    }

    /**
     * Clears the list in place rather than replacing it, so the save branch sees size zero and
     * splits again.
     */
    private void clearFacePaths() {
        if (facePaths != null) {
            facePaths.clear();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This branch checks the result code, not the request code. Only a 1008 result hides the
        // type chooser, shows the settings panel and draws the first preview.
        if (resultCode == 1008) {
            mChoiceLl.setVisibility(View.GONE);
            mSetLl.setVisibility(View.VISIBLE);
            updatePreview();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_face);
        ButterKnife.bind(this);
        mTitleTv.setText("三联封面");
        applyImmersionBar(findViewById(R.id.title_layout));
        // All three colours start as white.
        mainColor = Color.parseColor("#ffffff");
        rightColor = Color.parseColor("#ffffff");
        leftColor = Color.parseColor("#ffffff");
        // Generates a fresh file name inside the image directory, so each activity instance uses
        // its own picked-image path.
        imagePath = StoragePaths.getImgDir() + NameGenerator.generateName() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the whole image directory. That removes the picked image, all split pieces and
        // any other files kept there.
        FileUtil.clearDirectory(StoragePaths.getImgDir());
    }

    /**
     * Is only ever toggled and passed to ColorItem; nothing in this class reads it otherwise.
     */
    private boolean colorPickerOpen;
    // 1 = sequence number color, 2 = right label color, 3 = left label color
    int colorTarget;
    /**
     * Only onColorSelected acts. Clearing a colour or dragging through colours changes nothing
     * here.
     */
    private ColorSelectListener colorSelectListener = new ColorSelectListener() {
        @Override
        public void onColorCleared(ColorItem dialog) {

        }

        @Override
        public void onColorChanging(ColorItem dialog, int color) {

        }

        @Override
        public void onColorSelected(ColorItem dialog, int color) {
            // Any committed colour makes the cached pieces stale, even when the picked colour is
            // the same as before.
            clearFacePaths();
            // Only the number colour redraws at once. A new title colour is used by the next "use"
            // click or the next updatePreview.
            if (colorTarget == 1) {
                mainColor = color;
                updatePreview();
            } else if (colorTarget == 2) {
                rightColor = color;
            } else if (colorTarget == 3) {
                leftColor = color;
            }

        }
    };
}
