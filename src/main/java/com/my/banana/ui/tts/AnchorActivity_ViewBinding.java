/*
 * Connects views in the activity's content layout to fields of an AnchorActivity and forwards
 * their clicks to it. The constructor looks each view up by id under the given source view and
 * assigns it to the matching target field. It also installs listeners: a tap on a label grid item
 * calls OnLabelItemClick with its position, and taps on the back or detail views call onClick.
 */
package com.my.banana.ui.tts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.my.banana.R;

public class AnchorActivity_ViewBinding implements Unbinder {

    public AnchorActivity_ViewBinding(final AnchorActivity target, View source) {
        /*	binding	*/
        target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", LinearLayout.class);
        View view;
        // The grid view is fetched untyped first so the same reference can be cast into the field
        // and also receive the item click listener.
        view = Utils.findRequiredView(source, R.id.m_label_gv, "field 'mLabelGv' and method 'OnLabelItemClick'");
        target.mLabelGv = Utils.castView(view, R.id.m_label_gv, "field 'mLabelGv'", GridView.class);
        labelGvView = view;
        ((AdapterView<?>)view).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
            {
             // Only the position is passed on; the item view and row id are dropped.
             target.OnLabelItemClick(position);
			
			}
            });
        target.mAnchorLv = Utils.findRequiredViewAsType(source, R.id.list, "field 'mAnchorLv'", ListView.class);
        target.mTexttomp3Ll = Utils.findRequiredViewAsType(source, R.id.m_texttomp3_ll, "field 'mTexttomp3Ll'", LinearLayout.class);
        target.mInputEt = Utils.findRequiredViewAsType(source, R.id.input_et, "field 'mInputEt'", EditText.class);
        // The back view gets only a click handler, with no field on the target.
        view = Utils.findRequiredView(source, R.id.m_back_iv, "method 'onClick'");
        backIvView = view;
        // DebouncingOnClickListener filters clicks that arrive in quick succession, so a double
        // tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {

                @Override 
                public void doClick(View v)
            {
            
             target.onClick(v);
			
			}
            });
        // The detail view is wired the same way as the back view and shares the target's onClick,
        // which tells them apart by view id.
        view = Utils.findRequiredView(source, R.id.detail, "method 'onClick'");
        detailView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

                @Override 
                public void doClick(View v)
            {
            
             target.onClick(v);
			
			}
            });
    }

    @Override
    public void unbind() {
        
    }

    private View labelGvView;

    private View backIvView;

    private View detailView;
    
}
