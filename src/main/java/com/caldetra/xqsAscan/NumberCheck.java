/*
 * Lets a user check a ticket by typing a ticket number, phone number or ID-card number, and shows
 * the outcome. A radio group sets type (1, 2 or 3) and the input hint, and onStart focuses the
 * field and raises the keyboard. A click on Check trims and format-checks the code, then, when
 * Constants.isConnect is set, hands it to the host MainActivity and shows a progress dialog.
 * Results come back through the CheckListener methods, which add a success or failure holder to
 * contentParent.
 */
package com.caldetra.xqsAscan;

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
import android.widget.TextView;
import android.widget.Toast;

import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;
import com.caldetra.xqsAscan.util.DateUtil;
import com.caldetra.xqsAscan.util.StringToAudioUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 数字票验
 */
public class NumberCheck extends Fragment implements View.OnClickListener, CheckListener {

    TextView    Check;
    EditText    input;
    RadioGroup  chooseType;
    RadioButton phoneNum;
    RadioButton cerNum;
    RadioButton ticketNum;
    /**
     * type encodes the chosen code kind (1 ticket number, 2 phone number, 3 ID-card number) and is
     * passed as-is to MainActivity.TicketCheck.
     */
    int type;
    LinearLayout contentParent;

    View view;
    /**
     * act is set in onAttach and used for inflation, toasts, system services and the cast to
     * MainActivity, so onCreateView relies on attach having run first.
     */
    private    Activity act;
    private StringToAudioUtils stringToAudioUtils;
    String text = "今天天气挺好的 东南风45级";
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = View.inflate(act, R.layout.f_number_check, null);
        input = view.findViewById(R.id.InputTicketCode);
        InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0); //强制隐藏键盘
        Check = view.findViewById(R.id.Check);
        chooseType = view.findViewById(R.id.chooseType);
        ticketNum = view.findViewById(R.id.ticketNum);
        contentParent = view.findViewById(R.id.contentParent);
        // type starts at 1 to match the ticket-number option, since no change event fires for this
        // initial state.
        ticketNum.setSelected(true);
        type = 1;
        Check.setOnClickListener(this);

        chooseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id outside the three options leaves type and the hint unchanged.
                switch (checkedId) {
                    case R.id.phoneNum:
                        type = 2;
                        input.setHint(getString(R.string.type2));
                        break;
                    case R.id.cerNum:
                        type = 3;
                        input.setHint(getString(R.string.type3));
                        break;

                    case R.id.ticketNum:
                        type = 1;
                        input.setHint(getString(R.string.type1));
                        break;
                }

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Focus is requested here so the delayed showSoftInput below targets input.
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // The keyboard is requested 800 ms later from a Timer thread, by which time the view has
        // been attached. Each onStart creates a new Timer, which ends after its one task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(input, 0);
                timer.cancel();
            }
        }, 800);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Check:
                // Only phone (type 2) and ID-card (type 3) codes get a format check; a ticket
                // number (type 1) is accepted as any non-empty trimmed text.
                String code = input.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(act, "请输入编号!", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (type == 2) {
                    if (!DateUtil.isPhoneNumber(code)) {
                        Toast.makeText(act, "请检查输入的手机号!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else if (type == 3) {
                    if (!DateUtil.personIdValidation(code)) {
                        Toast.makeText(act, "请检查输入的身份证号!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                if(Constants.isConnect) {
                    // The host activity must be MainActivity; any other host makes this cast throw
                    // ClassCastException.
                    MainActivity mainActivity = (MainActivity) act;
                    // The check is started first and the progress dialog shown after, both on the
                    // click's thread.
                    mainActivity.TicketCheck(code, type, true);
                    mainActivity.showProgressDialog("正在联网检票请稍等。");
                }else{
                    // With no connection nothing is sent and the input text is kept for a retry.
                    Toast.makeText(act, "网络异常！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Returns this fragment so a caller can register it to receive Sucess and Faild results.
     */
    public CheckListener getCheckListener() {
        return this;
    }

    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {
        // Each result builds a new holder in contentParent. peopleNum is not used here.
        TicketCheckSuccessHolder ticketCheckSuccessHolder = new TicketCheckSuccessHolder(act);
        ticketCheckSuccessHolder.init(contentParent);
        ticketCheckSuccessHolder.setData(checkResult,NetStatus,ticketCode, codeType);
        ticketCheckSuccessHolder.goneIcon();
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        // Passes the failure text news, the code and its type to a fresh holder attached under
        // contentParent.
        TicketCheckFailHolder ticketCheckFailHolder = new TicketCheckFailHolder(act);
        ticketCheckFailHolder.init(contentParent);
        ticketCheckFailHolder.setData(news,ticketCode, codeType);
        ticketCheckFailHolder.goneIcon();
    }
}
