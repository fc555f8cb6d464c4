/*
 * Hosts the dubbing template samples. It shows a titled header whose back button finishes the
 * activity, and places a new TextSamplesFragment into the container view.
 */
package com.my.banana.ui.tts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.ui.fragment.TextSamplesFragment;

public class ExampleTxtActivity extends BaseActivity implements View.OnClickListener {
	TextView titleTv;
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back)
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_example_txt);
		findViewById(R.id.back).setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.title);
		titleTv.setText("配音模板");
		applyImmersionBar(findViewById(R.id.head));
		FragmentManager sfm=getSupportFragmentManager();
		FragmentTransaction transaction = sfm.beginTransaction();
		// replace removes any fragment already in the container before adding the new one, and
		// commit schedules the transaction rather than running it at once.
		transaction.replace(R.id.container, new TextSamplesFragment());
		transaction.commit();
	}

}
