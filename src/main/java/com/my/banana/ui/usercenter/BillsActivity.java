/*
 * Shows the logged-in user's bill history and lets them request an invoice for some entries.
 * initView checks login; when logged in, BillsLoader fetches bills and reports back through
 * onBillsLoaded or onError2. Those callbacks only post messages to handler, which switches between
 * the loading, list and empty views. A row click, wired in BillsActivity_ViewBinding, opens a
 * bottom dialog whose tab listeners set buyerType and whose apply button reads the form into
 * fields, builds a request string and sends it through FeedbackManager.
 */
package com.my.banana.ui.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.bl.bizinterface.BillsLoader;
import com.my.banana.bl.bizinterface.FeedbackManager;
import com.my.banana.bl.bizinterface.model.Bills;
import com.my.banana.bl.db.UserInfo;
import com.my.banana.login.callback.LoginListener;
import com.my.banana.ui.adapter.BillHistoryAdapter;
import com.my.widget.ListViewForScrollView;

public class BillsActivity extends BaseActivity implements BillsLoader.BillsCallback {

    /**
     * After a load result, handler shows exactly one of listView and emptyLayout and hides the
     * other.
     */
    ListViewForScrollView listView;
    LinearLayout emptyLayout;


    BillHistoryAdapter adapter;
    BillsLoader presenter;
    /**
     * Decides which form is checked and which request text is built on apply; the tab listeners
     * change it and showInvoiceDialog resets it to the enterprise value.
     */
    String buyerType = "企业单位";
    /**
     * Built by the apply listener from the form fields, then sent with contact to FeedbackManager.
     */
    String requestParams;
    String contact;
    //企业单位:
    String headerName;
    String taxNumber;
    String enterpriseEmail;
    String phone;
    String enterprisePhone;
    String enterpriseAddress;
    String bankName;
    String bankAccount;

    //个人用户:
    String contactPhone;
    String personEmail;
    String name;//姓名
    String idCard;//身份证

    /**
     * Called with the row position from BillsActivity_ViewBinding; the position indexes the
     * history list of the adapter made in handler case 1.
     */
    @OnItemClick
    public void OnItemClick(int position) {
        Bills.HistoryBean h = (Bills.HistoryBean) adapter.getBills().getHistory().get(position);
        String type = h.getType();
        // Only types "3", "4", "12", "13" and "14" open the invoice dialog; any other, e.g. "5",
        // returns with no effect.
        if (!"3".equals(type) && !"4".equals(type) && !"12".equals(type) && !"13".equals(type) && !"14".equals(type)) {
            return;
        }
        showInvoiceDialog(this, h);
    }

    void initView() {
        setContentView(R.layout.activity_bills_list);
        // Binding must follow setContentView so that work_list exists when its click listener is
        // attached.
        ButterKnife.bind(this, this);
        applyImmersionBar(findViewById(R.id.head));
        findViewById(R.id.next).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(R.string.bills);

        emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);
        listView = (ListViewForScrollView) findViewById(R.id.work_list);
        // Logged-out users never create the loader; they get the empty hint at once, with loading
        // hidden.
        boolean isLogin = UserInfo.getInstance().isLoggedIn();
        if (isLogin) {
            presenter = new BillsLoader(this);
            presenter.fetchBills(this);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.hint)).setText(getText(R.string.empty_bill));
            findViewById(R.id.loading_layout).setVisibility(View.GONE);
        }
        findViewById(R.id.back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // what: 1 = bills loaded, 2 = load failed or no bills, 3 = hide loading only
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        // All view changes happen here, on the main thread the handler was created on, so loader
        // callbacks never touch views directly.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    // A new adapter replaces the old one on each successful load, and OnItemClick
                    // reads rows from it.
                    adapter = new BillHistoryAdapter((Bills) msg.obj, BillsActivity.this);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.hint)).setText(getText(R.string.empty_bill));
                    break;
                case 3:
                    findViewById(R.id.loading_layout).setVisibility(View.GONE);
                    break;
            }
        }

    };

    @Override
    public void onError2(String err) {
        // Uses what 2, the same case as an empty history, so a failed load and no bills show the
        // same hint.
        Message msg = handler.obtainMessage();
        msg.obj = err;
        msg.what = 2;
        msg.sendToTarget();
    }

    @Override
    public void onBillsLoaded(Bills bills) {
        // An empty history shows the empty hint, as a failed load does.
        if (bills.getHistory().size() == 0) {
            handler.sendEmptyMessage(2);
            return;
        }
        // A history with, say, three entries goes through what 1 with the whole Bills object as
        // msg.obj.
        Message msg = handler.obtainMessage();
        msg.obj = bills;
        msg.what = 1;
        msg.sendToTarget();
    }

    private void showInvoiceDialog(Activity activity, Bills.HistoryBean bills) {
        // Reset so the field matches the dialog's initial state, even if a previous dialog left
        // the person tab selected.
        buyerType = "企业单位";
        BaseDialog.BottomDialogBuilder builder = new BaseDialog.BottomDialogBuilder<>(activity);
        builder.setContentView(R.layout.dialog_invoice);
        builder.setGravity(Gravity.BOTTOM);
        builder.setAnimStyle(R.style.BottomAnimStyle);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setOnClickListener(R.id.close_iv, (dialog, view) -> {
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        TextView headingTypeEnterprise = (TextView) builder.findViewById(R.id.heading_type_enterprise);
        TextView headingTypePerson = (TextView) builder.findViewById(R.id.heading_type_person);
        LinearLayout personLL = (LinearLayout) builder.findViewById(R.id.person_ll);
        LinearLayout enterpriseLL = (LinearLayout) builder.findViewById(R.id.enterprise_ll);
        // The two tab listeners mirror each other: each sets buyerType, swaps the highlighted and
        // grey styles, and shows only its own input section.
        headingTypeEnterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillsActivity.this.buyerType = "企业单位";
                headingTypeEnterprise.setBackgroundResource(R.drawable.rect_theme_5);
                headingTypeEnterprise.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
                headingTypePerson.setBackgroundResource(R.drawable.rect_gray_5);
                headingTypePerson.setTextColor(ContextCompat.getColor(view.getContext(), R.color.third_txt));
                personLL.setVisibility(View.GONE);
                enterpriseLL.setVisibility(View.VISIBLE);
            }
        });
        headingTypePerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BillsActivity.this.buyerType = "个人用户";
                headingTypePerson.setBackgroundResource(R.drawable.rect_theme_5);
                headingTypePerson.setTextColor(ContextCompat.getColor(view.getContext(), R.color.white));
                headingTypeEnterprise.setBackgroundResource(R.drawable.rect_gray_5);
                headingTypeEnterprise.setTextColor(ContextCompat.getColor(view.getContext(), R.color.third_txt));
                personLL.setVisibility(View.VISIBLE);
                enterpriseLL.setVisibility(View.GONE);
            }
        });

        EditText personNumEt = (EditText) builder.findViewById(R.id.person_num_et);
        EditText personNameEt = (EditText) builder.findViewById(R.id.person_name_et);
        EditText personCardEt = (EditText) builder.findViewById(R.id.person_card_et);
        EditText personMailboxEt = (EditText) builder.findViewById(R.id.person_mailbox_et);
        EditText enterpriseNameEt = (EditText) builder.findViewById(R.id.enterprise_name_et);
        EditText enterpriseTaxEt = (EditText) builder.findViewById(R.id.enterprise_tax_et);
        EditText enterpriseMailboxEt = (EditText) builder.findViewById(R.id.enterprise_mailbox_et);
        EditText enterpriseNumEt = (EditText) builder.findViewById(R.id.enterprise_num_et);
        EditText enterprisePhoneEt = (EditText) builder.findViewById(R.id.enterprise_phone_et);
        EditText enterpriseAddressEt = (EditText) builder.findViewById(R.id.enterprise_address_et);
        EditText enterpriseBankEt = (EditText) builder.findViewById(R.id.enterprise_bank_et);
        EditText enterpriseBankNumEt = (EditText) builder.findViewById(R.id.enterprise_bank_num_et);
        TextView applyTv = (TextView) builder.findViewById(R.id.apply_for);

        applyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All twelve inputs are copied each time, whichever tab is active; only the active
                // type's inputs are checked and sent.
                contactPhone = personNumEt.getText().toString();
                name = personNameEt.getText().toString();
                idCard = personCardEt.getText().toString();
                personEmail = personMailboxEt.getText().toString();
                headerName = enterpriseNameEt.getText().toString();
                taxNumber = enterpriseTaxEt.getText().toString();
                enterpriseEmail = enterpriseMailboxEt.getText().toString();
                phone = enterpriseNumEt.getText().toString();
                enterprisePhone = enterprisePhoneEt.getText().toString();
                enterpriseAddress = enterpriseAddressEt.getText().toString();
                bankName = enterpriseBankEt.getText().toString();
                bankAccount = enterpriseBankNumEt.getText().toString();
                if ("企业单位".equals(buyerType)) {
                    // Enterprise requests need header name, tax number, email and phone; company
                    // phone, address, bank name and account may be empty.
                    if ("".equals(headerName) || "".equals(taxNumber) || "".equals(enterpriseEmail) || "".equals(phone)) {
                        toast("请填写完整的信息!");
                        return;
                    }
                    // Builds key:value pairs joined by ';', e.g.
                    // "appname:<app>;bills:<tradeno>;fee:<fee>;抬头名称:<header>;..." with the form
                    // values inserted as typed.
                    requestParams = "appname:" + getString(R.string.app_name) + ";bills:" + bills.getTradeno() + ";fee:" + bills.getFee() + ";抬头名称:" + headerName + ";税号:" + taxNumber + ";email:" + enterpriseEmail + ";手机号:" + phone + ";企业电话:" + enterprisePhone + ";企业地址:" + enterpriseAddress + ";开户银行:" + bankName + ";银行账号:" + bankAccount;
                    // The enterprise phone input (enterprise_num_et) becomes the contact sent with
                    // the request.
                    contact = phone;
                } else {
                    if ("".equals(contactPhone) || "".equals(name) || "".equals(idCard) || "".equals(personEmail)) {
                        toast("请填写完整的信息!");
                        return;
                    }
                    // The person string has no phone entry; contactPhone is sent separately as
                    // contact.
                    requestParams = "appname:" + getString(R.string.app_name) + ";bills:" + bills.getTradeno() + ";fee:" + bills.getFee() + ";姓名:" + name + ";身份证:" + idCard + ";email:" + personEmail;
                    contact = contactPhone;
                }
                // This progress dialog stays up until one of the listener methods calls
                // dismissDialog.
                showDialog("申请中...");
                FeedbackManager feedbackManager = new FeedbackManager(view.getContext());
                feedbackManager.submitFeedback("开发票", buyerType, requestParams, contact, "", new LoginListener() {
                    @Override
                    public void onSuccess(String text) {
                        // Success closes the whole activity; failure dismisses only the bottom
                        // dialog and leaves the bill list open.
                        toast("申请成功");
                        dismissDialog();
                        finish();
                    }

                    @Override
                    public void onFailed(String error) {
                        toast("申请失败");
                        dismissDialog();
                        builder.dismiss();
                    }
                });
            }
        });
        builder.show();
    }
}
