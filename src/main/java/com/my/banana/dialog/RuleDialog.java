/*
 * Shows the referral reward rules in a dialog whose content is filled from a remote configuration
 * string. That string is split on semicolons into two rates and a coin reward, which go into
 * HTML-formatted rule text with worked examples. Tapping the close icon dismisses the dialog.
 */
package com.my.banana.dialog;

import com.my.banana.common.util.AppUtils;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.remoteconfig.RemoteConfig;
import com.my.banana.common.util.ScreenUtil;

public class RuleDialog extends Dialog implements View.OnClickListener {

	Context context;
	TextView tipTv;
	ImageView closeIv;
	float firstRate;
	float secondRate;
	int coinReward;

	public RuleDialog(Context context) {
		super(context, R.style.DialogStyle);
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_rule);
		// The width is the screen width minus 80dp, leaving 40dp on each side, and the height
		// wraps the content.
		getWindow().setLayout(ScreenUtil.getScreenWidth(context) - ScreenUtil.dpToPx(80.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		tipTv = ((TextView) findViewById(R.id.m_tip_tv));
		closeIv = ((ImageView) findViewById(R.id.m_close_iv));
		closeIv.setOnClickListener(this);

		// Format: "<first level rate>;<second level rate>;<coin reward>"
		String reward = RemoteConfig.getInstance().getProxyReward();
		// A string with fewer than three parts throws an index error, and non-numeric parts throw
		// a NumberFormatException while the dialog is being created.
		String[] split = reward.split(";");
		firstRate = Float.parseFloat(split[0]);
		secondRate = Float.parseFloat(split[1]);
		coinReward = Integer.parseInt(split[2]);

		tipTv.setMovementMethod(ScrollingMovementMethod.getInstance());
		// The rates are fractions that are multiplied by 100 for the percentages, while the
		// examples use them raw. With a first rate of 0.2, the text shows 20 percent and
		// 45*0.2=9.0; the float sums are printed unrounded.
		tipTv.setText(Html.fromHtml(
				"1、分享香蕉配音软件给好友，好友在当日注册登陆后，可在用户中心-填写邀请码绑定您的邀请码，绑定成功后，好友在完成充值，你将获得充值金额的<font color='#F5455F'>" + AppUtils.formatDecimal("0.0", "" + firstRate * 100) + "%</font>现金奖励。<br/>"
				+ "2、您邀请的好友将作为您的一级代理，一级代理推广注册的新用户作为您的二级代理，二级代理完成充值，你将获得充值金额的<font color='#F5455F'>" + AppUtils.formatDecimal("0.0", "" + secondRate * 100) + "%</font>现金奖励。<br/>"
				+ " 3、您可以邀请好友数上不封顶，邀请好友充值越多，您获得奖励越多，奖励金额不封顶。<br/>"
				+ " 4、一个用户对应唯一一个邀请码，同一台设备的邀请码不能相互关联。一旦发现虚假操作，将收回奖励。<br/>"
				+ " 5、若对此活动有任何疑问，可联系官方客服。本活动的最终解释权归本软件官方所有。<br/>"
				+ "举例说明：<br/>"
				+ "  （1）水果店老板王先生通过二维码邀请了孙女士注册使用香蕉配音软件.<br/>"
				+ "  （2）孙女士注册登陆后填选邀请码绑定王先生作为推荐人，双方均获得<font color='#F5455F'>" + coinReward + "金币</font>奖励。<br/>"
				+ "  （3）孙女士使用香蕉配音软件进行配音，开通了一个月VIP会员消费45元，作为邀请人王先生因此获得奖励45*" + firstRate + "=" + (45f * firstRate) + "元<br/>"
				+ "  （4）孙女士通过分享香蕉配音网页至朋友圈，邀请到了好友张女士注册使用香蕉配音，双方获得" + coinReward + "金币奖励<br/>"
				+ "  （5）张女士使用香蕉配音软件充值了10元的金币用于配音制作，作为直接邀请人的孙女士获得现金奖励" + (10 * firstRate) + "元，作为间接邀请人的水果店老板王先生获得现金奖励" + (10 * secondRate) + "元。<br/>"));
	}
}
