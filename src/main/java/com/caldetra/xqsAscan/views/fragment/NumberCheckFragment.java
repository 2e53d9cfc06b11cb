/*
 * Lets an operator type a ticket code, phone number or certificate number and check it online,
 * then shows the result below the form. A radio group sets type to 1, 2 or 3 and swaps the input
 * hint to match. Check validates the input for the chosen type, confirms there is a network
 * connection and asks the hosting MainActivity to run the check. The result comes back through the
 * CheckListener methods, which reveal the result panel and fill it with a success or failure
 * holder whose icon is hidden.
 */
package com.caldetra.xqsAscan.views.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;
import com.caldetra.xqsAscan.util.DateUtil;
import com.caldetra.xqsAscan.util.NetUtils;
import com.caldetra.xqsAscan.views.activitys.MainActivity;

public class NumberCheckFragment extends Fragment implements View.OnClickListener, CheckListener {


    View view;
    private Activity act;
    EditText input;
    TextView Check;
    RadioGroup chooseType;
    RadioButton ticketNum;
    int type;
    private ScrollView mScrollView;
    LinearLayout contentParent;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Uses the Activity kept in onAttach as the context, so the fragment must be attached
        // before its view is built.
        view = View.inflate(act, R.layout.f_number_check, null);
        input = (EditText) view.findViewById(R.id.InputTicketCode);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        Check = (TextView) view.findViewById(R.id.Check);
        chooseType = (RadioGroup) view.findViewById(R.id.chooseType);
        ticketNum = (RadioButton) view.findViewById(R.id.ticketNum);
        contentParent = (LinearLayout) view.findViewById(R.id.contentParent);
        // type starts at 1 to match this preselected button, so a check made before touching the
        // radio group is treated as a ticket code.
        ticketNum.setSelected(true);
        type = 1;
        Check.setOnClickListener(this);
        mScrollView = (ScrollView) view.findViewById(R.id.result);
        mScrollView.setVisibility(View.GONE);
        // Each mapped button sets type to 1, 2 or 3 and the matching hint; any other id leaves
        // type unchanged.
        chooseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {

                switch (id) {
                    case R.id.ticketNum:
                        type = 1;
                        input.setHint(getString(R.string.type1));
                        break;
                    case R.id.phoneNum:
                        type = 2;
                        input.setHint(getString(R.string.type2));
                        break;
                    case R.id.cerNum:
                        type = 3;
                        input.setHint(getString(R.string.type3));
                        break;
                    default:
                        break;
                }
            }
        });


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the code field regains focus whenever the fragment becomes
        // visible again.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.Check) {
            String num = input.getText().toString().trim();
            // Trimmed input is checked first, so a code of only spaces is rejected as empty.
            if (TextUtils.isEmpty(num)) {
                Toast.makeText(act, "请输入编号!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Type 2 must pass the phone-number check and type 3 the ID-number check; type 1 needs
            // only to be non-empty.
            if (type == 2) {
                if (!DateUtil.isPhoneNumber(num)) {
                    Toast.makeText(act, "请检查输入的手机号!", Toast.LENGTH_SHORT).show();
                    return;
                }
            } else if (type == 3) {
                if (!DateUtil.personIdValidation(num)) {
                    Toast.makeText(act, "请检查输入的身份证号!", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            // Without a connection nothing is sent and no progress dialog appears.
            if (NetUtils.isConnected(getActivity())) {
                // The cast requires the host to be MainActivity; any other host fails here with a
                // ClassCastException.
                MainActivity main = (MainActivity) act;
                // The trailing true is passed through to TicketCheck unchanged, along with the
                // trimmed code and the current type.
                main.TicketCheck(num, type, true);
                // The dialog is shown after the request call returns, so TicketCheck has already
                // been started when it appears.
                main.showProgressDialog("正在联网检票请稍等。");
            } else {
                Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Lets MainActivity register this fragment as the target for the check it starts.
     */
    public CheckListener getCheckListener() {
        return this;
    }

    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {

        // peopleNum is not used here; every success goes to the standard holder whatever the
        // codeType.
        mScrollView.setVisibility(View.VISIBLE);
        TicketCheckSuccessHolder ticketCheckSuccessHolder = new TicketCheckSuccessHolder(act);
        ticketCheckSuccessHolder.init(contentParent);
        ticketCheckSuccessHolder.setData(checkResult, NetStatus, ticketCode, codeType);
        // goneIcon is called after init and setData, so it acts on the filled holder.
        ticketCheckSuccessHolder.goneIcon();
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        mScrollView.setVisibility(View.VISIBLE);
        TicketCheckFailHolder failHolder = new TicketCheckFailHolder(act);
        failHolder.init(contentParent);
        failHolder.setData(news, ticketCode, codeType);
        // Hides the failure icon the same way as on success, keeping the result panel compact
        // under the input form.
        failHolder.goneIcon();
    }

}
