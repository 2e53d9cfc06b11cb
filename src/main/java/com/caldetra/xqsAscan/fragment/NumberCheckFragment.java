/*
 * Lets the user check a ticket by typing a ticket number, phone number or ID card number instead
 * of scanning, and shows the result below the input. The radio group sets the shared `type` field,
 * which `onClick` reads. `onClick` validates the input by that type and hands it to the hosting
 * `MainActivity` for an online check. The results come back through the `CheckListener` methods
 * `Sucess` and `Faild`, each of which fills `contentParent` with a fresh holder and reveals the
 * scroll view. `onAttach` must run first, because every later step uses `act`.
 */
package com.caldetra.xqsAscan.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.caldetra.xqsAscan.Constants;
import com.caldetra.xqsAscan.MainActivity;
import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;
import com.caldetra.xqsAscan.util.DateUtil;
import com.caldetra.xqsAscan.util.StringToAudioUtils;

import java.util.Timer;
import java.util.TimerTask;

public class NumberCheckFragment extends Fragment implements View.OnClickListener, CheckListener {
    String text = "今天天气挺好的 东南风45级";
    RadioButton ticketNum;
    RadioButton phoneNum;
    RadioButton cerNum;
    RadioGroup chooseType;
    View view;
    EditText input;
    TextView Check;
    LinearLayout contentParent;
    private ScrollView mScrollView;
    /**
     * Input kind: 1 ticket number, 2 phone number, 3 ID card number. These match the codes the
     * holders' `setData` uses for the label prefix.
     */
    int type;
    /**
     * Host activity saved in `onAttach`. It is used for inflation, system services and toasts, and
     * `onClick` casts it to `MainActivity`.
     */
    private Activity act;
    private StringToAudioUtils stringToAudioUtils;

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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root view is returned directly and is not attached to
        // `container`.
        view = View.inflate(act, R.layout.f_number_check, null);
        input = (EditText) view.findViewById(R.id.InputTicketCode);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0); //强制隐藏键盘
        Check = (TextView) view.findViewById(R.id.Check);
        chooseType = (RadioGroup) view.findViewById(R.id.chooseType);
        ticketNum = (RadioButton) view.findViewById(R.id.ticketNum);
        contentParent = (LinearLayout) view.findViewById(R.id.contentParent);
        ticketNum.setSelected(true);
        // Starts as a ticket number to match the button marked at start. It stays 1 until the user
        // picks another button.
        type = 1;
        Check.setOnClickListener(this);
        mScrollView = (ScrollView) view.findViewById(R.id.result);
        // The result area stays hidden until `Sucess` or `Faild` puts a holder into it.
        mScrollView.setVisibility(View.GONE);
        chooseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {
                // An id outside these three cases leaves both `type` and the hint unchanged.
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
                }
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // The keyboard is shown 800 ms after start, from the `Timer`'s own thread rather than the
        // UI thread. The task cancels its `Timer` so that the thread ends after a single run.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager ipm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                ipm.showSoftInput(input, 0);
                timer.cancel();
            }
        }, 800);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.Check) {
            // Leading and trailing spaces are trimmed, so input of only spaces counts as empty and
            // is rejected.
            String num = input.getText().toString().trim();
            if (TextUtils.isEmpty(num)) {
                Toast.makeText(act, "请输入编号!", Toast.LENGTH_SHORT).show();
                return;
            }
            // Phone numbers go through `DateUtil.isPhoneNumber` and ID numbers through
            // `personIdValidation`. Ticket numbers (type 1) get no format check.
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
            // Checks are only sent while `Constants.isConnect` is true; otherwise only a toast
            // appears. The cast requires this fragment to be hosted by `MainActivity`.
            if (Constants.isConnect) {
                MainActivity ma = (MainActivity) act;
                ma.TicketCheck(num, type, true);
                ma.showProgressDialog("正在联网检票请稍等。");
            } else {
                Toast.makeText(act, "网络异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns this fragment so that other code can deliver check results to `Sucess` and `Faild`.
     */
    public CheckListener getCheckListener() {
        return this;
    }

    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {
        mScrollView.setVisibility(View.VISIBLE);
        // A new holder is made for each result. Its `init` clears `contentParent` first, so only
        // the latest result stays on screen.
        TicketCheckSuccessHolder successHolder = new TicketCheckSuccessHolder(act);
        successHolder.init(contentParent);
        successHolder.setData(checkResult, NetStatus, ticketCode, codeType);
        // Hides the icon row again after `setData` made it visible.
        successHolder.goneIcon();
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        // Same flow as `Sucess`, using the failure layout and a reason text.
        mScrollView.setVisibility(View.VISIBLE);
        TicketCheckFailHolder failHolder = new TicketCheckFailHolder(act);
        failHolder.init(contentParent);
        failHolder.setData(news, ticketCode, codeType);
        failHolder.goneIcon();
    }
}
