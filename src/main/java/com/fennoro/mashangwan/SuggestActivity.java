/*
 * Shows a seven-row feedback form: six checkbox rows whose states are packed into one int bitmask,
 * and a last row for free text. That state lives in OpinionAdapter, not in the row views. Each
 * checkbox click or text edit updates the state and re-checks whether the commit button may be
 * enabled. Commit turns the bitmask into a six-character binary string and passes it, with the
 * text and the activity's handler, to Cmd2Sev.cmd909. The handler's MSG_TCPONCE case hides
 * progress, shows a toast chosen by the reply code and closes the screen on code 0; progress
 * changes also go through this handler as MSG_PROGRESS_SHOW messages.
 */
package com.fennoro.mashangwan;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennoro.mashangwan.application.MyApplication;
import com.fennoro.mashangwan.cmd.BasisUtils;
import com.fennoro.mashangwan.cmd.Cmd2Sev;
import com.fennoro.mashangwan.cmd.CmdParam;
import com.fennoro.mashangwan.utils.UserData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {
    private View mProgressView;
    private ImageView back;
    ArrayList<HashMap<String, Object>> listItem;
    private Button btn_commit;
    private ListView lv;

    /**
     * Runs on the thread that created the activity, so both the server reply and progress toggles
     * touch views there. Reply code 0 reports success and finishes the activity, 1 and 4 share one
     * failure text, and any other code gets a slightly different failure text.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Cmd2Sev.MSG_TCPONCE: {
                    // Hides progress and re-enables the commit button before any toast, so after a
                    // failed submit the form can be sent again.
                    SetProgressStatus(false);
                    CmdParam cmdParam = new CmdParam();
                    int ncode = Cmd2Sev.GetTcpCode((String) msg.obj, cmdParam);
                    String info;
                    switch (ncode) {
                        case 0:
                            info = "提交成功";
                            break;
                        case 1:
                        case 4:
                            info = "提交失败";
                            break;
                        default:
                            info = "提交失败了";
                            break;
                    }

                    Toast toast = Toast.makeText(SuggestActivity.this, info, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (ncode == 0)
                        finish();
                }
                break;
                // arg1 of 1 shows the progress view and any other value hides it (see
                // SetProgressStatus); the case then falls through to default, which only breaks.
                case MsgDefine.MSG_PROGRESS_SHOW:
                    if (msg.arg1 == 1)
                        mProgressView.setVisibility(View.VISIBLE);
                    else
                        mProgressView.setVisibility(View.GONE);
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * A non-zero return from cmd909 means the request was not sent, so no progress is shown and an
     * error message appears instead. On 0 the progress view is shown and the button stays disabled
     * until the handler's reply case clears it.
     */
    View.OnClickListener CommitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The adapter owns the bitmask and text; getOpinionChk gives e.g. "100001" when the
            // first and sixth rows are checked.
            OpinionAdapter mAdapter = (OpinionAdapter) lv.getAdapter();

            if (new Cmd2Sev().cmd909(UserData.getUserId(), mAdapter.getOpinionChk(), mAdapter.getOpinionEditText(),
                    SuggestActivity.this, handler) == 0)
                SetProgressStatus(true);
            else {
                BasisUtils.showMsg(SuggestActivity.this, "发送数据出错了");
            }
        }};



    /**
     * Form state starts empty (bitmask 0, text "") with each new OpinionAdapter; the adapter's
     * state is not read from savedInstanceState.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        MyApplication.getInstance().addActivity(this);
        mProgressView = findViewById(R.id.opinion_progress);
        lv = (ListView) findViewById(R.id.lv_opinion);
        back = (ImageView) findViewById(R.id.suggestion_back);

        OpinionAdapter mAdapter = new OpinionAdapter(this);
        lv.setAdapter(mAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        btn_commit = (Button) findViewById(R.id.btn_opinion_commit);
        btn_commit.setOnClickListener(CommitListener);
        initEvent();
    }
    private void initEvent() {
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);      //统计时长
        // Order matters: SetProgressStatus(false) enables the commit button unconditionally, and
        // SetBtnCommitState then disables it again if the form has neither a checked box nor valid
        // text.
        SetProgressStatus(false);
        SetBtnCommitState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Keeps the commit button in step with IsCommitState; called after every checkbox click and
     * text change.
     */
    private void SetBtnCommitState() {
        btn_commit.setEnabled(checkCommit());
    }

    private boolean checkCommit() {
        OpinionAdapter mAdapter = (OpinionAdapter) lv.getAdapter();
        return mAdapter.IsCommitState();
    }

    /**
     * Changes the button at once but only posts the visibility change, so the progress view
     * updates when the handler processes the message, not during this call.
     */
    public void SetProgressStatus(boolean bShow) {
        Message msg = new Message();
        msg.what = MsgDefine.MSG_PROGRESS_SHOW;
        if (bShow) {
            msg.arg1 = 1;
            SetButtonEnable(false);
        } else {
            msg.arg1 = 0;
            SetButtonEnable(true);
        }
        handler.sendMessage(msg);
    }

    private void SetButtonEnable(boolean bEnable) {
        btn_commit.setEnabled(bEnable);
    }

    /**
     * All form state lives in chk_opinion and text_opinion, so row views can be recycled freely
     * and getView rebinds each row from these fields. Row 6 uses the text layout; rows 0 to 5 use
     * the checkbox layout.
     */
    public class OpinionAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        /**
         * Bit (getCount() - 2 - position) belongs to checkbox row position; with seven rows that
         * is bit 5 for row 0 down to bit 0 for row 5.
         */
        private int chk_opinion;
        private String text_opinion;
        final int TYPE_1 = 0;
        final int TYPE_2 = 1;

        public OpinionAdapter(Context context){

            this.mInflater = LayoutInflater.from(context);
            chk_opinion = 0;
            text_opinion = "";
        }

        public String getOpinionEditText() {
            return text_opinion;
        }

        /**
         * With no box checked, only the text decides, via BasisUtils.IsValidString; any checked
         * box allows commit even with empty text.
         */
        public boolean IsCommitState() {
            return (chk_opinion == 0 ? BasisUtils.IsValidString(text_opinion) : true);
        }

        /**
         * Pads the binary form to six digits so each character lines up with a row: chk_opinion 5
         * (rows 3 and 5 checked) gives "101", then "000101".
         */
        public String getOpinionChk() {
            String strOpinion = Integer.toBinaryString(chk_opinion);
            int len = 6 - strOpinion.length();
            if (len > 0) {
                for (int i=0; i < len; i++) {
                    strOpinion = "0" + strOpinion;
                }
            }
            return strOpinion;
        }

        /**
         * getData builds a new seven-entry list on each call, so the count is always 7.
         */
        @Override
        public int getCount() {
            return getData().size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Only position 6, the last row, is the text row; this must agree with the empty seventh
         * title in getData.
         */
        @Override
        public int getItemViewType(int position) {
            return position==6 ? TYPE_2 : TYPE_1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * edt_sel keeps the caret position from the last click on the text field, and index the
         * row last touched (0 until then, as an int field). getView uses both to restore focus and
         * caret after the list rebinds the row.
         */
        int edt_sel;
        int index;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder1 = null;
            int type = getItemViewType(position);
            ViewHolder2 holder2 = null;
            // Inflates and tags a holder only when no view is recycled; because getViewTypeCount
            // is 2, ListView returns a convertView of the same type, so the getTag cast matches.
            if(convertView == null){
                switch(type){
                    case TYPE_1:
                        convertView = mInflater.inflate(R.layout.layout_listopinion, null);
                        holder1 = new ViewHolder1();
                        holder1.title = (TextView)convertView.findViewById(R.id.item_opinion_tv);
                        holder1.chk = (CheckBox)convertView.findViewById(R.id.item_opinion_chk);
                        convertView.setTag(holder1);
                        break;
                    case TYPE_2:
                        convertView = mInflater.inflate(R.layout.layout_listopinion1, null);
                        holder2 = new ViewHolder2();
                        holder2.title = (TextView)convertView.findViewById(R.id.item_opinion_tv1);
                        holder2.edt = (EditText)convertView.findViewById(R.id.item_opinion_edt);
                        holder2.edt.setMaxLines(3);
                        convertView.setTag(holder2);
                        break;
                }
            }else{
                switch(type) {
                    case TYPE_1:
                        holder1 = (ViewHolder1) convertView.getTag();
                        break;
                    case TYPE_2:
                        holder2 = (ViewHolder2) convertView.getTag();
                        break;
                }

            }
            switch(type) {
                case TYPE_1:
                    if (holder1 != null) {
                        holder1.title.setText(getData().get(position).get("ItemTitle").toString());
                        // Reapplies the checked state from the bitmask, because a recycled
                        // checkbox still shows its previous row's state. For example, row 2 reads
                        // bit 7 - 2 - 2 = 3, value 8.
                        holder1.chk.setChecked((chk_opinion & (1 << (getCount() - 2 - position))) != 0);
                        // A new listener per bind captures the current position; each click sets
                        // or clears that row's bit and re-checks the commit button.
                        holder1.chk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CheckBox cb = (CheckBox) v;
                                if (cb.isChecked())
                                    chk_opinion = chk_opinion | (1 << (getCount() - 2 - position));
                                else
                                    chk_opinion = chk_opinion & (~(1 << (getCount() - 2 - position)));

                                SetBtnCommitState();
                            }
                        });
                    }
                    break;
                case TYPE_2:
                    if (holder2 != null) {
                        holder2.title.setText(getData().get(position).get("ItemTitle").toString());
                        // Text is restored from text_opinion, and the old watcher is removed
                        // before a new one is added, so a recycled field never has more than one
                        // watcher writing into text_opinion.
                        holder2.edt.setText(text_opinion);
                        holder2.edt.removeTextChangedListener(holder2.watcher);
                        holder2.watcher = new TextWatcher() {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                text_opinion = s.toString();
                                SetBtnCommitState();
                            }
                        };
                        holder2.edt.addTextChangedListener(holder2.watcher);
                        // ACTION_UP records this row as the one to refocus; returning false lets
                        // the EditText still handle the touch normally.
                        holder2.edt.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent event) {
                                if(event.getAction() == MotionEvent.ACTION_UP){
                                    index = position;
                                }
                                return false;
                            }
                        });
                        holder2.edt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edt_sel = ((EditText)v).getSelectionStart();
                            }
                        });
                        // Focus is cleared on every bind and given back only to the row recorded
                        // in index, with the caret clamped to the text length: a saved caret of 12
                        // on 8 characters becomes 8.
                        holder2.edt.clearFocus();
                        if (index != -1) {
                            if (index == position){
                                holder2.edt.requestFocus();
                                edt_sel = edt_sel > holder2.edt.length() ? holder2.edt.length() : edt_sel;
                                holder2.edt.setSelection(edt_sel);
                            }
                        }
                    }
                break;
            }
            return convertView;
        }
        public final class ViewHolder1 {
            public TextView title;
            public CheckBox chk;
        }
        public final class ViewHolder2 {
            public TextView title;
            public EditText edt;
            public TextWatcher watcher;

        }
    }
    /**
     * Rebuilt on each call; the six titles label the checkbox rows and the empty seventh entry is
     * the text row's title.
     */
    private ArrayList<HashMap<String, Object>> getData() {
        ArrayList<HashMap<String, Object>> listItem = new ArrayList<>();
        String[] arTitle = new String[]{"客户端意外退出",
                "游戏严重花屏",
                "游戏意外退出",
                "游戏进度丢失",
                "游戏数量不足",
                "游戏体验不佳",
                "",
        };
        for (int i = 0, len = arTitle.length; i < len; i++) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("ItemTitle", arTitle[i]);
            listItem.add(map);
        }
        return listItem;
    }
    /**
     * Only the back image is registered with this listener (in initEvent), and it closes the
     * screen.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.suggestion_back:
                finish();
                break;
        }
    }
}
