/*
 * Lists every stored TTS audio item from TtsDataDao in a TtsDeleteAdapter, where the user marks
 * items to remove. The top-right button asks for confirmation and then deletes the marked items
 * from the database one by one. Either answer in the dialog closes the page. Back returns
 * RESULT_OK.
 */
package com.my.banana.ui.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.db.TTSData;
import com.my.banana.bl.db.TtsDataDao;
import com.my.banana.ui.adapter.TtsDeleteAdapter;

import java.util.ArrayList;

public class DeleteListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private TtsDeleteAdapter adapter;
    private ArrayList<TTSData> ttsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the work list layout: the "next" button is relabelled as delete and the help
        // button is hidden.
        setContentView(R.layout.activity_work_list);
        TextView nextView = findViewById(R.id.next);
        nextView.setText(R.string.delete);
        nextView.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        TextView titleView = findViewById(R.id.title);
        titleView.setText(R.string.title_my_audio);
        findViewById(R.id.help).setVisibility(View.GONE);
        findViewById(R.id.next).setOnClickListener(this);
        //数据库操作，获取所有音频数据
        ttsList = TtsDataDao.getInstance(this).getAll();
        //控件ListView
        ListView listView = (ListView) findViewById(R.id.work_list);
        listView.setOnItemClickListener(this);
        //ListView 适配器
        adapter = new TtsDeleteAdapter(ttsList);
        listView.setAdapter(adapter);
    }


    /**
     * Row clicks do nothing here, so any marking of items is left to the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.next:
                //删除选择的内容并弹出确认框
                if (adapter.getSelectedItems().size() == 0) {
                    Toast.makeText(this, "请选择需要删除的文件", Toast.LENGTH_LONG).show();
                    return;
                }
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle("是否要删除此作品")
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining the deletion still closes the page, with nothing
                                // deleted.
                                finish();
                            }
                        })
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //进行数据库操作
                                for (TTSData item :adapter.getSelectedItems()){
                                    // Each marked item is removed through the DAO individually,
                                    // then the page closes.
                                    TtsDataDao.getInstance(DeleteListActivity.this).delete(item);
                                }
                                finish();
                            }
                        }).create();
                dialog.show();
                break;
        }
    }


}
