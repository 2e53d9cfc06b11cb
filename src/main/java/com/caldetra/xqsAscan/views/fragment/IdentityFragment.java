/*
 * Shows the outcome of a ticket check. The view starts with its result ScrollView hidden, and the
 * fragment hands itself out as the CheckListener that receives results. Sucess and Faild each make
 * the panel visible and build a new holder over contentParent. codeType 4 goes to
 * TicketYearCheckSuccessHolder together with peopleNum, and every other code goes to
 * TicketCheckSuccessHolder without it. The Activity kept in onAttach is the context for inflating
 * and for each holder, so callbacks need the fragment attached and its view created.
 */
package com.caldetra.xqsAscan.views.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldetra.xqsAscan.R;
import com.caldetra.xqsAscan.bean.CheckResult;
import com.caldetra.xqsAscan.holder.TicketCheckFailHolder;
import com.caldetra.xqsAscan.holder.TicketCheckSuccessHolder;
import com.caldetra.xqsAscan.holder.TicketYearCheckSuccessHolder;
import com.caldetra.xqsAscan.listener.CheckListener;

public class IdentityFragment extends Fragment implements CheckListener {

    private View view;
    private Activity act;
    private ScrollView mScrollView;
    private LinearLayout contentParent;
    private TextView codeText;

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
    public void onStart() {
        super.onStart();
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Inflated with the attached Activity rather than the supplied inflater, so act must
        // already be set by onAttach.
        view = View.inflate(act, R.layout.fragment_identity_layout, null);
        contentParent = (LinearLayout) view.findViewById(R.id.contentParent);
        mScrollView = (ScrollView) view.findViewById(R.id.result);
        // Stays hidden until the first Sucess or Faild call arrives.
        mScrollView.setVisibility(View.GONE);
        return view;
    }

    /**
     * Lets the host register this fragment as the target for check results.
     */
    public CheckListener getCheckListener() {
        return this;

    }

    @Override
    public void Sucess(CheckResult checkResult, String NetStatus, String ticketCode, int codeType, int peopleNum) {

        mScrollView.setVisibility(View.VISIBLE);
        // For example, a result with codeType 4 and peopleNum 3 passes the 3 on, while codeType 1
        // drops peopleNum entirely.
        if (codeType == 4) {

            TicketYearCheckSuccessHolder ticketYearCheckSuccessHolder = new TicketYearCheckSuccessHolder(act);
            ticketYearCheckSuccessHolder.init(contentParent);
            ticketYearCheckSuccessHolder.setData(checkResult, NetStatus, ticketCode, codeType, peopleNum);
        } else {
            TicketCheckSuccessHolder ticketCheckSuccessHolder = new TicketCheckSuccessHolder(act);
            ticketCheckSuccessHolder.init(contentParent);
            ticketCheckSuccessHolder.setData(checkResult, NetStatus, ticketCode, codeType);
        }
    }

    @Override
    public void Faild(String news, String ticketCode, int codeType) {
        mScrollView.setVisibility(View.VISIBLE);
        // A failure always uses the same holder whatever the codeType, and codeType is only passed
        // through for display.
        TicketCheckFailHolder failHolder = new TicketCheckFailHolder(act);
        failHolder.init(contentParent);
        failHolder.setData(news, ticketCode, codeType);
    }

}
