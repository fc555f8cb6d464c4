/*
 * Shows a list of ToolsBean entries as menu rows, each with an icon, a name, a description and a
 * hint marker. Every row is built from one item layout, the default one or a layout given to the
 * constructor, whatever the view type. The holder finds its four views once when it is created. On
 * each bind it fills only the views it found, so a layout may leave some of them out.
 */
package com.my.banana.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseRecyclerAdapter;
import com.my.banana.bl.bizinterface.model.ToolsBean;
import com.my.banana.ui.adapter.rv.ListDataAdapter;

public class ToolsMenuAdapter extends ListDataAdapter<ToolsBean> {
    int layoutRes = R.layout.tools_menu_item2;
    public ToolsMenuAdapter(Context context) {
        super(context);
   }

    /**
     * Lets the same binding logic serve a different row layout, provided it uses the same view
     * ids.
     */
    public ToolsMenuAdapter(Context context, int layoutRes) {
        super(context);
        this.layoutRes = layoutRes;
    }

    @Override
    public BaseRecyclerAdapter<?>.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so the adapter has a single row type and every row uses layoutRes.
        return new MenuViewHolder(layoutRes);
    }

    private final class MenuViewHolder
            extends BaseRecyclerAdapter<BaseRecyclerAdapter<?>.BaseViewHolder>.BaseViewHolder {
        private final ImageView menuImage;
        private final TextView menuName;
        private final TextView menuDes;
        private final ImageView menuHint;

        /**
         * Any of these lookups may give null; bindItem checks each view before using it.
         */
        public MenuViewHolder(int itemLayoutId) {
            super(itemLayoutId);
            menuImage = (ImageView) findViewById(R.id.menu_img);
            menuName = (TextView) findViewById(R.id.menu_name);
            menuDes = (TextView) findViewById(R.id.menu_des);
            menuHint = (ImageView) findViewById(R.id.menu_hint);
        }

        @Override
        public void bindItem(int position) {
            ToolsBean toolsBean = ToolsMenuAdapter.this.getItem(position);
            if (menuName != null) {
                menuName.setText(toolsBean.getName());
            }
            if(menuDes != null) {
                menuDes.setText(toolsBean.getDes());
            }
            if(menuImage != null) {
                // The icon is a drawable resource id and is applied as the view's background, not
                // its image source.
                menuImage.setBackgroundResource(toolsBean.getImg());
            }
            if(menuHint != null) {
                // The hint image only signals that hint text exists; the text itself is never
                // displayed, and both null and "" hide the image.
                if(TextUtils.isEmpty(toolsBean.getHint())) {
                    menuHint.setVisibility(View.GONE);
                }else {
                    menuHint.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
